/*
 * Promotes one trigger, named by the :type and :name path segments, to a target described in a
 * JSON POST body. processPromote copies the path values and each non-empty body field onto a
 * PromoteTriggerAction, then runs the PROMOTE_TRIGGER command with the request context. The
 * response carries only a 200 status on success.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteTriggerAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteTriggerParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/triggers/:type/:name/promote")
@SupportedMethods(methods={HTTPMethod.POST})

public class TriggersPromoteHandler extends AbstractGACMDHandler 
{
    public TriggersPromoteHandler() 
    {
        super();
    }

    public void process(HTTPMethod method, HttpServletRequest req,
                        HttpServletResponse resp,
                        Map<String, String> pathParams,
                        Map<String, Object> context)
            throws AuthorizationException, Throwable {
        // Every method goes to the promote path; POST is the only one declared.
        processPromote( req, resp, pathParams, context);
    }

    private void processPromote( HttpServletRequest req, HttpServletResponse resp, Map<String, String> pathParams, Map<String, Object> context) throws Throwable 
    {
        PromoteTriggerAction action = new PromoteTriggerAction();
    		
        // The path values are set before the body is validated; if the JSON check or parse fails,
        // the action is simply discarded.
        if( pathParams.containsKey("type") )
        	action.setEventTypeElement(pathParams.get("type"));      
        
        if( pathParams.containsKey("name" ) )
        	action.setTriggerNameElement( pathParams.get("name"));
        
        // The content type is checked before the input stream is read.
        validateContentTypeIsJSON( req);
         
        PromoteTriggerParameters params = null;
          
        try
        {
        	params = inflateJSON(req.getInputStream(), PromoteTriggerParameters.class);         
        }
        catch(IOException ie)
        {
            // A read or parse IOException becomes an IllegalArgumentException carrying this fixed
            // message.
            throw new IllegalArgumentException("Invalid json request");
        } 
              
        // Each target field is handled on its own: a null or empty string leaves that element
        // unset, so a body naming only a server sets just the server element.
        if( !StringUtilities.isEmpty(params.getTargetServer() ) )
        	action.setTargetServerElement(params.getTargetServer());
        
        if( !StringUtilities.isEmpty(params.getTargetUser() ))
        	action.setTargetUserElement(params.getTargetUser());
        
        if( !StringUtilities.isEmpty(params.getTargetPassword() ))
        	action.setTargetPasswordElement(params.getTargetPassword());
        
        if( !StringUtilities.isEmpty(params.getTargetDomain() ))
        	action.setTargetDomainElement(params.getTargetDomain());   
               	
        // The Boolean is passed as text, so a JSON true becomes "true" and false becomes "false";
        // an absent flag leaves the element unset.
        if( params.getReplaceTrigger() != null ) 
        	action.setReplaceTriggerElement(Boolean.toString(params.getReplaceTrigger().booleanValue()));
        
        execute(SupportedCommand.PROMOTE_TRIGGER, action, context);
   
        // Reached only when execute returns normally.
        resp.setStatus(HttpServletResponse.SC_OK);
    }    
}
