/*
 * Creates one GAExceptionHandler per request for exception handlers, each wrapping the handler
 * made by the wrapped factory.
 */
package com.evtenia.ga.ui.core;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

public class GAExceptionHandlerFactory extends ExceptionHandlerFactory {
	
    private final ExceptionHandlerFactory wrapped;

    public GAExceptionHandlerFactory(ExceptionHandlerFactory wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        return new GAExceptionHandler(wrapped.getExceptionHandler());
    }

    @Override
    public ExceptionHandlerFactory getWrapped() {
        return wrapped;
    }
}
