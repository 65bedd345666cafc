package com.evtenia.ga.projects.tasks.callproject;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A &lt;variable name="..." value="..."/&gt; passed to a called project. Before the call,
 * internalValidate expands both; getName and getValue then give the expanded text.
 */
public class VariableElement extends ProjectComponent
{
	private static final long serialVersionUID = -4551130081040983640L;

	public static final String TAG_NAME = "variable";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_VALUE = "value";

	/**
	 * The attributes hold the text as written. name and value stay null until internalValidate
	 * fills them with the expanded text.
	 */
	private String nameAttribute = null;
	private String valueAttribute = null;
	private String name = null;
	private String value = null;

	public VariableElement(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Variable";
	}

	@Override
	public String getComponentHeaderAttribute()
	{
		return this.nameAttribute;
	}

	public String getNameAttribute()
	{
		return this.nameAttribute;
	}

	public void setNameAttribute(String nameAttribute)
	{
		// A name set after internalValidate does not show in getName until internalValidate runs
		// again, because the expanded name takes precedence.
		this.nameAttribute = nameAttribute;
	}

	public String getValueAttribute()
	{
		return this.valueAttribute;
	}

	public void setValueAttribute(String valueAttribute)
	{
		this.valueAttribute = valueAttribute;
	}

	/**
	 * The expanded name, or the attribute as written before internalValidate ran.
	 */
	public String getName()
	{
		return this.name != null ? this.name : this.nameAttribute;
	}

	/**
	 * The expanded value, or the attribute as written before internalValidate ran. After
	 * internalValidate an absent value reads as "".
	 */
	public String getValue()
	{
		return this.value != null ? this.value : this.valueAttribute;
	}

	/**
	 * Both checks add to one list, so a bad name and a bad value are reported together in one
	 * exception.
	 */
	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_NAME, this.nameAttribute, true, false, messages);
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_VALUE, this.valueAttribute, false, true, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void internalValidate() throws ExecutionException
	{
		this.name = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_NAME, this.nameAttribute, false);
		// A missing value becomes the empty string rather than null, so callers after validation
		// never see null here.
		this.value = this.valueAttribute == null ? "" : getProject().expandVariables(this.valueAttribute);
	}
}
