/*
 * Factory wrapper that takes each FacesContext from the wrapped factory and returns it wrapped in
 * a CustomPrimeFacesContext, so each request gets the custom PrimeFaces request context.
 */
package com.evtenia.ga.ui.core.pf.context;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;

public class CustomFacesContextFactory extends FacesContextFactory
{
	private FacesContextFactory wrapped;
	
	/**
	 * getFacesContext delegates to this factory, so it has to be non-null before that call.
	 */
	public CustomFacesContextFactory(FacesContextFactory pWrapped)
	{
		wrapped = pWrapped;		
	}
	
	public CustomFacesContextFactory()
	{
		
	}

	@Override
	public FacesContext getFacesContext(Object context, Object request, Object response, Lifecycle lifecycle) throws FacesException
	{
		FacesContext lContext = wrapped.getFacesContext(context, request, response, lifecycle);
		
		// Skips wrapping when the wrapped factory already returned a custom context, so a context
		// is never wrapped twice.
		if (lContext instanceof CustomPrimeFacesContext == false)
			lContext = new CustomPrimeFacesContext(lContext);
		
		return lContext;
	}

	@Override
	public FacesContextFactory getWrapped() 
	{
		return wrapped;
	}
}
