package com.evtenia.ga.projects;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * An output of an add-on action: the action's variable attrName is handed back to the calling
 * task, which puts it into the variable the user names in the field labelled label.
 */
public class OutputVariable extends ProjectComponent
{
	private static final long serialVersionUID = 2860294993993785553L;

	public static final String TAG_NAME = "outputVar";

	private String attrNameAttribute = null;
	private String labelAttribute = null;
	private String descriptionAttribute = null;
	private String requiredAttribute = null;

	public OutputVariable(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Output Variable";
	}

	@Override
	public String getDisplayString()
	{
		// Falls back to the friendly name until a label is set.
		return this.labelAttribute != null ? this.labelAttribute : getFriendlyName();
	}

	public String getAttrNameAttribute()
	{
		return this.attrNameAttribute;
	}

	public void setAttrNameAttribute(String attrNameAttribute)
	{
		this.attrNameAttribute = attrNameAttribute;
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

	public boolean isRequired()
	{
		// Only "true", in any case, makes the output required. Null or any other text leaves it
		// optional.
		return "true".equalsIgnoreCase(this.requiredAttribute);
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// Only attrName and label are checked, and both are required. An unrecognised required
		// value is not reported; it just reads as optional.
		ProjectUtilities.validateIdentifier(this, this, TAG_NAME, "attrName", this.attrNameAttribute, true, false, messages);
		ProjectUtilities.validateString(this, TAG_NAME, "label", this.labelAttribute, true, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * Adds the field where the user names the variable receiving this output (a named value,
	 * type 6).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void createAttributeDescriptor(List list, Class<?> componentClass)
	{
		// Each call adds a new descriptor, so calling twice for the same output lists the field
		// twice.
		AttributeDescriptor ad = new AttributeDescriptor(componentClass);
		ad.setType(6);
		ad.setName(this.attrNameAttribute);
		ad.setLabel(this.labelAttribute);
		ad.setDescription(this.descriptionAttribute);
		// Follows isRequired, so a missing required attribute gives an optional field.
		ad.setRequired(isRequired());
		ad.setFieldType("textField");
		ad.setAllowsProperties("false");
		list.add(ad);
	}
}
