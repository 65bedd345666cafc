package com.evtenia.ga.core.secureform.property;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Class SFDropdownProperty. Represents dropdown control with options,
 * allows blank value and with default value.
 * 
 * @see SFOptionsProperty
 *
 */
public class SFDropdownProperty extends SFComponentProperty {

	/** The value. */
	private String value = null;

	/** The options. */
	private List<ValueOption> options = null;

	/** The allow blank. */
	private boolean allowBlank = false;

	/**
	 * Instantiates a new SF dropdown property.
	 */
	public SFDropdownProperty() {
	}

	/**
	 * Gets the property type.
	 *
	 * @return the property type
	 * @see com.evtenia.ga.core.secureform.property.SFComponentProperty#getPropertyType()
	 */
	@Override
	public SFPropertyType getPropertyType() {
		return SFPropertyType.DROPDOWN;
	}

	/**
	 * Null is ignored and leaves the current value in place; any other string, including an empty
	 * one, is stored as is.
	 */
	public void setValueFromString(String value) {
		if (value != null) {
			this.value = value;
		}
	}

	@Override
	public String getStringValue() {
		return value;
	}

	@Override
	protected SFDropdownProperty getCopy() {
		SFDropdownProperty prop = new SFDropdownProperty();
		prop.setValue(this.value);
		prop.setAllowBlank(this.allowBlank);
		prop.setOptions(this.options == null ? null : new ArrayList<ValueOption>(this.options));
		return prop;
	}


	@Override
	protected void validateProperty(Locale locale) throws ValidationException {
		List<Message> messages = new ArrayList<>();
		if (!this.allowBlank && StringUtilities.isEmpty(this.value)) {
			String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueRequired", locale),
					key.getLabel(locale));
			messages.add(new Message(Message.Severity.ERROR, msg));
		}
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}


	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value
	 *            the value to set the field
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the options.
	 *
	 * @return the options
	 */
	public List<ValueOption> getOptions() {
		return options;
	}

	/**
	 * Sets the options.
	 *
	 * @param options
	 *            the options to set the field
	 */
	public void setOptions(List<ValueOption> options) {
		this.options = options;
	}

	/**
	 * Checks if is allow blank.
	 *
	 * @return the allow blank
	 */
	public boolean isAllowBlank() {
		return allowBlank;
	}

	/**
	 * Sets the allow blank.
	 *
	 * @param allowBlank
	 *            the allow blank to set the field
	 */
	public void setAllowBlank(boolean allowBlank) {
		this.allowBlank = allowBlank;
	}
}
