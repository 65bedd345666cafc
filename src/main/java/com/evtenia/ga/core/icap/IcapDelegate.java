/*
 * Sits between IcapAPI and the shared ICAP service. Each operation calls the service and wraps its
 * ServiceException in BusinessException, converting between the service's IcapSettingsVO and the
 * caller-facing IcapSettingsBE. Two private mappers copy the scalar fields and rebuild the header,
 * file action and file exemption lists item by item, so the result holds new ArrayLists and not
 * the source lists. Selected services cross the boundary encoded: GlobalContentScanService.encode
 * toward the VO and decode on the way back. getExpression reuses the BE-to-VO mapping only to hand
 * the file exemptions to the service.
 */
package com.evtenia.ga.core.icap;

import com.evtenia.commons.expressions.Expression;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.data.db.icap.IcapFileActionVO;
import com.evtenia.ga.data.db.icap.IcapFileExemptionVO;
import com.evtenia.ga.data.db.icap.IcapHeaderVO;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.data.db.icap.fileaction.IcapResponseObjectVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapAttributeVO;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.shared.SharedServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class IcapDelegate {
	/**
	 * Get settings from the DB
	 * @return The ICAP settings
	 * @throws BusinessException
	 */
	protected static IcapSettingsBE getIcapSettings() throws BusinessException {
		// This empty VO is replaced by the service result; if the service throws, the method
		// throws instead, so this instance never reaches the mapper.
		IcapSettingsVO icapSettings = new IcapSettingsVO();
		try {
			 icapSettings = SharedServiceFactory.getIcapService().getIcapSettings();			
		} catch (ServiceException e) {
			throw new BusinessException(e);
		}
		
		return mapFromVOToBE(icapSettings);
	}
	
	/**
	 * Refresh global settings object
	 * @throws BusinessException
	 */
	protected static void refresh() throws BusinessException {
		try {
			// Asks the service to reload its settings; a ServiceException becomes a
			// BusinessException like in the other calls.
			SharedServiceFactory.getIcapService().refresh();			
		} catch (ServiceException e) {
			throw new BusinessException(e);
		}
	}
	
	/**
	 * Save the settings in the DB
	 * @param us The user session
	 * @param icapSettingsBE the ICAP settings backend object
	 * @throws BusinessException
	 */
	protected static void save(UserSession us, IcapSettingsBE icapSettingsBE) throws BusinessException {
		try {
			// Mapping runs before the service call, so the BE must already meet mapFromBEToVO's
			// requirement of non-null lists.
			SharedServiceFactory.getIcapService().updateIcapSettings(us, mapFromBEToVO(icapSettingsBE));
		} catch (ServiceException e) {
			throw new BusinessException(e);
		}
	}
	
	protected static List<IcapAttributeVO> getFileExemptionAttributes() throws BusinessException {
		try {
			// The attribute list is returned as the service provides it, with no mapping.
			return SharedServiceFactory.getIcapService().getAttributes();
		} catch (ServiceException e) {
			throw new BusinessException(e);
		}
	}
	
	protected static List<IcapResponseObjectVO> getFileActionResponseObjects() throws BusinessException {
		try {
			// The response objects are returned as the service provides them, with no mapping.
			return SharedServiceFactory.getIcapService().getResponseObjects();
		} catch (ServiceException e) {
			throw new BusinessException(e);
		}
	}
	
	/**
	 * Generate the expression from the settings
	 * @param icapSettingsBE The ICAP settings
	 * @return an Expression object built from the file exemptions
	 */
	protected static Expression getExpression(IcapSettingsBE icapSettingsBE) {
		// Map from the backend object to the DB object that the service needs
		IcapSettingsVO icapSettings = mapFromBEToVO(icapSettingsBE);

		// This method declares no checked exception, so it has no try block. The whole BE is
		// mapped, although only the exemption list is passed on.
		return SharedServiceFactory.getIcapService().getExpression(icapSettings.getFileExemptions());
	}
	
	/**
	 * Maps the backend object to the DB object
	 * @param icapSettingsBE
	 * @return
	 */
	private static IcapSettingsVO mapFromBEToVO(IcapSettingsBE icapSettingsBE) {
		// Precondition: getCustomHeaders, getFileActions and getFileExemptions must return
		// non-null lists, since each loop iterates them directly; an IcapSettingsBE fresh from its
		// constructor has all three null.
		List<IcapHeaderVO> customHeaders = new ArrayList<IcapHeaderVO>();
		
		// Each header becomes a new VO holding only its name and value, in list order.
		for (IcapHeaderBE customHeaderBE : icapSettingsBE.getCustomHeaders()) {
			IcapHeaderVO newCustomHeader = new IcapHeaderVO();
			newCustomHeader.setHeaderName(customHeaderBE.getHeaderName());
			newCustomHeader.setHeaderValue(customHeaderBE.getHeaderValue());			
			customHeaders.add(newCustomHeader);
		}
		
		List<IcapFileActionVO> fileActions = new ArrayList<IcapFileActionVO>();
		// All seven file action fields are copied one for one, keeping the list order.
		for (IcapFileActionBE fileActionBE : icapSettingsBE.getFileActions()) {
			IcapFileActionVO newFileAction = new IcapFileActionVO();
			newFileAction.setIcapResponseObject(fileActionBE.getIcapResponseObject());
			newFileAction.setResponseHeaderName(fileActionBE.getResponseHeaderName());
			newFileAction.setExpressionId(fileActionBE.getExpressionId());
			newFileAction.setIcapResponseValue(fileActionBE.getIcapResponseValue());
			newFileAction.setDefaultRule(fileActionBE.isDefaultRule());
			newFileAction.setUnreachableRule(fileActionBE.isUnreachableRule());
			newFileAction.setFileAction(fileActionBE.getFileAction());
			fileActions.add(newFileAction);
		}
		
		List<IcapFileExemptionVO> fileExemptions = new ArrayList<IcapFileExemptionVO>();
		// The exemptions keep their given order, and this list is what getExpression hands to the
		// service.
		for (IcapFileExemptionBE fileExemptionBE : icapSettingsBE.getFileExemptions()) {
			IcapFileExemptionVO newFileException = new IcapFileExemptionVO();
			newFileException.setAttributeId(fileExemptionBE.getAttributeId());
			newFileException.setExpressionId(fileExemptionBE.getExpressionId());
			newFileException.setConditionalValue(fileExemptionBE.getConditionalValue());
			newFileException.setOpenParen(fileExemptionBE.getOpenParen());
			newFileException.setCloseParen(fileExemptionBE.getCloseParen());
			newFileException.setOperand(fileExemptionBE.getOperand());			
			fileExemptions.add(newFileException);
		}		
				
		IcapSettingsVO icapSettings = new IcapSettingsVO();		
		icapSettings.setEnabled(icapSettingsBE.isEnabled());
		icapSettings.setIcapUrl(icapSettingsBE.getIcapUrl());
		icapSettings.setContentType(icapSettingsBE.getContentType());
		icapSettings.setRequestHost(icapSettingsBE.getRequestHost());
		icapSettings.setClientIp(icapSettingsBE.getClientIp());
		icapSettings.setServerIp(icapSettingsBE.getServerIp());
		icapSettings.setSubscriberId(icapSettingsBE.getSubscriberId());
		icapSettings.setAuthenticatedUser(icapSettingsBE.getAuthenticatedUser());
		icapSettings.setAuthenticatedGroups(icapSettingsBE.getAuthenticatedGroups());
		icapSettings.setPreivewEnabled(icapSettingsBE.isPreviewEnabled());
		icapSettings.setFileBufferSize(icapSettingsBE.getFileBufferSize());
		icapSettings.setServiceLimitsEnabled(icapSettingsBE.isServiceLimitsEnabled());
		// The BE holds the services as a list, and the VO stores the result of encode;
		// mapFromVOToBE applies decode to restore the list.
		icapSettings.setSelectedServices(GlobalContentScanService.encode(icapSettingsBE.getSelectedServices()));
		icapSettings.setCustomHeaders(customHeaders);
		icapSettings.setFileActions(fileActions);
		icapSettings.setFileExemptions(fileExemptions);
		
		return icapSettings;
	}
	
	
	/**
	 * Mirror of mapFromBEToVO. The VO's three lists must likewise be non-null, since they are
	 * iterated directly, and the scalar fields are copied unchanged.
	 */
	private static IcapSettingsBE mapFromVOToBE(IcapSettingsVO icapSettings) {
		List<IcapHeaderBE> customHeaders = new ArrayList<IcapHeaderBE>();
		
		for (IcapHeaderVO customHeaderVO : icapSettings.getCustomHeaders()) {
			IcapHeaderBE newCustomHeader = new IcapHeaderBE();
			newCustomHeader.setHeaderName(customHeaderVO.getHeaderName());
			newCustomHeader.setHeaderValue(customHeaderVO.getHeaderValue());			
			customHeaders.add(newCustomHeader);
		}
		
		List<IcapFileActionBE> fileActions = new ArrayList<IcapFileActionBE>();
		for (IcapFileActionVO fileActionVO : icapSettings.getFileActions()) {
			IcapFileActionBE newFileAction = new IcapFileActionBE();
			newFileAction.setIcapResponseObject(fileActionVO.getIcapResponseObject());
			newFileAction.setResponseHeaderName(fileActionVO.getResponseHeaderName());
			newFileAction.setExpressionId(fileActionVO.getExpressionId());
			newFileAction.setIcapResponseValue(fileActionVO.getIcapResponseValue());
			newFileAction.setFileAction(fileActionVO.getFileAction());
			newFileAction.setDefaultRule(fileActionVO.isDefaultRule());
			newFileAction.setUnreachableRule(fileActionVO.isUnreachableRule());
			fileActions.add(newFileAction);
		}
		
		List<IcapFileExemptionBE> fileExemptions = new ArrayList<IcapFileExemptionBE>();
		for (IcapFileExemptionVO fileExemptionVO : icapSettings.getFileExemptions()) {
			IcapFileExemptionBE newFileException = new IcapFileExemptionBE();
			newFileException.setAttributeId(fileExemptionVO.getAttributeId());
			newFileException.setExpressionId(fileExemptionVO.getExpressionId());
			newFileException.setConditionalValue(fileExemptionVO.getConditionalValue());
			newFileException.setOpenParen(fileExemptionVO.getOpenParen());
			newFileException.setCloseParen(fileExemptionVO.getCloseParen());
			newFileException.setOperand(fileExemptionVO.getOperand());			
			fileExemptions.add(newFileException);
		}		
				
		IcapSettingsBE icapSettingsBE = new IcapSettingsBE();		
		icapSettingsBE.setEnabled(icapSettings.isEnabled());
		icapSettingsBE.setIcapUrl(icapSettings.getIcapUrl());
		icapSettingsBE.setContentType(icapSettings.getContentType());
		icapSettingsBE.setRequestHost(icapSettings.getRequestHost());
		icapSettingsBE.setClientIp(icapSettings.getClientIp());
		icapSettingsBE.setServerIp(icapSettings.getServerIp());
		icapSettingsBE.setSubscriberId(icapSettings.getSubscriberId());
		icapSettingsBE.setAuthenticatedUser(icapSettings.getAuthenticatedUser());
		icapSettingsBE.setAuthenticatedGroups(icapSettings.getAuthenticatedGroups());
		icapSettingsBE.setFileBufferSize(icapSettings.getFileBufferSize());
		icapSettingsBE.setServiceLimitsEnabled(icapSettings.isServiceLimitsEnabled());
		// decode turns the stored value back into the service list that mapFromBEToVO encoded.
		icapSettingsBE.setSelectedServices(GlobalContentScanService.decode(icapSettings.getSelectedServices()));
		icapSettingsBE.setPreivewEnabled(icapSettings.isPreviewEnabled());
		icapSettingsBE.setCustomHeaders(customHeaders);
		icapSettingsBE.setFileActions(fileActions);
		icapSettingsBE.setFileExemptions(fileExemptions);
		
		return icapSettingsBE;
	}
}
