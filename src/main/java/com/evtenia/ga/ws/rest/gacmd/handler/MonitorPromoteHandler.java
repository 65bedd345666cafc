/*
 * Promotes the monitor identified by the type and name path segments by running PROMOTE_MONITOR.
 * The target details come from a JSON request body. processPromote first copies the path segments
 * onto the action. It then checks that the request is JSON, inflates the body into
 * PromoteMonitorParameters and copies over only the fields that have values. Finally it executes
 * the command and sets 200.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteMonitorAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteMonitorParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/monitors/:type/:name/promote")
@SupportedMethods(methods = {
    HTTPMethod.POST
})
public class MonitorPromoteHandler
extends AbstractGACMDHandler
{  
    public MonitorPromoteHandler()
    {
        super();
    }

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes) throws AuthorizationException, Throwable
    {
        // Every method goes to processPromote; the route itself lists only POST.
        processPromote(request, response, params, attributes);
    }
    
    
    public void processPromote(HttpServletRequest request, HttpServletResponse response,  Map<String, String> params, Map<String, Object> attributes)
    throws Throwable
    {
        PromoteMonitorAction promoteMonitorAction = new PromoteMonitorAction();
        
        if(params.containsKey("type")) {
            promoteMonitorAction.setMonitorTypeElement(params.get("type"));
        }
        
        if(params.containsKey("name")) {
            promoteMonitorAction.setMonitorNameElement(params.get("name"));
        }
        
        // The content type is checked before the body is read, so a non-JSON request fails before
        // the input stream is consumed.
        validateContentTypeIsJSON(request);
        PromoteMonitorParameters promoteParameters = null;
        // An IOException while reading the body becomes an IllegalArgumentException; other
        // exception types are not caught here.
        try {
            promoteParameters = inflateJSON(request.getInputStream(), PromoteMonitorParameters.class);
        } catch(IOException e) {
            throw new IllegalArgumentException("Invalid json request");
        }
        
        // Each target field is set only when non-empty. An empty string such as "" therefore
        // behaves the same as an absent field, and the element stays unset.
        if (!StringUtilities.isEmpty(promoteParameters.getTargetServer())) {
               promoteMonitorAction.setTargetServerElement(promoteParameters.getTargetServer());
        } 
        if (!StringUtilities.isEmpty(promoteParameters.getTargetUser())) {
            promoteMonitorAction.setTargetUserElement(promoteParameters.getTargetUser());
        } 
        if (!StringUtilities.isEmpty(promoteParameters.getTargetPassword())) {
            promoteMonitorAction.setTargetPasswordElement(promoteParameters.getTargetPassword());
        } 
        if (!StringUtilities.isEmpty(promoteParameters.getTargetDomain())) {
            promoteMonitorAction.setTargetDomainElement(promoteParameters.getTargetDomain());
        }
        // The value reaches the action in its toString form; null leaves the element unset.
        if (promoteParameters.getUpdateExistingMonitor() != null) {
            promoteMonitorAction.setUpdateExistingMonitorElement(promoteParameters.getUpdateExistingMonitor().toString());
        }
        
        execute(SupportedCommand.PROMOTE_MONITOR, promoteMonitorAction, attributes);
        
        // Reached only when execute returns normally; success is a bare 200.
        response.setStatus(HttpServletResponse.SC_OK);
    }
}
