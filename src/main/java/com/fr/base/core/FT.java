/*
 * Holds a mutable pair of int bounds that can be read through the public fields or through the
 * getters and setters. clone returns a separate copy.
 */
package com.fr.base.core;

import java.io.Serializable;

/**
 * 一段从from到to的整数区间(行或列的序号).
 * 区间的含义由使用者决定: 分页时to不包含在内, 插入行列时to包含在内.
 */
public class FT implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public Object clone() {
        try {
            // Object.clone copies both int fields, so the copy shares nothing with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // FT实现了Cloneable, 不会发生
            throw new RuntimeException(e.getMessage());
        }
    }
}
