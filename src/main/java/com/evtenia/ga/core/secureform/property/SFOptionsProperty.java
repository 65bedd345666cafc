/*
 * Manages an editable list of options for a choice component, with flags for descriptions,
 * description-only entries, labels used as values and a required default. The editing methods
 * adjust the default flags as options are added, chosen or deleted. When defaultRequired is set,
 * they try to keep one option marked as default. The property has no single value of its own:
 * setValueFromString ignores its input and getStringValue returns null. validateProperty checks
 * each option according to descriptionOnly and labelAsValue and reports every problem in one
 * exception.
 */
package com.evtenia.ga.core.secureform.property;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SFOptionsProperty extends SFComponentProperty {

	private List<ValueOption> options = null;
	private boolean allowDescription = false;
	private boolean descriptionOnly = false;
	private boolean labelAsValue = false;
	private boolean defaultRequired = false; // when set, one option is always kept as the default
	
	/**
	 * The list starts empty, so options is non-null unless setOptions is later given null.
	 */
	public SFOptionsProperty() {
		options = new ArrayList<>();
	}

	@Override
	public SFPropertyType getPropertyType() {
		return SFPropertyType.OPTIONS;
	}

	public void setValueFromString(String value) {
		// NO value
	}

	@Override
	public String getStringValue() {
		return null;
	}

	@Override
	protected SFOptionsProperty getCopy() {
		SFOptionsProperty copy = new SFOptionsProperty();
		for (ValueOption option : options) {
			ValueOption copyOption = new ValueOption();
			copyOption.setLabel(option.getLabel());
			copyOption.setValue(option.getValue());
			copyOption.setDescription(option.getDescription());
			copyOption.setDefaultValue(option.isDefaultValue());
			copy.addOption(copyOption);
		}
		copy.allowDescription = this.allowDescription;
		copy.descriptionOnly = this.descriptionOnly;
		copy.labelAsValue = this.labelAsValue;
		copy.defaultRequired = this.defaultRequired;
		return copy;
	}

	/**
	 * With defaultRequired, only an option added to an empty list becomes the default; later
	 * options start as non-default.
	 */
	public void addOption() {
		ValueOption option = new ValueOption();
		
		if (this.defaultRequired) {
			if (options.size() < 1) {
				option.setDefaultValue(true);
			}
		}
		options.add(option);
	}
	
	/**
	 * First clears the default on every other option. The chosen option is then toggled when a
	 * default is optional, or forced on when a default is required. For example, with [A default,
	 * B] and index 0 without defaultRequired, A is switched off and no default remains; with
	 * defaultRequired, A stays the default. A null index throws on unboxing.
	 */
	public void updateRadioDefault(Integer optionIdx) {
		ValueOption radioOption = options.get(optionIdx);

		for (int i = 0; i < options.size(); i ++) {
			if (i != optionIdx) {
				ValueOption opt = options.get(i);
				opt.setDefaultValue(false);
			} 
		}
		if (!this.defaultRequired) {
			if (radioOption.isDefaultValue()) {
				radioOption.setDefaultValue(false);
			} else {
				radioOption.setDefaultValue(true);
			}
		} else {
			radioOption.setDefaultValue(true);
		}
	}

	public void addOption(ValueOption option) {
		options.add(option);
	}

	/**
	 * With labelAsValue, this fills each empty option value with its label, which changes the
	 * stored options in place.
	 */
	public List<ValueOption> getOptions() {
		for (ValueOption option : options) {
			if (StringUtilities.isEmpty(option.getValue()) && this.labelAsValue) {
				option.setValue(option.getLabel());
			}
		}
		return options;
	}
	
	/**
	 * Unlike getOptions, this leaves the stored options untouched. With labelAsValue it returns
	 * new copies whose value is the label. Otherwise it returns the stored list itself.
	 */
	public List<ValueOption> getFormattedOptions() {
		if (!this.labelAsValue || options == null) {
			return options;
		} else {
			List<ValueOption> formattedOptions = new ArrayList<>(options.size());
			for (ValueOption option : options) {
				ValueOption copyOption = new ValueOption();
				copyOption.setLabel(option.getLabel());
				copyOption.setValue(option.getLabel());
				copyOption.setDescription(option.getDescription());
				copyOption.setDefaultValue(option.isDefaultValue());
				formattedOptions.add(copyOption);
			}
			return formattedOptions;
		}
	}

	public void setOptions(List<ValueOption> options) {
		this.options = options;
	}

	/**
	 * The default flag is read before removal so that losing the default can be detected. With
	 * defaultRequired, the first remaining option becomes the default when the removed one was the
	 * default or only one option remains. For example, deleting default B from [A, B, C] makes A
	 * the default.
	 */
	public void deleteOption(int idx) {
		boolean isDefault = options.get(idx).isDefaultValue();
		options.remove(idx);
		if (this.defaultRequired) {
			if (!options.isEmpty() && (options.size() == 1 || isDefault)) {
				if (!options.get(0).isDefaultValue()) {
					options.get(0).setDefaultValue(true);
				}
			}
		}
	}

	/**
	 * to is an index into the list after the removal. Moving from 0 to 2 in [A, B, C] gives [B, C,
	 * A].
	 */
	public void reorder(int from, int to) {
		ValueOption option = options.get(from);
		options.remove(from);
		options.add(to, option);
	}

	@Override
	protected void validateProperty(Locale locale) throws ValidationException {
		List<Message> messages = new ArrayList<>();
		if (options.isEmpty()) {
			String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.noOptions", locale), key.getLabel(locale));
			messages.add(new Message(Message.Severity.ERROR, msg));
		} else {
			// values records each value seen, and a failed add marks a repeat, which is kept once
			// in duplicateValues. Duplicates are only tracked outside description-only mode, and
			// empty or null duplicates are not reported.
			Set<String> values = new HashSet<>(options.size());
			Set<String> duplicateValues = new HashSet<>();
			for (int i = 0; i < options.size(); i ++) {
				ValueOption option = options.get(i);
				// In description-only mode only the description is checked, using the value
				// messages and MAX_VALUE_LENGTH. Labels, values and duplicates are skipped.
				if (!this.descriptionOnly) {
					if (StringUtilities.isEmpty(option.getLabel())) {
						// Option positions in messages are 1-based (i + 1), so the first option is
						// reported as option 1.
						String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.options.labelRequired", locale),
								key.getLabel(locale), i + 1);
						messages.add(new Message(Message.Severity.ERROR, msg));
					} else if (option.getLabel().length() > MAX_LABEL_LENGTH) {
						String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.options.labelLength", locale),
								key.getLabel(locale), i + 1, MAX_LABEL_LENGTH);
						messages.add(new Message(Message.Severity.ERROR, msg));
					}
					// With labelAsValue the stored value is not checked, because getOptions and
					// getFormattedOptions put the label in its place.
					if (!labelAsValue) {
						if (StringUtilities.isEmpty(option.getValue())) {
							String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.options.valueRequired", locale),
									key.getLabel(locale), i + 1);
							messages.add(new Message(Message.Severity.ERROR, msg));
						} else if (option.getValue().length() > MAX_VALUE_LENGTH) {
							String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.options.valueLength", locale),
									key.getLabel(locale), i + 1, MAX_VALUE_LENGTH);
							messages.add(new Message(Message.Severity.ERROR, msg));
						}
					}
					if (option.getDescription() != null) {
						if (option.getDescription().length() > MAX_VALUE_LENGTH) {
							String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.options.descriptionLength", locale),
									key.getLabel(locale), i + 1);
							messages.add(new Message(Message.Severity.ERROR, msg));
						}
					}
					if (!values.add(option.getValue())) {
						duplicateValues.add(option.getValue());
					} 
				} else {
					if (StringUtilities.isEmpty(option.getDescription())) {
						String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.options.valueRequired", locale),
								key.getLabel(locale), i + 1);
						messages.add(new Message(Message.Severity.ERROR, msg));
					} else if (option.getDescription().length() > MAX_VALUE_LENGTH) {
						String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.options.valueLength", locale),
								key.getLabel(locale), i + 1, MAX_VALUE_LENGTH);
						messages.add(new Message(Message.Severity.ERROR, msg));
					}
				}
			}
			// Each repeated non-empty value gets one message, however many times it occurs.
			for (String duplicatedValue : duplicateValues) {
				if (!StringUtilities.isEmpty(duplicatedValue)) {
					String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.duplicateOptionValues", locale), duplicatedValue, this.getLabel(locale));
					messages.add(new Message(Message.Severity.ERROR, msg));	
				}
			}
		}
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}

	public boolean isAllowDescription() {
		return allowDescription;
	}

	public void setAllowDescription(boolean allowDescription) {
		this.allowDescription = allowDescription;
	}

	public boolean isDescriptionOnly() {
		return descriptionOnly;
	}

	public void setDescriptionOnly(boolean descriptionOnly) {
		this.descriptionOnly = descriptionOnly;
	}

	public boolean isDefaultRequired() {
		return defaultRequired;
	}

	public void setDefaultRequired(boolean defaultRequired) {
		this.defaultRequired = defaultRequired;
	}

	public boolean isLabelAsValue() {
		return labelAsValue;
	}

	public void setLabelAsValue(boolean labelAsValue) {
		this.labelAsValue = labelAsValue;
	}
	
}
