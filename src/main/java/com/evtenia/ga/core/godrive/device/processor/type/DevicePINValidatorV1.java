/*
 * Checks the PIN a client submits for a device that is waiting for one and, on a match, moves the
 * device on to approval or activation. After the request is parsed and the device is loaded for
 * the session's web user, the new status is saved, then pushed to the device authorization cache,
 * then followed by an approval or registration email, in that order. PIN matches, mismatches and
 * wrong-status submissions are also reported as events timed from startOn. The response carries
 * the device's status code, so the client learns its current state even when the PIN is rejected.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdateDeviceAuthCacheMessage;
import com.evtenia.ga.core.DevicePinNotMatchedException;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.EmailNotificationWorker;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.jaxb.SubmitDevicePINRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.SubmitDevicePINResponseV1;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePINValidatorV1 extends AbstractDeviceProcessor
  implements IDeviceProcessor
{
  private static Logger LOGGER = LoggerFactory.getLogger(DevicePINValidatorV1.class);

  public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest request)
    throws Exception
  {
    long startOn = System.currentTimeMillis();
    ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
    SubmitDevicePINRequestV1 deviceRequest = null;
    try
    {
      deviceRequest = (SubmitDevicePINRequestV1)inflate(request.getRequestXML(), SubmitDevicePINRequestV1.class);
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
    GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(getUserSession(userVO, deviceRequest.getDeviceID(), request, locale));

    int statusCode = 200;
    String responseMessage = null;
    GoDriveDeviceVO deviceVO = null;
    try
    {
      deviceVO = getDevice(deviceRequest.getDeviceID(), userVO);

      if (deviceVO.getStatus() == DeviceClientStatus.PINREQUIRED)
      {
        // The comparison ignores case, so letters in the PIN may be typed in either case.
        if (deviceVO.getVerificationPin().equalsIgnoreCase(deviceRequest.getPIN()))
        {
          // The current device policy decides the next status: APPROVALREQUIRED when approval is
          // required, otherwise ACTIVATED with the activation time stamped now. In both cases the
          // status-changed event fires before the save.
          if (WebUserSecuritySettings.getCurrentSettings().getDevicePolicy().isApprovalRequired())
          {
            deviceVO.setStatus(DeviceClientStatus.APPROVALREQUIRED);
            eventIssuer.fireDeviceStatusChangedSuccessfulEvent(startOn, System.currentTimeMillis(), deviceVO);
            responseMessage = DeviceClientMessages.getLocalizedString(locale, "info.submitpin.request.success.approval");
          }
          else
          {
            deviceVO.setStatus(DeviceClientStatus.ACTIVATED);
            deviceVO.setActivatedOn(new Timestamp(System.currentTimeMillis()));
            eventIssuer.fireDeviceStatusChangedSuccessfulEvent(startOn, System.currentTimeMillis(), deviceVO);
            responseMessage = DeviceClientMessages.getLocalizedString(locale, "info.submitpin.request.success.active");
          }
          // The save comes first so the cache update and email follow a stored status. An
          // exception from any step from here on is caught below and answered with 500, even
          // though the new status is already saved.
          DeviceAPI.save(deviceVO);

          // Tells the device authorization cache the new client status for this device id, so
          // cached authorization sees the change.
          UpdateDeviceAuthCacheMessage message = new UpdateDeviceAuthCacheMessage(UpdateDeviceAuthCacheMessage.UpdateComponent.CLIENT_STATUS);
          message.setClientStatus(deviceVO.getStatus());
          message.setDeviceId(deviceVO.getId());
          SystemWorkerDispatcher.updateDeviceAuthCache(message);

          // A device pending approval triggers the approval notification; an activated one
          // triggers the registration notification.
          if (deviceVO.getStatus() == DeviceClientStatus.APPROVALREQUIRED)
            EmailNotificationWorker.sendApprovalNotification(userVO, deviceVO);
          else {
            EmailNotificationWorker.sendRegisteredNotification(userVO, deviceVO);
          }
          eventIssuer.fireDevicePinSubmitSuccessfulEvent(startOn, System.currentTimeMillis(), deviceVO);
        }
        else
        {
          // A wrong PIN gives 605, and the failure event's exception message includes the
          // submitted PIN. The device stays in PINREQUIRED and is not saved.
          statusCode = 605;
          responseMessage = DeviceClientMessages.getLocalizedString(locale, "error.submitpin.request.error.pin.nomatch");
          String errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("error.pin.nomatch"), new Object[] { deviceRequest.getPIN() });
          eventIssuer.fireDevicePinSubmitFailedEvent(startOn, System.currentTimeMillis(), deviceVO, new DevicePinNotMatchedException(errorMessage));
        }
      }
      else
      {
        // Any device not in PINREQUIRED, including one already activated, gets 606 and a failure
        // event, and nothing is saved.
        statusCode = 606;
        responseMessage = DeviceClientMessages.getLocalizedString(locale, "error.submitpin.request.invalid.status");
        eventIssuer.fireDevicePinSubmitFailedEvent(startOn, System.currentTimeMillis(), deviceVO, new InvalidDeviceStatusException());
      }
    }
    catch (NoDataFoundException error)
    {
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(512, DeviceClientMessages.getLocalizedString(locale, "error.device.not.found")));
      return deviceResponse;
    }
    catch (Exception error)
    {
      // Every other exception, including a failed cache update or email, is logged with the device
      // id and user name and answered with 500.
      String errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), new Object[] { deviceRequest.getDeviceID(), userVO.getName() });
      LOGGER.error(errorMessage, error);
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
      return deviceResponse;
    }

    try
    {
      ObjectFactory factory = new ObjectFactory();
      Response response = factory.createResponse();
      response.setStatus(statusCode);
      response.setMessage(responseMessage);
      SubmitDevicePINResponseV1 responseData = factory.createSubmitDevicePINResponseV1();
      response.setResponseData(responseData);
      // deviceVO is set here because every path that reaches this point passed the lookup. The
      // status sent is the one after any change above, for example the PINREQUIRED code after a
      // 605.
      responseData.setDeviceStatus(deviceVO.getStatus().getCode());

      deviceResponse.setResponseXML(JAXBDeviceUtility.convertToString(response));
      deviceResponse.setSuccess(true);
    }
    catch (JAXBException error)
    {
      LOGGER.error("Unable to build submit pin response", error);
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
