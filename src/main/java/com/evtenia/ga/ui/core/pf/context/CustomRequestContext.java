/*
 * PrimeFaces request context whose widget builder is a CustomWidgetBuilder, created lazily.
 */
package com.evtenia.ga.ui.core.pf.context;

import javax.faces.context.FacesContext;

import org.primefaces.context.PrimeRequestContext;
import org.primefaces.util.WidgetBuilder;

public class CustomRequestContext extends PrimeRequestContext 
{
	private WidgetBuilder cWidgetBuilder = null;
	private FacesContext cContext = null;
	
	public CustomRequestContext(FacesContext context)
	{
		super(context);
		
		cContext = context;
	}

	public WidgetBuilder getWidgetBuilder()
	{
		// Built on first use with the application's PrimeFaces configuration, then reused for the
		// rest of this request context.
		if (cWidgetBuilder == null)
			cWidgetBuilder = new CustomWidgetBuilder(cContext, getApplicationContext().getConfig());
		
		return cWidgetBuilder;
	}
}
