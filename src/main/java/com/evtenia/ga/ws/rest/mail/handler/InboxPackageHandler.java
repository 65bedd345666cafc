/*
 * Serves one package from the caller's inbox: GET returns it and DELETE removes it from that
 * inbox. process first checks that secure mail is enabled and then resolves the package through
 * validatePackageRecipient. It then dispatches on the HTTP method. The GET path checks the package
 * state, the recipient's delivery state and the inbox state, in that order, and fires a
 * read-failed audit event with a 403 on the first failed check. It then builds the reply, may send
 * a one-time read notification, and persists the recipient's READ status and inbox READ status
 * through the package DAO. A success audit event is fired just before the reply is written.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.PackageReadEmail;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.GetInboxPackageResponseParameters;
import com.evtenia.ga.ws.rest.mail.parameter.GetLocalFileResponseParameters;
import com.evtenia.ga.ws.rest.mail.parameter.SingleMessageResponseParameters;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the /v1/inbox/:packageId REST handler.  A
 * GET request retrieves a single email message from the users inbox.
 * A DELETE request removes it from the users inbox.
 */
@RestPath(value="/v1/inbox/:packageId")
@SupportedMethods(methods={
        HTTPMethod.GET, HTTPMethod.DELETE
    }
)
public class InboxPackageHandler extends AbstractSecureMailHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(InboxPackageHandler.class);

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathVariables, Map<String, Object> metaData) throws AuthorizationException, Throwable { //NOSONAR

        if (!validateSecureMailEnabled(request, response)) {
            return;
        }

        // Captured once so that every audit event and the read-notification stamp in this request
        // use the same instant.
        long now = System.currentTimeMillis();
        // The user must be present under the "webUserVO" key; if it is absent, user.getDomain()
        // below throws a NullPointerException.
        WebUserVO user = (WebUserVO)metaData.get("webUserVO");
        String packageId = pathVariables.get("packageId");
        int domainId = user.getDomain().getId();
        // A null return ends processing with no further writes from this handler, so any error
        // reply for an unknown or inaccessible package comes from that call.
        PackageVO pvo = validatePackageRecipient(packageId, request, response, user, now, domainId);
        if (pvo == null) {
            return;
        }

        if (method.equals(HTTPMethod.GET)) {
            handleGetPackage(pvo, request, response, user, now, domainId);
        }
        else if (method.equals(HTTPMethod.DELETE)) {
            handleDeletePackage(pvo, request, response, user);
        }
        else {
            // Any method other than GET or DELETE gets a 405 with an INVALID_OPTION error.
            this.writeErrorResponse(
                response,
                HttpServletResponse.SC_METHOD_NOT_ALLOWED,
                new RestError(RestErrorStatus.INVALID_OPTION, RESTMessages.getString("error.methodNotAllowed"))
            );
        }

    }

    @Override
    public boolean isGenericAuthentication() {
        return true;
    }

    // Refusal checks run before the reply is built, and the reply is built before any status is
    // changed, so the returned data reflects the package as it was loaded. The status updates then
    // run in this order: notification, recipient READ, inbox READ. A DAOException in any of them
    // stops the request with a 500.
    private void handleGetPackage(PackageVO pvo, HttpServletRequest request, HttpServletResponse response, WebUserVO user, Long now, Integer domainId) {

        // Find the recipient entry for the current user
        PackageRecipientVO pkgRecipient = null;
        // Linear scan for the entry whose user id matches the caller. If nothing matches,
        // pkgRecipient stays null, and the read-failed event below receives null.
        for (Iterator it = pvo.getRecipients().iterator(); it.hasNext(); ) {
            PackageRecipientVO pr = (PackageRecipientVO)it.next();
            // We already know user is in the recipient list because we validate it
            if (pr.getUserId() != user.getId()) {
                continue;
            }
            pkgRecipient = pr;
            break;
        }

        // This package-level check runs before any recipient-level check, so an inactive or
        // expired package is refused no matter what state its recipient is in.
        if (!pvo.getStatus().equals(PackageStatus.ACTIVE) || pvo.isExpired()) {
            String remarks = SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedPackageUnavailable");
            // fire event
            GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, domainId, now, pvo, pkgRecipient, remarks);
            this.writeErrorResponse(
                response,
                HttpServletResponse.SC_FORBIDDEN,
                new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied"))
            );
            return;
        }

         // Check if the recipient status is valid
        PackageRecipientStatus sts = pkgRecipient.getStatus();
        // A recipient whose delivery FAILED or was NOT_SENT cannot read the package, even though
        // the package itself is active. The reply is the same 403 with the same audit remark.
        if (sts.equals(PackageRecipientStatus.FAILED) || sts.equals(PackageRecipientStatus.NOT_SENT)) {
            String remarks = SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedPackageUnavailable");
            // fire event
            GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, domainId, now, pvo, pkgRecipient, remarks);
            this.writeErrorResponse(
                response,
                HttpServletResponse.SC_FORBIDDEN,
                new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied"))
            );
            return;
        }

        // Check if the package has been removed from the recipients inbox - cannot retrieve it if it has been deleted
        if (pkgRecipient.getInboxStatus().equals(PackageInboxStatus.DELETED)) {
            String remarks = SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedPackageUnavailable");
            // fire event
            GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, domainId, now, pvo, pkgRecipient, remarks);
            this.writeErrorResponse(
                response,
                HttpServletResponse.SC_FORBIDDEN,
                new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied"))
            );
            return;
        }

        GetInboxPackageResponseParameters params = new GetInboxPackageResponseParameters();
        params.setPackageId(pvo.getId());
        params.setFromAddress(pvo.getFromAddress());
        // ISO_INSTANT renders the timestamp in UTC with a trailing Z, whatever the server's time
        // zone.
        params.setSentOn(DateTimeFormatter.ISO_INSTANT.format(pvo.getSentOn().toInstant()));
        params.setSubject(pvo.getSubject());
        // Only the sanitized form of the message body is returned.
        params.setMessage(pvo.getSanitizedMessage());
        // The attachments list is set only when the file count is positive; otherwise the
        // parameter object keeps its default attachments value.
        if (pvo.getFileCount() > 0) {
            List attachments = new ArrayList();
            for (Iterator it = pvo.getFiles().iterator(); it.hasNext(); ) {
                PackageFileVO fvo = (PackageFileVO)it.next();
                GetLocalFileResponseParameters fileParms = new GetLocalFileResponseParameters();
                fileParms.setFileId(fvo.getFileId());
                fileParms.setName(fvo.getFileName());
                fileParms.setSize(fvo.getFileSize());
                attachments.add(fileParms);
            }
            params.setAttachments(attachments);
        }

        // One DAO instance is shared by all three status updates that follow.
        PackageDAO pdao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();

        // Check if a read notification needs to be sent
        if (pvo.isNotifyWhenRead() && pkgRecipient.getReadNotificationSentOn() == null) {
            try {
                PackageReadEmail prEmail = new PackageReadEmail(
                     pvo.getFromAddress(),
                     pvo.getSubject(),
                     pkgRecipient.getEmailAddress(),
                     pvo.getDomain().getSiteUrl()
                );
                // The stamp is set only after send returns, so a send that throws leaves it null
                // and a later read tries again.
                prEmail.send();
                pkgRecipient.setReadNotificationSentOn(new Timestamp(now));
                // If persisting fails here, the email has already gone out but the stamp is not
                // saved, and the request ends with a 500 below.
                pdao.setReadNotificationSent(pkgRecipient);
            }
            catch(DAOException e) {
                // The exception message fills the {0}-style placeholder of the English audit
                // remark.
                String remarks = MessageFormat.format(SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"), e.getMessage());
                // fire event
                GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, domainId, now, pvo, pkgRecipient, remarks);
                LOGGER.error(e.getMessage(), e);
                this.writeErrorResponse(
                    response,
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown"))
                );
                return;
            }
            catch(Throwable e) {
                // Any non-DAO failure, such as from sending the email, is only logged, with the
                // sender address in the message, and the read continues normally.
                String remarks = MessageFormat.format(SecureMailMessages.getEnglishString("auditRemarks.readNotificationFailed"), pvo.getFromAddress());
                LOGGER.error(remarks);
                LOGGER.error(e.getMessage(), e);
            }
        }

        // and set the package status to read if it hasn't been already
        if (!PackageRecipientStatus.READ.equals(pkgRecipient.getStatus())) {
            // The in-memory status changes before the write, so if the write fails, the object
            // already says READ even though the caller gets a 500.
            pkgRecipient.setStatus(PackageRecipientStatus.READ);
            try {
                pdao.setRecipientRead(pkgRecipient);
            }
            catch(DAOException e) {
                String remarks = MessageFormat.format(SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"), e.getMessage());
                // fire event
                GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, domainId, now, pvo, pkgRecipient, remarks);
                LOGGER.error(e.getMessage(), e);
                this.writeErrorResponse(
                    response,
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown"))
                );
                return;
            }
        }

        // Only UNREAD moves to READ; any other inbox status is left unchanged and no write is
        // made.
        if (PackageInboxStatus.UNREAD.equals(pkgRecipient.getInboxStatus())) {
            pkgRecipient.setInboxStatus(PackageInboxStatus.READ);
            try {
                pdao.updateRecipientInboxStatus(pkgRecipient);
            }
            catch(DAOException e) {
                String remarks = MessageFormat.format(SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"), e.getMessage());
                // fire event
                GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, domainId, now, pvo, pkgRecipient, remarks);
                LOGGER.error(e.getMessage(), e);
                this.writeErrorResponse(
                    response,
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown"))
                );
                return;
            }
        }

        // fire ghttpsPackageReadSuccessful
        String remarks = SecureMailMessages.getEnglishString("auditRemarks.packageReadSuccessful");
        // Reached only after every persistence step has succeeded or been skipped.
        GHTTPSEventUtilities.fireGhttpsPackageReadSuccessfulEvent(GHTTPSService.getInstance(), request, domainId, now, pvo, pkgRecipient, remarks);
        this.writeResponse(response, params);
    }

    // Finds the caller's recipient entry in the same way as the GET path, then hands the package
    // and that entry to PackageUtilities.deletePackageFromInbox. On a false return, this method
    // writes nothing further.
    private void handleDeletePackage(PackageVO pvo, HttpServletRequest request, HttpServletResponse response, WebUserVO user) {

        // Find the recipient entry for the current user
        PackageRecipientVO prvo = null;
        for (Iterator it = pvo.getRecipients().iterator(); it.hasNext(); ) {
            PackageRecipientVO pr = (PackageRecipientVO)it.next();
            if(pr.getUserId() != user.getId())
                continue;
            prvo = pr;
            break;
        }

        if (!PackageUtilities.deletePackageFromInbox(pvo, prvo, request)) {
            return;
        }

        // The confirmation is localized to the request, unlike the audit remarks, which use
        // English strings.
        String msg = SecureMailMessages.getLocalizedString("auditRemarks.inboxRemovalSuccessful", request);
        SingleMessageResponseParameters result = new SingleMessageResponseParameters();
        result.setMessage(msg);
        this.writeResponse(response, result);
    }
}
