/*
 * Holds one editable row of the file-exemption table as bean properties: the attribute and
 * expression ids (0 means not chosen), the condition value, the parentheses and the operand. The
 * value type decides which input the page shows. The user and group holders feed the autocomplete
 * inputs and copy the chosen name into the condition value, so only that value needs saving.
 */
package com.evtenia.ga.ui.admin.icap;

import com.evtenia.ga.core.icap.IcapFileExemptionBE;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapValueTypeVO;
import com.evtenia.ga.service.shared.icap.data.IcapValueType;

public class IcapFileExemptionUIWrapper {	
	private int attributeId									= 0;
	private int expressionId								= 0;
	private String conditionalValue							= null;
	private String openParen								= null;
	private String closeParen								= null;
	private String operand									= null;
	/**
	 * Null for a row made with the no-argument constructor until the helper assigns one.
	 */
	private IcapValueTypeVO valueType						= null;
	
	//this is only used to help the auto complete component...
	private BasicVO webUser									= null;
	/**
	 * This is the group counterpart of webUser, used by the group autocomplete.
	 */
	private BasicVO group									= null;
	
	public IcapFileExemptionUIWrapper(IcapFileExemptionBE fileExemption, IcapValueTypeVO valueType) {
			this.attributeId			= fileExemption.getAttributeId();
			this.expressionId			= fileExemption.getExpressionId();
			this.conditionalValue		= fileExemption.getConditionalValue();
			this.openParen				= fileExemption.getOpenParen();
			this.closeParen				= fileExemption.getCloseParen();
			this.operand				= fileExemption.getOperand();
			this.valueType				= valueType;
	}
	
	public IcapFileExemptionUIWrapper() {
		//used when adding a new row to the table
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
	public IcapValueTypeVO getValueType() {
		return valueType;
	}
	public void setValueType(IcapValueTypeVO valueType) {
		this.valueType = valueType;
	}
	
	/**
	 * When nothing is chosen, a new empty BasicVO is returned each time and is not stored.
	 */
	public BasicVO getWebUser() {
		if(webUser == null) {
			return new BasicVO();
		}
		return webUser;
	}
	
	/**
	 * The chosen user's name becomes the condition value, and clearing the user sets it to the
	 * empty string.
	 */
	public void setWebUser(BasicVO webUser) {
		this.webUser = webUser;
		if(webUser != null) {
			setConditionalValue(webUser.getName());
		} else {
			setConditionalValue("");
		}
	}
	
	public BasicVO getWebUserGroup() {
		if(group == null) {
			return new BasicVO();
		}
		return group;
	}
	
	/**
	 * The chosen group's name becomes the condition value, and clearing the group sets it to the
	 * empty string.
	 */
	public void setWebUserGroup(BasicVO group) {
		this.group = group;
		if(group != null) {
			setConditionalValue(group.getName());
		} else {
			setConditionalValue("");
		}
	}
	
	/**
	 * Unlike the three checks below, this does not require an expression to be chosen.
	 */
	public boolean isTextField() {
		return IcapValueType.TEXT_FIELD.getId() == valueType.getId();
	}
	
	public boolean isDisabledTextField() {
		return (this.expressionId != 0) && (IcapValueType.DISABLED.getId() == valueType.getId());
	}
	
	public boolean isUserPopup() {
		return (this.expressionId != 0) && (IcapValueType.USER_POPUP.getId() == valueType.getId());
	}
	
	public boolean isGroupPopup() {
		return (this.expressionId != 0) && (IcapValueType.GROUP_POPUP.getId() == valueType.getId());
	}
	
	public boolean isExpressionEmpty() {
		return expressionId == 0 ? true : false;
	}
}
