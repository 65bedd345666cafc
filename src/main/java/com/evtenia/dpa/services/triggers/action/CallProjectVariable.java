package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * One variable a trigger passes to the project it calls: a name and a value, which may refer to
 * the event's variables (${...}); a value that is only a reference keeps the referenced object.
 */
public class CallProjectVariable extends ActionComponent
{
	private static final long serialVersionUID = 1L;

	public static final String TAG_NAME = "variable";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";

	private String nameAttribute = null;
	private String valueAttribute = null;

	private String name = null;
	private Object value = null;

	public CallProjectVariable(ActionComponent parent)
	{
		super(parent);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getLabel()
	{
		return TriggerMessages.getSystemString("labVariable");
	}

	public String getNameAttribute()
	{
		return nameAttribute;
	}

	public void setNameAttribute(String nameAttribute)
	{
		this.nameAttribute = nameAttribute;
	}

	public String getValueAttribute()
	{
		return valueAttribute;
	}

	public void setValueAttribute(String valueAttribute)
	{
		this.valueAttribute = valueAttribute;
	}

	/**
	 * The name resolved by internalValidate.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * The value resolved by internalValidate: text, or the object a lone ${...} refers to.
	 */
	public Object getValue()
	{
		return value;
	}

	@Override
	public void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// Only the name goes through prepareAttribute; the value is checked exactly as given.
		nameAttribute = TriggerUtilities.prepareAttribute(nameAttribute);
		TriggerUtilities.validateIdentifier("Variable Name", nameAttribute, true, messages);
		TriggerUtilities.validateString("Variable Value", valueAttribute, true, true, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	@Override
	public void internalValidate(BaseEvent event) throws ExecutionException
	{
		// The enclosing action, handed to the resolvers in place of this component.
		Action action = getProject();
		// The name goes through StringUtilities.stripVariable before it is resolved against the
		// event.
		name = TriggerUtilities.internalValidateString(action, event, ATTR_NAME, StringUtilities.stripVariable(nameAttribute), false);
		// Only a value that is nothing but one reference keeps the referenced object; text around
		// a reference, or a null value, takes the string path.
		if (valueAttribute != null && PROPERTY_ONLY_PATTERN.matcher(valueAttribute).matches())
			value = TriggerUtilities.internalValidateObject(action, event, ATTR_VALUE, valueAttribute, true);
		else
			value = TriggerUtilities.internalValidateString(action, event, ATTR_VALUE, valueAttribute, true);
	}
}
