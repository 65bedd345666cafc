package com.evtenia.ga.core.secureform.property;

import com.evtenia.dpa.ValidationException;

import java.util.Locale;

/**
 * The Class SFBooleanProperty. Represents boolean value for component.
 * 
 *
 */
public class SFBooleanProperty extends SFComponentProperty {


	/** The value. */
	private boolean value = false;

	

	/**
	 * Gets the property type.
	 *
	 * @return the property type
	 * @see com.evtenia.ga.core.secureform.property.SFComponentProperty#getPropertyType()
	 */
	@Override
	public SFPropertyType getPropertyType() {
		return SFPropertyType.BOOLEAN;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public boolean getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value            the value to set the field
	 */
	public void setValue(boolean value) {
		// Observers are notified only when the value actually changes, so setting the same value
		// twice fires no event.
		if (this.value != value) {
			this.value = value;
			setChanged();
			notifyObservers(value);
		}
	}

	/**
	 * Unlike setValue, this notifies observers even when the parsed value is unchanged. Any text
	 * other than "true" (ignoring case) becomes false; null leaves the value untouched.
	 */
	public void setValueFromString(String value) {
		if (value != null) {
			this.value = Boolean.parseBoolean(value);
			setChanged();
			notifyObservers(value);
		}
	}


	/**
	 * Gets the copy with property values for this component.
	 *
	 * @return the copy
	 * @see com.evtenia.ga.core.secureform.property.SFComponentProperty#getCopy()
	 */
	public SFBooleanProperty getCopy() {
		SFBooleanProperty prop = new SFBooleanProperty();
		prop.setValue(this.value);
		return prop;
	}

	@Override
	public void validateProperty(Locale locale) throws ValidationException {
		// Always valid as boolean will always have value
	}

	@Override
	public String getStringValue() {
		return String.valueOf(value);
	}

}
