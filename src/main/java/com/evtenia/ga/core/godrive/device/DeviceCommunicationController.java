/*
 * Handles device communication requests by running the shared processRequest flow, with the client
 * sync version as the processor version category and COMMUNICATION as the processor controller.
 * The protocol and category versions come from session items whose names are matched without
 * regard to case. The processor type comes from the method request parameter.
 */
package com.evtenia.ga.core.godrive.device;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.godrive.device.exception.ProcessorTypeNotFoundException;
import com.evtenia.ga.core.godrive.device.exception.VersionNotFoundException;
import com.evtenia.ga.core.godrive.device.processor.ProcessorController;
import com.evtenia.ga.core.godrive.device.processor.ProcessorType;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionParameter;

import java.text.MessageFormat;
import java.util.Locale;

public class DeviceCommunicationController extends AbstractProcessorController {
	
	/**
	 * Entry point used by DeviceAPI.deviceCommunication.
	 */
	protected ExternalDeviceResponse deviceCommunication(ExternalDeviceRequest externalRequest) throws Exception{
        return this.processRequest(externalRequest, DeviceVersionParameter.CLIENTSYNCVERSION);
    }

    @Override
    public String getProtocolVersion(Locale locale, ExternalDeviceRequest externalRequest) throws VersionNotFoundException {
    	String protocolVersion = null;

        // Scans the keys so that any casing of the parameter name matches; if several keys differ
        // only in case, the first one in the map's iteration order wins.
        for(String parameterName : externalRequest.getSessionItems().keySet()) {
        	if(parameterName.equalsIgnoreCase(DeviceVersionParameter.PROTOCOLVERSION.getName())) {
            	protocolVersion = (String)externalRequest.getSessionItems().get(parameterName);
            	break;
            }
        }
        
        // A missing value is thrown as VersionNotFoundException, which processRequest reports as
        // code 600.
        if(StringUtilities.isEmpty(protocolVersion)) { throw new VersionNotFoundException(DeviceClientMessages.getLocalizedString(locale, "error.protocol.version.missing")); } 
        
        return protocolVersion;
    }

    @Override
    public String getProcessorVersion(Locale locale, ExternalDeviceRequest externalRequest, DeviceVersionParameter categoryVersion) throws VersionNotFoundException {
        String categoryVersionValue = null;

        for(String categoryParameterName : externalRequest.getSessionItems().keySet()) {
        	if(categoryParameterName.equalsIgnoreCase(categoryVersion.getName())) {
        		categoryVersionValue = (String)externalRequest.getSessionItems().get(categoryParameterName);
            	break;
            }
        }
        
        // processRequest reports this as code 601, and the message names the category parameter
        // that was missing.
        if(StringUtilities.isEmpty(categoryVersionValue)) { 
        	String errorMessage = MessageFormat.format(DeviceClientMessages.getLocalizedString(locale, "error.protocol.category.version.missing"), categoryVersion.getName());
        	throw new VersionNotFoundException(errorMessage);
        } 
        
        return categoryVersionValue;
    }

    @Override
    public ProcessorType getProcessorType(Locale locale, ExternalDeviceRequest externalRequest) throws ProcessorTypeNotFoundException {
        // Unlike the versions, the method is read from the request parameters and matched by exact
        // key.
        if(!externalRequest.getParameters().containsKey(ATTR_METHOD)) {
        	String errorMessage = MessageFormat.format(DeviceClientMessages.getLocalizedString(locale, "error.parm.missing"), ATTR_METHOD);
        	throw new ProcessorTypeNotFoundException(errorMessage);
      	}
            
        
        String methodValue = (String)externalRequest.getParameters().get(ATTR_METHOD);
        ProcessorType type = ProcessorType.parse(methodValue);
        // ProcessorType.parse gives null for an unrecognized method value, which is thrown here
        // and reported as code 604.
        if(type == null) {
        	String errorMessage = MessageFormat.format(DeviceClientMessages.getLocalizedString(locale, "error.processor.type.notfound"), methodValue);
        	throw new ProcessorTypeNotFoundException(errorMessage);
        } 
        
        return type;
    }

    @Override
    public ProcessorController getProcessorController() { return ProcessorController.COMMUNICATION; }

}
