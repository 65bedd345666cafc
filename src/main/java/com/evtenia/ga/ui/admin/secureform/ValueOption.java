package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.StringUtilities;

import java.io.Serializable;

/**
 * Value for select one menu lists, multi select lists, check boxes and multi check boxes.
 * 
 * 
 */
public class ValueOption implements Serializable
{
	private static final long serialVersionUID = 298422302934070537L;
	
	private String label = null;
	private String value = null;
	private String description = null;
	private boolean defaultValue = false;
	private String key = null;
	
	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * @return Returns the label, or the value if no label is set
	 */
	public final String getLabel()
	{
		// A null or empty label falls back to the value, so a display text is always available
		// when a value is set.
		if (StringUtilities.isEmpty(label))
		{
			return value;
		}
		else
		{
			return label;
		}
	}
	
	/**
	 * @param label The label to set.
	 */
	public final void setLabel(String label)
	{
		this.label = label;
	}
	
	/**
	 * @return Returns the value.
	 */
	public final String getValue()
	{
		return value;
	}
	
	/**
	 * @param value The value to set.
	 */
	public final void setValue(String value)
	{
		this.value = value;
	}
	
	/**
	 * True if this is a default value.
	 */
	public boolean isDefaultValue()
	{
		return defaultValue;
	}
	
	/**
	 * @param defaultValue True if this is a default value.
	 */
	public void setDefaultValue(boolean defaultValue)
	{
		this.defaultValue = defaultValue;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// This returns the raw label without the value fallback, so it can be null where
		// getLabel() is not.
		return this.label;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other)
	{
		// Equality depends only on value; label, description, key and default flag are ignored.
		if (other instanceof ValueOption)
		{
			ValueOption otherValueOption = (ValueOption) other;
			
			if (otherValueOption.getValue() != null)
			{
				return otherValueOption.getValue().equals(this.value);
			}
			else
			{
				return this.value == null;
			}
		}
		else
		{
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// This stays consistent with equals: equal non-null values give equal hashes. A null value
		// falls back to the identity hash, so two options with null values are equal but can hash
		// differently.
		return (this.value != null ? this.getClass().hashCode() + this.value.hashCode() : super.hashCode());
	}

	/**
	 * @return the key
	 */
	public String getKey()
	{
		return key;
	}
	
	/**
	 * @param key the key to set
	 */
	public void setKey(String key)
	{
		this.key = key;
	}
	
	/**
	 * Creates a clone of the current object.
	 */
	public ValueOption clone()
	{
		ValueOption newObj = new ValueOption();
		newObj.setDefaultValue(isDefaultValue());
		newObj.setDescription(getDescription());
		newObj.setKey(getKey());
		// getLabel() applies the value fallback, so a clone of an unlabeled option gets the value
		// as its label.
		newObj.setLabel(getLabel());
		newObj.setValue(getValue());
		
		return newObj;
	}
}
