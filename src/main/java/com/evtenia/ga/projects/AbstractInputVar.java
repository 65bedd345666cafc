package com.evtenia.ga.projects;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.beans.PropertyDescriptor;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.resources.CloudConnectorResource;

import java.util.ArrayList;
import java.util.List;

/**
 * An input of an add-on: a value the user gives in the add-on's resource (for connector-level
 * inputs) or in the task calling an action. At run time the value becomes the variable named by
 * variableName.
 */
public abstract class AbstractInputVar extends ProjectComponent
{
	/**
	 * The ATTR_ names are used as the attribute names in validation messages.
	 */
	private static final long serialVersionUID = -7771811739587542150L;

	public static final String ATTR_VARIABLE_NAME = "variableName";
	public static final String ATTR_LABEL = "label";
	public static final String ATTR_REQUIRED = "required";

	private String variableNameAttribute = null;
	private String labelAttribute = null;
	private String descriptionAttribute = null;
	private String requiredAttribute = null;
	private String defaultValueAttribute = null;

	public AbstractInputVar(ProjectComponentInterface parent)
	{
		super(parent);
	}

	/**
	 * The field type the designer uses to edit the value.
	 */
	protected abstract String getFieldType();

	@Override
	public String getDisplayString()
	{
		// Falls back from the label to the variable name, then to the friendly name, so the
		// display string is never null.
		return this.labelAttribute != null ? this.labelAttribute : this.variableNameAttribute != null ? this.variableNameAttribute
				: getFriendlyName();
	}

	public String getVariableNameAttribute()
	{
		return this.variableNameAttribute;
	}

	public void setVariableNameAttribute(String variableNameAttribute)
	{
		this.variableNameAttribute = variableNameAttribute;
	}

	public String getLabelAttribute()
	{
		return this.labelAttribute;
	}

	public void setLabelAttribute(String labelAttribute)
	{
		this.labelAttribute = labelAttribute;
	}

	public String getDescriptionAttribute()
	{
		return this.descriptionAttribute;
	}

	public void setDescriptionAttribute(String descriptionAttribute)
	{
		this.descriptionAttribute = descriptionAttribute;
	}

	public String getRequiredAttribute()
	{
		return this.requiredAttribute;
	}

	public void setRequiredAttribute(String requiredAttribute)
	{
		this.requiredAttribute = requiredAttribute;
	}

	public String getDefaultValueAttribute()
	{
		return this.defaultValueAttribute;
	}

	public void setDefaultValueAttribute(String defaultValueAttribute)
	{
		this.defaultValueAttribute = defaultValueAttribute;
	}

	public boolean isRequired()
	{
		// Only "true", in any case, counts as required. Null, empty or any other text means
		// optional.
		return "true".equalsIgnoreCase(this.requiredAttribute);
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		// Collects the problems of all three attributes first, so one ValidationException reports
		// them together.
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateIdentifier(this, this, getTagName(), ATTR_VARIABLE_NAME, this.variableNameAttribute, true, false,
				messages);
		ProjectUtilities.validateString(this, getTagName(), ATTR_LABEL, this.labelAttribute, true, false, messages);
		ProjectUtilities.validateBoolean(this, getTagName(), ATTR_REQUIRED, this.requiredAttribute, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * Adds the designer field for this input to a task's (or action's) attribute list. The value
	 * is a named value of the component (type 6).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void createAttributeDescriptor(List list, Class<?> componentClass, boolean allowsVariables)
	{
		AttributeDescriptor ad = new AttributeDescriptor(componentClass);
		// The value's type comes from getFieldType(), set a few lines below.
		ad.setType(6);
		ad.setName(this.variableNameAttribute);
		ad.setLabel(this.labelAttribute);
		ad.setDescription(this.descriptionAttribute);
		ad.setRequired(isRequired());
		ad.setDefaultValue(this.defaultValueAttribute);
		ad.setFieldType(getFieldType());
		// Passed as text, "true" or "false".
		ad.setAllowsProperties(String.valueOf(allowsVariables));
		// The list is raw, so the caller must treat its elements as AttributeDescriptor.
		list.add(ad);
	}

	/**
	 * The resource field for this input of a connector.
	 */
	public PropertyDescriptor getPropertyDescriptor()
	{
		// The descriptor is always bound to CloudConnectorResource, whichever component owns this
		// input.
		PropertyDescriptor pd = new PropertyDescriptor(CloudConnectorResource.class);
		pd.setName(this.variableNameAttribute);
		pd.setLabel(this.labelAttribute);
		pd.setDescription(this.descriptionAttribute);
		pd.setRequired(isRequired());
		pd.setFieldType(getFieldType());
		return pd;
	}
}
