/*
 * Validates query text typed into a text area. Checks for required input and length run first; the
 * query-shape checks run only on non-null text. All failures are gathered before one
 * ValidationException is thrown.
 */
package com.evtenia.ga.core.secureform.property;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.ui.wc.secureform.ResultSetColumnName;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Specific property for creating the query of some of the components which requires configuring a query.
 * @see SFComponentProperty
 */
public class SFQueryProperty extends SFTextAreaProperty
{

  @Override
  protected void validateProperty(Locale locale) throws ValidationException
  {
    List<Message> messages = new ArrayList<Message>();
    String value = getValue();
    int maxLength = getMaxLength();
    if(required && StringUtilities.isEmpty(value))
    {
      String errorMessage = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueRequired", locale), key.getLabel(locale));
      messages.add(new Message(Message.Severity.ERROR, errorMessage));
    }

    // A null value skips the length check, and an empty string passes it.
    if(value != null && value.length() >maxLength)
    {
      String errorMessage = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueLength", locale), key.getLabel(locale), maxLength);
      messages.add(new Message(Message.Severity.ERROR, errorMessage));
    }
    
    if(value != null)
    {
      // validateQuery appends to the same list and returns it.
      messages = validateQuery(messages, locale);
    }
    
    if(messages.size() > 0)
    {
      throw new ValidationException(messages);
    }
  }

  @Override
  public SFPropertyType getPropertyType()
  {
    return SFPropertyType.QUERY;
  }

  @Override
  protected SFQueryProperty getCopy()
  {
    // Overriding keeps the copy as a query type, with the same rows and limit.
    SFQueryProperty newCopy = new SFQueryProperty();
    newCopy.setValue(getValue());
    newCopy.setMaxLength(getMaxLength());
    newCopy.setRows(getRows());
    return newCopy;
  }

  private List<Message> validateQuery(List<Message> messages, Locale locale)
  {
    String query = getValue();
    // This is a case-sensitive substring test on the raw text, so the value column name must
    // appear exactly as coded.
    if(!query.contains(ResultSetColumnName.VALUE.getCode()))
    {
      String errorMessage = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.queryNoValue", locale), key.getLabel(locale));
      messages.add(new Message(Message.Severity.ERROR, errorMessage));
    }
    
    
    // Trimming and lowercasing let "  Select ..." pass the prefix test.
    String queryLower = query.trim().toLowerCase();
    if(!queryLower.startsWith("select"))
    {
      String errorMessage = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.queryInvalid", locale), key.getLabel(locale));
      messages.add(new Message(Message.Severity.ERROR, errorMessage));
    }

    // A query such as "select x from t;" passes the prefix test but fails here, since any
    // semicolon anywhere is rejected.
    if(queryLower.contains(";"))
    {
      String errorMessage = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.queryIllegalChar", locale), key.getLabel(locale));
      messages.add(new Message(Message.Severity.ERROR, errorMessage));
    }
    return messages;
  }
}
