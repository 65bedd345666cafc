/*
 * One file exemption condition in the caller-facing ICAP settings: an attribute id, expression id,
 * conditional value, opening and closing paren strings and an operand. IcapDelegate copies it to
 * and from IcapFileExemptionVO, and the list of them is what the service turns into an Expression.
 */
package com.evtenia.ga.core.icap;

public class IcapFileExemptionBE {	
	/**
	 * Ids start at 0 and strings at null; IcapDelegate overwrites every field when mapping from a
	 * VO.
	 */
	public IcapFileExemptionBE() {
		super();
		
		attributeId = 0;
		expressionId = 0;
		conditionalValue = null;
		openParen = null;
		closeParen = null;
		operand = null;
	}
	
	private int attributeId;
	
	public int getAttributeId() { return attributeId; }
	public void setAttributeId(int attributeId) { this.attributeId = attributeId; }

	private int expressionId;
	public int getExpressionId() { return expressionId; }
	public void setExpressionId(int expressionId) { this.expressionId = expressionId; }	

	private String conditionalValue;
	public String getConditionalValue() { return conditionalValue;  }
	public void setConditionalValue(String conditionalValue) { this.conditionalValue = conditionalValue; }
	
	private String openParen;
	public String getOpenParen() { return openParen; }
	public void setOpenParen(String openParen) { this.openParen = openParen; }
	
	private String closeParen;
	public String getCloseParen() { return closeParen; }
	public void setCloseParen(String closeParen) { this.closeParen = closeParen; }
	
	private String operand;
	public String getOperand() { return operand; }
	public void setOperand(String operand) { this.operand = operand; }
}
