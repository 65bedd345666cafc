package com.evtenia.ga.projects.descriptors;

import com.evtenia.commons.util.ValueOption;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Describes one editable value of a component. The type says how it is stored: 1 an attribute
 * (get/set&lt;Name&gt;Attribute), 2 a simple element (get/set&lt;Name&gt;Element), 3 the
 * character data (getText/setText), 4 a resource, 5 a complex element (list of sub-elements),
 * 6 a named value (getDynamicAttribute(name) and setDynamicAttribute(name, value)), 7 a value by column index
 * (get/set&lt;Name&gt;Attribute taking the index last).
 */
public class AttributeDescriptor extends FeatureDescriptor
{
	/**
	 * Changing this stops descriptors serialized under the old value from being read.
	 */
	private static final long serialVersionUID = 3519133624211452305L;

	/**
	 * Type 1 is the default. Types 1, 4, 5 and any unknown value resolve to
	 * get/set<Name>Attribute.
	 */
	private int type = 1;
	private String fieldType = "textField";
	private int rows = 0;
	private int cols = 0;
	private boolean required = false;
	private boolean readOnly = false;
	private boolean excludeFromXML = false;
	/**
	 * A string rather than a boolean because of the third value "MFTOnly". The getter keeps the
	 * is-prefix though it returns a String.
	 */
	private String allowsProperties = "true";
	private boolean visibleFromAgent = true;
	private boolean showPlaceholder = false;
	private boolean emptyOption = false;
	private boolean useValue = false;
	private boolean useComponentHeaderAsLabel = false;
	private boolean disabledInFIPS = false;
	private boolean disabledInBCFIPS = false;
	private String disabledText = null;
	private String defaultValue = null;
	private String additionalInfoURL = null;
	private String keyType = null;
	private String keyVaultAttribute = null;
	private boolean containsOptions = false;
	private boolean optionsContainDescription = false;
	/**
	 * Null until set, so callers must allow for no options.
	 */
	private List<ValueOption> options = null;

	public AttributeDescriptor(Class<?> componentClass)
	{
		super(componentClass);
	}

	public int getType()
	{
		return this.type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getFieldType()
	{
		return this.fieldType;
	}

	public void setFieldType(String fieldType)
	{
		this.fieldType = fieldType;
	}

	public int getRows()
	{
		return this.rows;
	}

	public void setRows(int rows)
	{
		this.rows = rows;
	}

	public int getCols()
	{
		return this.cols;
	}

	public void setCols(int cols)
	{
		this.cols = cols;
	}

	public boolean isRequired()
	{
		return this.required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public boolean isExcludeFromXML()
	{
		return this.excludeFromXML;
	}

	public void setExcludeFromXML(boolean excludeFromXML)
	{
		this.excludeFromXML = excludeFromXML;
	}

	/**
	 * "true", "false" or "MFTOnly" (variables allowed except in agent projects).
	 */
	public String isAllowsProperties()
	{
		return this.allowsProperties;
	}

	public void setAllowsProperties(String allowsProperties)
	{
		this.allowsProperties = allowsProperties;
	}

	public boolean isVisibleFromAgent()
	{
		return this.visibleFromAgent;
	}

	public void setVisibleFromAgent(boolean visibleFromAgent)
	{
		this.visibleFromAgent = visibleFromAgent;
	}

	public boolean isShowPlaceholder()
	{
		return this.showPlaceholder;
	}

	public void setShowPlaceholder(boolean showPlaceholder)
	{
		this.showPlaceholder = showPlaceholder;
	}

	public boolean isEmptyOption()
	{
		return this.emptyOption;
	}

	public void setEmptyOption(boolean emptyOption)
	{
		this.emptyOption = emptyOption;
	}

	public boolean isUseValue()
	{
		return this.useValue;
	}

	public void setUseValue(boolean useValue)
	{
		this.useValue = useValue;
	}

	public boolean isUseComponentHeaderAsLabel()
	{
		return this.useComponentHeaderAsLabel;
	}

	public void setUseComponentHeaderAsLabel(boolean useComponentHeaderAsLabel)
	{
		this.useComponentHeaderAsLabel = useComponentHeaderAsLabel;
	}

	public boolean isDisabledInFIPS()
	{
		return this.disabledInFIPS;
	}

	public void setDisabledInFIPS(boolean disabledInFIPS)
	{
		this.disabledInFIPS = disabledInFIPS;
	}

	public boolean isDisabledInBCFIPS()
	{
		return this.disabledInBCFIPS;
	}

	public void setDisabledInBCFIPS(boolean disabledInBCFIPS)
	{
		this.disabledInBCFIPS = disabledInBCFIPS;
	}

	public String getDisabledText()
	{
		return this.disabledText;
	}

	public void setDisabledText(String disabledText)
	{
		this.disabledText = disabledText;
	}

	public String getDefaultValue()
	{
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getAdditionalInfoURL()
	{
		return this.additionalInfoURL;
	}

	public void setAdditionalInfoURL(String additionalInfoURL)
	{
		this.additionalInfoURL = additionalInfoURL;
	}

	public String getKeyType()
	{
		return this.keyType;
	}

	public void setKeyType(String keyType)
	{
		this.keyType = keyType;
	}

	public String getKeyVaultAttribute()
	{
		return this.keyVaultAttribute;
	}

	public void setKeyVaultAttribute(String keyVaultAttribute)
	{
		this.keyVaultAttribute = keyVaultAttribute;
	}

	public boolean getContainsOptions()
	{
		return this.containsOptions;
	}

	public void setContainsOptions(boolean containsOptions)
	{
		this.containsOptions = containsOptions;
	}

	public boolean getOptionsContainDescription()
	{
		return this.optionsContainDescription;
	}

	public void setOptionsContainDescription(boolean optionsContainDescription)
	{
		this.optionsContainDescription = optionsContainDescription;
	}

	public List<ValueOption> getOptions()
	{
		return this.options;
	}

	public void setOptions(List<ValueOption> options)
	{
		this.options = options;
	}

	/**
	 * The method reading the value, found on the component class by the naming rule of the
	 * type; null when the class has none.
	 */
	public Method getReadMethod()
	{
		// Only public methods match, inherited ones included. For example, type 1 with name
		// "fileName" looks for getFileNameAttribute().
		String name = getName();
		if (name == null || getComponentClass() == null)
			return null;
		try
		{
			switch (this.type)
			{
				case 2:
					return getComponentClass().getMethod("get" + capitalize(name) + "Element");
				case 3:
					return getComponentClass().getMethod("getText");
				case 6:
					// The name is passed when the method is invoked, not used in the lookup, but
					// it must still be non-null above.
					return getComponentClass().getMethod("getDynamicAttribute", String.class);
				case 7:
					// Integer.TYPE is primitive int, so a method taking Integer does not match.
					return getComponentClass().getMethod("get" + capitalize(name) + "Attribute", Integer.TYPE);
				default:
					return getComponentClass().getMethod("get" + capitalize(name) + "Attribute");
			}
		}
		catch (NoSuchMethodException e)
		{
			// A missing method is not an error here; isReadable turns it into false.
			return null;
		}
	}

	/**
	 * The method writing the value, found like getReadMethod; null when the class has none.
	 */
	public Method getWriteMethod()
	{
		String name = getName();
		if (name == null || getComponentClass() == null)
			return null;
		try
		{
			switch (this.type)
			{
				case 2:
					// Every writer takes the value as a String.
					return getComponentClass().getMethod("set" + capitalize(name) + "Element", String.class);
				case 3:
					return getComponentClass().getMethod("setText", String.class);
				case 6:
					return getComponentClass().getMethod("setDynamicAttribute", String.class, String.class);
				case 7:
					// The value comes first and the index last, while the reader takes only the
					// index.
					return getComponentClass().getMethod("set" + capitalize(name) + "Attribute", String.class, Integer.TYPE);
				default:
					return getComponentClass().getMethod("set" + capitalize(name) + "Attribute", String.class);
			}
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	public boolean isReadable()
	{
		// Repeats the reflective lookup on every call; nothing is cached.
		return getReadMethod() != null;
	}

	public boolean isWritable()
	{
		return getWriteMethod() != null;
	}

	protected static String capitalize(String name)
	{
		// The name must be non-empty: "" throws StringIndexOutOfBoundsException. "fileName" gives
		// "FileName".
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
