/*
 * Holds an ordered, editable list of query parameters belonging to a parent component; it has no
 * single string value. Callers add, delete and reorder entries by index. Validation walks every
 * parameter, gathers all errors and throws them together in one ValidationException. Copies get a
 * new list that holds the same parameter objects.
 */
package com.evtenia.ga.core.secureform.property;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.expressions.FormExpressionEvaluator;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Property to configure the parameters of a query.
 */
public class SFQueryParamProperty extends SFComponentProperty
{
  private SFAbstractComponent parent = null;
  private List<SFQueryParameter> parameters = null;

  public SFQueryParamProperty(SFAbstractComponent parent)
  {
    parameters = new ArrayList<SFQueryParameter>();
    this.parent = parent;
  }

  @Override
  public boolean isExpandable()
  {
    return true;
  }

  @Override
	public SFPropertyType getPropertyType()
	{
	  return SFPropertyType.QUERYPARAM;
	}

  @Override
	public void setValueFromString(String value)
	{
	  // Not applicable
	}

  @Override
	public String getStringValue()
	{
	  return null;
	}
	
  @Override
	protected SFComponentProperty getCopy()
	{
	  // The copy shares the parent and the parameter instances, so a change made to a parameter
	  // shows up in both.
	  SFQueryParamProperty copy = new SFQueryParamProperty(parent);
	  for(SFQueryParameter param: parameters)
	  {
	    copy.addParameter(param);
	  }
	  return copy;
	}
	
  @Override
	protected void validateProperty(Locale locale) throws ValidationException
	{
	  List<Message> messages = new ArrayList<Message>();
	  for(SFQueryParameter param: parameters)
	  {
	    // Each parameter with an empty value adds its own message, all with the same text, because
	    // the property's label is used rather than the parameter's.
	    if(StringUtilities.isEmpty(param.getValue()))
	    {
	      String errorMessage = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueRequired", locale), key.getLabel(locale));
	      messages.add(new Message(Message.Severity.ERROR, errorMessage));
	    }
	    
	    // Runs even for empty values, so a single parameter can produce two messages.
	    validateParam(param, messages, locale);
	  }
    if(messages.size() > 0)
    {
      throw new ValidationException(messages);
    }
	}
	
  private void validateParam(SFQueryParameter param, List<Message> messages, Locale locale)
  {
    try
    {
      FormExpressionEvaluator.validateParam(param);
    }
    catch (ExpressionException e)
    {
      // The expression error is prefixed with the property label, for example "Label: <message>".
      messages.add(new Message(key.getLabel(locale)+ ": " + e.getMessage()));
    }

  }
  
  /**
   * The index is applied after removal: for [a, b, c], reorder(0, 2) removes a to get [b, c], then
   * inserts it at 2 to give [b, c, a]. Indexes out of range throw IndexOutOfBoundsException.
   */
  public void reorder(int startIndex, int destIndex)
  {
    SFQueryParameter param = parameters.remove(startIndex);
    parameters.add(destIndex, param);
  }
  
  public void addParameter(SFQueryParameter param)
  {
    this.parameters.add(param);
  }

  public void addParameter()
  {
    this.parameters.add(new SFQueryParameter());
  }

  public void deleteParameter(int index)
  {
    this.parameters.remove(index);
  }

  public List<SFQueryParameter> getParameters()
  {
    return parameters;
  }

  public void setParameters(List<SFQueryParameter> parameters)
  {
    this.parameters = parameters;
  }

}
