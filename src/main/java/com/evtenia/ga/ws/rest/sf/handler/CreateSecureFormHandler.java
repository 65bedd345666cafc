/*
 * Serves GET requests on a secure form's payload path. It either renders an HTML help page that
 * describes the form's REST endpoints, or opens a draft payload and returns JSON with links for
 * uploading files to it and submitting it. process picks the branch from the help value and turns
 * each exception into an error response. createPackage looks the form up, authenticates the caller
 * unless the form allows public access, checks access, inserts the draft and hands a Data holder
 * to constructJSONResponse. generateHelp builds the whole page as one string, using the recursive
 * helpers buildComponentValueHelp and buildExampleJSON for the input components. The shape of the
 * upload links depends on how many file upload components the form has: one component gets a
 * single link, and several get one link each, keyed by variable name.
 */
package com.evtenia.ga.ws.rest.sf.handler;

import com.google.gson.stream.JsonWriter;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.component.SFCheckbox;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFDate;
import com.evtenia.ga.core.secureform.component.SFDropdown;
import com.evtenia.ga.core.secureform.component.SFFileUpload;
import com.evtenia.ga.core.secureform.component.SFHiddenField;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.core.secureform.component.SFMultiCheckbox;
import com.evtenia.ga.core.secureform.component.SFNumber;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.secureform.component.SFRadioButton;
import com.evtenia.ga.core.secureform.component.SFTextArea;
import com.evtenia.ga.core.secureform.component.SFTextField;
import com.evtenia.ga.core.ws.RESTHelpMessages;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.secureform.ValueOption;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.gofast.common.StringUtilities;

import java.io.BufferedOutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The route binds formId from the request path, and only GET is declared. So one request either
 * returns the help page or creates a draft payload, depending on the values process receives.
 */
@RestPath("/v1/:formId/payload")
@SupportedMethods(methods={HTTPMethod.GET})
public class CreateSecureFormHandler extends SecureFormAbstractHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateSecureFormHandler.class);

    public CreateSecureFormHandler() {
        super();
    }

    // Entry point for each matched request. A non-empty help value sends the caller to the HTML
    // help page; any other request creates a payload. Every exception from either branch is caught
    // here and turned into a response through writeErrorResponse. Login problems become 401, a
    // RestException keeps its own status, and anything else becomes a logged 500 with a generic
    // localized message. The Throwable catch has to stay last, because Java rejects a catch for a
    // subtype placed after its supertype.
    public void process(HTTPMethod method, HttpServletRequest req,
                        HttpServletResponse resp, Map<String, String> restPathValues,
                        Map<String, Object> restPathMatchers)
            throws AuthorizationException, Throwable {
        // Holds the exception's message so that the 401 branches can pass it to the client
        // unchanged.
        String fmtMessage = null;
        try {
            // Only the presence of a non-empty help value matters here; its content is never read.
            String help = restPathValues.get("help");
            if (!StringUtilities.isEmpty(help)) {

                resp.setContentType("text/html;charset=utf-8");
                // The form id in restPathValues is resolved inside generateHelp, so a missing form
                // fails there and ends in the catch blocks below.
                String htmlText = generateHelp(req,restPathValues);
                ServletOutputStream respOutStrm = resp.getOutputStream();
                respOutStrm.write(htmlText.getBytes());
                resp.setStatus(HttpServletResponse.SC_OK);
            } else {
                createPackage(req, resp, restPathValues, restPathMatchers);
            }
        } catch (BasicAuthenticationRequiredException basicAuthEx) {
            // By the time a BasicAuthenticationRequiredException reaches this point from
            // createPackage, the WWW-Authenticate header and the 401 status are already set. This
            // block only adds the error body, using the exception's own message.
            fmtMessage = basicAuthEx.getMessage();
            writeErrorResponse(resp, new RestException(HttpServletResponse.SC_UNAUTHORIZED, fmtMessage,
                    RestErrorStatus.UNAUTHORIZED.name()));
        } catch (UnexpectedLoginException unxpEx) {
            // A login failure of this other kind is reported with the same 401 status and
            // UNAUTHORIZED code as a missing Basic credential.
            fmtMessage = unxpEx.getMessage();
            writeErrorResponse(resp, new RestException(HttpServletResponse.SC_UNAUTHORIZED, fmtMessage,
                                                                 RestErrorStatus.UNAUTHORIZED.name()));
        } catch (RestException restEx) {
            // createPackage throws these for a missing form (404), a denied access (404) and a
            // draft payload without an id (500). Each already carries its status, message and
            // code, so it is written out as it is.
            writeErrorResponse(resp, restEx);
        } catch (Throwable th) {
            // Reached by any other failure, including errors from the help page builder. The cause
            // is logged with its stack trace, but the client only sees the localized
            // error.unexpected text.
            LOGGER.error("Error creating package using Secure Form Rest ", th);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            String errMessage = RESTMessages.getString("error.unexpected");
            writeErrorResponse(resp, new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errMessage,
                                                                 RestErrorStatus.INTERNAL_ERROR.name()));
        }
    }

    // Creates a draft payload for the form named by formId and writes its links as JSON. Steps run
    // in a fixed order: look up the form, authenticate if the form is not public, check access,
    // load the full form, validate it, insert the draft, then build the links. Any failure throws,
    // and no draft is inserted unless every earlier step passed. Failures are meant to be handled
    // by process, which turns them into responses.
    public void createPackage(HttpServletRequest req,
                              HttpServletResponse resp, Map<String, String> restPathValues,
                              Map<String, Object> restPathMatchers)
                               throws Throwable {
        // The start time is passed to each failure event fired below, so the events can report how
        // long processing took.
        long processStartTime = System.currentTimeMillis();
        // Starts with an empty user. A public form keeps this user and session all the way to the
        // payload insert; a private form replaces both with the ones that authenticate returns.
        WebUserVO webUser = new WebUserVO();
        WebUserSession webUserSession = null;
        GHTTPSService ghttpsService = GHTTPSService.getInstance();
        String sessionId = req.getSession().getId();
        // The anonymous session is built from the servlet session id, its tracking id and the
        // local and remote socket details. It lets failure events and the draft insert have a
        // session even when nobody has logged in.
        webUserSession = new WebUserSession(sessionId,
                ghttpsService.getTrackingId(sessionId), 0, "", webUser,
                req.getLocalAddr(), req.getLocalPort(),
                req.getRemoteAddr(), req.getRemotePort(), null);
        // Looked up by the raw formId path value. A null result means no such form, and the
        // request ends with a 404.
        SecureFormVO secureForm = getSecureForm(restPathValues.get("formId"));
        if (secureForm == null) {
            String errMessage = RESTMessages.getString("error.formNotFound");
            // The failure event is fired before the exception, with the domain derived from the
            // still-empty user.
            GHTTPSEventUtilities.fireGhttpsCreateFormFailed(ghttpsService, webUserSession, getDomainId(null, webUser),
                processStartTime, errMessage, null);
            throw new RestException(HttpServletResponse.SC_NOT_FOUND, errMessage,
                                              RestErrorStatus.NOT_FOUND.name());
        }
        // Only forms without public access require credentials. Public forms skip both
        // authentication and the access check.
        if (!secureForm.isPublicAccess()) {
            Map returnVals = null;
            try {
                // authenticate returns a map; the code below reads its webUser and webUserSession
                // entries.
                returnVals = authenticate(req, resp);
            } catch (BasicAuthenticationRequiredException e) {
                // The challenge header and the 401 status are set here, before the rethrow, so the
                // caller is prompted for Basic credentials. process then adds the error body.
                resp.addHeader("WWW-Authenticate", "Basic");
                resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                throw e;
            }
            // The authenticated user and session replace the anonymous ones for the rest of the
            // method, including the draft insert.
            webUser = (WebUserVO)returnVals.get("webUser");
            webUserSession = (WebUserSession)returnVals.get("webUserSession");
            // Only a false result matters: the empty then-branch lets an allowed caller fall
            // through to the payload creation below.
            if (validateSecureFormAccess(processStartTime, webUser, webUserSession, secureForm)) {
            } else {
                // The detailed message, which includes the form name, goes only into the fired
                // event. The client gets the separate user.secureform.access text with a 404, the
                // same status as a missing form.
                String errMessage = MessageFormat.format(RESTMessages.getString("log.secureform.noaccess"),
                                                                       secureForm.getName());
                GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(ghttpsService, webUserSession,
                        getDomainId(null, webUser), processStartTime, errMessage, null);
                throw new RestException(HttpServletResponse.SC_NOT_FOUND,
                        RESTMessages.getString("user.secureform.access"),
                        RestErrorStatus.NOT_FOUND.name());
            }
        }
        // Reloads the form in full for this user. This is needed because the upload checks and
        // link building below read its components, its file upload components and its domain.
        secureForm = getFullSecureForm(secureForm, webUser);
        // Called only for its effect; it returns nothing, so any rejection has to come as a thrown
        // exception.
        validateSecureForm(processStartTime, webUser, webUserSession, secureForm);
        boolean uploadFileComponentExists = hasUploadComponent(secureForm);
        // The base link is the domain's site URL followed by the request URI. For a request to
        // /rest/forms/v1/F1/payload it ends in .../rest/forms/v1/F1/payload, and the submit and
        // upload links are derived from it by text replacement.
        StringBuffer formSubmitLinkBase = new StringBuffer(secureForm.getDomain().getSiteUrl());
        formSubmitLinkBase.append(req.getRequestURI());
        // The draft is stored before any link is built. The links embed its id, so a draft without
        // an id is treated as a server error.
        PayloadVO payload = SecureFormAPI.insertPayloadDraft(webUserSession, secureForm, webUser);
        if (StringUtilities.isEmpty(payload.getPayloadId()))
            throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                             RESTMessages.getString("error.payload"),
                                             RestErrorStatus.INTERNAL_ERROR.name());
        // Builds payload/<id>/submit. It replaces the text payload in the base link, so with
        // payload id P9, .../F1/payload becomes .../F1/payload/P9/submit.
        StringBuffer submitBuffer = new StringBuffer();
        submitBuffer.append("payload");
        submitBuffer.append("/");
        submitBuffer.append(payload.getPayloadId());
        submitBuffer.append("/submit");
        Data jsonData = new Data();
        jsonData.setPayloadId(payload.getPayloadId());
        jsonData.setSubmitFormLink(formSubmitLinkBase.toString().replace("payload",submitBuffer.toString()));
        // Without any upload component, uploadFileLinks stays null, and constructJSONResponse then
        // leaves both upload properties out of the JSON.
        if (uploadFileComponentExists) {
            List uploaderList = new ArrayList(secureForm.getComponents().size());
            Iterator iter = secureForm.getFileUploadComponents().values().iterator();
            while(iter.hasNext()){
                StringBuffer uploadFileBuffer = new StringBuffer();
                ComponentVO cVO = (ComponentVO) iter.next();
                String upName = "";
                // With more than one upload component, each link carries its component id, for
                // example .../payload/P9/C3/file. With exactly one, the link is
                // .../payload/P9/file and has no component segment.
                if (secureForm.getFileUploadComponents().size()>1) {
                    uploadFileBuffer.append("payload");
                    uploadFileBuffer.append("/");
                    uploadFileBuffer.append(payload.getPayloadId());
                    uploadFileBuffer.append("/");
                    uploadFileBuffer.append(cVO.getComponentId());
                    uploadFileBuffer.append("/");
                    uploadFileBuffer.append("file");
                } else {
                    uploadFileBuffer.append("payload");
                    uploadFileBuffer.append("/");
                    uploadFileBuffer.append(payload.getPayloadId());
                    uploadFileBuffer.append("/");
                    uploadFileBuffer.append("file");
                }
                UploaderData uD = new UploaderData();
                // The component's variable-name setting becomes the JSON key for the link when
                // there are several links, so clients can tell the upload targets apart.
                uD.setVariableName( cVO.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
                uD.setLink(formSubmitLinkBase.toString().replace("payload",uploadFileBuffer.toString()));
                uploaderList.add(uD);
            }
            jsonData.setUploadFileLinks(uploaderList);
        }
        // Success is written only after the draft exists and every link has been built.
        constructJSONResponse(resp,jsonData);
    }

    // Returns true as soon as one of the input components that
    // SFComponentFactory.getInputComponents yields for the form's components is an SFFileUpload.
    // An empty list gives false.
    private boolean hasUploadComponent(SecureFormVO secureForm) {
        boolean uploadFileComponentExists = false;
        List componentList = SFComponentFactory.getInputComponents(secureForm.getComponents());
        for (Iterator iter = componentList.iterator(); iter.hasNext();) {
            SFInputComponent sfcomp = (SFInputComponent) iter.next();
            if (sfcomp instanceof SFFileUpload) {
                uploadFileComponentExists = true;
                break;
            }
        }
        return uploadFileComponentExists;
    }

    // Like hasUploadComponent, but only an upload component marked required counts. Only the help
    // page uses it, in the single-upload section, to fill the Required? cell.
    private boolean isUploadComponentRequired(SecureFormVO secureForm) {
        List componentList = SFComponentFactory.getInputComponents(secureForm.getComponents());
        boolean uploadYes = false;
        for (Iterator iter = componentList.iterator(); iter.hasNext();) {
            SFInputComponent sfcomp = (SFInputComponent) iter.next();
            if (sfcomp instanceof SFFileUpload && sfcomp.isRequired()) {
                uploadYes = true;
                break;
            }
        }
        return uploadYes;
    }

    // Returns the allowed file types of the first upload component found. If the form has no
    // upload component, the placeholder text Any is returned.
    private String allowedFileTypes(SecureFormVO secureForm) {
        List componentList = SFComponentFactory.getInputComponents(secureForm.getComponents());
        String fileTypesAllowed = "Any";
        for (Iterator iter = componentList.iterator(); iter.hasNext();) {
            SFInputComponent sfcomp = (SFInputComponent) iter.next();
            if (sfcomp instanceof SFFileUpload) {
                fileTypesAllowed = ((SFFileUpload)sfcomp).getAllowedFileTypes();
                break;
            }
        }
        return fileTypesAllowed;
    }

    // Writes the 200 JSON body {"data":{"payloadId":...,[upload links],"submitFormLink":...}}. For
    // the upload links, more than one gives an object uploadFileLinks mapping each variable name
    // to its link, exactly one gives a plain string uploadFileLink, and null or empty writes
    // neither. The content type and status are set before the stream is obtained.
    private void constructJSONResponse(HttpServletResponse resp, Data jsonData) {
        resp.setContentType("application/json");
        resp.setStatus(HttpServletResponse.SC_OK);
        ServletOutputStream sos = null;
        try {
            sos = resp.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(sos);
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(bos));
            jsonWriter.beginObject();
            jsonWriter.name("data");
            jsonWriter.beginObject();
            jsonWriter.name("payloadId");
            jsonWriter.value(jsonData.getPayloadId());
            // Example: two upload components with variable names cv and photo give
            // "uploadFileLinks":{"cv":"...","photo":"..."}.
            if ( jsonData.getUploadFileLinks() != null && jsonData.getUploadFileLinks().size() > 1) {
                jsonWriter.name("uploadFileLinks");
                jsonWriter.beginObject();
                for (Iterator iter = jsonData.getUploadFileLinks().iterator();iter.hasNext();) {
                    UploaderData uD = (UploaderData)iter.next();
                    jsonWriter.name(uD.getVariableName());
                    jsonWriter.value(uD.getLink());
                }
                jsonWriter.endObject();
            } else if ( jsonData.getUploadFileLinks() != null && jsonData.getUploadFileLinks().size() == 1) {
                jsonWriter.name("uploadFileLink");
                List uFL = jsonData.getUploadFileLinks();
                Iterator iter = uFL.iterator();
                if (iter.hasNext()) {
                    UploaderData uD = (UploaderData)iter.next();
                    jsonWriter.value(uD.getLink());
                }
            }
            jsonWriter.name("submitFormLink");
            jsonWriter.value(jsonData.getSubmitFormLink());
            jsonWriter.endObject();
            jsonWriter.endObject();
            // Closing the JsonWriter flushes the buffered and encoding writers into the servlet
            // stream. Without it, the body could stay partly in the buffers.
            jsonWriter.close();
        } catch (Throwable th) {
            LOGGER.error("Error writing output message",th);
        } finally {
            // Runs on both paths, so the servlet stream is closed even after a write error, and
            // any failure to close is ignored.
            IOUtils.closeQuietly(sos);
        }
    }

    // Carries the values that createPackage computes to constructJSONResponse.
    class Data {
        private String payloadId;
        /**
         * Stays null when the form has no upload component, and the writer reads null as "write no
         * upload property".
         */
        private List<UploaderData> uploadFileLinks;
        private String submitFormLink;

        {
            this.payloadId = null;
            this.uploadFileLinks = null;
            this.submitFormLink = null;
        }

        public Data() {
            super();
        }

        public String getPayloadId() {
            return payloadId;
        }

        public void setPayloadId(String payloadId) {
            this.payloadId = payloadId;
        }

        public List<UploaderData> getUploadFileLinks() {
            return uploadFileLinks;
        }

        public void setUploadFileLinks(List<UploaderData> uploadFileLinks) {
            this.uploadFileLinks = uploadFileLinks;
        }

        public String getSubmitFormLink() {
            return submitFormLink;
        }

        public void setSubmitFormLink(String submitFormLink) {
            this.submitFormLink = submitFormLink;
        }
    }

    // One upload target: the component's variable name, used as the JSON key when there are
    // several targets, and its upload link.
    class UploaderData {
        String variableName;
        String link;

        {
            this.variableName = null;
            this.link = null;
        }

        public UploaderData() {
            super();
        }

        public String getVariableName() {
            return variableName;
        }

        public void setVariableName(String variableName) {
            this.variableName = variableName;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    // Builds the complete HTML help page for one form as a single string. The page has an index
    // table of the four endpoints, followed by detail sections for creating a payload, uploading
    // attachments (only if the form has an upload component), submitting and downloading. Each
    // section uses the same table, row and heading fragments declared at the top. Anchors in the
    // index rows match the name anchors in the sections. The form is loaded without a user, and
    // its upload components, public-access flag and input components decide which parts appear.
    public String generateHelp(HttpServletRequest req, Map<String, String> restPathValues)
        throws com.evtenia.dpa.dao.DAOException, RestException {
        StringBuffer html = new StringBuffer();
        String formId = restPathValues.get("formId");
        // Shared HTML fragments: header cell style, body cell style, table opening, and two spacer
        // rows of four and two empty rows. Changing one restyles every table and gap on the page.
        String thead = "<th align= left style=\"background-color:#558C89;color:white; border-bottom: thin solid;\">";
        String tdBGColor = "<TD style=\"background-color:#ECECEA;color:black;border-bottom: thin solid;\">";
        String table = "<table align=left BORDER=0 CELLSPACING=\"0\" CELLPADDING=\"5\" width=70%>";
        String infoRow = "<tr><td></td></tr><tr><td></td></tr><tr><td></td></tr><tr><td></td></tr>";
        String infoSmallRow = "<tr><td></td></tr><tr><td></td></tr>";
        // The raw formId is used for the lookup. The full form is then loaded with a null user,
        // since the help page needs no login.
        SecureFormVO secureForm = getSecureForm(formId);
        secureForm = getFullSecureForm(secureForm, null);
        // Escaped only after the lookup, so every later insertion of formId into the page uses the
        // entity-encoded form.
        formId = escapeHtml(formId);
        boolean multipleFileUploadComponents = false;
        // Chosen once and reused across the page. With more than one upload component, the index,
        // the response example and the upload sections show one entry per component; otherwise a
        // single generic entry is shown.
        if (secureForm.getFileUploadComponents()!= null && secureForm.getFileUploadComponents().size() > 1) {
            multipleFileUploadComponents = true;
        }
        // Each endpoint URL on the page is shown as the domain's site URL followed by
        // /rest/forms/v1/ and the form id.
        String server = secureForm.getDomain().getSiteUrl();
        String rest = "/rest/forms/v1/";
        String title = RESTHelpMessages.getString("page.title");
        html.append("<html><head>");
        html.append("<title>");
        html.append(title);
        html.append("</title>");
        html.append("<style>");
        html.append("hr{ height: 12px; border: 0; box-shadow: inset 0 12px 12px -12px rgba(0, 0, 0, 0.5); }");
        html.append("p {display: block;margin-top: 1em;margin-bottom: 1em;margin-left: 0;margin-right: 0;} ");
        html.append("</style>");
        html.append("</head>");
        html.append("<body style=\"margin:50px 50px 50px 50px; background:#F5F3EE\">");
        html.append("<h2 align=center><font color=\"#D9853B\">");
        html.append(RESTHelpMessages.getString("page.heading"));
        html.append("</font></h2><hr>");
        html.append("<p align=left>");
        html.append(RESTHelpMessages.getString("page.para.1"));
        html.append("<ol>");
        html.append("<li>"+RESTHelpMessages.getString("page.bullet.point.1")+"</li>");
        html.append("<li>"+RESTHelpMessages.getString("page.bullet.point.2")+"</li>");
        html.append("<li>"+RESTHelpMessages.getString("page.bullet.point.3")+"</li>");
        html.append("<li>"+RESTHelpMessages.getString("page.bullet.point.4")+"</li>");
        html.append("</ol>");
        html.append("</p>");
        html.append("<p>");
        html.append(RESTHelpMessages.getString("page.para.2"));
        html.append("</p>");
        html.append("<p>");
        html.append(RESTHelpMessages.getString("page.para.3"));
        html.append("</p>");
        // The extra paragraph is formatted with the escaped form id as its first argument and
        // appears only for forms that accept file uploads.
        if (hasUploadComponent(secureForm)) {
            html.append("<p>");
            html.append(MessageFormat.format(RESTHelpMessages.getString("page.para.4"), formId));
            html.append("</p>");
        }
        // The authentication section appears only for forms that require credentials, matching the
        // check in createPackage.
        if (!secureForm.isPublicAccess()) {
            html.append("<h3><font color=\"#A2AB58\">");
            html.append(RESTHelpMessages.getString("page.heading.authentication"));
            html.append("</font></h3><hr>");
            html.append("<p align=left>");
            html.append(RESTHelpMessages.getString("page.authentication.detail"));
            html.append("</p>");
        }

////  Index of APIs

        html.append("<table width=100%><tr><td><h3><font color=\"#585858\">");
        // The index table that follows has one row per endpoint. Each row links through an anchor
        // to the detail section further down.
        html.append(RESTHelpMessages.getString("page.heading.api"));
        html.append("</font></h3><hr></td></tr>");
        html.append(infoRow);
        html.append("<tr><td>");

        html.append("<table align=left BORDER=0 CELLSPACING=\"0\" CELLPADDING=\"0\" width=90%>");
        html.append("<TR ALIGN=\"left\">");
        html.append(thead).append("Method</th>");
        html.append(thead).append("HTTP request</th>");
        html.append(thead).append("Description</th>");
        html.append("</tr>");
        html.append("<TR ALIGN=\"left\">");
        // The anchor #createPayload matches the name anchor in the Create Payload section heading.
        html.append(tdBGColor).append("<a href=\"#createPayload\">createPayload</a>&nbsp;</td>");
        html.append(tdBGColor).append("<font color=\"#558C89\">GET  </font><code><font color=\"goldenrod\" >&nbsp;&nbsp;");
        html.append(server).append("</font>").append(rest);
        html.append(formId).append("/payload").append("</font></code>&nbsp;</TD>");
        html.append(tdBGColor).append(RESTHelpMessages.getString("info.service.createpayload")+"</TD>");
        html.append("</tr>");
        // Upload rows appear only when the form has an upload component. Several components give
        // one row per component, with its component id in the path; one gives a single row without
        // it.
        if (hasUploadComponent(secureForm)) {
            if (multipleFileUploadComponents) {
                Iterator iter = secureForm.getFileUploadComponents().values().iterator();
                while (iter.hasNext()) {
                    ComponentVO cVO = (ComponentVO) iter.next();
                    html.append("<TR ALIGN=\"left\">");
                    // For example, a component whose variable name is photo links to
                    // #uploadAttachments-photo, which matches the name anchor written in its
                    // detail section.
                    String uploadFileNumbered = "#uploadAttachments-" +
                        cVO.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey());
                    html.append(tdBGColor).append("<a href=\"" + uploadFileNumbered + "\">uploadAttachments</a></td>");
                    html.append(tdBGColor).append("<font color=\"#558C89\">POST  </font>" +
                        "<code><font color=\"goldenrod\" >&nbsp;");
                    html.append(server).append("</font>").append(rest);
                    html.append(formId).append("/payload")
                        .append("/<font color=\"brown\" ><b>:payloadId</b></font>/" + cVO.getComponentId() +
                        "/file</code></TD>");
                    String parm =
                        MessageFormat.format(RESTHelpMessages
                                     .getString("info.service.uniqueUploadFile"),
                                     cVO.getSettings()
                                        .get(SFPropertyKey.VARIABLE_NAME.getKey()));
                    html.append(tdBGColor).append(parm+"</TD>");
                    html.append("</tr>");

                }
            } else {
                // Single upload component: one generic row linking to #uploadAttachments, with the
                // path ending in :payloadId/file.
                html.append(tdBGColor).append("<a href=\"#uploadAttachments\">uploadAttachments</a></td>");
                html.append(tdBGColor).append("<font color=\"#558C89\">POST  </font>" +
                    "<code><font color=\"goldenrod\" >&nbsp;");
                html.append(server).append("</font>").append(rest);
                html.append(formId).append("/payload")
                    .append("/<font color=\"brown\" ><b>:payloadId</b></font>/file</code></TD>");
                html.append(tdBGColor).append(RESTHelpMessages.getString("info.service.uploadfile") + "</TD>");
                html.append("</tr>");
            }
        }
        // The submit and download rows are written for every form, whatever its components.
        html.append("<TR ALIGN=\"left\">");
        html.append(tdBGColor).append("<a href=\"#submitPayload\">submitPayload</a>&nbsp;</TD>");
        html.append(tdBGColor).append("<font color=\"#558C89\">POST  </font>" +
            "<code><font color=\"goldenrod\" >&nbsp;");
        html.append(server).append("</font>").append(rest);
        html.append(formId).append("/payload").append("/<font color=\"brown\" ><b>:payloadId</b></font>/submit</code></TD>");
        html.append(tdBGColor).append(RESTHelpMessages.getString("info.service.submitpayload") + "</TD>");
        html.append("</tr>");
        html.append("<TR ALIGN=\"left\">");
        html.append(tdBGColor).append("<a href=\"#downloadAttachment\">downloadAttachment</a>&nbsp;</TD>");
        html.append(tdBGColor).append("<font color=\"#558C89\">GET  </font><code><font color=\"goldenrod\" >&nbsp;&nbsp;");
        html.append(server).append("</font>").append(rest);
        html.append(formId).append("/payload").append("/<font color=\"brown\" ><b>:payloadId</b></b></font>/file/<font color=\"brown\" ><b>:fileId</b></font></code>&nbsp;</TD>");
        html.append(tdBGColor).append(RESTHelpMessages.getString("info.service.downloadfile") + "</TD>");
        html.append("</tr>");
        html.append("</table></td></tr>");

        html.append(infoRow);
        html.append("<tr><td>");

////  Create Package API Details
        html.append("<h3><font color=\"#585858\">Create Payload<a name=\"createPayload\"></a></font></h3><hr>");
        // Create Payload detail section: intro, request line, an empty request body, then the
        // response example and property table.
        html.append(RESTHelpMessages.getString("info.createpayload.intro"));
        html.append("</td></tr>");

        html.append(infoRow);
        html.append("<tr><td>");
        html.append("<h3><font color=\"#005A31\">Request</font></h3><hr>");
        html.append("<h4><font color=\"#585858\">HTTP request </font></h4>");
        html.append("</td></tr>");
        html.append("<tr><td>");
        html.append("<font color=\"#558C89\">GET  </font><code><font color=\"goldenrod\" >&nbsp;&nbsp;");
        html.append(server).append("</font>").append(rest);
        html.append(formId).append("/payload").append("</font></code>&nbsp;</TD></tr>");

        html.append(infoSmallRow);
        html.append("<tr><td>");
        html.append("<h4><font color=\"#585858\">Request body</font></h4>");
        html.append("</td></tr>");
        html.append("<tr><td>");
        html.append(RESTHelpMessages.getString("info.no.request.body"));
        html.append("</td></tr>");

        html.append(infoSmallRow);
        html.append("<tr><td>");
        html.append("<h3><font color=\"#005A31\">Response</font></h3><hr>");
        html.append("<p>" +
            RESTHelpMessages.getString("info.service.successful") + "</p>");
        // This hand-written example mirrors the JSON that constructJSONResponse writes, with
        // string placeholders shown in red.
        html.append("<p align=left");
        html.append("><pre><code>");
        html.append("{").append("\n");
            html.append("\"data\" :").append("\n");
            html.append("\t{").append("\n");
            html.append("\t\"payloadId\" : <font color=\"red\">\"string\"</font>,").append("\n");
            // With several upload components, the example shows an uploadFileLinks object with one
            // key per variable name. Otherwise it shows a single uploadFileLink string.
            if (multipleFileUploadComponents) {
                html.append("\t\"uploadFileLinks\" : ").append("\n");
                html.append("\t\t{").append("\n");
                int counter = 0;
                // counter and total decide the separators. With three components, entries one and
                // two get a comma and entry three gets none, so the example stays valid JSON.
                int total = secureForm.getFileUploadComponents().size();
                Iterator iter = secureForm.getFileUploadComponents().values().iterator();
                while (iter.hasNext()) {
                    counter++;
                    ComponentVO cVO = (ComponentVO) iter.next();
                    html.append("\t\t\"");
                    html.append(cVO.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
                    html.append("\" : <font color=\"red\">\"string\"</font>");
                    if (counter == total)
                        html.append("");
                    else
                        html.append(",");
                    html.append("\n");
                }
                html.append("\t\t},").append("\n");
            } else {
                html.append("\t\"uploadFileLink\" : <font color=\"red\">\"string\"</font>,").append("\n");
            }
            html.append("\t\"submitFormLink\" : <font color=\"red\">\"string\"</font>").append("\n");
            html.append("\t}").append("\n");
        html.append("}");
        html.append("</code></pre></p>");

        html.append(table);
        html.append("<TR ALIGN=\"left\">");
        html.append(thead).append("Property name</th>");
        html.append(thead).append("Value</th>");
        html.append(thead).append("Description</th>");
        html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("payloadId</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.payloadid") + "</TD>");
            html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            // The property table follows the same branch as the example: the plural name and the
            // links description for several components, the singular ones otherwise.
            if (multipleFileUploadComponents)
                html.append(tdBGColor).append("uploadFileLinks</td>");
            else
                html.append(tdBGColor).append("uploadFileLink</td>");
            html.append(tdBGColor).append("String</td>");
            if (multipleFileUploadComponents)
                html.append(tdBGColor).append(RESTHelpMessages.getString("info.upload.links")+ "</td>");
            else
                html.append(tdBGColor).append(RESTHelpMessages.getString("info.upload.link")+ "</td>");
            html.append("</tr>");
            // With several components, each variable name also gets its own row, described by
            // info.upload.description formatted with that name.
            if (multipleFileUploadComponents) {
            Iterator iter = secureForm.getFileUploadComponents().values().iterator();
                while (iter.hasNext()) {
                    html.append("<TR ALIGN=\"left\">");
                    ComponentVO cVO = (ComponentVO) iter.next();
                    html.append(tdBGColor).append(cVO.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey())).append("</td>");
                    html.append(tdBGColor).append("String").append("</td>");
                    String parm =
                        MessageFormat.format(RESTHelpMessages
                                             .getString("info.upload.description"),
                                             cVO.getSettings()
                                             .get(SFPropertyKey.VARIABLE_NAME.getKey()));
                    html.append(tdBGColor).append(parm).append("</td>");
                    html.append("</tr>");
                }
            }
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("submitFormLink</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.submit.link") + "</TD>");
            html.append("</tr>");
        html.append("</table></td></tr>");
        html.append(infoRow);

////  Upload API Details
        if (hasUploadComponent(secureForm)) {
            // With several components, a full upload section (request, parameters, body, response)
            // is repeated once per component, with the component id in its path.
            if (multipleFileUploadComponents) {
                Iterator iter = secureForm.getFileUploadComponents().values().iterator();
                while (iter.hasNext()) {
                    html.append("<tr><td>");
                    ComponentVO cVO = (ComponentVO) iter.next();
                    // The name anchor here must match the #uploadAttachments-<variable name> link
                    // written in the index.
                    String uploadFileNumbered = "uploadAttachments-" +
                        cVO.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey());
                    html.append("<h3><font color=\"#585858\">Upload Attachments (" +
                        cVO.getSettings()
                                    .get(SFPropertyKey.VARIABLE_NAME.getKey())
                        +")<a name=\"" + uploadFileNumbered + "\"></font></h3><hr>");
                    html.append(MessageFormat.format(RESTHelpMessages.getString("info.uploadfile.unique.intro"),
                                                 cVO.getSettings()
                                                    .get(SFPropertyKey.VARIABLE_NAME.getKey())));
                    html.append("</td></tr>");

                    html.append(infoRow);
                    html.append("<tr><td>");
                    html.append("<h3><font color=\"#005A31\">Request</font></h3><hr>");
                    html.append("<h4><font color=\"#585858\">HTTP request </font></h4>");
                    html.append("</td></tr>");
                    html.append("<tr><td>");
                    html.append("<font color= \"#558C89\">POST </font><code><font color=\"goldenrod\" >&nbsp;");
                        html.append(server).append("</font>").append(rest);
                        html.append(formId).append("/payload/")
                            .append("<font color=\"brown\"><b>:payloadId</b></font>/" + cVO.getComponentId() + "/file</code>");
                    html.append("</td></tr>");

                    html.append(infoSmallRow);
                    html.append("<tr><td><h4><font color=\"#585858\">Parameters</font></h4>");
                    html.append(table);

                    html.append("<TR ALIGN=\"left\">");
                    html.append(thead).append("Parameter name</th>");
                    html.append(thead).append("Value</th>");
                    html.append(thead).append("Description</th>");
                    html.append("</tr>");
                        html.append("<TR ALIGN=\"left\">");
                        html.append(tdBGColor).append("payloadId</TD>");
                        html.append(tdBGColor).append("String</TD>");
                        html.append(tdBGColor).append(RESTHelpMessages.getString("info.parameter.payloadid") + "</TD>");
                        html.append("</tr>");
                    html.append("</table></td></tr>");

                    html.append(infoSmallRow);
                    html.append("<tr><td><h4><font color=\"#585858\">Request body</font></h4></td></tr>");
                    html.append("<tr><td><p>");
                    html.append(RESTHelpMessages.getString("info.input.components") + "</p>");
                    html.append(table);

                    html.append("<TR ALIGN=\"left\">");
                    html.append(thead).append("Component name</th>");
                    html.append(thead).append("Required?</th>");
                    html.append(thead).append("Allowed Values</th>");
                    html.append("</tr>");
                        html.append("<TR ALIGN=\"left\">");
                        html.append(tdBGColor).append("File</TD>");
                        // Required comes from the component's REQUIRED setting. Boolean.valueOf
                        // gives true only for the text true, ignoring case, so a missing setting
                        // counts as No.
                        if (Boolean.valueOf(cVO.getSettings().get(SFPropertyKey.REQUIRED.getKey())))
                            html.append(tdBGColor).append("Yes</TD>");
                        else
                            html.append(tdBGColor).append("No</TD>");
                        // allowedFileTypes returns the types of the first upload component on the
                        // form, whichever component's section is being written.
                        html.append(tdBGColor).append(allowedFileTypes(secureForm)).append("</TD>");
                        html.append("</tr>");
                    html.append("</table></td></tr>");

                    html.append(infoRow);
                    html.append("<tr><td>");
                    html.append("<h3><font color=\"#005A31\">Response</font></h3><hr>");
                    html.append("<p>" +
                        RESTHelpMessages.getString("info.service.successful") + "</p>");
                    html.append("<p align=left");
                    html.append("><pre><code>");
                    html.append("{").append("\n");
                        html.append("\"data\" :").append("\n");
                        html.append("\t{").append("\n");
                        html.append("\t\"status\" : <font color=\"red\">\"string\"</font>,").append("\n");
                        html.append("\t\"message\" : <font color=\"red\">\"string\"</font>").append("\n");
                        html.append("\t}").append("\n");
                    html.append("}");
                    html.append("</code></pre></p>");

                    html.append("<tr><td>");
                    html.append(table);

                    html.append("<TR ALIGN=\"left\">");
                    html.append(thead).append("Property name</th>");
                    html.append(thead).append("Value</th>");
                    html.append(thead).append("Description</th>");
                    html.append("</tr>");
                        html.append("<TR ALIGN=\"left\">");
                        html.append(tdBGColor).append("status</TD>");
                        html.append(tdBGColor).append("String</TD>");
                        html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.status") + "</TD>");
                        html.append("</tr>");
                        html.append("<TR ALIGN=\"left\">");
                        html.append(tdBGColor).append("message</TD>");
                        html.append(tdBGColor).append("String</TD>");
                        html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.message") + "</TD>");
                        html.append("</TR>");
                    html.append("</table></td></tr>");
                    html.append(infoRow);
                }
            } else {
                // Single upload component: one section whose Required? cell uses
                // isUploadComponentRequired instead of a per-component setting.
                html.append("<tr><td>");
                html.append("<h3><font color=\"#585858\">Upload Attachments<a name=\"uploadAttachments\"></font></h3><hr>");
                html.append(RESTHelpMessages.getString("info.uploadfile.intro"));
                html.append("</td></tr>");

                html.append(infoRow);
                html.append("<tr><td>");
                html.append("<h3><font color=\"#005A31\">Request</font></h3><hr>");
                html.append("<h4><font color=\"#585858\">HTTP request </font></h4>");
                html.append("</td></tr>");
                html.append("<tr><td>");
                html.append("<font color= \"#558C89\">POST </font><code><font color=\"goldenrod\" >&nbsp;");
                html.append(server).append("</font>").append(rest);
                html.append(formId).append("/payload/").append("<font color=\"brown\"><b>:payloadId</b></font>/file</code>");
                html.append("</td></tr>");

                html.append(infoSmallRow);
                html.append("<tr><td><h4><font color=\"#585858\">Parameters</font></h4>");
                html.append(table);

                html.append("<TR ALIGN=\"left\">");
                html.append(thead).append("Parameter name</th>");
                html.append(thead).append("Value</th>");
                html.append(thead).append("Description</th>");
                html.append("</tr>");
                    html.append("<TR ALIGN=\"left\">");
                    html.append(tdBGColor).append("payloadId</TD>");
                    html.append(tdBGColor).append("String</TD>");
                    html.append(tdBGColor).append(RESTHelpMessages.getString("info.parameter.payloadid") + "</TD>");
                    html.append("</tr>");
                html.append("</table></td></tr>");

                html.append(infoSmallRow);
                html.append("<tr><td><h4><font color=\"#585858\">Request body</font></h4></td></tr>");
                html.append("<tr><td><p>");
                html.append(RESTHelpMessages.getString("info.input.components") + "</p>");
                html.append(table);

                html.append("<TR ALIGN=\"left\">");
                html.append(thead).append("Component name</th>");
                html.append(thead).append("Required?</th>");
                html.append(thead).append("Allowed Values</th>");
                html.append("</tr>");
                    html.append("<TR ALIGN=\"left\">");
                    html.append(tdBGColor).append("File</TD>");
                    if (isUploadComponentRequired(secureForm))
                        html.append(tdBGColor).append("Yes</TD>");
                    else
                        html.append(tdBGColor).append("No</TD>");
                    html.append(tdBGColor).append(allowedFileTypes(secureForm)).append("</TD>");
                    html.append("</tr>");
                html.append("</table></td></tr>");

                html.append(infoRow);
                html.append("<tr><td>");
                html.append("<h3><font color=\"#005A31\">Response</font></h3><hr>");
                html.append("<p>" +
                    RESTHelpMessages.getString("info.service.successful") + "</p>");
                html.append("<p align=left");
                html.append("><pre><code>");
                html.append("{").append("\n");
                    html.append("\"data\" :").append("\n");
                    html.append("\t{").append("\n");
                    html.append("\t\"status\" : <font color=\"red\">\"string\"</font>,").append("\n");
                    html.append("\t\"message\" : <font color=\"red\">\"string\"</font>").append("\n");
                    html.append("\t}").append("\n");
                html.append("}");
                html.append("</code></pre></p>");

                html.append("<tr><td>");
                html.append(table);

                html.append("<TR ALIGN=\"left\">");
                html.append(thead).append("Property name</th>");
                html.append(thead).append("Value</th>");
                html.append(thead).append("Description</th>");
                html.append("</tr>");
                    html.append("<TR ALIGN=\"left\">");
                    html.append(tdBGColor).append("status</TD>");
                    html.append(tdBGColor).append("String</TD>");
                    html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.status") + "</TD>");
                    html.append("</tr>");
                    html.append("<TR ALIGN=\"left\">");
                    html.append(tdBGColor).append("message</TD>");
                    html.append(tdBGColor).append("String</TD>");
                    html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.message") + "</TD>");
                    html.append("</TR>");
                html.append("</table></td></tr>");
                html.append(infoRow);
            }
        }

////  Submit Package API Details
        html.append("<tr><td>");
        // The Submit Payload section is written for every form.
        html.append("<h3><font color=\"#585858\">Submit Payload<a name=\"submitPayload\"></a></font></h3><hr>");
        html.append(RESTHelpMessages.getString("info.submit.intro"));
        html.append("</td></tr>");

        html.append(infoRow);
        html.append("<tr><td>");
        html.append("<h3><font color=\"#005A31\">Request</font></h3><hr>");
        html.append("<h4><font color=\"#585858\">HTTP request </font></h4>");
        html.append("</td></tr>");
        html.append("<tr><td>");
        html.append("<font color=\"#558C89\">POST </font><code><font color=\"goldenrod\" >&nbsp;");
        html.append(server).append("</font>").append(rest);
        html.append(formId).append("/payload/").append("<font color=\"brown\" ><b>:payloadId</b></font>/submit</code>");
        html.append("<td></tr>");

        html.append(infoSmallRow);
        html.append("<tr><td><h4><font color=\"#585858\">Parameters</font></h4>");
        html.append(table);

        html.append("<TR ALIGN=\"left\">");
        html.append(thead).append("Parameter name</th>");
        html.append(thead).append("Value</th>");
        html.append(thead).append("Description</th>");
        html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("payloadId</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.parameter.payloadid") + "</TD>");
            html.append("</TR>");
        html.append("</table></td></tr>");

        html.append(infoSmallRow);
        html.append("<tr><td><h4><font color=\"#585858\">Request body</font></h4>");
        // The input components decide the submit body help. If the only input component is the
        // upload, a fixed message is shown. With no input components, another message is shown.
        // Otherwise an example JSON body is built.
        List componentList = SFComponentFactory.getInputComponents(secureForm.getComponents());
        // hasUploadComponent reads this same list, so with a size of one it means that the single
        // input component is the file upload.
        if (componentList != null && componentList.size() == 1 && hasUploadComponent(secureForm)) {
            html.append("<p>" + RESTHelpMessages.getString("info.secureform.input.upload") + "</p>");
        } else if (componentList == null || componentList.size() <= 0) {
            html.append("<p>" + RESTHelpMessages.getString("info.secureform.no.input") + "</p>");
        } else {
            html.append("<pre><code>");
            buildExampleJSON(html, componentList);
            html.append("</code></pre>");
        }
        html.append("</td></tr>");

        html.append(infoSmallRow);
        // The Input Components table is skipped under the same single-upload condition, and also
        // when the list is null or empty.
        if (componentList != null && componentList.size() == 1 && hasUploadComponent(secureForm)) {
            html.append("<br/>");
        } else if (componentList != null && componentList.size() > 0) {
            html.append("<tr><td><h4><font color=\"#585858\">Input Components</font></h4>");
            html.append("<p>" + RESTHelpMessages.getString("info.input.components") + "</p>");
            html.append(table);

            html.append("<TR ALIGN=\"left\">");
            html.append(thead).append("Component name</th>");
            html.append(thead).append("Required?</th>");
            html.append(thead).append("Allowed Values</th>");
            html.append("</tr>");

            // Fills one row per input component and recurses into groups, so nested fields are
            // listed as well.
            buildComponentValueHelp(tdBGColor, html, componentList);

            html.append("</table></td></tr>");
            html.append(infoRow);
        }

        // The submit response example lists a message and an array of file entries with id, name,
        // size and link.
        html.append("<tr><td><h3><font color=\"#005A31\">Response</font></h3><hr>");
        html.append("<p>"+RESTHelpMessages.getString("info.service.successful")+"</p>");
        html.append("<p align=left");
        html.append("><pre><code>");
        html.append("{").append("\n");
            html.append("\"data\" :").append("\n");
            html.append("\t{").append("\n");
            html.append("\t\"message\" : <font color=\"red\">\"string\"</font>,").append("\n");
            html.append("\t\"files\" : ").append("\n");
            html.append("\t[ ").append("\n");
                html.append("\t\t{ ").append("\n");
                html.append("\t\t\"id\" : <font color=\"red\">\"string\"</font>,").append("\n");
                html.append("\t\t\"name\" : <font color=\"red\">\"string\"</font>,").append("\n");
                html.append("\t\t\"size\" : <font color=\"red\">\"string\"</font>,").append("\n");
                html.append("\t\t\"link\" : <font color=\"red\">\"string\"</font>").append("\n");
                html.append("\t\t} ").append("\n");
            html.append("\t] ").append("\n");
            html.append("\t}").append("\n");
        html.append("}");
        html.append("</code></pre></p>");
        html.append("</td></tr>");
        html.append("<tr><td><p>");
        html.append(RESTHelpMessages.getString("info.output.parameters") + "</p>");

        html.append(table);
        html.append("<TR ALIGN=\"left\">");
        html.append(thead).append("Name</th>");
        html.append(thead).append("Value</th>");
        html.append(thead).append("Description</th>");
        html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("message</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.message") + "</TD>");
            html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("id</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.id") + "</TD>");
            html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("name</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.name") + "</TD>");
            html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("size</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.response.size") + "</TD>");
            html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("link</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.download.link") + "</TD>");
            html.append("</TR>");
        html.append("</table></td></tr>");
        html.append(infoRow);

////  Download API Details
        html.append("<tr><td>");
        // The Download Attachment section is written for every form. Its path takes both
        // :payloadId and :fileId.
        html.append("<h3><font color=\"#585858\">Download Attachment<a name=\"downloadAttachment\"></font></h3><hr>");
        html.append(RESTHelpMessages.getString("info.download.intro"));
        html.append("</td></tr>");

        html.append(infoRow);
        html.append("<tr><td>");
        html.append("<h3><font color=\"#005A31\">Request</font></h3><hr>");
        html.append("<h4><font color=\"#585858\">HTTP request </font></h4>");
        html.append("</td></tr>");
        html.append("<tr><td>");
        html.append("<font color= \"#558C89\">GET </font><code><font color=\"goldenrod\" >&nbsp;");
        html.append(server).append("</font>").append(rest);
        html.append(formId).append("/payload/")
            .append("<font color=\"brown\"><b>:payloadId</b></font>/file/<font color=\"brown\" ><b>:fileId</b></font></code>");
        html.append("</td></tr>");

        html.append(infoSmallRow);
        html.append("<tr><td>");
        html.append("<h4><font color=\"#585858\">Parameters</font></h4>");
        html.append("<p align=left>Below are the request URL path parameters.</p>");
        html.append(table);

        html.append("<TR ALIGN=\"left\">");
        html.append(thead).append("Parameter name</th>");
        html.append(thead).append("Value</th>");
        html.append(thead).append("Description</th>");
        html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("payloadId</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.parameter.payloadid") + "</TD>");
            html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("fileId</TD>");
            html.append(tdBGColor).append("String</TD>");
            html.append(tdBGColor).append(RESTHelpMessages.getString("info.parameter.fileid") + "</TD>");
            html.append("</tr>");
        html.append("</table></td></tr>");

        html.append(infoSmallRow);
        html.append("<tr><td>");
        html.append("<h4><font color=\"#585858\">Request body</font></h4>");
        html.append("</td></tr>");
        html.append("<tr><td>");
        html.append(RESTHelpMessages.getString("info.no.request.body"));
        html.append("</td></tr>");

        html.append(infoSmallRow);
        html.append("<tr><td>");
        html.append("<h3><font color=\"#005A31\">Response</font></h3><hr>");
        // The successful download response is the file itself, so only one Name/Description row is
        // shown.
        html.append("<p>" + RESTHelpMessages.getString("info.download.successful") + "</p>");

        html.append(table);

        html.append("<TR ALIGN=\"left\">");
        html.append(thead).append("Name</th>");
        html.append(thead).append("Description</th>");
        html.append("</tr>");
            html.append("<TR ALIGN=\"left\">");
            html.append(tdBGColor).append("File</TD>");
            html.append(tdBGColor).append("Output file</TD>");
            html.append("</tr>");
        // This closes the last inner table, its cell and row, and then the outer page table opened
        // for the API index.
        html.append("</table></td></tr></table>");

        html.append(" </body>");
        html.append("</html>");
        return html.toString();
    }

    // Starts the recursion with an empty prefix, so top-level components are listed under their
    // bare variable names.
    private void buildComponentValueHelp(String tdBGColor, StringBuffer html, List<SFInputComponent> componentList) {
        buildComponentValueHelp(tdBGColor, html, componentList, "");
    }

    // Appends one table row per component: name, Required? and allowed values. A repeatable
    // component opens the value cell with "Array of " itself, and each type branch adds its own
    // opening cell only when no array cell was opened. Types that match no branch get no value
    // cell. Groups add their children as further rows right after their own row.
    private void buildComponentValueHelp(String tdBGColor, StringBuffer html, List<SFInputComponent> componentList, String prefix) {
        for (SFInputComponent sfcomp : componentList) {
            html.append("<TR ALIGN=\"left\">");
            // File upload components get no name or Required? cells; the upload sections of the
            // page describe them instead.
            if (!(sfcomp instanceof SFFileUpload)) {
                html.append(tdBGColor).append(prefix).append(sfcomp.getVariableName()).append("</TD>");
                if (sfcomp.isRequired())
                    html.append(tdBGColor).append("Yes</TD>");
                else
                    html.append(tdBGColor).append("No</TD>");
            }
            boolean arrayType = false;
            // For a repeatable text field, the value cell reads "Array of String": this line opens
            // the cell, and the branch below only appends String.
            if (sfcomp.getRepeatable()) {
                arrayType = true;
                html.append(tdBGColor).append("Array of ");
            }
            if (sfcomp instanceof SFTextField || sfcomp instanceof SFTextArea || sfcomp instanceof SFHiddenField) {
                if (!arrayType)
                    html.append(tdBGColor);
                html.append("String</TD>");
            } else if (sfcomp instanceof SFNumber) {
                if (!arrayType)
                    html.append(tdBGColor);
                // For example, a number component with minimum 1 and maximum 10 shows "A number
                // between 1 and 10".
                html.append("A number between ");
                html.append(((SFNumber)sfcomp).getMinValue());
                html.append(" and ");
                html.append(((SFNumber)sfcomp).getMaxValue());
                html.append("</TD>");
            } else if (sfcomp instanceof SFCheckbox) {
                if (!arrayType)
                    html.append(tdBGColor);
                html.append("true and false</TD>");
            } else if (sfcomp instanceof SFDropdown) {
                if (!arrayType)
                    html.append(tdBGColor);
                // Dropdowns list their formatted options, while radio buttons and multi-checkboxes
                // list their plain options. All three go through getValueOptionsAsString.
                html.append(getValueOptionsAsString(((SFDropdown)sfcomp).getFormattedOptions()));
                html.append("</TD>");
            } else if (sfcomp instanceof SFRadioButton) {
                List<ValueOption> opts = ((SFRadioButton) sfcomp).getOptions();
                if (!arrayType)
                    html.append(tdBGColor);
                html.append(getValueOptionsAsString(opts));
                html.append("</TD>");
            } else if (sfcomp instanceof SFMultiCheckbox){
                List<ValueOption> opts = ((SFMultiCheckbox) sfcomp).getOptions();
                if (!arrayType)
                    html.append(tdBGColor);
                html.append(getValueOptionsAsString(opts));
                html.append("</TD>");
            } else if (sfcomp instanceof SFComponentGroup) {
                if (!arrayType)
                    html.append(tdBGColor);
                // A group's own value is shown as a JSON object, and its fields follow as separate
                // rows.
                html.append("JSON Object");
                html.append("</TD>");
            } else if (sfcomp instanceof SFDate) {
                if (!arrayType)
                    html.append(tdBGColor);
                html.append("yyyy-MM-dd");
                html.append("</TD>");
            }
            html.append("</tr>");
            // Recursion adds the group's variable name and a colon to the prefix. A field city
            // inside group address is listed as address:city, and one level deeper as
            // address:city:<name>.
            if (sfcomp instanceof SFComponentGroup) {
                List<SFInputComponent> inputComps = SFComponentFactory
                    .getInputComponents(((SFComponentGroup)sfcomp).getComponents());
                buildComponentValueHelp(tdBGColor, html, inputComps, prefix +
                        sfcomp.getVariableName() + ":");
            }
        }
    }

    // Builds the example submit body, starting at indentation level one, inside the pre and code
    // block.
    private void buildExampleJSON(StringBuffer html, List<SFInputComponent> componentList) {
        buildExampleJSON(html, componentList, 1);
    }

    // Writes one JSON object for the given components, indented three spaces per level. Each
    // non-upload component becomes "name" : "string", wrapped in brackets if it is repeatable or a
    // multi-checkbox. A group becomes a nested object built by recursion at level + 1. Example at
    // level one with name and group addr(city): { then    "name" : "string", then    "addr" : {
    // then       "city" : "string" then    } then }.
    private void buildExampleJSON(StringBuffer html, List<SFInputComponent> componentList, int level) {
        html.append("{").append("\n");
        Object largerSibling = null;
        for (int counter = 0; counter < componentList.size(); counter++) {
            SFInputComponent sfcomp = componentList.get(counter);
            // The indentation is written before the upload check below, so a skipped upload
            // component still leaves its indentation in the output.
            for (int i = 0; i < level; i++)
                html.append("   ");
            // File upload components get no entry in the example body.
            if (sfcomp instanceof SFFileUpload) {
                continue;
            }
            html.append("\"");
            html.append(componentList.get(counter).getVariableName());
            html.append("\" :");
            // A non-breaking space entity is used because the output is HTML inside the pre and
            // code block.
            html.append("&nbsp;");
            // Both repeatable components and multi-checkboxes take several values, so their
            // example value sits inside brackets.
            if (sfcomp.getRepeatable() || sfcomp instanceof SFMultiCheckbox) {
                html.append("[");
            }
            if (sfcomp instanceof SFComponentGroup) {
                List<SFInputComponent> inputComps =
                    SFComponentFactory.getInputComponents(((SFComponentGroup)sfcomp).getComponents());
                // The nested object closes its brace at its own level minus one, which lines it up
                // with the key that opened it.
                buildExampleJSON(html, inputComps, level + 1);

            } else {
                html.append("<font color=\"red\">\"string\"</font>");
            }
            if (sfcomp.getRepeatable() || sfcomp instanceof SFMultiCheckbox) {
                html.append("]");
            }
            // The comma is decided by list position: it is written after every entry except the
            // one at the last index.
            if (counter < componentList.size() -1)
                html.append(",");
            html.append("\n");
        }
        // At level one the closing brace has no indentation; at level two it is indented by one
        // step of three spaces.
        for (int i = 0; i <(level -1); i++)
            html.append("   ");
        html.append("}");
    }

    // Replaces the five characters & < > " and ' with HTML entities and copies every other
    // character as it is. For example a<b becomes a&lt;b. A null input returns null.
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    // Lists option values in quotes as an English series. For A, B, C the result is 'A', 'B' and
    // 'C'.; for A, B it is 'A' and 'B'.; for a single A it is 'A'.; and an empty list gives an
    // empty string.
    private String getValueOptionsAsString(List<ValueOption> opts) {
        StringBuilder rtn = new StringBuilder();
        for (int i = 0; i < opts.size(); i++) {
            rtn.append("'").append(opts.get(i).getValue()).append("'");
            // The last-item check comes first, so a single option gets only the period. The
            // next-to-last item is followed by " and ", and every earlier item by a comma and a
            // space.
            if (i == opts.size() -1) {
                rtn.append(".");
            } else if (i == opts.size() -2) {
                rtn.append(" and ");
            } else {
                rtn.append(", ");
            }
        }
        return rtn.toString();
    }
}
