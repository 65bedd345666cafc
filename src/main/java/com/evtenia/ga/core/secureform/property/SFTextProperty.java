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
 * Property for storing a text value.
 *
 * @see SFComponentProperty
 */
public class SFTextProperty extends SFComponentProperty
{

  /**
   * Contains the value set on this property
   */
  private String value = null;
  /**
   * Contains the maximum characters allowed on the field.
   */
  private int maxLength = 0;

  @Override
	public SFPropertyType getPropertyType()
	{
	  return SFPropertyType.TEXT;
	}
	
	public String getValue()
	{
		return value;
	}
	
  public void setValue(String value)
  {
    this.value = value;
  }

  public int getMaxLength()
  {
    return maxLength;
  }

  public void setMaxLength(int maxLength)
  {
    this.maxLength = maxLength;
  }

	@Override
	public void setValueFromString(String value)
	{
	  // Null input is ignored, keeping the current value.
	  if(value != null)
	  {
	    this.value = value;
	  }
	}

  /**
   * Creates a plain text property; the text area and query properties override it to keep their
   * type and rows. Key and required flag are not set here.
   */
  @Override
	protected SFTextProperty getCopy()
	{
	  SFTextProperty newCopy = new SFTextProperty();
	  newCopy.setValue(this.value);
	  newCopy.setMaxLength(this.maxLength);
	  return newCopy;
	}

  @Override
	public String getStringValue()
	{
	  return value;
	}

  @Override
  protected void validateProperty(Locale locale) throws ValidationException
  {
    List<Message> messages = new ArrayList<Message>();
    // Required values must be non-empty; a non-required null passes both checks.
    if(required && StringUtilities.isEmpty(value))
    {
      String errorMessage = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueRequired", locale), key.getLabel(locale));
      messages.add(new Message(Message.Severity.ERROR, errorMessage));
    }

    // The limit is inclusive: a value of exactly maxLength characters is accepted.
    if(value != null && value.length() > maxLength)
    {
	      String errorMessage = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueLength", locale), key.getLabel(locale), maxLength);
	      messages.add(new Message(Message.Severity.ERROR, errorMessage));
    }
    
    if(messages.size() > 0)
    {
      throw new ValidationException(messages);
    }
  }
}
