/*
 * Exports or deletes the web user group named by the :groupname path segment. process chooses the
 * branch by HTTP method; each branch sets the group name on a command-center action and runs it
 * through the inherited execute with the request context. Export writes the group back as XML
 * text, and delete answers with only a 200 status.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteWebGroupAction;
import com.evtenia.dpa.commandcenter.action.ExportWebGroupAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webgroups/:groupname")
@SupportedMethods(methods={HTTPMethod.DELETE, HTTPMethod.GET})
public class WebGroupHandler extends AbstractGACMDHandler {

    public WebGroupHandler() 
    {
        super();
    }

    public void process(HTTPMethod method, HttpServletRequest req,
                        HttpServletResponse resp,
                        Map<String, String> pathParams,
                        Map<String, Object> context)
            throws AuthorizationException, Throwable {
        // Methods other than GET and DELETE match no case and return without a status or body.
        switch (method) {
	        case GET:
	            processExport( resp, pathParams, context);
	            break;
	        case DELETE:
	            processDelete( resp, pathParams, context);
	            break;
        }
    }

    public void processExport( HttpServletResponse resp,
                                Map<String, String> pathParams,
                                Map<String, Object> context) throws Throwable
    {
        ExportWebGroupAction action = new ExportWebGroupAction();
    		
        // If the key is absent, the action's group name element is left unset.
        if( pathParams.containsKey("groupname" ) )
        	action.setGroupnameElement( pathParams.get("groupname"));
        
        execute(SupportedCommand.EXPORT_WEB_GROUP, action, context);
        
        // Read only after execute has run; if the action sets no "webUserGroup" property, null is
        // what gets written.
        String webUserGroup = action.getResponseProperties().get("webUserGroup");
       
        // Headers are set before the body is written, because they are fixed once the response is
        // committed.
        resp.setContentType("application/xml");
        resp.setStatus(HttpServletResponse.SC_OK);
        RestHandlerServlet.writeOutput(resp, webUserGroup);
    }    
    
    public void processDelete( HttpServletResponse resp, Map<String, String> pathParams, Map<String, Object> context) throws Throwable
    {
        DeleteWebGroupAction action = new DeleteWebGroupAction();
    		
        if( pathParams.containsKey("groupname" ) )
        	action.setGroupnameElement( pathParams.get("groupname"));
                
        execute(SupportedCommand.DELETE_WEB_GROUP,  action, context);
        // Set only if execute returns normally; its exceptions propagate and no 200 is set.
        resp.setStatus(HttpServletResponse.SC_OK);
    }
}
