/*
 * Backs one row of a trigger condition editor, wrapping a ConditionVO that carries the attribute
 * id, expression id, value, logical operand and parentheses. Choosing an attribute reloads the
 * expression list for that attribute's DataType. Choosing an expression resolves a ValueType, and
 * the is... methods test it so the page shows the matching input. validate checks the row and
 * throws a ValidationException with the messages. The user and group accessors keep the picked
 * name and the condition value in step.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.beans.validator.BooleanValidator;
import com.evtenia.dpa.beans.validator.DecimalNumberValidator;
import com.evtenia.dpa.beans.validator.EmptyStringValidator;
import com.evtenia.dpa.beans.validator.ValidatorException;
import com.evtenia.dpa.beans.validator.WholeNumberValidator;
import com.evtenia.dpa.dao.ConditionVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.DataType;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

public class Condition implements Serializable {
	private static final long serialVersionUID = -8269677528725404578L;
	/**
	 * Anchored at both ends, so a string passes only if it consists solely of '(' characters, or
	 * solely of ')' for the close pattern. '((' passes and '(a' fails.
	 */
	public static final Pattern OPEN_PAREN_PATTERN = Pattern.compile("^\\(*$");
	public static final Pattern CLOSE_PAREN_PATTERN = Pattern.compile("^\\)*$");
	private ConditionVO vo = null;
	private List<SelectItem> expressions = null;
	/**
	 * Stays null until an expression is chosen, and changeAttribute resets it to null.
	 */
	private ValueType valueType = null;
	/**
	 * Both picker objects are built lazily from vo's value. Their setters write the chosen name
	 * back into that value.
	 */
	private WebUserVO webUser = null;
	private WebGroupVO webGroup = null;
	private Locale locale = null;

	/**
	 * A new row loads no expressions and has no valueType, so getExpressions returns an empty list
	 * until changeAttribute runs. The locale comes from the system log settings.
	 */
	public Condition() {
		super();
		vo = new ConditionVO();
		locale = DPASettings.getCurrentSettings().getSystemLogLocale();
	}

	public Condition(ConditionVO vo, Locale locale) {
		super();
		this.vo = vo;
		this.valueType = ValueType.find(vo.getAttributeId(), vo.getExpressionId());
		this.locale = locale;
		// Runs after the locale is assigned, because the expression labels are built with it.
		loadExpressions();
	}

	public ConditionVO getVo() {
		return vo;
	}

	public String getAttributeLabel() {
		// Throws IllegalArgumentException while no attribute is chosen, since parse(0) finds no
		// constant.
		return Attribute.parse(vo.getAttributeId()).getName();
	}

	public String getExpressionLabel() {
		// Builds the resource key "lab.expression." plus the expression's name and looks it up in
		// this row's locale.
		return TriggerSelectItemLabels.getString("lab.expression." + TriggerExpression.parse(vo.getExpressionId()).getName(), locale);
	}

	public ValueType getValueType() {
		return valueType;
	}

	public List<SelectItem> getExpressions() {
		// Returns an empty list rather than null before any expressions are loaded.
		if (expressions == null) {
			expressions = new ArrayList<>();
		}

		return expressions;
	}

	/**
	 * Clears the expression and value first, because they may not fit the new attribute's data
	 * type. It then rebuilds the expression list. The event argument is not read.
	 */
	public void changeAttribute(AjaxBehaviorEvent event) {
		vo.setExpressionId(0);
		vo.setValue(null);
		valueType = null;
		loadExpressions();
	}

	public void changeExpression(AjaxBehaviorEvent event) {
		vo.setValue(null);
		// While no expression is chosen, valueType keeps its previous value. Every is... check
		// except isTextField also requires a non-zero expression, so a stale valueType shows
		// nothing.
		if (vo.getExpressionId() != 0) {
			valueType = ValueType.find(vo.getAttributeId(), vo.getExpressionId());
		}
	}

	public boolean isExpressionDisabled() {
		// Stays disabled until an attribute is chosen that offers at least one expression. A
		// DAOException in loadExpressions leaves an empty list and so keeps it disabled.
		if (vo.getAttributeId() == 0 || expressions == null || expressions.size() <= 0) {
			return true;
		}
		return false;
	}

	public boolean isConditionValueDisabled() {
		return vo.getExpressionId() == 0;
	}

	public boolean isTextField() {
		// Unlike the other input checks, this one does not require an expression to be chosen.
		if (ValueType.TEXT_FIELD == valueType) {
			return true;
		}
		return false;
	}

	public boolean isDisabledTextField() {
		if ((vo.getExpressionId() != 0) && (ValueType.DISABLED == valueType)) {
			return true;
		}
		return false;
	}

	public boolean isBooleanDropdown() {
		if ((vo.getExpressionId() != 0) && (ValueType.BOOLEAN_DROPDOWN == valueType)) {
			return true;
		}
		return false;
	}

	public boolean isAuthTypeDropdown() {
		if ((vo.getExpressionId() != 0) && (ValueType.AUTH_DROPDOWN == valueType)) {
			return true;
		}
		return false;
	}

	public boolean isGroupPopup() {
		if ((vo.getExpressionId() != 0) && (ValueType.GROUP_POPUP == valueType)) {
			return true;
		}
		return false;
	}

	public boolean isUserPopup() {
		if ((vo.getExpressionId() != 0) && (ValueType.USER_POPUP == valueType)) {
			return true;
		}
		return false;
	}

	public boolean isFolderPopup() {
		if ((vo.getExpressionId() != 0) && (ValueType.FOLDER_POPUP == valueType)) {
			return true;
		}
		return false;
	}

	public boolean isFilePopup() {
		if ((vo.getExpressionId() != 0) && (ValueType.FILE_POPUP == valueType)) {
			return true;
		}
		return false;
	}

	public boolean isFileOrFolderPopup() {
		if ((vo.getExpressionId() != 0) && (ValueType.FILE_OR_DIRECTORY_POPUP == valueType)) {
			return true;
		}
		return false;
	}

	/**
	 * A missing attribute, expression or value, a missing operand when requiresOperand is true, or
	 * an operand present when it is false each throw at once with a single message. Data type and
	 * parentheses errors are collected and thrown together at the end.
	 */
	public void validate(boolean requiresOperand) throws ValidationException {
		List messages = new ArrayList();
		int attributeId = vo.getAttributeId();
		int expressionId = vo.getExpressionId();
		String conditionValue = vo.getValue();

		if (attributeId == 0) {
			messages.add(TriggerMessages.getAttributeValueRequiredError("Attribute"));
			throw new ValidationException(messages);
		}

		if (expressionId == 0) {
			messages.add(TriggerMessages.getAttributeValueRequiredError("Expression"));
			throw new ValidationException(messages);
		}
		
		if (requiresOperand && StringUtilities.isEmpty(vo.getOperand())) {
			messages.add(TriggerMessages.getAttributeValueRequiredError("Logical Operator"));
			throw new ValidationException(messages);
		}

		if (!requiresOperand && !StringUtilities.isEmpty(vo.getOperand())) {
			messages.add(TriggerMessages.getOperatorNotAllowedError("Logical Operator"));
			throw new ValidationException(messages);
		}

		TriggerExpression expression = TriggerExpression.parse(expressionId);
		// EMPTY and NOT_EMPTY compare nothing, so only the other expressions require a non-empty
		// condition value.
		if (expression != TriggerExpression.EMPTY && expression != TriggerExpression.NOT_EMPTY) {
			EmptyStringValidator emptyStringValidator = EmptyStringValidator.getInstance();
			try {
				emptyStringValidator.validate("Condition Value", conditionValue);
			} catch (ValidatorException e) {
				messages.add(new Message(e.getMessage()));
				throw new ValidationException(messages);
			}
		}



		// *************************** Data Type Validation **********************
		if (attributeId != 0) {
			// Id 0 has already thrown above. Any other id without a constant throws
			// IllegalArgumentException here, not ValidationException.
			Attribute attribute = Attribute.parse(attributeId);
			DataType dataType = attribute.getDataType();
			// Only BOOLEAN, DECIMAL, INT and LONG values get a format check.
			switch (dataType) {
				case BOOLEAN:
					BooleanValidator booleanValidator = BooleanValidator.getDefaultInstance();
					try {
						booleanValidator.validate("Condition Value", conditionValue);
					} catch (ValidatorException e) {
						messages.add(new Message(e.getMessage()));
					}
					break;

				case DECIMAL:
					DecimalNumberValidator decimalValidator = new DecimalNumberValidator();
					try {
						decimalValidator.validate("Condition Value", conditionValue);
					} catch (ValidatorException e) {
						messages.add(new Message(e.getMessage()));
					}
					break;

				case INT:
					WholeNumberValidator intWholeNumberValidator = new WholeNumberValidator();
					// Sets the bounds to 0 and Integer.MAX_VALUE (2147483647), the range a
					// non-negative int can hold.
					intWholeNumberValidator.setMaximum((long) Integer.MAX_VALUE);
					intWholeNumberValidator.setMinimum((long) 0);
					try {
						intWholeNumberValidator.validate("Condition Value", conditionValue);
					} catch (ValidatorException e) {
						messages.add(new Message(e.getMessage()));
					}
					break;

				case LONG:
					WholeNumberValidator longWholeNumberValidator = new WholeNumberValidator();
					// LONG values are capped at Long.MAX_VALUE, so large file sizes such as
					// 3000000000 pass this check.
					longWholeNumberValidator.setMaximum(Long.MAX_VALUE);
					// A negative value such as -5 falls below this minimum.
					longWholeNumberValidator.setMinimum((long) 0);
					try {
						longWholeNumberValidator.validate("Condition Value", conditionValue);
					} catch (ValidatorException e) {
						messages.add(new Message(e.getMessage()));
					}
					break;

				default:
					break;
			}
		}

		// Parentheses are optional, but when given they may hold only the one kind of bracket, for
		// example '((' here and '))' below.
		if (!StringUtilities.isEmpty(vo.getOpenParen())) {
			if (!OPEN_PAREN_PATTERN.matcher(vo.getOpenParen()).find()) {
				messages.add(new Message("Open Parentheses: Invalid value '" + vo.getOpenParen() + "', only open parentheses are allowed."));
			}
		}

		if (!StringUtilities.isEmpty(vo.getCloseParen())) {
			if (!CLOSE_PAREN_PATTERN.matcher(vo.getCloseParen()).find()) {
				messages.add(new Message("Closing Parentheses: Invalid value '" + vo.getCloseParen() + "', only closing parentheses are allowed."));
			}
		}

		// Reached only when the early checks passed, so the messages here come from the data type
		// and parentheses checks.
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}

	/**
	 * Leaves an empty list when no attribute is chosen. Otherwise it asks TriggerUtilities for the
	 * expressions of the attribute's data type in this locale. A DAOException is reported to the
	 * page and leaves an empty list.
	 */
	private void loadExpressions() {
		int attributeId = vo.getAttributeId();
		if (attributeId == 0) {
			expressions = new ArrayList<>();
		} else {
			try {
				expressions = TriggerUtilities.getExpressions(Attribute.parse(attributeId).getDataType(), locale);
			} catch (DAOException e) {
				UIUtilities.addError(e);
				expressions = new ArrayList<>();
			}
		}
	}

	public WebUserVO getWebUser() {
		if (webUser == null) {
			// Created on first use from the current value, so the picker starts from the stored
			// name. Later calls return the same object even after vo's value changes.
			webUser = new WebUserVO();
			if (vo.getValue() != null) {
				webUser.setName(vo.getValue());
			}
		}
		return webUser;
	}

	public void setWebUser(WebUserVO webUser) {
		this.webUser = webUser;
		if (webUser != null) {
			vo.setValue(webUser.getName());
		} else {
			// Clearing the user stores an empty string rather than null.
			vo.setValue("");
		}
	}

	public WebGroupVO getWebGroup() {
		if (webGroup == null) {
			webGroup = new WebGroupVO();
			// Unlike getWebUser, this sets the name even when the value is null.
			webGroup.setName(vo.getValue());
		}
		return webGroup;
	}

	public void setWebGroup(WebGroupVO webGroup) {
		this.webGroup = webGroup;
		if (webGroup != null) {
			vo.setValue(webGroup.getName());
		} else {
			vo.setValue("");
		}
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
