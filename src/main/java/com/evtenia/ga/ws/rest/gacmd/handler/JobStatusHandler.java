/*
 * Handles a GET for a job's status. It runs GET_JOB_STATUS through the inherited execute and
 * writes the status as the body with a matching content type. A single JobStatusFormat value
 * drives three things: it is handed to the action, it selects which response property is read, and
 * it supplies the content type. The outer process forwards only GET to the four-argument process.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.job.GetJobStatusAction;
import com.evtenia.dpa.commandcenter.action.job.status.JobStatusFormat;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/jobs/:jobId/status")
@SupportedMethods(methods = {
    HTTPMethod.GET
})
public class JobStatusHandler
extends AbstractGACMDHandler
{
    public JobStatusHandler()
    {
        super();
    }

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes) 
    throws Throwable
    {
        // Only GET is acted on; any other method leaves the response untouched here.
        switch (method) {
            case GET:
                process(request, response, params, attributes);
                break;
        }
    }
    
    
    public void process(HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes)
    throws Throwable 
    {
        GetJobStatusAction action = new GetJobStatusAction();
        
        // jobId comes from the path segment. A non-numeric value makes Long.parseLong throw
        // NumberFormatException. When the key is absent, the action runs with no job id set.
        if(params.containsKey("jobId")) {
            action.setJobIdElement(Long.parseLong(params.get("jobId")));
        }
        
        //use the job status format parameter if given, otherwise
        //the Accept header, otherwise the json default value
        String acceptHeader = request.getHeader("Accept");
        JobStatusFormat format = JobStatusFormat.JSON;
        if (params.containsKey("jobStatusFormat")) {
            format = JobStatusFormat.parse(params.get("jobStatusFormat"));
        } else if (StringUtilities.isNotEmpty(acceptHeader)) {
            format = JobStatusFormat.parseByAcceptHeader(acceptHeader);
        }
        
        // The format is set before execute, so the action already has it when the command runs.
        action.setJobStatusFormat(format);
        
        execute(SupportedCommand.GET_JOB_STATUS, action, attributes);

        Map responseProperties = action.getResponseProperties();
        String jobStatus = "";
        // The response key depends on the format. TEXT reads "jobStatusMessage", XML reads
        // "jobStatusXML", and every other format, JSON included, reads "jobStatusJSON".
        if (JobStatusFormat.TEXT.equals(format)) {
            jobStatus = (String)responseProperties.get("jobStatusMessage");
        } else if (JobStatusFormat.XML.equals(format)) {
            jobStatus = (String)responseProperties.get("jobStatusXML");
        } else {
            jobStatus = (String)responseProperties.get("jobStatusJSON");
        }
        
        // The content type comes from the same format that picked the body, so the header and the
        // body agree.
        response.setContentType(format.getContentType());
        response.setStatus(HttpServletResponse.SC_OK);
        RestHandlerServlet.writeOutput(response, jobStatus);
    }
}
