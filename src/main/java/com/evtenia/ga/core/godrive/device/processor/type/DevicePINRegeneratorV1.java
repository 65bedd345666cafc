/*
 * Issues a fresh verification PIN for a device that is still waiting for one and arranges for it
 * to be emailed to the user. The request XML is parsed and the device is looked up for the
 * session's web user. The PIN and email status are then set and saved, followed by either an email
 * attempt or a failure event, each reported through an event issuer built from the user session
 * and timed from startOn. Parse, lookup and data-access failures return early with error XML,
 * while other exceptions leave through the throws clause.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.ga.core.NoEmailAddressException;
import com.evtenia.ga.core.godrive.GoDriveSystemMessages;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceController;
import com.evtenia.ga.core.godrive.device.DevicePinEmailStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.EmailNotificationWorker;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.RegenerateDevicePINRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePINRegeneratorV1 extends AbstractDeviceProcessor
  implements IDeviceProcessor
{
  private static Logger LOGGER = LoggerFactory.getLogger(DevicePINRegeneratorV1.class);

  public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest request)
    throws Exception
  {
    // Start time for every event fired below, so each event spans the request from here to its own
    // finish time.
    long startOn = System.currentTimeMillis();
    ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
    RegenerateDevicePINRequestV1 deviceRequest = null;
    try
    {
      deviceRequest = (RegenerateDevicePINRequestV1)inflate(request.getRequestXML(), RegenerateDevicePINRequestV1.class);
    }
    catch (Exception error)
    {
      LOGGER.error("Unable to parse request", error);
      LOGGER.error("bad xml:", request.getRequestXML());
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(510, DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")));
      return deviceResponse;
    }

    WebUserVO userVO = (WebUserVO)request.getSessionItems().get("webUserVO");
    // The issuer is built from the user session before the device lookup, so events can be fired
    // for each outcome below.
    GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(getUserSession(userVO, deviceRequest.getDeviceID(), request, locale));

    int statusCode = 200;
    String responseMessage = null;
    try
    {
      GoDriveDeviceVO deviceVO = getDevice(deviceRequest.getDeviceID(), userVO);
      // Only a device in PINREQUIRED gets a new PIN. Any other status yields 606 with no new PIN,
      // though the device is still saved below.
      if (deviceVO.getStatus() == DeviceClientStatus.PINREQUIRED)
      {
        // The PIN length is the current device policy's registration PIN length, read again on
        // each request.
        deviceVO.setVerificationPin(DeviceController.generatePIN(WebUserSecuritySettings.getCurrentSettings().getDevicePolicy().getRegistrationPINLength()));

        // With an email address the status is marked SENT before the email is attempted. With none
        // it is MISSING, and the client is told the PIN was not sent.
        if (!StringUtilities.isEmpty(userVO.getEmail()))
        {
          deviceVO.setPinEmailStatus(DevicePinEmailStatus.SENT);
          responseMessage = DeviceClientMessages.getLocalizedString(locale, "info.reg.regenpin.sent");
        }
        else
        {
          deviceVO.setPinEmailStatus(DevicePinEmailStatus.MISSING);
          responseMessage = DeviceClientMessages.getLocalizedString(locale, "info.reg.regenpin.notsent");
        }
      }
      else
      {
        statusCode = 606;
        responseMessage = DeviceClientMessages.getLocalizedString(locale, "error.regen.pin.status.invalid");
      }
      DeviceAPI.save(deviceVO);
      // This branch is chosen from the device's PIN email status after the save. A failed send
      // only fires a failure event; the response still carries the status and message chosen
      // above.
      if (deviceVO.getPinEmailStatus() == DevicePinEmailStatus.SENT)
      {
        try
        {
          EmailNotificationWorker.sendPinNotification(userVO, deviceVO);
          eventIssuer.fireDevicePinNotificationSuccessfulEvent(startOn, System.currentTimeMillis(), deviceVO);
        }
        catch (Exception error)
        {
          eventIssuer.fireDevicePinNotificationFailedEvent(startOn, System.currentTimeMillis(), deviceVO, error);
        }
      }
      else
      {
        // No email goes out, so the failure event carries a NoEmailAddressException naming the
        // user.
        String errorMessage = MessageFormat.format(GoDriveSystemMessages.getBundleString("error.user.no.email"), new Object[] { userVO.getName() });
        eventIssuer.fireDevicePinNotificationFailedEvent(startOn, System.currentTimeMillis(), deviceVO, new NoEmailAddressException(errorMessage));
      }
    }
    catch (NoDataFoundException error)
    {
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(512, DeviceClientMessages.getLocalizedString(locale, "error.device.not.found")));
      return deviceResponse;
    }
    catch (DAOException error)
    {
      String errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), new Object[] { deviceRequest.getDeviceID(), userVO.getName() });
      LOGGER.error(errorMessage, error);
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
      return deviceResponse;
    }

    try
    {
      Response response = new ObjectFactory().createResponse();
      response.setStatus(statusCode);
      response.setMessage(responseMessage);
      deviceResponse.setResponseXML(JAXBDeviceUtility.convertToString(response));
      // Success here means a response document was built; a 606 outcome travels in the status
      // field while success stays true.
      deviceResponse.setSuccess(true);
    }
    catch (JAXBException error)
    {
      LOGGER.error("Unable to build response", error);
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
    }
    return deviceResponse;
  }

  public boolean validateSyncAccess()
  {
    return false;
  }
}
