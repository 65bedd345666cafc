/*
 * Backs the page shown while the product is unlicensed. It offers three paths: online activation
 * by redirecting to the customer portal, a request text for manual activation, and applying a
 * license bundle that the user pastes in. A license response found in the session under
 * "LicenseResponse" is handled by initialize, which turns its outcome into page messages, stores
 * them in the session and redirects to the login page. The initialized flag limits that work to
 * the first call on each instance. getManualActivationRequest fetches its text lazily and keeps it
 * in a field.
 */
package com.evtenia.ga.ui.admin.license;

import com.evtenia.ga.core.license.LicenseResult;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.license.gen2.BundleException;
import com.evtenia.license.gen2.CustomerPortalServerConfiguration;
import com.evtenia.license.gen2.LicenseException;
import com.evtenia.license.gen2.LicenseValidationException;
import com.evtenia.license.gen2.RequestType;
import com.evtenia.license.gen2.jaxb.Response;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class UnAuthenticatedLicenseForm.
 */
public class UnAuthenticatedLicenseForm
{
    
    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(UnAuthenticatedLicenseForm.class);
    
    /** The activate input. */
    private String activateInput = null;

    /** The manual activation request. */
    private String manualActivationRequest = null;
    
    /** The initialized. */
    private boolean initialized = false;
    
    /**
     * Initialize.
     */
    public void initialize() 
    {
        // Later calls on the same instance return at once, so a session response is applied, and
        // session messages are copied, at most once per instance.
        if( !initialized )
        {
            // The cast assumes any value under this key is a license Response. A missing attribute
            // gives null and takes the else branch.
            Response resp = (Response)UIUtilities.getSession().getAttribute("LicenseResponse");
            if( resp != null )
            {
                //If a license response is in the session, show the message(s) from it, then redirect to the login page.
                applyLicenseResponse(resp);
                
                // Removing the response keeps a later request from applying the same response
                // again. Any stored goToOutcome is removed along with it.
                UIUtilities.getSession().removeAttribute("LicenseResponse");
                if( UIUtilities.getSession().getAttribute("goToOutcome") != null ) UIUtilities.getSession().removeAttribute("goToOutcome");
                
                HttpServletResponse httpResponse = UIUtilities.getResponse();
                HttpServletRequest httpRequest = UIUtilities.getRequest();
                // Builds the login path under the context path, so context "/ga" gives
                // "/ga/auth/Login.xhtml". encodeRedirectURL may add the session ID when cookies
                // are not in use.
                String target = httpResponse.encodeRedirectURL(httpRequest.getContextPath() + "/auth/Login.xhtml");
                
                try
                {
                    // Messages added by applyLicenseResponse are copied to the session first,
                    // because the redirect starts a new request and request messages would not
                    // reach the login page.
                    SaveHandlerUtilities.addMessagesToSession();
                    FacesContext.getCurrentInstance().getExternalContext().redirect(target);
                }
                catch(IOException e)
                {
                    // A failed redirect is only logged. initialized is still set below, so this
                    // instance does not try again.
                    LOGGER.error(e.getMessage(), e);
                }
            }
            else
            {
                //Copy messages from the session to the request
                UIUtilities.addMessagesFromSession();
            }
            
            initialized = true;
        }
    }
    
    /**
     * Request online.
     *
     */
    public void requestOnlineActivation() 
    {
        try
        {
            HttpServletRequest httpRequest = UIUtilities.getRequest();
            CustomerPortalServerConfiguration serverConfiguration = CustomerPortalServerConfiguration.getInstance();
            String bundle = ProductLicenseAPI.getOnlineActivationRequest(httpRequest.getScheme() + "://" + httpRequest.getServerName() + ":" 
                    + httpRequest.getServerPort(), "/license/Unlicensed.xhtml");
            FacesContext context = FacesContext.getCurrentInstance();
            String target = serverConfiguration.getBaseURL() + "/lic/request" + "?" + "bundle" + "=" + bundle;
            context.getExternalContext().redirect(target);
        }
        catch(Exception e)
        {
            // Every failure, including one from the redirect, is logged and passed to the shared
            // unexpected-error handler instead of reaching JSF.
            LOGGER.error("Error building online activation request", e);
            AdminClientActions.handleUnexpectedError();
        }         
    }
    
    /**
     * Request manually.
     *
     */
    public void loadManualActivationRequest() 
    {
        try
        {
            // If this fails the field stays null, so the next call to getManualActivationRequest
            // asks ProductLicenseAPI again.
            manualActivationRequest = ProductLicenseAPI.getManualActivationRequest();
        }
        catch(Exception e)
        {
            LOGGER.error("Error retrieving license activation request", e);
            AdminClientActions.handleUnexpectedError();
        }    
   }

    /**
     * Gets the manual activation request.
     *
     * @return the manual activation request
     */
    public String getManualActivationRequest()
    {
        if( manualActivationRequest == null )
            loadManualActivationRequest();

        return manualActivationRequest;
    }
    
    /**
     * Gets the activate input.
     *
     * @return the activate input
     */
    public String getActivateInput()
    {
        return activateInput;
    }

    /**
     * Sets the activate input.
     *
     * @param activateInput the new activate input
     */
    public void setActivateInput(String activateInput)
    {
        this.activateInput = activateInput;
    }    
    
    /**
     * Activate license manually.
     *
     */
    public String activateLicenseManually() 
    {
        try
        {   
            // activateInput is the bundle text the user entered. A result with the error flag set
            // is reported as a message and is not thrown.
            LicenseResult result = ProductLicenseAPI.applyLicenseBundle( activateInput );    
            if( result.isErrorOccurred() )
            {
                LOGGER.error("Error activating license manually: {}", result.getErrorMessage());
                UIUtilities.addError(result.getErrorMessage(), true );
                // Clearing the input means the field is empty when the page is shown again, and
                // returning null keeps JSF on the same view.
                activateInput = null;
                return null;
            }

            UIUtilities.addInfo( getBundleString("info.activate") );
            // Keeping flash messages lets the success message survive navigation to the "home"
            // outcome, even if that navigation is a redirect.
            FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
            return "home";
        }
        catch(Exception e)
        {
            LOGGER.error("Error activating license manually", e);
            AdminClientActions.handleUnexpectedError();            
            activateInput = null;
            return null;
        }  
    }

    /**
     * Apply a license response.
     *
     * @param response the response
     */
    private void applyLicenseResponse(Response response)
    {
        try
        {
            // Only responses whose type code matches ACTIVATE, ignoring case, are processed. Any
            // other type adds no message, and initialize still redirects to login.
            if( response.getT().equalsIgnoreCase(RequestType.ACTIVATE.getCode()) )
            {
                LicenseResult result = ProductLicenseAPI.processActivationResponse(response);
                if( result.isErrorOccurred() )
                {
                    UIUtilities.addError( result.getErrorMessage(), true);
                }
                else
                {
                    UIUtilities.addInfo(getBundleString("info.activate")); 
                }
            }
        }
        catch(BundleException e)
        {
            // The three license exception types become error messages for the user. Only other
            // exceptions are logged and sent to the unexpected-error handler.
            UIUtilities.addError(e);
        }
        catch(LicenseException e)
        {
            UIUtilities.addError(e);
        }
        catch(LicenseValidationException e)
        {
            UIUtilities.addError(e);
        }
        catch(Exception e)
        {
            LOGGER.error("Error applying license response", e);
            AdminClientActions.handleUnexpectedError();
        }
    }
    
    /**
     * Gets the bundle string.
     *
     * @param key {@link String} the key
     * @return the bundle string
     */
    private static String getBundleString(String key)
    {
        Locale locale= AdminClientUIUtilities.getCurrentLanguage();
        // Messages come from the License bundle in the admin client's current language. A missing
        // key makes ResourceBundle throw MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.license.License", locale);
        return bundle.getString(key);
    }
}
