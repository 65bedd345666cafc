/*
 * Carries one file action rule in the form written to and read from the JSON setting object: the
 * response object and header name, expression id, matched value, action code and two rule flags.
 * Gson writes and reads it by field name. Renaming a field changes the stored key, and values
 * already saved under the old key would then not be read.
 */
package com.evtenia.ga.data.persistence.setting.icap.json;

public class IcapFileActionJsonObj {
	private int icapResponseObject = 0;
	private String responseHeaderName = null;
	private int expressionId = 0;
	private String icapResponseValue = null;
	/**
	 * Holds the IcapFileAction code string rather than the enum, so the JSON keeps a plain text
	 * value.
	 */
	private String fileAction = null;
	private boolean defaultRule = false;
	private boolean unreachableServer = false;
	
	public IcapFileActionJsonObj(int icapResponseObject, String responseHeaderName, int expressionId,
			String icapResponseValue, String fileAction, boolean defaultRule, boolean unreachableServer) {
		super();
		this.icapResponseObject = icapResponseObject;
		this.responseHeaderName = responseHeaderName;
		this.expressionId = expressionId;
		this.icapResponseValue = icapResponseValue;
		this.fileAction = fileAction;
		this.defaultRule = defaultRule;
		this.unreachableServer = unreachableServer;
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

	public boolean isUnreachableServer() {
		return unreachableServer;
	}

	/**
	 * Writes the unreachableServer field, which isUnreachableServer returns.
	 */
	public void setUnreachableRule(boolean unreachableServer) {
		this.unreachableServer = unreachableServer;
	}
	
}
