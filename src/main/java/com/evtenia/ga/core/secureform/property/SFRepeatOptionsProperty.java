package com.evtenia.ga.core.secureform.property;

import com.evtenia.dpa.ValidationException;

import java.util.Locale;

/**
 * Specific property for configuring the options/description to repeat.
 * @see SFComponentProperty
 */
public class SFRepeatOptionsProperty extends SFComponentProperty
{
  @Override
	public SFPropertyType getPropertyType()
	{
	  return SFPropertyType.REPEAT_OPTIONS;
	}

  @Override
	public void setValueFromString(String value)
	{
	  // not applicable
	}

  @Override
	public String getStringValue()
	{
    // not applicable
	  return null;
	}
	
  @Override
	protected SFRepeatOptionsProperty getCopy()
	{
	  // A fresh instance is enough as a copy because there is no state to carry over.
	  return new SFRepeatOptionsProperty();
	}

  @Override
  protected void validateProperty(Locale locale) throws ValidationException
  {
    // always valid
    
  }

}
