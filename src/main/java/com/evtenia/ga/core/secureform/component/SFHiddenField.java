/*
 * Input component for a value carried with the form but not shown. The value comes from a
 * configured default on reset and from submitted strings otherwise. The constructor swaps in a
 * required variable-name property and removes the label setting.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFTextProperty;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SFHiddenField extends SFInputComponent {

	private SFTextProperty defaultValue = null;

	private String value = null;

	public SFHiddenField(SFAbstractComponent parent, Locale locale) {

		super(parent, locale);
		// The variable name becomes mandatory here, with a limit of 64 characters.
		this.variableName = SFPropertyFactory.createTextProperty(SFPropertyKey.VARIABLE_NAME, "", true, 64, this.settings);

		if (hasRequiredComponent())
			this.required = SFPropertyFactory.createBooleanProperty(SFPropertyKey.REQUIRED, false, this.settings);

		this.defaultValue = SFPropertyFactory.createTextProperty(SFPropertyKey.DEFAULT_VALUE, "", false, 1000, this.settings);

		// The label setting is removed, so a hidden field has no label to configure.
		this.settings.remove(SFPropertyKey.LABEL.getKey());
	}

	@Override
	public SFComponentType getType() {
		return SFComponentType.HIDDEN;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return this.defaultValue.getValue();
	}

	/**
	 * Despite its name, this returns display text, not the value: a localized no-value text when
	 * the variable name is empty, and otherwise the hidden-field text with the variable name
	 * filled in.
	 */
	public String getValueOrDefault() {
		if (StringUtilities.isEmpty(variableName.getValue()))
			return SecureFormsMessages.getUIString("text.noValue", locale);
		return MessageFormat.format(SecureFormsMessages.getUIString("text.hidden", locale), variableName.getValue());
	}

	@Override
	public String[] getValuesAsString() {
		return new String[] { this.value };
	}

	/**
	 * Reads only the first element, so the array must have at least one.
	 */
	@Override
	public void setValuesAsString(String[] value) {
		this.value = value[0];
	}

	@Override
	public void resetDefaults() {

		this.setRepeatValues(null);

		// A reset replaces any submitted value with the configured default, which is empty unless
		// it has been set.
		this.value = this.defaultValue.getValue();

	}

	@Override
	protected ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true, new ArrayList(0));
	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {
		SFHiddenField clone = new SFHiddenField(parent, locale);
		clone.id = this.id;
		clone.settings = this.settings;
		clone.required = this.required;
		clone.newComp = this.newComp;
		clone.hidden = this.hidden;
		clone.label = this.label;
		clone.addLinkText = this.addLinkText;
		clone.minAllowed = this.minAllowed;
		clone.maxAllowed = this.maxAllowed;
		clone.repeatable = this.repeatable;
		clone.clone = true;
		clone.variableName = this.variableName;
		clone.defaultValue = this.defaultValue;
		clone.value = this.value;
		return clone;
	}

}
