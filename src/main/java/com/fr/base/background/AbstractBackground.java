/*
 * Gives every subclass a public shallow copy by delegating to Object.clone.
 */
package com.fr.base.background;

/**
 * 抽象实现接口Background。
 */
public abstract class AbstractBackground implements Background {
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
