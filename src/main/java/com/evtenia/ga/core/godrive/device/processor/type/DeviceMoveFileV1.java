/*
 * Moves a GoDrive file on behalf of a device. The request XML is parsed into a MoveFileRequestV1,
 * and the user is taken from the session items. The device must be found for that user in
 * ACTIVATED status. The file is then loaded with a write lock check and moved, replacing a
 * conflicting file or not, as the request asks. Each step maps its expected exceptions to a status
 * code and localized message and returns early with success false. Unexpected ones are logged with
 * the device ID and user name and answered with 500. On success the response data reports whether
 * a conflicting file was replaced.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.MoveFileRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.MoveFileResponseV1;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.exceptions.DestinationFolderDoesNotExistException;
import com.evtenia.ga.core.godrive.exceptions.DestinationFolderTrashedException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.MoveNameConflictException;
import com.evtenia.ga.core.godrive.exceptions.MoveShareConflictException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.OriginFolderDoesNotExistException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemDeleteException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceMoveFileV1 extends AbstractDeviceProcessor implements
        IDeviceProcessor {
    private static Logger LOGGER = LoggerFactory
            .getLogger(DeviceMoveFileV1.class);
    /**
     * One factory per processor instance, used only to build the success response.
     */
    private ObjectFactory objectFactory = new ObjectFactory();

    @Override
    public ExternalDeviceResponse process(Locale locale,
            ExternalDeviceRequest request) throws Exception {
        ExternalDeviceResponse edr = new ExternalDeviceResponse();
        // Holds the English log message rebuilt in each generic catch below.
        String failureStr = null;
        MoveFileRequestV1 moveFileRequestV1;
        try {
            moveFileRequestV1 = (MoveFileRequestV1) inflate(
                    request.getRequestXML(), MoveFileRequestV1.class);
        } catch (Exception e) {
            LOGGER.error("Unable to parse request", e);
            LOGGER.error("bad xml:", request.getRequestXML());
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    510,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.invalid.request")));
            return edr;
        }

        // The user is the one stored by login under "webUserVO"; the device check and file lookup
        // are both scoped to it.
        WebUserVO webUserVO = (WebUserVO) request.getSessionItems().get(
                "webUserVO");

        GoDriveDeviceVO deviceVO;

        try {
            deviceVO = getDevice(moveFileRequestV1.getDeviceID(), webUserVO);

            // A device found but not ACTIVATED answers 606 and stops before the file is looked up.
            if (deviceVO.getStatus() != DeviceClientStatus.ACTIVATED) {
                edr.setSuccess(false);
                edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                        606,
                        DeviceClientMessages.getLocalizedString(locale,
                                "error.device.invalid.status")));
                return edr;
            }
        } catch (NoDataFoundException e1) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    512,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.device.not.found")));
            return edr;
        } catch (Exception e1) {
            failureStr = MessageFormat
                    .format(DeviceSystemMessages
                            .getEnglishString("sys.error.unknown"),
                            moveFileRequestV1.getDeviceID(), webUserVO.getName());
            LOGGER.error(failureStr, e1);
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    500,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.internal")));
            return edr;
        }

        GoDriveItemVO goDriveItemVO = null;

        try {
            // The lookup uses a web user session keyed by the device's database id, not the device
            // ID string from the request. The WRITE lock check makes a file locked against writing
            // raise GoDriveLockException, which answers 621.
            goDriveItemVO = GoDriveAPI.getItemByUser(
                    getWebUserSession(webUserVO, deviceVO.getId(), request,
                            locale), moveFileRequestV1.getFileId(),
                    webUserVO.getId(), false, false, GoDriveLockCheckType.WRITE);

            // A file that is already trashed is refused with 563 before any move is tried.
            if (goDriveItemVO.isTrashed()) {
                edr.setSuccess(false);
                edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                        563,
                        DeviceClientMessages.getLocalizedString(locale,
                                "error.move.file.trashed")));
                return edr;
            }

        } catch (GoDriveLockException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    621,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.move.file.locked")));
            return edr;
        } catch (NoAccessException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    563,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.file.not.found")));
            return edr;
        } catch (NoDataFoundException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    563,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.file.not.found")));
            return edr;
        } catch (Exception e1) {
            failureStr = MessageFormat
                    .format(DeviceSystemMessages
                            .getEnglishString("sys.error.unknown"),
                            moveFileRequestV1.getDeviceID(), webUserVO.getName());
            LOGGER.error(failureStr, e1);
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    500,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.internal")));
            return edr;
        }

        // replaced stays false on the plain move path; only moveAndReplaceFile's return value can
        // set it.
        boolean replaced = false;

        try {
            // With the replace flag set, moveAndReplaceFile returns whether a conflicting file was
            // replaced. Without it, moveFile is used and a name clash surfaces as
            // MoveNameConflictException, which answers 636.
            if (moveFileRequestV1.isReplaceWhenConflict()) {
                replaced = GoDriveAPI.moveAndReplaceFile(getUserSession(
                        webUserVO, deviceVO.getId(), request, locale),
                        goDriveItemVO, moveFileRequestV1.getDestinationFolderId(),
                        webUserVO.getId());
            } else {
                GoDriveAPI.moveFile(getUserSession(webUserVO, deviceVO.getId(),
                        request, locale), goDriveItemVO,
                        moveFileRequestV1.getDestinationFolderId(), webUserVO.getId());
            }
        } catch (SharedItemDeleteException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    650,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.item.delete.shared")));
            return edr;
        } catch (PermissionDeniedException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    550,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.permission.denied")));
            return edr;
        } catch (DestinationFolderTrashedException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    631,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.move.destination.folder.invalid")));
            return edr;
        } catch (DestinationFolderDoesNotExistException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    631,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.move.destination.folder.invalid")));
            return edr;
        } catch (MoveNameConflictException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    636,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.move.name.conflict")));
            return edr;
        } catch (MoveShareConflictException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    633,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.move.share.conflict")));
            return edr;
        } catch (ItemTrashedException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    563,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.move.file.trashed")));
            return edr;
        } catch (OriginFolderDoesNotExistException e) {
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    630,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.move.origin.folder.invalid")));
            return edr;
        } catch (Exception e) {
            failureStr = MessageFormat
                    .format(DeviceSystemMessages
                            .getEnglishString("sys.error.unknown"),
                            moveFileRequestV1.getDeviceID(), webUserVO.getName());
            LOGGER.error(failureStr, e);
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    500,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.internal")));
            return edr;
        }

        try {
            // The move has already happened here, so a serialization error answers 500 even though
            // the file was moved.
            Response response = objectFactory.createResponse();
            response.setStatus(200);
            response.setMessage(DeviceClientMessages.getLocalizedString(
                    locale, "info.file.moved"));

            MoveFileResponseV1 moveFileResponseV1 = objectFactory
                    .createMoveFileResponseV1();

            response.setResponseData(moveFileResponseV1);
            // The flag tells the client whether a file at the destination was replaced. It is
            // false whenever the replace option was not requested.
            moveFileResponseV1.setReplacedConflictFile(replaced);

            String xml = JAXBDeviceUtility.convertToString(response);

            edr.setSuccess(true);
            edr.setResponseXML(xml);

        } catch (JAXBException e1) {
            LOGGER.error("Unable to build response", e1);
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    500,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.internal")));
            return edr;
        }

        return edr;
    }

    @Override
    public boolean validateSyncAccess() {
        return true;
    }
}
