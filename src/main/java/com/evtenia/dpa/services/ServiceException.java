/*
 * Checked exception that services throw when they cannot start, stop or complete an operation.
 */
package com.evtenia.dpa.services;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 190839944165372034L;

    public ServiceException() {

    }

    public ServiceException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ServiceException(String s) {
        super(s);
    }

    public ServiceException(Throwable throwable) {
        super(throwable);
    }
}
