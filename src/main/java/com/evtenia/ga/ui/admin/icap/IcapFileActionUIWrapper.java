/*
 * Holds one editable row of the file-action table as plain bean properties for the page to bind
 * to. The response object, the expression and the file action are kept as ids or codes, and 0
 * means nothing is chosen. The boolean helpers at the end tell the page which inputs to show for
 * the chosen response object and expression.
 */
package com.evtenia.ga.ui.admin.icap;

import com.evtenia.ga.core.icap.IcapFileActionBE;
import com.evtenia.ga.service.shared.icap.data.IcapExpression;
import com.evtenia.ga.service.shared.icap.data.IcapResponseObject;

public class IcapFileActionUIWrapper {	
	private int icapResponseObject						= 0;
	private String responseHeaderName					= null;
	private int expressionId					= 0;
	private String icapResponseValue					= null;
	private String fileAction							= null;
	private boolean defaultRule							= false;
	private boolean unreachableRule						= false;
	
	public IcapFileActionUIWrapper(IcapFileActionBE fileAction) {
		this.icapResponseObject			= fileAction.getIcapResponseObject();
		this.responseHeaderName			= fileAction.getResponseHeaderName();
		this.expressionId						= fileAction.getExpressionId();
		this.icapResponseValue			= fileAction.getIcapResponseValue();
		// The action is kept as its code string and turned back into the backend type by
		// IcapFileAction.parse when the row is saved.
		this.fileAction					= fileAction.getFileAction().getCode();
		this.defaultRule				= fileAction.isDefaultRule();
		this.unreachableRule			= fileAction.isUnreachableRule();
	}
	
	/**
	 * Used for a blank new row: the ids are 0, the strings null and both flags false.
	 */
	public IcapFileActionUIWrapper() {
		
	}
	
	public int getIcapResponseObject() {
		return icapResponseObject;
	}
	public void setIcapResponseObject(int icapResponseObject) {
		this.icapResponseObject = icapResponseObject;
	}
	public String getResponseHeaderName() {
		return responseHeaderName;
	}
	public void setResponseHeaderName(String responseHeaderName) {
		this.responseHeaderName = responseHeaderName;
	}
	public int getExpressionId() {
		return expressionId;
	}
	public void setExpressionId(int expressionId) {
		this.expressionId = expressionId;
	}
	public String getIcapResponseValue() {
		return icapResponseValue;
	}
	public void setIcapResponseValue(String icapResponseValue) {
		this.icapResponseValue = icapResponseValue;
	}
	public String getFileAction() {
		return fileAction;
	}
	public void setFileAction(String fileAction) {
		this.fileAction = fileAction;
	}
	public boolean isDefaultRule() {
		return defaultRule;
	}
	public void setDefaultRule(boolean defaultRule) {
		this.defaultRule = defaultRule;
	}
	public boolean isUnreachableRule() {
		return unreachableRule;
	}
	public void setUnreachableRule(boolean unreachableRule) {
		this.unreachableRule = unreachableRule;
	}
	public boolean isExpressionEmpty() {
		return expressionId == 0;
	}
	public boolean isResponseObjectEmpty() {
		return icapResponseObject == 0;
	}
	public boolean isEmptyId() {
		// True when the chosen expression is the EMPTY or the NOT_EMPTY expression.
		return (this.expressionId == IcapExpression.EMPTY.getId()) || (this.expressionId == IcapExpression.NOT_EMPTY.getId());
	}
	public boolean isHeader() {
		// True when the chosen response object is the response header, as opposed to the response
		// code checked below.
		return this.icapResponseObject == IcapResponseObject.RESPONSE_HEADER.getId();
	}
	
	public boolean isCode() {
		return this.icapResponseObject == IcapResponseObject.RESPONSE_CODE.getId();
	}
}
