/*
 * Handles a GET for one job and returns its log as plain text. It runs GET_JOB_LOG through the
 * inherited execute and writes the action's "jobLog" response property as the body. The outer
 * process forwards only GET to the three-argument process.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.job.GetJobLogAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/jobs/:jobid")
@SupportedMethods(methods = {
    HTTPMethod.GET
})
public class JobsHandler
extends AbstractGACMDHandler
{
    public JobsHandler() 
    {
        super();
    }

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes) throws AuthorizationException, Throwable
    {
        // Only GET is acted on; any other method does nothing here.
        switch (method) {
            case GET:
                process(response, params, attributes);
                break;
        }
    }
    
    
    public void process(HttpServletResponse response,  Map<String, String> params, Map<String, Object> attributes)
    throws Throwable
    {
        GetJobLogAction GetJobLogAction = new GetJobLogAction();
        
        // jobid comes from the path segment. A non-numeric value makes Long.parseLong throw
        // NumberFormatException. When the key is absent, no job id is set on the action.
        if(params.containsKey("jobid")) {
            GetJobLogAction.setJobIdElement(Long.parseLong(params.get("jobid")));
        }
        
        execute(SupportedCommand.GET_JOB_LOG, GetJobLogAction, attributes);

        // Read only after execute returns; the property map's get yields a String here without a
        // cast.
        String jobLog = GetJobLogAction.getResponseProperties().get("jobLog");
        
        response.setContentType("text/plain");
        response.setStatus(HttpServletResponse.SC_OK);
        RestHandlerServlet.writeOutput(response, jobLog);
    }
}
