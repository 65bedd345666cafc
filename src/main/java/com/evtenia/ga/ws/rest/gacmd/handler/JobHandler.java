/*
 * Handles a POST to a job's status path. The status segment is mapped to a pause, resume or cancel
 * job action, which is run through the inherited execute as the matching SupportedCommand. The
 * outer process forwards only POST to the three-argument process, which sets 200 with no body once
 * execute returns.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.job.BaseJobAction;
import com.evtenia.dpa.commandcenter.action.job.CancelJobAction;
import com.evtenia.dpa.commandcenter.action.job.PauseJobAction;
import com.evtenia.dpa.commandcenter.action.job.ResumeJobAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/jobs/:jobid/:status")
@SupportedMethods(methods = {
    HTTPMethod.POST
})
public class JobHandler
extends AbstractGACMDHandler
{   
    public JobHandler() 
    {
        super();
    }

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes) throws AuthorizationException, Throwable
    {
        // Only POST is acted on; for any other method the switch does nothing and no status is set
        // here.
        switch (method) {
            case POST:
                process(response, params, attributes);
                break;
        }
    }
    
    
    public void process(HttpServletResponse response,  Map<String, String> params, Map<String, Object> attributes)
    throws Throwable
    {
        BaseJobAction action = null;
        SupportedCommand cmd = null;
        // The match ignores case, so "PAUSE" or "Cancel" are accepted. Any other value throws
        // IllegalArgumentException before any action is built.
        String status = params.get("status");
        if (status.equalsIgnoreCase("pause")) {
            action = new PauseJobAction();
            cmd = SupportedCommand.PAUSE_JOB;
        } else if (status.equalsIgnoreCase("resume")) {
            action =  new ResumeJobAction();
            cmd = SupportedCommand.RESUME_JOB;
        } else if (status.equalsIgnoreCase("cancel")) {
            action =  new CancelJobAction();
            cmd = SupportedCommand.CANCEL_JOB;
        } else {
            throw new IllegalArgumentException("Invalid status.  Expecting 'pause' or 'resume' or 'cancel'");
        }
        
        // jobid comes from the path segment. Long.parseLong throws NumberFormatException for a
        // value such as "abc". When the key is absent, the action runs with no job id set.
        if (params.containsKey("jobid")) {
           action.setJobIdElement(Long.parseLong(params.get("jobid")));
        }
        
        // Each branch above sets action and cmd together, so execute always gets a matching
        // command and action.
        execute(cmd, action, attributes);
        
        // Reached only when execute returns normally; an exception from execute skips setting 200.
        response.setStatus(HttpServletResponse.SC_OK);
    }
}
