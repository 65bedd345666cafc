/*
 * Handles a POST whose body is an XML package definition, creating a secure-mail package and its
 * recipients for the signed-in user. doPost runs a fixed chain of gates: feature enabled,
 * authenticated, send permission, body read and XML decoded. Each gate that fails fires a failure
 * event and answers with its own status code before stopping. configurePackage then lays the
 * decoded fields over a default package, and the parse helpers map text options to enums, wrapping
 * bad values in ServletValidationException. doPost then stores the package, builds recipients,
 * creates its folder and returns the new id; validation failures answer 514 and other failures
 * answer 500.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.packages.CreatePackageXML;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.securemail.RecipientType;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreatePackageWithOptionsServlet extends HttpServlet {

    private static final long serialVersionUID = 1929447409657362623L;    
    private static final Logger LOGGER = LoggerFactory.getLogger(CreatePackageWithOptionsServlet.class);
	
    /**
     * The feature switch is checked before authentication, so when secure mail is disabled every
     * caller gets a ServletException rather than one of the status-code answers below.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        if (!SecureMailSettings.getInstance().isEnabled()) {
            throw new ServletException(SecureMailMessages.getEnglishString("error.disabled"));
        }
        
        PackageVO packageVO;
        CreatePackageXML packageXML;
        OutputStreamWriter outputStreamWriter;
        
        // Taken once and passed to every event this request fires, so all audit events of one call
        // share the same timestamp.
        long currentTime = System.currentTimeMillis();
        // Response messages use the admin interface locale, not one taken from the request.
        Locale locale = SystemInfo.getAdminInterfaceLocale();
        
        if (!GHTTPSServletUtilities.isAuthenticated(request)) {
            GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(),
                                                            request,
                                                            currentTime,
                                                            com.evtenia.dpa.services.Command.CREATE_PACKAGE.getCode());
            GHTTPSServletUtilities.sendResponse(response, 530, GDXMessages.getNotLoggedInMessage(locale));
            return;
        }

        WebUserVO user = GHTTPSServletUtilities.getCurrentUser(request);
        // Users without send-mail permission get 550; the event carries no package because none
        // has been built yet.
        if (!user.isSendMailAllowed()) {
            String message = GDXMessages.getPermissionDeniedError(locale);
            GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(),
                                                                    request,
                                                                    currentTime,
                                                                    null,
                                                                    message);
            GHTTPSServletUtilities.sendResponse(response, 550, message);
            return;
        }        
        
        // packageVO stays null until configurePackage returns, so any failure event fired before
        // that point reports no package.
        packageVO = null;
        String xmlAsString;        
        try {
            // The whole body is read as UTF-8 text before decoding; a read failure is answered
            // with 580.
            xmlAsString = FileUtilities.readInputStream(request.getInputStream(), "UTF-8");
        }
        catch (IOException e) {
            GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(),
                                                                    request,
                                                                    currentTime,
                                                                    packageVO,
                                                                    e.getMessage());
            GHTTPSServletUtilities.sendResponse(response, 580, GDXMessages.getIOError(locale, e));
            return;
        }
        
        XMLBeanDecoder xmlDecoder = new XMLBeanDecoder();
        // DTD protection stays on unless the system property explicitly disables it.
        xmlDecoder.setDtdProtectionEnabled(!SystemProperty.DISABLE_WEBCLIENT_LEGACY_API_DTD_PROTECTION.isTrue());
        xmlDecoder.setConfig(BeanConfig.getDefaultConfig());
        packageXML = null;
        try {
            // A DecodingException is logged and answered with 510, the same code used when
            // decoding yields null.
            packageXML = (CreatePackageXML) xmlDecoder.decode(xmlAsString);
        }
        catch (DecodingException e) {
            LOGGER.error(e.getMessage(), e);
            GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(),
                                                                    request,
                                                                    currentTime,
                                                                    null,
                                                                    e.getMessage());
            GHTTPSServletUtilities.sendResponse(response, 510, GDXMessages.getBadRequestError(locale));
            return;
        }        
        
        // A null result is treated like a decoding error: the same 510 answer, with a fixed reason
        // in the event.
        if (packageXML == null) {
            GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(),
                                                                    request,
                                                                    currentTime,
                                                                    null,
                                                                    "Package XML decoding failed. Package definition is null.");
            GHTTPSServletUtilities.sendResponse(response, 510, GDXMessages.getBadRequestError(locale));
            return;            
        }
        
        outputStreamWriter = null;
        InternetAddress[] internetAddresses; 
        try {
            // configurePackage, validatePackage and parseAddresses all run before
            // SecureMailAPI.createPackage, so a bad option or address stops the request before
            // anything is stored; ServletValidationException from them is answered with 514.
            packageVO = configurePackage(request, packageXML);
            PackageUtilities.validatePackage(packageVO, false);
            internetAddresses = parseAddresses(packageVO.getToAddress(), packageVO.getFromAddress());
            SecureMailAPI.createPackage(packageVO, WebUserSessionUtilities.getWebUserSession(request));
            // The level checked here is the one after the XML override. Certified delivery takes
            // the certified recipient path, and every other level gets anonymous recipients; both
            // lists are keyed by packageVO.getId(), read only after createPackage has run.
            if (packageVO.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY) {                                                   
                // Self-registration is offered only when this user may invite users and the global
                // self-registration setting is on.
                boolean selfRegistrationEnabled = user.isInviteUserAllowed() && SelfRegistrationSettings.getInstance().isSelfRegistration();                
                try {
                    packageVO.setRecipients(PackageUtilities.getCertifiedDeliveryRecipients(packageVO.getId(), internetAddresses, selfRegistrationEnabled, locale, RecipientType.TO));
                }
                catch (ValidationException e) {
                    // Rewrapping sends certified-recipient validation failures to the 514 handler
                    // instead of the generic 500 one.
                    throw new ServletValidationException(e.getMessage(), e);
                }
            }
            else {
                packageVO.setRecipients(PackageUtilities.getAnonymousRecipients(packageVO.getId(), internetAddresses, RecipientType.TO));
            }
            // With sendCopy set, the sender is appended as an extra TO recipient, unread and not
            // yet sent. This happens before recipients are inserted, so the copy is stored with
            // the rest.
            if (packageVO.isSendCopy()) {
            	PackageRecipientVO packageRecipientVO = new PackageRecipientVO();
            	packageRecipientVO.setUserId(user.getId());
            	packageRecipientVO.setEmailAddress(user.getEmail());
            	packageRecipientVO.setPackageId(packageVO.getId());
            	packageRecipientVO.setStatus(PackageRecipientStatus.NOT_SENT);
            	packageRecipientVO.setInboxStatus(PackageInboxStatus.UNREAD);
            	packageRecipientVO.setRecipientType(RecipientType.TO);
            	packageVO.getRecipients().add(packageRecipientVO);
            }
            // Recipients are inserted only once the list is complete, then the package folder is
            // created; the success event fires only after both calls have returned.
            SecureMailAPI.insertRecipients(packageVO.getRecipients());
            PackageUtilities.createPackageFolder(packageVO.getPackageFolder());
            String message = SecureMailMessages.getEnglishString("auditRemarks.packageCreateSuccessful");
            GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(GHTTPSService.getInstance(),
                                                                        request,
                                                                        currentTime,
                                                                        packageVO,
                                                                        message);
            // The status and message are sent first, then the package id is written to the body as
            // UTF-8; the writer is closed in the finally block.
            GHTTPSServletUtilities.sendResponse(response, 200, GDXMessages.getCreatePackageMessage(locale, packageVO.getId()));
            outputStreamWriter = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
            outputStreamWriter.write(packageVO.getId());
        }
        catch (ServletValidationException e) {            
            GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(),
                                                                    request,
                                                                    currentTime,
                                                                    packageVO,
                                                                    e.getMessage());
            GHTTPSServletUtilities.sendResponse(response, 514, e.getMessage());
            return;
        }
        catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(),
                                                                    request,
                                                                    currentTime,
                                                                    packageVO,
                                                                    e.getMessage());
            GHTTPSServletUtilities.sendResponse(response, 500, "Internal Server Error");
            return;
        }
        finally {
            try {
                // Close errors are swallowed so they cannot replace a response already sent; this
                // finally also runs on the early returns in the catch blocks.
                if (outputStreamWriter != null) outputStreamWriter.close();
            }
            catch (Throwable e) {
            }
        }
    }
    
    /**
     * Starts from the default package for the requested type, or the general default when no type
     * is given, and overlays each non-empty XML field; empty or missing fields keep the default.
     * The sender address and domain always come from the current user, never from the XML.
     */
    public PackageVO configurePackage(HttpServletRequest request, CreatePackageXML packageXML) 
                    throws ServletValidationException,
                           NoSuchAlgorithmException,
                           InvalidKeySpecException,
                           CryptoException {
    	
    	PackageVO packageVO;
    	if (!StringUtilities.isEmpty(packageXML.getPackageType())) {
    		packageVO = PackageUtilities.getDefaultPackage(PackageType.parse(packageXML.getPackageType()));
    	}
    	else {
    		packageVO = PackageUtilities.getDefaultPackage();
    	}
    	
        WebUserVO currentUser = GHTTPSServletUtilities.getCurrentUser(request);
        if (!StringUtilities.isEmpty(packageXML.getSubject())) {
            packageVO.setSubject(packageXML.getSubject());
        }
        if (!StringUtilities.isEmpty(packageXML.getMessage())) {
            packageVO.setMessage(packageXML.getMessage());
        }
        packageVO.setFromAddress(currentUser.getEmail());
        // Copied even when empty; address checks happen later, in parseAddresses.
        packageVO.setToAddress(packageXML.getToAddress());
        if (!StringUtilities.isEmpty(packageXML.getProtectionLevel())) {
            packageVO.setProtectionLevel(parseProtectionLevel(packageXML.getProtectionLevel()));
        }
        if (!StringUtilities.isEmpty(packageXML.getPasswordGeneration())) {
            packageVO.setPasswordGeneration(parsePasswordGeneration(packageXML.getPasswordGeneration()));
        }
        if (!StringUtilities.isEmpty(packageXML.getPassword())) {
            packageVO.setPassword(packageXML.getPassword());
        }
        if (!StringUtilities.isEmpty(packageXML.getIncludePassword())) {
            // Only "true", ignoring case, turns on emailing the password; any other non-empty
            // value, such as "yes", gives NONE.
            packageVO.setPasswordNotificationOption(parsePasswordNotificationOptions(Boolean.parseBoolean(packageXML.getIncludePassword())));
        }
        if (!StringUtilities.isEmpty(packageXML.getExpiresAfter())) {
            // Numeric fields go through Integer.parseInt, so "7" gives 7 days while "7d" throws
            // NumberFormatException, which doPost answers with 500.
            packageVO.setExpiresAfterDays(Integer.parseInt(packageXML.getExpiresAfter()));
        }
        // Tested after the XML override, so a certified default package also gets -1, and any
        // maxDownloads in the XML is ignored for certified delivery.
        if (packageVO.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY) {
        	packageVO.setMaxDownloads(-1);        	
        }
        else if (!StringUtilities.isEmpty(packageXML.getMaxDownloads())) {
            packageVO.setMaxDownloads(Integer.parseInt(packageXML.getMaxDownloads()));
        }
        // Boolean.parseBoolean gives false for null or for anything but "true" ignoring case, so a
        // missing flag switches the option off rather than keeping the default.
        packageVO.setSendCopy(Boolean.parseBoolean(packageXML.getSendCopy()));
        packageVO.setNotifyWhenRead(Boolean.parseBoolean(packageXML.getReadReceipt()));
        packageVO.setReplyAllowed(Boolean.parseBoolean(packageXML.getReplyAllowed()));
        packageVO.setDomain(currentUser.getDomain());        
        return packageVO;
    }
    
    public InternetAddress[] parseAddresses(String addresses, String from) throws ServletValidationException {
        InternetAddress[] internetAddresses;
        try {
            internetAddresses = InternetAddress.parse(addresses);
            PackageUtilities.validateAddresses(internetAddresses, from, SystemInfo.getAdminInterfaceLocale());
        }
        catch (ValidationException e) {
            String message = e.getMessages().get(0).getSummary();
            throw new ServletValidationException(message, e);
        }
        catch (AddressException e) {
            throw new ServletValidationException(e.getMessage(), e);
        }
        return internetAddresses;
    }
    
    /**
     * Matching ignores case, so "Automatic" maps to SYSTEM; any other value throws, which doPost
     * answers with 514. The only shown caller passes non-empty strings only.
     */
    public PasswordGeneration parsePasswordGeneration(String paramValue) throws ServletValidationException {
        if (paramValue.equalsIgnoreCase("manual")) {
            return PasswordGeneration.MANUAL;
        }
        else if (paramValue.equalsIgnoreCase("automatic")) {
            return PasswordGeneration.SYSTEM;
        }
        else {
            throw new ServletValidationException("Invalid password generation value: " + paramValue);
        }
    }
    
    /**
     * Maps "url", "password" and "certified" ignoring case; anything else, for example "pwd",
     * throws ServletValidationException (514).
     */
    public ProtectionLevel parseProtectionLevel(String paramValue) throws ServletValidationException {
        if (paramValue.equalsIgnoreCase("url")) {
            return ProtectionLevel.URL;
        }
        else if (paramValue.equalsIgnoreCase("password")) {
            return ProtectionLevel.PASSWORD;
        }
        else if (paramValue.equalsIgnoreCase("certified")) {
        	return ProtectionLevel.CERTIFIED_DELIVERY;
        }
        else {
            throw new ServletValidationException("Invalid protection level value: " + paramValue);
        }        
    }    
    
    /**
     * True only for password protection combined with a manually chosen password; every other
     * combination, including certified delivery with MANUAL, gives false.
     */
    public boolean isManualPasswordRequired(PackageVO packageVO) {
        if (ProtectionLevel.PASSWORD == packageVO.getProtectionLevel() && PasswordGeneration.MANUAL == packageVO.getPasswordGeneration()) {
            return true;
        }
        return false;
    }
    
    /**
     * true maps to EMAIL and false to NONE.
     */
    public PasswordNotificationOptions parsePasswordNotificationOptions(boolean includePassword) {
    	if (includePassword) {
    		return PasswordNotificationOptions.EMAIL;
    	}    	
    	return PasswordNotificationOptions.NONE; 
    }
}
