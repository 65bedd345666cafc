/*
 * PrimeFaces context wrapper whose constructor registers a CustomRequestContext as the current
 * request context for the given FacesContext.
 */
package com.evtenia.ga.ui.core.pf.context;

import javax.faces.context.FacesContext;

import org.primefaces.context.PrimeFacesContext;
import org.primefaces.context.PrimeRequestContext;

public class CustomPrimeFacesContext extends PrimeFacesContext
{
	public CustomPrimeFacesContext(FacesContext context) 
	{
		super(context);
		
		PrimeRequestContext.setCurrentInstance(new CustomRequestContext(context), context);
	}
}
