package com.evtenia.ga.core.secureform.property;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.SecureFormsMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * The Class SFIntegerProperty. Represents integer value for component. Has max
 * and min range that values can have.
 * 
 *
 */
public class SFIntegerProperty extends SFComponentProperty {

	public static final int MAX_VALUE = 999999999;
	
	private Integer value = null;
	/** The min. */
	private int min = 0;

	/** The max. */
	private int max = 0;

	/**
	 * Gets the property type.
	 *
	 * @return the property type
	 * @see com.evtenia.ga.core.secureform.property.SFComponentProperty#getPropertyType()
	 */
	@Override
	public SFPropertyType getPropertyType() {
		return SFPropertyType.INTEGER;
	}

	@Override
	public void setValueFromString(String value) {
		// Null is ignored and an empty string clears the value without notifying observers. A
		// string that is not a number throws NumberFormatException from Integer.valueOf.
		if (value != null) {
			if (value.equals("")) {
				this.value = null;
			} else {
				this.value = Integer.valueOf(value);
				setChanged();
				notifyObservers(value);
			}
		}
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(int value) {
		// A null current value always counts as a change, so the first assignment always notifies.
		if (this.value == null || this.value.intValue() != value) {
			this.value = value;
			setChanged();
			notifyObservers(value);
		}
	}

	/**
	 * Gets the min.
	 *
	 * @return the min
	 */
	public int getMin() {
		return min;
	}

	/**
	 * Sets the min.
	 *
	 * @param min
	 *            the min to set the field
	 */
	public void setMin(int min) {
		this.min = min;
	}

	/**
	 * Gets the max.
	 *
	 * @return the max
	 */
	public int getMax() {
		return max;
	}

	/**
	 * Sets the max.
	 *
	 * @param max
	 *            the max to set the field
	 */
	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * Gets the copy with property values for this component.
	 *
	 * @return the copy
	 * @see com.evtenia.ga.core.secureform.property.SFComponentProperty#getCopy()
	 */
	public SFIntegerProperty getCopy() {
		SFIntegerProperty copy = new SFIntegerProperty();
		// A null value is left unset on the copy, because setValue(int) cannot take null.
		if (this.value != null) {
			copy.setValue(this.value);
		}
		copy.setMin(this.min);
		copy.setMax(this.max);
		return copy;
	}

	
	@Override
	public String getStringValue() {
		if (value == null) {
			return "";
		} else {
			return String.valueOf(value);
		}
		
	}
	
	public void setStringValue(String value) {
		// Empty input and unparseable input both clear the value without notifying observers; this
		// method never throws for bad number text.
		if (StringUtilities.isEmpty(value)) {
			this.value = null;
		} else {
			try {
				int newValue = Integer.valueOf(value);
				if (this.value == null || this.value.intValue() != newValue) {
					this.value = newValue;
					setChanged();
					notifyObservers(value);
				}
			} catch (NumberFormatException e) {
				this.value = null;;
			}
		}
	}

	@Override
	public void validateProperty(Locale locale) throws ValidationException {
		// A property that is not rendered is never validated. When it is rendered, a null value
		// fails only if the property is required, while a present value must fall between min and
		// max inclusive. With the default 0..0 range, only 0 passes.
		if (isRendered()) {
			List<Message> messages = new ArrayList<>();
			if (this.value == null) {
				if (this.required) {
					String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueRequired", locale), key.getLabel(locale));
					messages.add(new Message(Message.Severity.ERROR, msg));
				}
			} else if (this.value.intValue() < this.min || this.value.intValue() > this.max) {
				String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueRange", locale), key.getLabel(locale), this.min, this.max);
				messages.add(new Message(Message.Severity.ERROR, msg));
			}
			if (messages.size() > 0) {
				throw new ValidationException(messages);
			}
		}
	}


}
