/*
 * Holds a name with an object, both set once in the constructor and only read afterwards.
 */
package com.fr.base.core;

/**
 * 名字和对象的组合(Name-Object).
 */
public class NO {
    private String name;
    private Object object;

    public NO(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
