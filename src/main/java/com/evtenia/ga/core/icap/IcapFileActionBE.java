/*
 * Caller-facing form of one ICAP file action rule, copied field for field to and from
 * IcapFileActionVO by IcapDelegate. It pairs a response object id, response header name,
 * expression id and response value with an IcapFileAction and two rule flags.
 */
package com.evtenia.ga.core.icap;

import com.evtenia.ga.data.db.icap.IcapFileAction;

public class IcapFileActionBE {
	/**
	 * The ids start at 0, the strings and the action at null, and both flags false; IcapDelegate
	 * sets every field when mapping from a VO, so these defaults show only on instances built
	 * elsewhere.
	 */
	public IcapFileActionBE() {
		icapResponseObject = 0;
		responseHeaderName = null;
		expressionId = 0;
		icapResponseValue = null;
		fileAction = null;
		defaultRule = false;
		unreachableRule = false;
	}
	
	/**
	 * An int id with 0 as its unset default; IcapDelegate passes it unchanged to and from the VO.
	 */
	private int icapResponseObject;
	public int getIcapResponseObject() { return icapResponseObject; }
	public void setIcapResponseObject(int icapResponseObject) { this.icapResponseObject = icapResponseObject; }
	
	private String responseHeaderName;
	public String getResponseHeaderName() { return responseHeaderName; }
	public void setResponseHeaderName(String responseHeaderName) { this.responseHeaderName = responseHeaderName; }
	
	private int expressionId;	
	public int getExpressionId() { return expressionId; }
	public void setExpressionId(int expressionId) { this.expressionId = expressionId; }	

	private String icapResponseValue;
	public String getIcapResponseValue() { return icapResponseValue; }
	public void setIcapResponseValue(String icapResponseValue) { this.icapResponseValue = icapResponseValue; }
	
	/**
	 * Null until set; the mappers copy the reference as is, without checking it.
	 */
	private IcapFileAction fileAction;
	public IcapFileAction getFileAction() { return fileAction;  }
	public void setFileAction(IcapFileAction fileAction) { this.fileAction = fileAction; }
	
	/**
	 * Both rule flags are carried across unchanged in each mapping direction.
	 */
	private boolean defaultRule;
	public boolean isDefaultRule() { return defaultRule; }
	public void setDefaultRule(boolean defaultRule) { this.defaultRule = defaultRule; }
	
	private boolean unreachableRule;
	public boolean isUnreachableRule() { return unreachableRule; }
	public void setUnreachableRule(boolean unreachableRule) { this.unreachableRule = unreachableRule; }
}
