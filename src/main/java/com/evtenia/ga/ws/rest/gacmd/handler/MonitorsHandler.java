/*
 * Imports a monitor from a JSON body that carries a Base64-encoded file, an optional domain and an
 * update flag. The command is IMPORT_MONITOR_FILE, and success is answered with 201 Created. The
 * public process forwards every method to the private process, which validates the content type,
 * inflates the body into ImportMonitorParameters, fills the action, runs it through the inherited
 * execute and sets the status.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportMonitorFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportMonitorParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/monitors")
@SupportedMethods(methods = {
    HTTPMethod.POST
})
public class MonitorsHandler
extends AbstractGACMDHandler
{
    public MonitorsHandler()
    {
        super();
    }

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes) throws AuthorizationException, Throwable
    {
        process(request, response, params, attributes);
    }
    
    
    private void process(HttpServletRequest request, HttpServletResponse response,  Map<String, String> params, Map<String, Object> attributes)
    throws Throwable 
    {
        // The content type is checked before the body is read, so a non-JSON request fails before
        // the input stream is consumed.
        validateContentTypeIsJSON(request);
        
        ImportMonitorParameters importParameters = null;
        try {
            // An IOException while reading the body becomes an IllegalArgumentException; other
            // exception types are not caught here.
            importParameters = inflateJSON(request.getInputStream(), ImportMonitorParameters.class);
        } catch(IOException e) {
            throw new IllegalArgumentException("Invalid json request");
        }

        ImportMonitorFileAction importMonitorFileAction = new ImportMonitorFileAction();
        // The file text is Base64-decoded here before it reaches the action. When the text is
        // empty, no file is set.
        if (!StringUtilities.isEmpty(importParameters.getFile())) {
            importMonitorFileAction.setFile(Base64.decode(importParameters.getFile()));
        } 
        // The domain is set only when non-empty; an empty string behaves like an absent field.
        if (!StringUtilities.isEmpty(importParameters.getDomain())) {
            importMonitorFileAction.setDomainElement(importParameters.getDomain());
        } 
        // The value reaches the action in its toString form; null leaves the element unset.
        if (importParameters.getUpdateExistingMonitor() != null) {
            importMonitorFileAction.setUpdateExistingMonitorElement(importParameters.getUpdateExistingMonitor().toString());
        }
         
        execute(SupportedCommand.IMPORT_MONITOR_FILE, importMonitorFileAction, attributes);
        // 201 is set only after execute returns normally.
        response.setStatus(HttpServletResponse.SC_CREATED);
    }

}
