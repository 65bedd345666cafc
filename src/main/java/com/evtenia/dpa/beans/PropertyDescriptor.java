package com.evtenia.dpa.beans;

import com.evtenia.dpa.beans.validator.EmptyStringValidator;
import com.evtenia.dpa.beans.validator.Validator;
import com.evtenia.dpa.beans.validator.WholeNumberValidator;
import com.evtenia.ga.projects.resources.CloudConnectorResource;
import com.evtenia.commons.util.ValueOption;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One field of a bean's form (a resource property): how it is shown (field type such as
 * textField, password, encryptedField, comboBox, checkBox, textArea, file; size; options) and
 * checked, and how the bean's value is read and written: get&lt;Name&gt; and set&lt;Name&gt;(String),
 * and for encrypted fields the flags get/set&lt;Name&gt;IsEncrypted and get/set&lt;Name&gt;IsRecoverable.
 */
public class PropertyDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so a deserialized descriptor has no bean class, and the read and write
	 * method lookups need one.
	 */
	private transient Class<?> beanClass = null;
	private String fieldType = "textField";
	private boolean required = false;
	private boolean wholeNumber = false;
	private String defaultValue = null;
	private int cols = 0;
	private int rows = 0;
	private boolean advanced = false;
	private boolean disabled = false;
	private boolean showPlaceholder = false;
	private boolean disabledInFIPS = false;
	private boolean disabledInBCFIPS = false;
	private String disabledText = null;
	private boolean emptyOption = false;
	/**
	 * Empty rather than null when no key type is set.
	 */
	private String keyType = "";
	private String keyVaultProperty = null;
	private boolean ccDescriptor = false;
	private List<ValueOption> options = new ArrayList<ValueOption>();

	public PropertyDescriptor(Class<?> beanClass)
	{
		this.beanClass = beanClass;
		// A null bean class gives false here instead of failing.
		this.ccDescriptor = beanClass != null && CloudConnectorResource.class.isAssignableFrom(beanClass);
	}

	public Class<?> getBeanClass()
	{
		return beanClass;
	}

	public String getFieldType()
	{
		return fieldType;
	}

	public void setFieldType(String fieldType)
	{
		this.fieldType = fieldType;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * Whether the value must be a whole number, such as a port or a time out.
	 */
	public void setWholeNumber(boolean wholeNumber)
	{
		this.wholeNumber = wholeNumber;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public int getCols()
	{
		return cols;
	}

	public void setCols(int cols)
	{
		this.cols = cols;
	}

	public int getRows()
	{
		return rows;
	}

	public void setRows(int rows)
	{
		this.rows = rows;
	}

	public boolean isAdvanced()
	{
		return advanced;
	}

	public void setAdvanced(boolean advanced)
	{
		this.advanced = advanced;
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public boolean isShowPlaceholder()
	{
		return showPlaceholder;
	}

	public void setShowPlaceholder(boolean showPlaceholder)
	{
		this.showPlaceholder = showPlaceholder;
	}

	public boolean isDisabledInFIPS()
	{
		return disabledInFIPS;
	}

	public void setDisabledInFIPS(boolean disabledInFIPS)
	{
		this.disabledInFIPS = disabledInFIPS;
	}

	public boolean isDisabledInBCFIPS()
	{
		return disabledInBCFIPS;
	}

	public void setDisabledInBCFIPS(boolean disabledInBCFIPS)
	{
		this.disabledInBCFIPS = disabledInBCFIPS;
	}

	public String getDisabledText()
	{
		return disabledText;
	}

	public void setDisabledText(String disabledText)
	{
		this.disabledText = disabledText;
	}

	/**
	 * Whether a blank choice comes before the options.
	 */
	public boolean isEmptyOption()
	{
		return emptyOption;
	}

	public void setEmptyOption(boolean emptyOption)
	{
		this.emptyOption = emptyOption;
	}

	/**
	 * For key name fields: "ssh", "ssl" or "sslPublic".
	 */
	public String getKeyType()
	{
		return keyType;
	}

	public void setKeyType(String keyType)
	{
		this.keyType = keyType;
	}

	/**
	 * For a key name in a vault: the name of the field that picks the vault.
	 */
	public String getKeyVaultProperty()
	{
		return keyVaultProperty;
	}

	public void setKeyVaultProperty(String keyVaultProperty)
	{
		this.keyVaultProperty = keyVaultProperty;
	}

	/**
	 * Whether this is a field of a cloud connector, whose values the resource keeps by name
	 * rather than in bean properties.
	 */
	public boolean isCcDescriptor()
	{
		return ccDescriptor;
	}

	public List<ValueOption> getOptions()
	{
		return options;
	}

	/**
	 * An option element of a BeanInfo file.
	 */
	public ValueOption createOption()
	{
		ValueOption option = new ValueOption();
		options.add(option);
		return option;
	}

	public boolean getContainsOptions()
	{
		return !options.isEmpty();
	}

	public boolean getContainsDescription()
	{
		// A description of blanks only counts as none.
		return description != null && description.trim().length() > 0;
	}

	/**
	 * The checks a value of this field must pass: a required field may not be empty, a whole
	 * number field takes only a whole number.
	 */
	public List<Validator> getValidators()
	{
		// Built anew on each call: the required check comes first, and the whole number check
		// takes the full long range.
		List<Validator> validators = new ArrayList<Validator>(2);
		if (required)
			validators.add(EmptyStringValidator.getInstance());
		if (wholeNumber)
			validators.add(new WholeNumberValidator());
		return validators;
	}

	/**
	 * The lookups find public methods, inherited ones included, and throw NoSuchMethodException
	 * when the bean lacks one; name "port" looks up getPort.
	 */
	public Method getReadMethod() throws NoSuchMethodException
	{
		return beanClass.getMethod("get" + getCapitalizedName());
	}

	public Method getWriteMethod() throws NoSuchMethodException
	{
		return beanClass.getMethod("set" + getCapitalizedName(), String.class);
	}

	public Method getReadEncryptedFlagMethod() throws NoSuchMethodException
	{
		return beanClass.getMethod("get" + getCapitalizedName() + "IsEncrypted");
	}

	public Method getWriteEncryptedFlagMethod() throws NoSuchMethodException
	{
		return beanClass.getMethod("set" + getCapitalizedName() + "IsEncrypted", String.class);
	}

	public Method getReadRecoverableFlagMethod() throws NoSuchMethodException
	{
		return beanClass.getMethod("get" + getCapitalizedName() + "IsRecoverable");
	}

	public Method getWriteRecoveryFlagMethod() throws NoSuchMethodException
	{
		return beanClass.getMethod("set" + getCapitalizedName() + "IsRecoverable", String.class);
	}

	private String getCapitalizedName()
	{
		// The name must be set and non-empty; "port" gives "Port".
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Fields are the same when they have the same name.
	 */
	@Override
	public boolean equals(Object o)
	{
		// A descriptor without a name equals nothing, itself included, so indexOf in the merges
		// never matches it.
		return o instanceof PropertyDescriptor && name != null && name.equals(((PropertyDescriptor) o).name);
	}

	@Override
	public int hashCode()
	{
		// Matches equals: a null name hashes to 0.
		return Objects.hashCode(name);
	}
}
