/*
 * Handles a POST that revokes a package owned by the caller. It checks that secure mail is
 * enabled, that the user may send mail, and that validatePackageOwner resolves the package,
 * returning early when any of these fails. An inactive or expired package is refused with a 400.
 * Otherwise the revocation goes through PackageUtilities.revokePackage, whose error callback
 * writes a 500, and success returns a localized confirmation message.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.SingleMessageResponseParameters;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class represents the /v1/package/:packageId/revoke REST handler.  A
 * POST request revokes an email message owned by the user.
 */
@RestPath(value="/v1/package/:packageId/revoke")
@SupportedMethods(methods={HTTPMethod.POST})
public class RevokePackageHandler extends AbstractSecureMailHandler {

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathVariables, Map<String, Object> metaData) throws AuthorizationException, Throwable { //NOSONAR

        if (!validateSecureMailEnabled(request, response)) {
            return;
        }

        WebUserVO user = (WebUserVO)metaData.get("webUserVO");
        String packageId = pathVariables.get("packageId");

        if (!validateSendMailPermission(response, user)) {
           return;
        }

        // A null return ends processing with nothing more written by this handler.
        PackageVO pvo = validatePackageOwner(packageId, response, request, user, true);
        if (pvo == null) {
            return;
        }

        // Only an active, unexpired package can be revoked; anything else gets a 400 with
        // INVALID_ARGUMENT.
        if (!pvo.isActive() || pvo.isExpired()) {
            String errMsg = RESTMessages.getString("error.cantRevoke");
            this.writeErrorResponse(
                response,
                HttpServletResponse.SC_BAD_REQUEST,
                new RestError(RestErrorStatus.INVALID_ARGUMENT, errMsg)
            );
            return;
        }

        // Revoke the package
        if (!PackageUtilities.revokePackage(pvo, (Message error) -> {
                writeErrorResponse(
                    response,
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    new RestError(RestErrorStatus.INTERNAL_ERROR, error.getSummary())
                );
            }, request)) {
            return;
        }

        // The confirmation text is localized to the request.
        String msg = SecureMailMessages.getLocalizedString("auditRemarks.revokePackageSuccessful", request);
        SingleMessageResponseParameters result = new SingleMessageResponseParameters();
        result.setMessage(msg);
        this.writeResponse(response, result);
    }

    @Override
    public boolean isGenericAuthentication() {
        return true;
    }
}
