/*
 * Carries one file exemption condition as stored in the JSON setting object: attribute and
 * expression ids, the value to compare, and the parenthesis and operand strings, copied as given.
 * Gson serializes the fields by name, so those names are part of the stored format.
 */
package com.evtenia.ga.data.persistence.setting.icap.json;

public class IcapFileExemptionJsonObj {
	private int attributeId = 0;
	private int expressionId = 0;
	private String conditionalValue = null;
	private String openParen = null;
	private String closeParen = null;
	private String operand = null;
	
	/**
	 * createJsonObj fills instances in this argument order. Swapping two of the String arguments
	 * would store their values under the wrong keys without any error.
	 */
	public IcapFileExemptionJsonObj(int attributeId, int expressionId, String conditionalValue, String openParen,
			String closeParen, String operand) {
		super();
		this.attributeId = attributeId;
		this.expressionId = expressionId;
		this.conditionalValue = conditionalValue;
		this.openParen = openParen;
		this.closeParen = closeParen;
		this.operand = operand;
	}

	public int getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	public int getExpressionId() {
		return expressionId;
	}

	public void setExpressionId(int expressionId) {
		this.expressionId = expressionId;
	}

	public String getConditionalValue() {
		return conditionalValue;
	}

	public void setConditionalValue(String conditionalValue) {
		this.conditionalValue = conditionalValue;
	}

	public String getOpenParen() {
		return openParen;
	}

	public void setOpenParen(String openParen) {
		this.openParen = openParen;
	}

	public String getCloseParen() {
		return closeParen;
	}

	public void setCloseParen(String closeParen) {
		this.closeParen = closeParen;
	}

	public String getOperand() {
		return operand;
	}

	public void setOperand(String operand) {
		this.operand = operand;
	}
	
}
