/*
 * Runs a device request through a fixed sequence: pick the locale, read the protocol version,
 * processor version and processor type through the abstract hooks, get a processor from
 * DeviceProcessorFactory, check sync access when the processor asks for it, then hand the request
 * to the processor. Subclasses supply the hooks and the ProcessorController value used to select
 * processors. Expected failures become an unsuccessful ExternalDeviceResponse whose XML carries a
 * numeric code (600, 601, 602, 603, 604 or 627) and a localized message. Other exceptions
 * propagate to the caller.
 */
package com.evtenia.ga.core.godrive.device;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.device.exception.ProcessorTypeNotFoundException;
import com.evtenia.ga.core.godrive.device.exception.ProtocolVersionNotSupportedException;
import com.evtenia.ga.core.godrive.device.exception.VersionNotFoundException;
import com.evtenia.ga.core.godrive.device.exception.VersionNotSupportedException;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.processor.DeviceProcessorFactory;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.device.processor.ProcessorController;
import com.evtenia.ga.core.godrive.device.processor.ProcessorType;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionParameter;
import com.evtenia.license.gen2.LicenseException;

import java.text.MessageFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractProcessorController {
	private static Logger LOGGER = LoggerFactory.getLogger(AbstractProcessorController.class);
	
    /**
     * Name of the request parameter that subclasses read to choose the processor type.
     */
    protected static String ATTR_METHOD = "method";
    
    
    /**
     * Stops at the first lookup that fails, so later hooks never run with missing inputs; for
     * example, a request with no protocol version gets code 600 before the processor version is
     * read.
     */
    protected ExternalDeviceResponse processRequest(ExternalDeviceRequest externalRequest, DeviceVersionParameter versionCategory) throws Exception{
        ExternalDeviceResponse response = new ExternalDeviceResponse();

        Locale locale = this.getProcessingLocale(externalRequest);

        // Null until the hook succeeds; only VersionNotFoundException is turned into a response,
        // and anything else is rethrown unchanged.
        String protocolVersion = null;
    	try {
    		protocolVersion = this.getProtocolVersion(locale, externalRequest);
    	} catch(VersionNotFoundException vnfex) {
    		response.setSuccess(false);
    		response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(600, vnfex.getMessage()));
    		return response;
    	} catch(Exception ex) { throw ex; }
    	
    	String processorVersion = null;
    	try {
    		processorVersion = this.getProcessorVersion(locale, externalRequest, versionCategory);
    	} catch(VersionNotFoundException vnfex) {
    		response.setSuccess(false);
    		response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(601, vnfex.getMessage()));
    		return response;
    	} catch(Exception ex) { throw ex; }
    	
    	ProcessorType processorType = null;
    	try {
    		processorType = this.getProcessorType(locale, externalRequest);	
    	} catch(ProcessorTypeNotFoundException ptnfex) {
    		response.setSuccess(false);
    		response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(604, ptnfex.getMessage()));
    		return response;
    	} catch(Exception ex) { throw ex; }
    	
        // IllegalArgumentException, VersionNotSupportedException and
        // ProtocolVersionNotSupportedException thrown anywhere in this block, including by the
        // processor itself, map to codes 604, 603 and 602; other exceptions propagate.
        try{
            IDeviceProcessor processor = DeviceProcessorFactory.getProcessor(externalRequest.getDeviceClientType(), this.getProcessorController(), versionCategory, processorType, protocolVersion, processorVersion);
            
            // Sync processors require full GoDrive access and a valid GoDrive license activation
            if(processor.validateSyncAccess()) {
            	// Requires the session to hold a WebUserVO under the key webUserVO.
            	WebUserVO webUserVO = (WebUserVO)externalRequest.getSessionItems().get("webUserVO");
                // Access is denied unless all three flags are true: the GHTTPS service, GoDrive,
                // and full GoDrive access.
                boolean goDriveAccessDenied = (!webUserVO.isGHTTPSServiceAllowed() || !webUserVO.isGoDriveAllowed() || !webUserVO.isGoDriveAccessFull());
                
                String errorMessage = null;
                if(goDriveAccessDenied) {
                	errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.sync.access"), webUserVO.getName());
                } else {
                	// The license is checked only when the flags pass, so a user who fails both
                	// checks gets the access message in the log, not the license message.
                	try {
                		GoDriveAPI.validateGoDriveLicenseActivation(webUserVO);
                	} catch(LicenseException lex) {
                		goDriveAccessDenied = true;
                		errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.sync.license"), webUserVO.getName());
                	}
                }
                
                // The detailed English message goes only to the log; the client receives the
                // generic localized access-denied text with code 627.
                if(goDriveAccessDenied) {
                	LOGGER.error(errorMessage);
               	 	response.setSuccess(false);
               	 	response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(627, DeviceClientMessages.getLocalizedString(locale, "error.access.denied")));
               	 	return response;
                }
            }

            return processor.process(locale, externalRequest);
        } catch(IllegalArgumentException iaex) {
            // processorType is non-null here, because a failed type lookup has already returned
            // earlier.
            String errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.protocol.category.processor.version.notsupported"), protocolVersion, versionCategory.getName(), processorVersion, processorType.getName());
            LOGGER.error(errorMessage);

            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(604, MessageFormat.format(DeviceClientMessages.getLocalizedString(locale, "error.protocol.category.processor.version.notsupported"), versionCategory.getName(), processorVersion)));
            return response;
        } catch(VersionNotSupportedException vnsex) {
            String errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.protocol.category.version.notsupported"), protocolVersion, versionCategory.getName(), processorVersion);
            LOGGER.error(errorMessage);

            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(603, MessageFormat.format(DeviceClientMessages.getLocalizedString(locale, "error.protocol.category.version.notsupported"), versionCategory.getName(), processorVersion)));
            return response;
        } catch(ProtocolVersionNotSupportedException pvnsex) {
            String errorMessage = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.protocol.version.notsupported"), protocolVersion);
            LOGGER.error(errorMessage);

            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(602, MessageFormat.format(DeviceClientMessages.getLocalizedString(locale, "error.protocol.version.notsupported"), protocolVersion)));
            return response;
        }
    }

    /**
     * Falls back to the admin interface locale when the session has no preferredLocale entry; a
     * present entry is cast to Locale, so it must hold one.
     */
    private Locale getProcessingLocale(ExternalDeviceRequest externalRequest) {
        Locale locale = SystemInfo.getAdminInterfaceLocale();
        if(externalRequest.getSessionItems().containsKey("preferredLocale"))
            locale = (Locale)externalRequest.getSessionItems().get("preferredLocale");

        return locale;
    }

    /**
     * Hooks that each subclass implements; the version and type hooks signal missing input by
     * throwing, and processRequest turns that into code 600, 601 or 604.
     */
    public abstract String getProtocolVersion(Locale locale, ExternalDeviceRequest externalRequest) throws VersionNotFoundException;
    public abstract String getProcessorVersion(Locale locale, ExternalDeviceRequest externalRequest, DeviceVersionParameter versionCategory) throws VersionNotFoundException;
    public abstract ProcessorType getProcessorType(Locale locale, ExternalDeviceRequest externalRequest) throws ProcessorTypeNotFoundException;
    public abstract ProcessorController getProcessorController();


}
