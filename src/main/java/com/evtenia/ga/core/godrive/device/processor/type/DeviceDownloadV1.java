/*
 * Answers a device's request to download one revision of a file, either with an open input stream
 * for the file or with an XML error status. The steps run in a fixed order: parse the request XML,
 * check the device is activated, look up the file for the logged-in user, find the requested
 * revision, then attach its size and stream. Each stage that fails returns early with success
 * false and a status code plus a localized message. The user session is rebuilt at each stage as
 * more becomes known (first no device, then the client device ID, then the device record's id).
 * Only the final stage fires a download-failed event.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceDownloadResponse;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.jaxb.DownloadRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDownloadV1 extends AbstractDeviceProcessor implements IDeviceProcessor {
    private static Logger LOGGER = LoggerFactory.getLogger(DeviceDownloadV1.class);

    /**
     * Answers true, whereas the login and login-settings processors answer false; what the flag
     * triggers is up to the caller.
     */
    public boolean validateSyncAccess() {
        return true;
    }

    public ExternalDeviceDownloadResponse process(Locale locale, ExternalDeviceRequest request) throws Exception {
        // The user comes from the session item "webUserVO", which DeviceLoginV1.process stores
        // under that key after a successful login.
        WebUserVO webUserVO = (WebUserVO) request.getSessionItems().get("webUserVO");
        // The request XML is not parsed yet, so this first session carries no device ID; it is
        // replaced once the device ID is read.
        ExternalDeviceDownloadResponse response = new ExternalDeviceDownloadResponse(getUserSession(webUserVO, null, request, locale));
        DownloadRequestV1 req = null;
        try {
            // Any failure to unmarshal into DownloadRequestV1 is reported as status 510 with
            // "error.invalid.request", before anything is looked up.
            req = (DownloadRequestV1) inflate(request.getRequestXML(), DownloadRequestV1.class);
        } catch (Exception e) {
            LOGGER.error("Unable to parse request", e);
            LOGGER.error("bad xml:", request.getRequestXML());
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(510, DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")));
            return response;
        }
        // Start time for the download-failed event, so that event's duration also covers the
        // device and file lookups.
        long curTime = System.currentTimeMillis();
        GoDriveDeviceVO deviceVO;
        response.setUserSession(getUserSession(webUserVO, req.getDeviceID(), request, locale));
        try {
            deviceVO = getDevice(req.getDeviceID(), webUserVO);
            response.setDevice(deviceVO);
            // Only ACTIVATED devices go on; any other status gives 606, with the device already
            // attached to the response.
            if (deviceVO.getStatus() != DeviceClientStatus.ACTIVATED) {
                response.setSuccess(false);
                response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(606, DeviceClientMessages.getLocalizedString(locale, "error.device.invalid.status")));
                return response;
            }
        } catch (NoDataFoundException e) {
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(512, DeviceClientMessages.getLocalizedString(locale, "error.device.not.found")));
            return response;
        } catch (Exception e) {
            String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), req.getDeviceID(), webUserVO.getName());
            LOGGER.error(msg, e);
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
            return response;
        }
        // The event issuer's session uses the database id of the device record rather than the
        // device ID string sent by the client.
        GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(getUserSession(webUserVO, deviceVO.getId(), request, locale));
        GoDriveItemVO fvo;
        try {
            // A missing file gives 563 with "error.file.not.found"; other errors give 500 after
            // logging.
            fvo = GoDriveAPI.getItemByUser(getWebUserSession(webUserVO, deviceVO.getId(), request, locale), req.getFileId(), webUserVO.getId(), true, false, GoDriveLockCheckType.NONE);
        } catch (NoDataFoundException e) {
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(563, DeviceClientMessages.getLocalizedString(locale, "error.file.not.found")));
            return response;
        } catch (Exception e) {
            String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), req.getDeviceID(), webUserVO.getName());
            LOGGER.error(msg, e);
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
            return response;
        }
        // From here on, an exception also fires a download-failed event, unlike the earlier
        // stages.
        try {
            response.setFileItem(fvo);
            response.setFileName(fvo.getName());
            GoDriveRevisionVO rvo = null;
            // Linear search over the item's revisions; the first one whose id equals the requested
            // revision id is taken.
            for (GoDriveRevisionVO r : fvo.getRevisions()) {
                if (r.getId() == req.getRevisionId()) {
                    rvo = r;
                    break;
                }
            }
            // A missing revision also gives 563, but the message is formatted with the requested
            // revision id, and no event fires because no exception is thrown.
            if (rvo == null) {
                String msg = MessageFormat.format(DeviceClientMessages.getLocalizedString(locale, "error.revision.notfound"), req.getRevisionId());
                response.setSuccess(false);
                response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(563, msg));
                return response;
            }
            response.setFileSize(rvo.getFileSize());
            // The stream is opened only after the revision is found to exist. On success this path
            // sets no response XML, only the file item, name, size and stream.
            response.setInputStream(GoDriveAPI.getItemInputStreamForDevice(req.getFileId(), req.getRevisionId(), webUserVO.getId()));
            response.setSuccess(true);
        } catch (Exception e) {
            eventIssuer.fireFileDownloadFailedEvent(curTime, System.currentTimeMillis(), fvo, e);
            String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), req.getDeviceID(), webUserVO.getName());
            LOGGER.error(msg, e);
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
        }
        return response;
    }
}
