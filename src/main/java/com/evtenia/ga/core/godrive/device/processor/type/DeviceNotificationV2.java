/*
 * Answers a device's poll for pending notifications. The request XML is parsed, the caller's
 * device is looked up and turned away if deactivated, and the queued notifications are fetched
 * from the notification hub. All of it is then wrapped in a status-200 response that also carries
 * disk quota and offline-access settings. Each failing stage returns early with its own error code
 * in the response XML instead of throwing. The per-instance object factory builds the JAXB
 * elements made here, so the mapping methods rely on the constructor having run.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.GoDriveDeviceSettings;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.AbstractNotification;
import com.evtenia.ga.core.godrive.device.jaxb.FileUpdatedV1;
import com.evtenia.ga.core.godrive.device.jaxb.FolderUpdatedV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.NotificationRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.NotificationResponseV2;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.OfflineAccessV1;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotification;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationHub;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceNotificationV2 extends DeviceNotificationV1
{
  /**
   * Creates the JAXB response elements built in this class; it is set once in the constructor and
   * shared by process and the mapping methods.
   */
  private ObjectFactory objectFactory;
  private static Logger LOGGER = LoggerFactory.getLogger(DeviceNotificationV2.class);

  public DeviceNotificationV2()
  {
    this.objectFactory = new ObjectFactory();
  }

  public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest request)
    throws Exception
  {
    ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
    NotificationRequestV1 deviceRequest = null;
    try
    {
      // A request that does not unmarshal into the expected type ends here with code 510 and a
      // localized invalid-request message, before any user or device lookup.
      deviceRequest = (NotificationRequestV1)inflate(request.getRequestXML(), NotificationRequestV1.class);
    }
    catch (Exception error)
    {
      LOGGER.error("Unable to parse request", error);
      LOGGER.error("bad xml:", request.getRequestXML());
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(510, DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")));
      return deviceResponse;
    }
    // The web user comes from the session items under the key webUserVO; it is used both for the
    // device lookup and for the error log text.
    WebUserVO userVO = (WebUserVO)request.getSessionItems().get("webUserVO");

    GoDriveDeviceVO deviceVO = null;
    try
    {
      // A device that exists but is deactivated gets 606, and a missing device gets 512 through
      // NoDataFoundException. Any other lookup error is logged with the device id and user name
      // and reported as 500.
      deviceVO = getDevice(deviceRequest.getDeviceID(), userVO);
      if (deviceVO.getStatus() == DeviceClientStatus.DEACTIVATED)
      {
        deviceResponse.setSuccess(false);
        deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(606, DeviceClientMessages.getLocalizedString(locale, "error.device.invalid.status")));
        return deviceResponse;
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
      String errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), new Object[] { deviceRequest.getDeviceID(), userVO.getName() });
      LOGGER.error(errorMessage, error);
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
      return deviceResponse;
    }

    List notificationList = null;
    try
    {
      // Notifications are keyed by the stored device's id, not by the device id the client sent.
      notificationList = DeviceNotificationHub.getInstance().getDeviceNotifications(deviceVO.getId());
    }
    catch (Exception error)
    {
      String errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), new Object[] { deviceRequest.getDeviceID(), userVO.getName() });
      LOGGER.error(errorMessage, error);
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
      return deviceResponse;
    }

    try
    {
      Response response = this.objectFactory.createResponse();
      response.setStatus(200);
      NotificationResponseV2 responseData = this.objectFactory.createNotificationResponseV2();
      response.setResponseData(responseData);
      // Notifications are mapped before the quota and offline settings are attached. A
      // DatatypeConfigurationException from mapping is not caught here and leaves process through
      // its throws clause, as does any other exception that is not a JAXBException.
      responseData.getNotification().addAll(mapNotifications(notificationList));
      responseData.setDiskQuota(mapDiskQuota(getWebUserSession(userVO, deviceVO.getId(), request, locale)));
      responseData.setOfflineAccess(mapOfflineAccessV1());
      // Success is set only after the whole response serializes, so a JAXBException leaves success
      // false with a 500 body.
      deviceResponse.setResponseXML(JAXBDeviceUtility.convertToString(response));
      deviceResponse.setSuccess(true);
    }
    catch (JAXBException error)
    {
      LOGGER.error("Unable to build device notification response", error);
      deviceResponse.setSuccess(false);
      deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
    }

    return deviceResponse;
  }

  /**
   * Converts hub notifications into their JAXB forms in input order. File and folder updates are
   * built here with their V1 wrappers. Every other type goes to the inherited mapNotification, and
   * a null from it drops that notification, so the result can be shorter than the input. An empty
   * input gives an empty list.
   */
  protected List<AbstractNotification> mapNotifications(List<DeviceNotification> notifications)
    throws DatatypeConfigurationException
  {
    // The capacity 2 is only a starting size; the list grows as notifications are added.
    List mappedList = new ArrayList(2);
    AbstractNotification notification = null;
    for (DeviceNotification deviceNotification : notifications)
    {
      switch (deviceNotification.getNotificationType())
      {
      case FILEUPDATED:
        FileUpdatedV1 fileUpdated = this.objectFactory.createFileUpdatedV1();
        fileUpdated.setGoDriveFile(mapFile(deviceNotification));
        mappedList.add(fileUpdated);
        break;
      case FOLDERUPDATED:
        FolderUpdatedV1 folderUpdated = this.objectFactory.createFolderUpdatedV1();
        folderUpdated.setGoDriveFolder(mapFolder(deviceNotification));
        mappedList.add(folderUpdated);
        break;
      default:
        notification = mapNotification(deviceNotification);
        if (notification != null)
        {
          mappedList.add(notification);
        }
      }
    }
    return mappedList;
  }

  /**
   * Copies the global device settings into the offline-access element and forces dependent fields
   * to neutral values when their feature is off. If offline access is not limited, the time limit
   * is sent as 0 even when a limit such as 60 minutes is configured. If no password is required,
   * reverification is sent as false with an interval of 0.
   */
  protected OfflineAccessV1 mapOfflineAccessV1()
  {
    OfflineAccessV1 offlineAccess = this.objectFactory.createOfflineAccessV1();
    GoDriveDeviceSettings settings = GoDriveSettings.getInstance().getDeviceSettings();
    offlineAccess.setEnabled(settings.isOfflineAccessEnabled());
    offlineAccess.setOfflineLimited(settings.isOfflineAccessLimited());
    if (settings.isOfflineAccessLimited())
      offlineAccess.setOfflineTimeLimitInMinutes(settings.getOfflineAccessLimitInMinutes());
    else {
      offlineAccess.setOfflineTimeLimitInMinutes(0L);
    }
    offlineAccess.setPasswordRequired(settings.isOfflineAccessPasswordRequired());
    if (settings.isOfflineAccessPasswordRequired())
    {
      offlineAccess.setReverifyPassword(settings.isOfflineAccessPasswordReverification());
      offlineAccess.setReverifyPasswordIntervalInMinutes(settings.getOfflineAccessPasswordReverificationInMinutes());
    }
    else
    {
      offlineAccess.setReverifyPassword(false);
      offlineAccess.setReverifyPasswordIntervalInMinutes(0L);
    }

    return offlineAccess;
  }

  public boolean validateSyncAccess()
  {
    return false;
  }
}
