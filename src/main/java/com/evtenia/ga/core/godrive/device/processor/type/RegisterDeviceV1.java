/*
 * Registers a new device for the session user. The request XML is parsed into
 * RegisterDeviceRequestV1, and a GoDriveDeviceVO is built from the request and user data. Users
 * lacking any of three access flags are rejected with 627 and a failed-registration event. The
 * current device policy sets the initial status: a required PIN takes precedence over required
 * approval, and otherwise the device is activated at once. After saving, the code fires a
 * registration event, sends the email matching the status, and returns status 200 with the new
 * device id and status code.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.DevicePolicy;
import com.evtenia.ga.core.NoEmailAddressException;
import com.evtenia.ga.core.PermissionNotAllowedException;
import com.evtenia.ga.core.godrive.GoDriveSystemMessages;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceController;
import com.evtenia.ga.core.godrive.device.DevicePinEmailStatus;
import com.evtenia.ga.core.godrive.device.EmailNotificationWorker;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.RegisterDeviceRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.RegisterDeviceResponseV1;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterDeviceV1  extends AbstractDeviceProcessor implements IDeviceProcessor	
{
	private static Logger LOGGER;
				
	static
	{
		LOGGER = LoggerFactory.getLogger(RegisterDeviceV1.class);		
	}
	
	@Override
	public ExternalDeviceResponse process(Locale pLocale, ExternalDeviceRequest pRequest) throws Exception
	{
		long st = System.currentTimeMillis();
		RegisterDeviceRequestV1 request;
		int status = 200;
		ExternalDeviceResponse response = new ExternalDeviceResponse();
		WebUserVO webUser = null;
				
		try
		{
			// Any parse failure, whatever its type, is logged and returned as 510 before the
			// session user is read.
			request = (RegisterDeviceRequestV1)inflate(pRequest.getRequestXML(),RegisterDeviceRequestV1.class);
		}
		catch(Exception e)
		{
			LOGGER.error("Unable to parse request",e);
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(510,DeviceClientMessages.getLocalizedString(pLocale, 
					"error.invalid.request")));
			return response;
		}
		
		// Read from the session without a null check; the event issuer and the device fields below
		// dereference it directly.
		webUser = (WebUserVO)pRequest.getSessionItems().get("webUserVO");		
		
		/*-- Create Event --*/
		GoDriveEventIssuer gde = new GoDriveEventIssuer(this.getUserSession(webUser,null,pRequest,pLocale));
		// No id is set here; the id placed in the response is read from this object after
		// DeviceAPI.registerDevice.
		GoDriveDeviceVO device = new GoDriveDeviceVO();				
		device.setUserId(webUser.getId());
		device.setUsername(webUser.getName());
		device.setOperatingSystem(request.getOperatingSystem());
		device.setClientType(pRequest.getDeviceClientType());
		device.setFolder(request.getSyncFolder());
		device.setClientSystemName(request.getSystemName());
		device.setLocaleLangCode(pLocale.getLanguage());
		device.setDomain(webUser.getDomain());		 				
		
		DevicePolicy devicePolicy = 
			WebUserSecuritySettings.getCurrentSettings().getDevicePolicy();
		// All three user flags must be true; if any is false the client gets 627, a
		// failed-registration event with PermissionNotAllowedException is fired, and nothing is
		// saved.
		if(!webUser.isGoDriveAllowed() || 
		   !webUser.isGoDriveAccessFull() || 
		   !webUser.isGHTTPSServiceAllowed())
		{
			status = 627;
			String msg = DeviceClientMessages.getLocalizedString(pLocale, "error.access.denied");
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(status,msg));
			msg = MessageFormat.format(
					GoDriveSystemMessages.getBundleString("error.godrive.access"),webUser.getName());
			gde.fireDeviceRegisteredFailedEvent(st, System.currentTimeMillis(), new PermissionNotAllowedException(msg),webUser.getDomain().getId());
			return response;
		}
		
		String okMsg = null;
		// The PIN branch is checked first, so a policy requiring both a PIN and approval yields
		// PINREQUIRED and the approval status is never set.
		if(devicePolicy.isRequireRegistrationPIN())
		{
			// The PIN length comes from the policy and is passed straight to
			// DeviceController.generatePIN.
			int pinLength = devicePolicy.getRegistrationPINLength();
			device.setVerificationPin(DeviceController.generatePIN(pinLength));
			device.setStatus(DeviceClientStatus.PINREQUIRED);
			
			//-- Set PIN Status
			if(!StringUtilities.isEmpty(webUser.getEmail()))
			{
				// SENT is recorded before saving and before any email attempt; the actual PIN
				// email is sent further down, and a send failure only fires an event without
				// changing this field.
				device.setPinEmailStatus(DevicePinEmailStatus.SENT);
				okMsg = DeviceClientMessages.getLocalizedString(pLocale,"info.reg.pin.sent");				
			}
			else
			{
				// A user with an empty or missing email address still gets a PIN-required device,
				// with the status MISSING and a different info message.
				device.setPinEmailStatus(DevicePinEmailStatus.MISSING);
				okMsg = DeviceClientMessages.getLocalizedString(pLocale,"info.reg.pin.notsent");
			}
		}		
		else if(devicePolicy.isApprovalRequired())
		{
			device.setStatus(DeviceClientStatus.APPROVALREQUIRED);				
			okMsg = DeviceClientMessages.getLocalizedString(pLocale,"info.reg.app.required");
		}
		else
		{			
			device.setStatus(DeviceClientStatus.ACTIVATED);
			// activatedOn is set only on this immediate-activation path.
			device.setActivatedOn(new Timestamp(System.currentTimeMillis()));
			okMsg = DeviceClientMessages.getLocalizedString(pLocale,"info.reg.app.registered");				
		}
		
		/*-- Save --*/
		try
		{
			// Only DAOException is turned into a 500 response; any other exception from the save
			// propagates out of process, and no registration event is fired in either case.
			DeviceAPI.registerDevice(device);
		}
		catch(DAOException e)
		{
			LOGGER.error("Unable to save device",e);
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,DeviceClientMessages.getLocalizedString(pLocale, 
					"error.internal")));
			return response;						
		}
		/*
		 *-- Fire Event --
		 */
		gde.fireDeviceRegisteredSuccessfulEvent(st, System.currentTimeMillis(), device);
		// Approval and activation each send one email; PINREQUIRED sends neither here and is
		// handled by the PIN block below.
		if(device.getStatus() == DeviceClientStatus.APPROVALREQUIRED)
		{
			/*-- Fire ADMIN notification --*/
			EmailNotificationWorker.sendApprovalNotification(webUser,device);
		}
		else if(device.getStatus() == DeviceClientStatus.ACTIVATED)
		{
			/*-- Email approved notification --*/
			EmailNotificationWorker.sendRegisteredNotification(webUser, device);
		}
				
		/*-- Send user PIN notification --*/
		if(device.getStatus() == DeviceClientStatus.PINREQUIRED)
		{
			// A failed PIN email does not fail the registration: the exception is recorded in a
			// failed-notification event and the response still reports success.
			if(device.getPinEmailStatus() == DevicePinEmailStatus.SENT)
			{
				try
				{
					EmailNotificationWorker.sendPinNotification(webUser, device);
					/*-- Fire event --*/
					gde.fireDevicePinNotificationSuccessfulEvent(st, System.currentTimeMillis(), device);
				}
				catch(Exception e)
				{
					/*-- Fire event --*/
					gde.fireDevicePinNotificationFailedEvent(st, System.currentTimeMillis(), device,e);
				}
			}
			else
			{
				// The no-email case is also recorded as a failed PIN notification, using a
				// NoEmailAddressException built from the user's name.
				String msg = MessageFormat.format(GoDriveSystemMessages.getBundleString("error.user.no.email"),webUser.getName());
				gde.fireDevicePinNotificationFailedEvent(st, System.currentTimeMillis(), device,new NoEmailAddressException(msg));
			}			
		}
		
		
		try
		{
			// status is still 200 on this path, because the 627 branch returns early; okMsg is set
			// by each of the three policy branches.
			ObjectFactory objectFactory = new ObjectFactory();	        		
			Response nr = objectFactory.createResponse();
			/*-- Record Status --*/
			nr.setStatus(status);
			nr.setMessage(okMsg);				
			RegisterDeviceResponseV1 rs = objectFactory.createRegisterDeviceResponseV1();
			nr.setResponseData(rs);	    		
			rs.setDeviceID(device.getId());
			// The client receives the status code of the stored device, for example the
			// PINREQUIRED code when a PIN is pending.
			rs.setDeviceStatus(device.getStatus().getCode());				
			/*-- Marshall --*/   
			response.setResponseXML(JAXBDeviceUtility.convertToString(nr));
			response.setSuccess(true);			
			return response;
		}
		catch(JAXBException e)
		{
			// By this point the device is saved and its emails and events have gone out, so a
			// marshalling failure returns 500 for a device that is already registered.
			LOGGER.error("Unable to build registration response",e);
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,DeviceClientMessages.getLocalizedString(pLocale, 
					"error.internal")));
			return response;			
		}			
	}
	
	/**
	 * Returns false for registration, unlike the upload processor.
	 */
	@Override
	public boolean validateSyncAccess()
	{
		return false;
	}
}
