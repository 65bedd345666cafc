/*
 * Widget builder that writes a widget's script block, then decides whether widget creation runs at
 * once or is deferred to jQuery's document-ready callback.
 */
package com.evtenia.ga.ui.core.pf.context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.primefaces.config.PrimeConfiguration;
import org.primefaces.util.WidgetBuilder;

public class CustomWidgetBuilder extends WidgetBuilder
{
	public CustomWidgetBuilder(FacesContext context, PrimeConfiguration configuration)
	{
		super(context, configuration);
	}
	
    @Override
	public WidgetBuilder init(String widgetVar, String clientId, String script) throws IOException
	{
        renderScriptBlock(script);

        // Widget vars in this list always init without the ready wrapper. They are matched
        // case-insensitively, so widgetVar must be non-null.
        List<String> externallyInittedWidgets = new ArrayList<String>(2);
        externallyInittedWidgets.add("gmap");
        externallyInittedWidgets.add("dialog");

        // Inline init (false) is used for ajax postbacks, for the listed widgets, or when scripts
        // are moved to the page bottom. For example, widgetVar "Dialog" lowercases to "dialog" and
        // goes inline. Every other case first writes "$(function(){".
        if((context.isPostback() && context.getPartialViewContext().isAjaxRequest()) || externallyInittedWidgets.contains(widgetVar.toLowerCase()) || configuration.isMoveScriptsToBottom()) {
            init(widgetVar, clientId, script, false);
        }
        else {
            final ResponseWriter writer = context.getResponseWriter();
                writer.write( "$(function(){" );
            init(widgetVar, clientId, script, true);
        }
        
        return this;
	}
}
