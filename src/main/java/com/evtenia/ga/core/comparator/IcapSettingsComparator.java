/*
 * Produces a localized list of differences between two ICAP settings objects. Scalar fields go
 * straight to checkField, and the selected services are compared as sorted lists of their
 * localized names. The custom header, file action and file exemption lists are only checked for
 * any change; each adds one summary row with a remark when something differs. Row texts come from
 * a bundle named after this class, read in the system log locale from the current settings.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.data.db.icap.IcapFileActionVO;
import com.evtenia.ga.data.db.icap.IcapFileExemptionVO;
import com.evtenia.ga.data.db.icap.IcapHeaderVO;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class IcapSettingsComparator extends GenericComparator {
	
	private IcapSettingsVO oldIcapSettings = null;
	private IcapSettingsVO newIcapSettings = null;
	
	public IcapSettingsComparator(IcapSettingsVO newIcapSettings, IcapSettingsVO oldIcapSettings){
		this.newIcapSettings = newIcapSettings;
		this.oldIcapSettings = oldIcapSettings;
	}
	
	@Override
	public List<DifferenceResult> compare() {
		checkField("label.enabled", newIcapSettings.isEnabled(), oldIcapSettings.isEnabled());
		checkField("label.url", newIcapSettings.getIcapUrl(), oldIcapSettings.getIcapUrl());
		checkField("label.contentType", newIcapSettings.getContentType(), oldIcapSettings.getContentType());
		checkField("label.requestHost", newIcapSettings.getRequestHost(), oldIcapSettings.getRequestHost());
		checkField("label.clientIp", newIcapSettings.getClientIp(), oldIcapSettings.getClientIp());
		checkField("label.serverIp", newIcapSettings.getServerIp(), oldIcapSettings.getServerIp());
		checkField("label.subscriberId", newIcapSettings.getSubscriberId(), oldIcapSettings.getSubscriberId());
		checkField("label.authenticatedUser", newIcapSettings.getAuthenticatedUser(), oldIcapSettings.getAuthenticatedUser());
		checkField("label.authenticatedGroups", newIcapSettings.getAuthenticatedGroups(), oldIcapSettings.getAuthenticatedGroups());
		checkField("label.previewEnabled", newIcapSettings.isPreviewEnabled(), oldIcapSettings.isPreviewEnabled());
		checkField("label.fileBufferSize", newIcapSettings.getFileBufferSize(), oldIcapSettings.getFileBufferSize());
		checkField("label.serviceLimitsEnabled", newIcapSettings.isServiceLimitsEnabled(), oldIcapSettings.isServiceLimitsEnabled());
		
		//compare selectedServices by their localized labels
		List<GlobalContentScanService> oldSelectedServiceList = GlobalContentScanService.decode(oldIcapSettings.getSelectedServices());
		// Services are decoded from both stored values and turned into label.service.<code> names.
		List<GlobalContentScanService> newSelectedServiceList = GlobalContentScanService.decode(newIcapSettings.getSelectedServices());
		List<String> oldSelectedServiceTextList = new ArrayList<String>(oldSelectedServiceList.size());
		List<String> newSelectedServiceTextList = new ArrayList<String>(newSelectedServiceList.size());
		for (GlobalContentScanService contentSscanService: oldSelectedServiceList) {
			oldSelectedServiceTextList.add(getBundleString("label.service." + contentSscanService.getCode()));
		}
		for (GlobalContentScanService contentSscanService: newSelectedServiceList) {
			newSelectedServiceTextList.add(getBundleString("label.service." + contentSscanService.getCode()));
		}
		// Sorting the names makes the same services stored in a different order produce identical
		// text.
		Collections.sort(oldSelectedServiceTextList);
		Collections.sort(newSelectedServiceTextList);
		checkField("label.selectedServices", CollectionsUtilities.listToCSV(newSelectedServiceTextList, true), CollectionsUtilities.listToCSV(oldSelectedServiceTextList, true));
		
		//compare customHeaders
		if (compareCustomHeaders()) {
			// Assigns the inherited result field. The row carries only a label and a remark, not
			// the old and new headers.
			result = new DifferenceResult(getBundleString("label.customHeaders"), getBundleString("remark.customHeaders"));
			compareResults.add(result);
		}
		
		//compare fileActions
		if (compareFileActions()) {
			result = new DifferenceResult(getBundleString("label.fileActions"), getBundleString("remark.fileActions"));
			compareResults.add(result);
		}
		
		//compare fileExemptions
		if (compareFileExemptions()) {
			result = new DifferenceResult(getBundleString("label.fileExemptions"), getBundleString("remark.fileExemptions"));
			compareResults.add(result);
		}
		return compareResults;
	}
	
	@Override
	public String getBundleString(String name) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.IcapSettingsComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(name);
	}
	
	/**
	 * Returns true as soon as anything differs. It checks list size first, then walks the pairs in
	 * iteration order, comparing header name and then header value.
	 */
	private boolean compareCustomHeaders() {
		boolean result = false;
		if (newIcapSettings.getCustomHeaders().size() != oldIcapSettings.getCustomHeaders().size()) {
			result = true;
		}
		else {
			Iterator<IcapHeaderVO> newCustomHeadersIter = newIcapSettings.getCustomHeaders().iterator();
			Iterator<IcapHeaderVO> oldCustomHeadersIter = oldIcapSettings.getCustomHeaders().iterator();
			while (newCustomHeadersIter.hasNext()) {
				IcapHeaderVO newCustomHeader = newCustomHeadersIter.next();
				// The old iterator needs no hasNext check here, since both lists have the same
				// size at this point.
				IcapHeaderVO oldCustomHeader = oldCustomHeadersIter.next();
				if (!newCustomHeader.getHeaderName().equals(oldCustomHeader.getHeaderName())) {
					result = true;
					break;
				}
				else {
					// evaluateValue treats a null header value as empty, so null and "" count as
					// equal.
					String newHeaderValue = evaluateValue(newCustomHeader.getHeaderValue());
					String oldHeaderValue = evaluateValue(oldCustomHeader.getHeaderValue());
					if (!newHeaderValue.equals(oldHeaderValue)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Follows the same scheme as the header check. A size difference returns true, as does the
	 * first pair that differs in response object, response header name, expression id, response
	 * value or file action.
	 */
	private boolean compareFileActions() {
		boolean result = false;
		if (newIcapSettings.getFileActions().size() != oldIcapSettings.getFileActions().size()) {
			result = true;
		}
		else {
			Iterator<IcapFileActionVO> newFileActionIter = newIcapSettings.getFileActions().iterator();
			Iterator<IcapFileActionVO> oldFileActionIter = oldIcapSettings.getFileActions().iterator();
			while (newFileActionIter.hasNext()) {
				IcapFileActionVO newFileAction = newFileActionIter.next();
				IcapFileActionVO oldFileAction = oldFileActionIter.next();
				// Response object and expression id are compared with !=. The other fields use
				// equals after null becomes empty, except file action, which is compared directly.
				if (newFileAction.getIcapResponseObject() != oldFileAction.getIcapResponseObject()) {
					result = true;
					break;
				}
				else if (!evaluateValue(newFileAction.getResponseHeaderName()).equals(evaluateValue(oldFileAction.getResponseHeaderName()))) {
					result = true;
					break;
				}
				else if (newFileAction.getExpressionId() != oldFileAction.getExpressionId()) {
					result = true;
					break;
				}
				else if (!evaluateValue(newFileAction.getIcapResponseValue()).equals(evaluateValue(oldFileAction.getIcapResponseValue()))) {
					result = true;
					break;
				}
				else if (!newFileAction.getFileAction().equals(oldFileAction.getFileAction())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Checks exemptions the same way, pair by pair in iteration order: open parenthesis, attribute
	 * id, expression id, conditional value and close parenthesis, stopping at the first mismatch.
	 */
	private boolean compareFileExemptions() {
		boolean result = false;
		if (newIcapSettings.getFileExemptions().size() != oldIcapSettings.getFileExemptions().size()) {
			result = true;
		}
		else {
			Iterator<IcapFileExemptionVO> newFileActionIter = newIcapSettings.getFileExemptions().iterator();
			Iterator<IcapFileExemptionVO> oldFileActionIter = oldIcapSettings.getFileExemptions().iterator();
			while (newFileActionIter.hasNext()) {
				IcapFileExemptionVO newFileExemption = newFileActionIter.next();
				IcapFileExemptionVO oldFileExemption = oldFileActionIter.next();
				if (!evaluateValue(newFileExemption.getOpenParen()).equals(evaluateValue(oldFileExemption.getOpenParen()))) {
					result = true;
					break;
				}
				else if (newFileExemption.getAttributeId() != oldFileExemption.getAttributeId()) {
					result = true;
					break;
				}
				else if (newFileExemption.getExpressionId() != oldFileExemption.getExpressionId()) {
					result = true;
					break;
				}
				else if (!evaluateValue(newFileExemption.getConditionalValue()).equals(evaluateValue(oldFileExemption.getConditionalValue()))) {
					result = true;
					break;
				}
				else if (!evaluateValue(newFileExemption.getCloseParen()).equals(evaluateValue(oldFileExemption.getCloseParen()))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Maps null to an empty string, so the equals calls that wrap both sides in this method never
	 * see null.
	 */
	private String evaluateValue(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}
}
