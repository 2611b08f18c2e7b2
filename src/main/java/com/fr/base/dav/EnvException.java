/*
 * A checked exception that carries only a message, with no cause.
 */
package com.fr.base.dav;

/**
 * Env Exception.
 */
public class EnvException extends Exception {
    public EnvException(String msg) {
        super(msg);
    }
}
