package com.evtenia.ga.projects;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A project variable: a name with a value. The value attribute is what the definition holds;
 * the runtime value, once set by a job or a task, may be any object (a file list, a row set...).
 * An encrypted variable keeps its value encrypted and decrypts it when read.
 */
public class Variable extends ProjectComponent
{
	private static final long serialVersionUID = -2014612990564223840L;

	public static final String TAG_NAME = "variable";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_VALUE = "value";

	private String nameAttribute = null;
	private String valueAttribute = null;
	private String descriptionAttribute = null;
	private Object value = null;
	private boolean valueSet = false;
	private boolean immutable = false;
	private boolean valueEncrypted = false;
	private Map<String, Variable> groupVariables = null;

	public Variable(ProjectComponentInterface parent)
	{
		super(parent);
	}

	/**
	 * A copy of the other variable belonging to the given project.
	 */
	public Variable(Project project, Variable other)
	{
		super(project);
		this.nameAttribute = other.nameAttribute;
		this.valueAttribute = other.valueAttribute;
		this.descriptionAttribute = other.descriptionAttribute;
		this.value = other.value;
		this.valueSet = other.valueSet;
		this.immutable = other.immutable;
		this.valueEncrypted = other.valueEncrypted;
		// The value and the group map are shared with the other variable, not copied, so changing
		// the map or a mutable value affects both.
		this.groupVariables = other.groupVariables;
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
	public String getDisplayString()
	{
		return this.nameAttribute == null ? getFriendlyName() : this.nameAttribute;
	}

	public String getName()
	{
		return this.nameAttribute;
	}

	public String getNameAttribute()
	{
		return this.nameAttribute;
	}

	public void setNameAttribute(String nameAttribute)
	{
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

	public String getDescriptionAttribute()
	{
		return this.descriptionAttribute;
	}

	public void setDescriptionAttribute(String descriptionAttribute)
	{
		this.descriptionAttribute = descriptionAttribute;
	}

	public String getDescription()
	{
		return this.descriptionAttribute;
	}

	/**
	 * The runtime value, or the value attribute while none was set; encrypted text is decrypted.
	 */
	public Object getValue()
	{
		// valueSet decides, not a null check: after setValue(null), null is returned and the value
		// attribute is hidden.
		Object v = this.valueSet ? this.value : this.valueAttribute;
		// Only string values are decrypted; other runtime objects are returned as they are.
		if (this.valueEncrypted && v instanceof String)
		{
			try
			{
				return EncryptionTool.decryptPassword((String) v);
			}
			catch (CryptoException e)
			{
				// A decryption failure becomes an unchecked exception, so callers need not declare
				// CryptoException.
				throw new IllegalStateException("Failed to decrypt the value of variable '" + this.nameAttribute + "'", e);
			}
		}
		return v;
	}

	public void setValue(Object value)
	{
		// Immutability is checked only here; setValueAttribute still changes the default.
		if (this.immutable)
			throw new UnsupportedOperationException("Variable '" + this.nameAttribute + "' cannot be changed");
		this.value = value;
		this.valueSet = true;
	}

	/**
	 * The value as shown by the debugger: never decrypted.
	 */
	public Object getDebugValue()
	{
		Object v = this.valueSet ? this.value : this.valueAttribute;
		// An empty string stands for null, so the debugger always has something to show.
		return v == null ? "" : v;
	}

	/**
	 * The stored text of the value, encrypted when the variable is.
	 */
	public String getRawValue()
	{
		Object v = this.valueSet ? this.value : this.valueAttribute;
		// Null stays null; other values use toString, so a runtime object gives its text form.
		return v == null ? null : v.toString();
	}

	public void makeImmutable()
	{
		this.immutable = true;
	}

	public boolean isImmutable()
	{
		return this.immutable;
	}

	public boolean isValueEncrypted()
	{
		return this.valueEncrypted;
	}

	public void setValueEncrypted(boolean valueEncrypted)
	{
		this.valueEncrypted = valueEncrypted;
	}

	public Map<String, Variable> getGroupVariables()
	{
		return this.groupVariables;
	}

	public void setGroupVariables(Map<String, Variable> groupVariables)
	{
		this.groupVariables = groupVariables;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateIdentifier(this, TAG_NAME, ATTR_NAME, this.nameAttribute, true, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	@Override
	public String toString()
	{
		Object v = getRawValue();
		// The value is masked when encrypted, so printing a variable does not show its stored
		// text.
		return this.nameAttribute + "=" + (this.valueEncrypted ? "********" : v);
	}
}
