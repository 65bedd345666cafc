/*
 * Adds logging of unhandled JSF exceptions in front of the container's exception handler, which it
 * wraps. When a FacesContext exists and the response is not yet complete, it logs the queued
 * exceptions in developer mode only, then always delegates to the wrapped handler, which still
 * processes them. When there is no context or the response is already complete, it does nothing
 * and the wrapped handler is not called.
 */
package com.evtenia.ga.ui.core;

import javax.faces.FacesException;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;

import org.apache.myfaces.view.facelets.el.ContextAwareExceptionWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GAExceptionHandler
	extends ExceptionHandlerWrapper
{
	private static final Logger logger = LoggerFactory.getLogger(GAExceptionHandler.class);

    private final ExceptionHandler wrapped;

    public GAExceptionHandler(ExceptionHandler wrapped) 
    {
        this.wrapped = wrapped;
    }

    @Override
    public ExceptionHandler getWrapped() 
    {
        return wrapped;
    }

    @Override
    public void handle() throws FacesException 
    {
        //log any unhandled exceptions
        FacesContext facesContext = FacesContext.getCurrentInstance();
        
        // Read from the system property on every call. An absent or non-"true" value turns logging
        // off.
        boolean debugMode = Boolean.parseBoolean(System.getProperty("com.evtenia.developerMode"));
        //if the response hasn't been completed
        if (facesContext != null  && !facesContext.getResponseComplete()) {
            //handle unhandled exceptions
            if (debugMode) {
                Iterable<ExceptionQueuedEvent> events 
                        = getUnhandledExceptionQueuedEvents();
                if (events != null && events.iterator() != null) 
                {
                    // Only logs these events. Handling them is left to the wrapped handler.
                    for (ExceptionQueuedEvent event : getUnhandledExceptionQueuedEvents()) {
                        // One level of ContextAwareExceptionWrapper is removed so that the
                        // underlying cause is logged.
                        Throwable t = event.getContext().getException();
                        // unwrap the ContextAwareExceptionWrapper
                        if (t instanceof ContextAwareExceptionWrapper)
                        	t = t.getCause();                        
                        
                        String exceptionString = t.toString();
                        if (exceptionString == null || exceptionString.trim().length()<1) {
                            exceptionString = t.toString();
                        }
                        // Logs the message together with the full stack trace.
                        logger.error(t.getMessage(), t);                        
                    }
                }
            }
            //pass on to the wrapped ExceptionHandler
            getWrapped().handle();
        }
    }
}
