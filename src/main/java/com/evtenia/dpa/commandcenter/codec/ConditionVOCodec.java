/*
 * Exposes one ConditionVO as a condition bean: attribute and expression ids as decimal strings,
 * plus value, operand and open and close parentheses as text. Setters write directly into the
 * wrapped ConditionVO, which getWrappedObject returns, so a list holding that object sees each
 * change.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.ConditionVO;

public class ConditionVOCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="condition";
	private ConditionVO condition=null;
	
	/**
	 * Starts from a new ConditionVO; ConditionVOListCodec appends exactly this object to its list
	 * before any field is set.
	 */
	public ConditionVOCodec()
	{
		condition=new ConditionVO();
	}
	
	public ConditionVOCodec(ConditionVO conditionVO)
	{
		this.condition=conditionVO;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	/**
	 * Ids come out as text through String.valueOf, so attribute id 7 gives "7", but the setters
	 * take int values.
	 */
	public String getAttributeIdElement()
	{
		return String.valueOf(condition.getAttributeId());
	}
	
	public void setAttributeIdElement(int attributeId)
	{
		condition.setAttributeId(attributeId);
	}
	
	public String getExpressionIdElement()
	{
		return String.valueOf(condition.getExpressionId());
	}
	
	public void setExpressionIdElement(int expressionId)
	{
		condition.setExpressionId(expressionId);
	}
	
	public String getValueElement()
	{
		return condition.getValue();
	}
	
	public void setValueElement(String value)
	{
		condition.setValue(value);
	}
	
	public String getOpenParenElement()
	{
		return condition.getOpenParen();
	}
	
	public void setOpenParenElement(String openParen)
	{
		condition.setOpenParen(openParen);
	}
	
	public String getCloseParenElement()
	{
		return condition.getCloseParen();
	}
	
	public void setCloseParenElement(String closeParen)
	{
		condition.setCloseParen(closeParen);
	}
	
	public String getOperandElement()
	{
		return condition.getOperand();
	}
	
	public void setOperandElement(String operand)
	{
		condition.setOperand(operand);
	}
	
	public ConditionVO getWrappedObject()
	{
		return condition;
	}
}
