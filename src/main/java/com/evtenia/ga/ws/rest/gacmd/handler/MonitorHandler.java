/*
 * Serves a single monitor identified by the type and name path segments. GET exports it as XML
 * through EXPORT_MONITOR, and DELETE removes it through DELETE_MONITOR. Both paths build a
 * command-center action from the segments, run it with the inherited execute and then set 200. The
 * export path also writes the monitor XML as the body.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteMonitorAction;
import com.evtenia.dpa.commandcenter.action.ExportMonitorAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/monitors/:type/:name")
@SupportedMethods(methods = {
    HTTPMethod.DELETE, HTTPMethod.GET
})
public class MonitorHandler
extends AbstractGACMDHandler
{   
    public MonitorHandler()
    {
        super();
    }

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes) throws AuthorizationException, Throwable
    {
        // Dispatches on the HTTP method; any method other than GET or DELETE does nothing here.
        switch (method) {
            case GET:
                processExport(response, params, attributes);
                break;
            case DELETE:
                processDelete(response, params, attributes);
                break;
        }
    }
    
    
    public void processExport(HttpServletResponse response,  Map<String, String> params, Map<String, Object> attributes)
    throws Throwable
    {
        ExportMonitorAction exportMonitorAction = new ExportMonitorAction();
        
        // Each segment is copied only when present. A missing one leaves that action element
        // unset.
        if(params.containsKey("type")) {
            exportMonitorAction.setMonitorTypeElement(params.get("type"));
        }
        
        if(params.containsKey("name")) {
            exportMonitorAction.setMonitorNameElement(params.get("name"));
        }
        
        execute(SupportedCommand.EXPORT_MONITOR, exportMonitorAction, attributes);

        // The XML is read from the "monitor" response property, after execute has run the command.
        String monitorXml = exportMonitorAction.getResponseProperties().get("monitor");
        
        // The body is XML, so the content type is set to match before the output is written.
        response.setContentType("application/xml");
        response.setStatus(HttpServletResponse.SC_OK);
        RestHandlerServlet.writeOutput(response, monitorXml);
    }
    
    
    public void processDelete(HttpServletResponse response,  Map<String, String> params, Map<String, Object> attributes)
    throws Throwable
    {
        DeleteMonitorAction deleteMonitorAction = new DeleteMonitorAction();        
        // The same type and name copying as the export path, here applied to the delete action.
        if(params.containsKey("type")) {
            deleteMonitorAction.setMonitorTypeElement(params.get("type"));
        }
        if(params.containsKey("name")) {
            deleteMonitorAction.setMonitorNameElement(params.get("name"));
        }
        
        execute(SupportedCommand.DELETE_MONITOR, deleteMonitorAction, attributes);

        // Success is a bare 200 with no body, set only after execute returns.
        response.setStatus(HttpServletResponse.SC_OK);
    }
}
