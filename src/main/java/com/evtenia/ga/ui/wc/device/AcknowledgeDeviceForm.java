/*
 * Backs a page where a signed-in user confirms a client device's access to their account. The
 * constructor reads the device id left in the session and loads the device's operating system,
 * system name and client type, plus the current user's name, for display. authorize() links the
 * user to that device, stores OAuth redirect data in the session and navigates to the dashboard.
 * diffUser() instead restarts the session so a different user can log in for the same device.
 */
package com.evtenia.ga.ui.wc.device;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.auth.InvalidOAuthChallengeException;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcknowledgeDeviceForm implements Serializable
{
	private static final long serialVersionUID = -2968097894309351185L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AcknowledgeDeviceForm.class);

    /**
     * These display fields all stay null when the session holds no device id, and later ones stay
     * null if loading the device fails part way.
     */
    private String deviceId = null;
    private String osName = null;
    private String sysName = null;
    private String clientType = null;
    private String userName = null;

    public AcknowledgeDeviceForm()
	{
		// Any exception, including a missing session or an unknown device, is only logged, so the
		// page still renders with whatever fields were set before the failure.
		try
		{
            HttpSession session = UIUtilities.getSession(false);
                
            this.deviceId = (String)session.getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());

            // Without a device id nothing is looked up and the form keeps its null fields.
            if(this.deviceId != null)
            {
    		    GoDriveDeviceVO device = DeviceAPI.getDevice(deviceId);

    		    this.osName = device.getOperatingSystem();
    		    this.sysName = device.getClientSystemName();
    		    this.clientType = device.getClientType().getName();
                this.userName = WebClientUIUtilities.getCurrentUser().getName();
            }
		}
		catch(Exception e)
		{
            LOGGER.error("Error constructing the AcknowledgeDeviceForm: " + e.getMessage(), e);
		}
    }
	
	/**
	 * Returns the "dashboard" outcome on success. It returns null on a DAO or OAuth challenge
	 * failure, which keeps JSF on the current view with an error message. Other runtime exceptions
	 * propagate after the finally block runs.
	 */
	public String authorize()
	{
		try
		{
            WebUserVO user = WebClientUIUtilities.getCurrentUser();

            AuthenticationAPI.authorizeUserToDevice(this.deviceId, user);

            String oAuthRedirectUri = AuthenticationAPI.getOAuthRedirectURI(this.deviceId);
            GoDriveDeviceVO device = DeviceAPI.getDevice(this.deviceId);

            // Stores a Boolean that is true only for iOS and Android clients, next to the redirect
            // URI stored on the following line.
            UIUtilities.getSession().setAttribute(SessionAttributes.OAUTH_REDIRECT_URI_MOBILE.getAttributeKey(), 
                                            device.getClientType() == DeviceClientType.IOSClient || device.getClientType() == DeviceClientType.AndroidClient);
            UIUtilities.getSession().setAttribute(SessionAttributes.OAUTH_REDIRECT_URI.getAttributeKey(), oAuthRedirectUri); 
            
            UIUtilities.addInfo(DeviceClientMessages.getLocalizedString(UIUtilities.getRequest().getLocale(), "info.device.authorized"));

            if(device.getClientType() == DeviceClientType.MacintoshClient)
            {
              	// then we must issue the auth code to the user.
                String authCode = AuthenticationAPI.getAuthorizationCode(this.deviceId);
                // The warning text is a MessageFormat pattern, and the authorization code is
                // substituted into it as argument {0}.
                String fmt = DeviceClientMessages.getLocalizedString(UIUtilities.getRequest().getLocale(), "warn.device.authorized");

                UIUtilities.addWarn(MessageFormat.format(fmt, authCode));
            }
		}
        catch(DAOException | InvalidOAuthChallengeException e)
        {
            LOGGER.error("Failed to authorize user to device", e);
            UIUtilities.addError(DeviceClientMessages.getLocalizedString(UIUtilities.getRequest().getLocale(), "error.internal"));
            return null;
        }
        finally
        {
            // Runs on success, on the two handled failures and on any other exception, so the
            // acknowledge prompt flag is cleared however authorize ends.
            UIUtilities.getSession().removeAttribute(SessionAttributes.DEVICE_ACKNOWLEDGE_PROMPT.getAttributeKey());
        }

        // Keeping flash messages lets the info and warning messages added above survive the
        // navigation to the dashboard view.
        FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
        return "dashboard";
    }

    /**
     * Uses this form's deviceId field, which was read before invalidation, because the old
     * session's attributes are gone once it is invalidated. Returns the "login" outcome.
     */
    public String diffUser()
	{
		HttpSession session = UIUtilities.getSession(false);
		
		session.invalidate();

		session = UIUtilities.getSession(true);

		// Have to put this back into the session to authenticate with the right device.
        session.setAttribute(SessionAttributes.DEVICE_ID.getAttributeKey(), this.deviceId);

        return "login";
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}
	
	public String getOsName()
	{
		return this.osName;
	}
	
	public void setOsName(String osName)
	{
		this.osName = osName;
	}
	
	public String getSysName()
	{
		return sysName;
	}
	
	public void setSysName(String sysName)
	{
		this.sysName = sysName;
	}
	
	public String getClientType()
	{
		return clientType;
	}
	
	public void setClientType(String clientType)
	{
		this.clientType = clientType;
	}

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
