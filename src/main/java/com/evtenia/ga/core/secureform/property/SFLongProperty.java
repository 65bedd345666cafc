package com.evtenia.ga.core.secureform.property;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.SecureFormsMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Class SFLongProperty. Represents long integer value for component. Has
 * range values set in min and max attributes.
 * 
 *
 */
public class SFLongProperty extends SFComponentProperty {

	public static final long MAX_VALUE = 999999999999999L;
	
	/** The value. */
	private long value = 0;

	/** The min. */
	private long min = 0;

	/** The max. */
	private long max = 0;

	/**
	 * Gets the property type.
	 *
	 * @return the property type
	 * @see com.evtenia.ga.core.secureform.property.SFComponentProperty#getPropertyType()
	 */
	@Override
	public SFPropertyType getPropertyType() {
		return SFPropertyType.LONG;
	}

	@Override
	public void setValueFromString(String value) {
		// Null is ignored. Long.valueOf throws NumberFormatException for empty or non-numeric
		// text, because unlike the integer property there is no empty-string case. Observers are
		// never notified from this class.
		if (value != null) {
			this.value = Long.valueOf(value);
		}
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public long getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value
	 *            the value to set the field
	 */
	public void setValue(long value) {
		this.value = value;
	}

	/**
	 * Gets the min.
	 *
	 * @return the min
	 */
	public long getMin() {
		return min;
	}

	/**
	 * Sets the min.
	 *
	 * @param min
	 *            the min to set the field
	 */
	public void setMin(long min) {
		this.min = min;
	}

	/**
	 * Gets the max.
	 *
	 * @return the max
	 */
	public long getMax() {
		return max;
	}

	/**
	 * Sets the max.
	 *
	 * @param max
	 *            the max to set the field
	 */
	public void setMax(long max) {
		this.max = max;
	}

	/**
	 * Gets the copy with property values for this component.
	 *
	 * @return the copy
	 * @see com.evtenia.ga.core.secureform.property.SFComponentProperty#getCopy()
	 */
	public SFLongProperty getCopy() {
		SFLongProperty copy = new SFLongProperty();
		copy.setValue(this.value);
		copy.setMin(this.min);
		copy.setMax(this.max);
		return copy;
	}

	@Override
	public String getStringValue() {
		// The value is a primitive, so it never renders as empty; an unset property reads as "0".
		return String.valueOf(value);
	}

	@Override
	public void validateProperty(Locale locale) throws ValidationException {
		// Range check is inclusive on both ends. Because value, min and max all default to 0, a
		// new property passes until min or max changes. There is no required check, since a long
		// always has a value.
		List<Message> messages = new ArrayList<>();
		if (this.value < this.min || this.value > this.max) {
			String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueRange", locale), key.getLabel(locale), this.min,
					this.max);
			messages.add(new Message(Message.Severity.ERROR, msg));
		}
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}

}
