/*
 * Exports or deletes a single trigger identified by the :type and :name path segments. process
 * picks the branch by HTTP method; each branch copies the path values onto a command-center action
 * and runs it through the inherited execute with the request context. Export writes the trigger
 * text back as XML, while delete returns only a 200 status.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteTriggerAction;
import com.evtenia.dpa.commandcenter.action.ExportTriggerAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/triggers/:type/:name")
@SupportedMethods(methods={HTTPMethod.DELETE, HTTPMethod.GET})
public class TriggerHandler extends AbstractGACMDHandler {

    public TriggerHandler() 
    {
        super();
    }

    public void process(HTTPMethod method, HttpServletRequest req,
                        HttpServletResponse resp,
                        Map<String, String> pathParams,
                        Map<String, Object> context)
            throws AuthorizationException, Throwable {
        // Methods other than GET and DELETE match no case and return without writing a status or
        // body.
        switch (method) {
            case GET:
                processExport( resp, pathParams, context);
                break;
            case DELETE:
                processDelete( resp, pathParams, context);
                break;
        }
    }

    private void processExport( HttpServletResponse resp,
                                Map<String, String> pathParams,
                                Map<String, Object> context) throws Throwable
    {
        ExportTriggerAction action = new ExportTriggerAction();
    		
        // A key missing from pathParams leaves the action element unset instead of passing null.
        if( pathParams.containsKey("type") )
        	action.setEventTypeElement(pathParams.get("type"));      
        
        if( pathParams.containsKey("name" ) )
        	action.setTriggerNameElement( pathParams.get("name"));
        
        // This must run before the response properties are read, because the "trigger" entry is
        // only read after execute returns.
        execute(SupportedCommand.EXPORT_TRIGGER, action, context);
        
        // If the action leaves no "trigger" property, this is null and that null is what gets
        // passed to writeOutput.
        String trigger = action.getResponseProperties().get("trigger");
       
        // Content type and status are set before the body is written, since headers cannot be
        // changed once the response is committed.
        resp.setContentType("application/xml");
        resp.setStatus(HttpServletResponse.SC_OK);
        RestHandlerServlet.writeOutput(resp, trigger);
    }    
    
    private void processDelete( HttpServletResponse resp, Map<String, String> pathParams, Map<String, Object> context) throws Throwable
    {
        DeleteTriggerAction action = new DeleteTriggerAction();
    		
        if( pathParams.containsKey("type") )
        	action.setEventTypeElement(pathParams.get("type"));      
        
        if( pathParams.containsKey("name" ) )
        	action.setTriggerNameElement( pathParams.get("name"));
                
        execute(SupportedCommand.DELETE_TRIGGER,  action, context);
        // This is reached only if execute returns normally; anything it throws propagates through
        // the throws Throwable clause and no 200 is set.
        resp.setStatus(HttpServletResponse.SC_OK);
    }
}
