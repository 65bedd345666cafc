/*
 * View handler wrapper that prepares secure form views and points form actions at the form's own
 * URL. createView builds the view as usual, then checks for the SECURE_FORM_REQUEST request
 * attribute or a private form marker in the session. If either is present, it shows any stored
 * error key; on a non-postback request it also loads the session's SecureFormVO with its
 * variables, components and query parameters. getActionURL reads the same request attribute, so
 * both methods depend on it being set on the request.
 */
package com.evtenia.ga.ui.core.rewrite;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormContext;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.secureform.SecureFormRenderUtility;
import com.evtenia.ga.ui.wc.secureform.SecureFormRendererForm;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.ViewHandler;
import javax.faces.application.ViewHandlerWrapper;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureFormViewHandler extends ViewHandlerWrapper
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormViewHandler.class);
	private ViewHandler wrapped = null;
	
	public SecureFormViewHandler(ViewHandler viewHandler)
	{
		wrapped = viewHandler;
	}
		
	@Override
	public ViewHandler getWrapped() 
	{
		return wrapped;
	}
	
	@Override
    public UIViewRoot createView(FacesContext context, String viewId) 
	{
        // The base view is always created and returned; the secure form steps only add messages
        // and attributes around it.
        UIViewRoot lComponent = super.createView(context, viewId);
        
        HttpServletRequest lHttpRequest = (HttpServletRequest) context.getExternalContext().getRequest();
    	HttpSession lHttpSession = lHttpRequest.getSession();
    	
    	String lSecureFormId = (String) lHttpRequest.getAttribute("SECURE_FORM_REQUEST");
	    	
    	SecureFormVO lSecureForm = null;
    	
    	Object lPrivateForm = lHttpSession.getAttribute("privateSecureForm");
    	
    	if (lSecureFormId != null || lPrivateForm != null)
    	{
    		// This method does not remove the error key from the session.
    		String lErrorKey = (String) lHttpSession.getAttribute("secureFormErrorMessageKey");
    		
    		if (lErrorKey != null)
    			UIUtilities.addError(getBundleString(lErrorKey));
    		
    		// The private marker is removed here, so only the first view built after it was set
    		// sees it. Its value is already held in lPrivateForm for the check further down.
    		lHttpSession.removeAttribute("privateSecureForm");
    	    		
	    	// Form data is loaded only when the view is first rendered, not on postbacks.
	    	if (!context.isPostback())
	    	{
	    		lSecureForm = (SecureFormVO) lHttpSession.getAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());
	    		
	    		if (lSecureForm != null)
	    		{
	    			List<Exception> lProjectExceptions = new ArrayList<Exception>();
	    			
	    			SecureFormContext lContext = new SecureFormContext(lSecureForm.getId(), true, true, true, null, 
	    					WebClientUIUtilities.getCurrentUser(), null, WebClientUIUtilities.getBrowserLocale());
	    			
	    			try
	    			{
	    				SecureFormAPI.addFormVariablesAndComponents(lSecureForm, lContext);
	    				SecureFormRenderUtility.handleQueryParams(lSecureForm, lHttpRequest);
	    			}
	    			catch (DAOException lExc)
	    			{
	    				// A DAOException is logged and shown as a generic project failure, and the
	    				// view is still returned.
	    				LOGGER.error(lExc.getMessage(), lExc);
	    				UIUtilities.addError(getBundleString("error.projectFailed"));
	    			}
	    			
	    			if (lProjectExceptions.size() > 0)
	    			{
	    				for (Exception lExc : lProjectExceptions)
		    				LOGGER.error(lSecureForm.getName() + ":",lExc);
	    				
		    			UIUtilities.addError(getBundleString("error.projectFailed"));
	    			}
	    			
    				// Uses the marker value read before it was removed from the session.
    				if (lPrivateForm != null)
    					lHttpRequest.setAttribute("secureFormRendererForm",  new SecureFormRendererForm(lSecureForm, null));
	    		}
	    	}
    	}
        
        return lComponent;
    }
    
    @Override
    public String getActionURL(FacesContext context, String viewId) 
    {
        HttpServletRequest lHttpRequest = (HttpServletRequest) context.getExternalContext().getRequest();
    	
        String lSecureFormId = (String) lHttpRequest.getAttribute("SECURE_FORM_REQUEST");
        
    	// Without a secure form id, the normal action URL is used. For example, id "42" gives
    	// "/form/42".
    	if (lSecureFormId == null)
    		return super.getActionURL(context, viewId);
    	else
    		return "/form/" + lSecureFormId;
    }
    
    private static String getBundleString(String key)
	{
		// Looks the key up in the SecureFormRenderer bundle for the browser locale.
		// ResourceBundle.getString throws MissingResourceException for an unknown key.
		ResourceBundle lBase = ResourceBundle.getBundle("com.evtenia.ga.webclient.SecureFormRenderer", WebClientUIUtilities.getBrowserLocale());
		return lBase.getString(key);
	}
}
