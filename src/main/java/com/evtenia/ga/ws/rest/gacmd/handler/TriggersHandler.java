/*
 * Imports a trigger file sent as JSON in a POST body. processImport checks the content type,
 * inflates the body into ImportTriggerParameters and copies each non-empty field onto an
 * ImportTriggerFileAction. It then runs the IMPORT_TRIGGER_FILE command with the request context
 * and answers 201 Created.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportTriggerFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportTriggerParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/triggers")
@SupportedMethods(methods={HTTPMethod.POST})
public class TriggersHandler extends AbstractGACMDHandler {

    public TriggersHandler() 
    {
        super();
    }

    public void process(HTTPMethod method, HttpServletRequest req,
                        HttpServletResponse resp,
                        Map<String, String> pathParams,
                        Map<String, Object> context)
            throws AuthorizationException, Throwable {
        // Every method is routed to the import; POST is the only one declared.
        processImport( req, resp, pathParams, context);
    }

    private void processImport( HttpServletRequest req,
    									HttpServletResponse resp,
    									Map<String, String> pathParams,
    									Map<String, Object> context) throws Throwable
    {
        ImportTriggerFileAction action = new ImportTriggerFileAction();
    		
        // The content type is checked before the body is read, so a non-JSON request fails without
        // its stream being consumed.
        validateContentTypeIsJSON( req);
            
        ImportTriggerParameters params = null;
            
        try
        {
        	params = inflateJSON(req.getInputStream(), ImportTriggerParameters.class);            
        }
        catch(IOException ie)
        {
            // An IOException while reading or parsing the body surfaces as an
            // IllegalArgumentException with this fixed message.
            throw new IllegalArgumentException("Invalid json request");
        } 
        
        // The file arrives as Base64 text and is decoded to bytes before it is handed to the
        // action; a null or empty value leaves the file unset.
        if( !StringUtilities.isEmpty(params.getFile()))    	
        	action.setFile(Base64.decode(params.getFile()));
        
        if( !StringUtilities.isEmpty(params.getDomain()))    	
        	action.setDomainElement(params.getDomain());  
        
        // Only a null check is applied, so an explicit false is still passed on; an absent flag
        // leaves the element unset.
        if( params.getReplaceTrigger() != null ) 
        	action.setReplaceTriggerElement(params.getReplaceTrigger());
        
        execute(SupportedCommand.IMPORT_TRIGGER_FILE, action, context);
  
        // 201 is set only after execute returns normally.
        resp.setStatus(HttpServletResponse.SC_CREATED);
    }        
}
