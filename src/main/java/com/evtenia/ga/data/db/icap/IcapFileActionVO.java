package com.evtenia.ga.data.db.icap;

/**
 * One rule mapping an ICAP response to a file action. Ints default to 0 and references default to
 * null until they are set.
 */
public class IcapFileActionVO
{
    private int icapResponseObject = 0;
    private String responseHeaderName = null;
    private int expressionId = 0;
    private String icapResponseValue = null;
    /**
     * Null until set. It is not derived from the response value.
     */
    private IcapFileAction fileAction = null;
    private boolean defaultRule = false;
    private boolean unreachableRule = false;

    /**
     * @return Returns the icapResponseObject.
     */
    public int getIcapResponseObject() {
        return icapResponseObject;
    }
    /**
     * @param icapResponseObject The icapResponseObject to set.
     */
    public void setIcapResponseObject(int icapResponseObject) {
        this.icapResponseObject = icapResponseObject;
    }
    /**
     * @return Returns the responseHeaderName.
     */
    public String getResponseHeaderName() {
        return responseHeaderName;
    }
    /**
     * @param responseHeaderName The responseHeaderName to set.
     */
    public void setResponseHeaderName(String responseHeaderName) {
        this.responseHeaderName = responseHeaderName;
    }
    /**
     * @return Returns the expressionId.
     */
    public int getExpressionId() {
        return expressionId;
    }
    /**
     * @param expressionId The expressionId to set.
     */
    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }
    /**
     * @return Returns the icapResponseValue.
     */
    public String getIcapResponseValue() {
        return icapResponseValue;
    }
    /**
     * @param icapResponseValue The icapResponseValue to set.
     */
    public void setIcapResponseValue(String icapResponseValue) {
        this.icapResponseValue = icapResponseValue;
    }
    /**
     * @return Returns the fileAction.
     */
    public IcapFileAction getFileAction() {
        return fileAction;
    }
    /**
     * @param fileAction The fileAction to set.
     */
    public void setFileAction(IcapFileAction fileAction) {
        this.fileAction = fileAction;
    }

	/**
	 * Set independently of the other fields. Nothing in this class ties it to the action or
	 * expression values.
	 */
	public boolean isDefaultRule() {
		return defaultRule;
	}
	
	public void setDefaultRule(boolean defaultRule) {
		this.defaultRule = defaultRule;
	}
	
	/**
	 * Only a stored flag. This class computes nothing about reachability.
	 */
	public boolean isUnreachableRule() {
		return unreachableRule;
	}
	
	public void setUnreachableRule(boolean unreachableRule) {
		this.unreachableRule = unreachableRule;
	}
}
