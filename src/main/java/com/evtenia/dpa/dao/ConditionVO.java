/*
 * Serializable bean for one condition tied to a trigger id, holding attribute and expression ids,
 * a comparison value, opening and closing parenthesis text, an operand and a priority. It has no
 * logic: ints default to 0, strings default to null, and each setter stores its argument
 * unchanged.
 */
package com.evtenia.dpa.dao;

import java.io.Serializable;

public class ConditionVO implements Serializable 
{
	/**
	 * Kept fixed so that serialized instances stay readable after recompiling; change it only when
	 * the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = -4089556427215758583L;
	
	private int triggerId = 0;
	private int attributeId = 0;
	private int expressionId = 0;
	private String value = null;
	private String openParen = null;
	private String closeParen = null;
	private String operand = null;
	private int priority = 0;
	
	public int getTriggerId()
	{
		return triggerId;
	}
	
	public void setTriggerId(int triggerId)
	{
		this.triggerId = triggerId;
	}
	
	public int getAttributeId()
	{
		return attributeId;
	}
	
	public void setAttributeId(int attributeId)
	{
		this.attributeId = attributeId;
	}
	
	public int getExpressionId()
	{
		return expressionId;
	}
	
	public void setExpressionId(int expressionId)
	{
		this.expressionId = expressionId;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getOpenParen()
	{
		return openParen;
	}
	
	public void setOpenParen(String openParen)
	{
		this.openParen = openParen;
	}
	
	public String getCloseParen()
	{
		return closeParen;
	}
	
	public void setCloseParen(String closeParen)
	{
		this.closeParen = closeParen;
	}
	
	public String getOperand()
	{
		return operand;
	}
	
	public void setOperand(String operand)
	{
		this.operand = operand;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	public void setPriority(int priority)
	{
		this.priority = priority;
	}
}
