/*
 * Wraps one PropertyDescriptor together with the single string value that the page edits for it,
 * plus page helpers derived from that descriptor. Most getters delegate to the descriptor, so it
 * must be set right after construction, before anything else is read. List-shuttle, key-vault,
 * select-item and key wrappers all translate to and from the one value string. The autocomplete
 * methods look up options, key vaults and keys. Key lookups take the vault name from a linked
 * keyVault ResourceProperty and fall back to the domain default, so the domain context and that
 * link must be set first.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.ValueOption;
import com.evtenia.dpa.beans.KeyDescriptor;
import com.evtenia.dpa.beans.PropertyDescriptor;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.gfaces.component.password.ManagePasswordModel;
import com.evtenia.projects.context.DomainContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This object encapsulates a single property to render in a jsf page.
 * 
 */
public class ResourceProperty implements java.io.Serializable
{
	private static final Logger		LOGGER				= LoggerFactory.getLogger(ResourceProperty.class);

	private static final long serialVersionUID = -4742243205311114508L;
	
	/**
	 * Source of field type, label, options and flags; nearly every getter dereferences it.
	 */
	private PropertyDescriptor		propertyDescriptor	= null;
	/**
	 * For listShuttle fields this holds a CSV of the selected options; for keyVault fields it
	 * holds a vault name, where empty means the domain default.
	 */
	private String					value				= null;
	private ManagePasswordModel		model				= null;
	/**
	 * Rebuilt and overwritten by every getOptions call.
	 */
	private SelectItem[]			options				= null;
	private DualListModel<String>	pickOptions			= null;
	private List<String>				selectedOptions	= null;
	private int						tabIndex			= 0;
	private DomainContext			domainContext		= null;
	/**
	 * Sibling keyVault property whose value names the vault that the key-name autocompletes
	 * search.
	 */
	private ResourceProperty		keyVaultProperty	= null;
	private String					description			= null;
	/**
	 * True while the domain's default key vault is in use; setValue and setDefaultKVChecked keep
	 * it in step with value.
	 */
	private boolean					defaultKVChecked	= true;
	/**
	 * The sslPublic key lookup clears this, and only setShowStoredPassword turns it back on.
	 */
	private boolean					showStoredPassword  = true;
	private String					placeholder			= null;
	/**
	 * Supplies per-resource default values that take precedence over the descriptor's default.
	 */
	private Resource				resource			= null;

	public ResourceProperty(Resource resource)
	{
		this.resource = resource;
	}

	public PropertyDescriptor getPropertyDescriptor()
	{
		return propertyDescriptor;
	}

	public void setPropertyDescriptor(PropertyDescriptor propertyDescriptor)
	{
		this.propertyDescriptor = propertyDescriptor;
	}

	/**
	 * Stores the item's value as a string; a null item sets the value to empty, not null.
	 */
	public void setItem(SelectItem item)
	{
		if (item == null)
		{
			value = "";
		}
		else
		{
			value = item.getValue().toString();
		}
	}

	public void setKey(KeyDescriptor key)
	{
		if (key == null)
		{
			value = "";
		}
		else
		{
			value = key.getName();
		}
	}

	/**
	 * Builds a new descriptor on each call with only the name set, so changes to the returned
	 * object are not kept; a null value maps to an empty name.
	 */
	public KeyDescriptor getKey()
	{
		KeyDescriptor key = new KeyDescriptor();
		if (value == null)
		{
			key.setName("");
		}
		else
		{
			key.setName(value);
		}
		return key;
	}

	public int getColspan()
	{

		int colspan = 1;

		// Field types are compared ignoring case; these two types span both the label column and
		// the input column.
		if ((propertyDescriptor.getFieldType().equalsIgnoreCase("outputText")) || (propertyDescriptor.getFieldType().equalsIgnoreCase("fieldSet")))
		{
			colspan = 2;
		}

		return colspan;
	}

	public boolean isLabelRendered()
	{
		// These types show no separate label; the comparison ignores case, as in getColspan.
		if (propertyDescriptor.getFieldType().equalsIgnoreCase("conditionVariable")
				|| propertyDescriptor.getFieldType().equalsIgnoreCase("outputText")
				|| propertyDescriptor.getFieldType().equalsIgnoreCase("fieldSet"))
		{
			return false;
		}

		return true;
	}

	public SelectItem getItem()
	{
		SelectItem item = new SelectItem();
		if (this.value == null)
		{
			item.setLabel("");
			item.setValue("");
		}
		else
		{
			item.setLabel(value);
			item.setValue(this.value);
		}
		return item;
	}

	/**
	 * Built once from the options not yet selected plus the selected list, then cached. For
	 * example, options a, b, c with value "b" give source [a, c] and target [b]. Later setValue
	 * calls replace selectedOptions but do not rebuild this model.
	 */
	public DualListModel<String> getPickOptions()
	{
		if (this.pickOptions == null)
		{
			if (this.selectedOptions == null)
			{
				this.selectedOptions = new ArrayList<String>();
			}
			this.pickOptions = new DualListModel<String>(getAvailableOptions(), this.selectedOptions);
		} // if

		return this.pickOptions;
	}

	public void setPickOptions(DualListModel<String> pickOptions)
	{
		// Writes the chosen target list back to value as CSV, so value stays the saved form. This
		// type check is case-sensitive, unlike getColspan.
		if (getFieldType().equals("listShuttle"))
		{
			this.value = CollectionsUtilities.listToCSV(pickOptions.getTarget());
		}
		this.pickOptions = pickOptions;
	}

	/*
	 * Returns the available options for this ResourceProperty.
	 */

	public List<String> getAvailableOptions()
	{
		List<ValueOption> availOpt = this.propertyDescriptor.getOptions();
		List<String> availableOptions = new ArrayList<String>(availOpt.size());

		for (int i = 0; i < availOpt.size(); i++)
		{
			availableOptions.add(availOpt.get(i).getValue());
		}

		if (this.selectedOptions == null)
		{
			return availableOptions;
		}
		else
		{
			// Removes already selected entries so an option is not offered on both sides of the
			// shuttle.
			return CollectionsUtilities.subtract(availableOptions, selectedOptions);
		}
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
		// Reparses the CSV so getAvailableOptions and a pick model built later see the same
		// selection.
		if (getFieldType().equals("listShuttle"))
		{
			this.selectedOptions = CollectionsUtilities.csvToList(value, true);
		} // if

		if (getFieldType().equals("keyVault"))
		{
			// An empty vault name means the default vault, so the checkbox follows the value.
			this.defaultKVChecked = StringUtilities.isEmpty(value);
		}
	}

	public ManagePasswordModel getModel()
	{
		// Created on first read so the page always has a model, even for properties that
		// loadProperties never gave one.
		if (this.model == null)
		{
			this.model = new ManagePasswordModel();
		}
		return this.model;
	}

	public void setModel(ManagePasswordModel model)
	{
		this.model = model;
	}

	public String getDefaultValue()
	{
		// A resource-specific default for this property name wins over the descriptor's default.
		if (resource.getDefaultValue(propertyDescriptor.getName()) != null)
			return resource.getDefaultValue(propertyDescriptor.getName());
		else
			return propertyDescriptor.getDefaultValue();
	}
	
	public String getPlaceholder() {
		// Filled once from the default value when placeholders are enabled; if that default is
		// null, the lookup repeats on the next call.
		if (this.placeholder==null && isShowPlaceholder()) {
			this.placeholder = getDefaultValue();
		}
		return this.placeholder;
	}

	public void setDefaultValue(String defaultValue)
	{
		// Changes the descriptor itself; getDefaultValue still prefers any resource-level default.
		propertyDescriptor.setDefaultValue(defaultValue);
	}
	
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public int getTabIndex()
	{
		return tabIndex;
	}

	public void setTabIndex(int tabIndex)
	{
		this.tabIndex = tabIndex;
	}

	public Class<?> getBeanClass()
	{
		return this.propertyDescriptor.getBeanClass();
	}

	public int getCols()
	{
		return this.propertyDescriptor.getCols();
	}

	public boolean getContainsDescription()
	{
		return propertyDescriptor.getContainsDescription();
	}

	public boolean getContainsOptions()
	{
		return propertyDescriptor.getContainsOptions();
	}

	public String getDescription()
	{
		if (description == null)
			this.description = StringUtilities.escapeHTMLEntities(StringUtilities.escapeJavaScript(propertyDescriptor.getDescription()));
		return description;
	}

	public String getFieldType()
	{
		return this.propertyDescriptor.getFieldType();
	}

	public String getLabel()
	{
		return this.propertyDescriptor.getLabel();
	}

	public String getName()
	{
		return this.propertyDescriptor.getName();
	}

	public List<SelectItem> completeOptions(String query)
	{
		List<SelectItem> optionsList = new ArrayList<SelectItem>(10);
		List<SelectItem> items = Arrays.asList(getOptions());

		// An empty query returns every option. Otherwise only options whose value starts with the
		// query are kept, case-sensitively: query "ab" keeps "abc" but not "Abc".
		if (StringUtilities.isEmpty(query))
			return items;
		for (SelectItem si : items)
		{
			if (si.getValue().toString().startsWith(query))
				optionsList.add(si);
		} // for

		return optionsList;
	}

	public List<SelectItem> completeKeyVaultOptions(String query)
	{
		// Lists every key vault of the current domain and keeps those whose name starts with the
		// query. The name serves as both value and label.
		List<KeyVaultVO> keys = KeyVaultAPI.getKeyVaults(DomainAPI.getDomain(this.domainContext.getId()));

		List<SelectItem> optionsList = new ArrayList<SelectItem>(keys.size());
		for (KeyVaultVO key : keys)
			if (key.getName().startsWith(query))
			{
				optionsList.add(new SelectItem(key.getName(), key.getName(), key.getDescription()));
			} // if

		return optionsList;
	}

	public List<KeyDescriptor> completeKeyNameOptions(String query)
	{
		// Dispatches on the descriptor's key type, ignoring case; any other type yields an empty
		// list.
		if (propertyDescriptor.getKeyType().equalsIgnoreCase("ssh"))
			return completeSSHKeyNameOptions(query);
		else if (propertyDescriptor.getKeyType().equalsIgnoreCase("ssl"))
			return completeSSLKeyNameOptions(query);
		else if (propertyDescriptor.getKeyType().equalsIgnoreCase("sslPublic"))
			return completeSSLPublicKeyNameOptions(query);
		else
			return new ArrayList<KeyDescriptor>(0);
	}

	private List<KeyDescriptor> completeSSLKeyNameOptions(String query)
	{
		try
		{
			// Requires keyVaultProperty to be set. An empty vault name falls back to the domain's
			// default vault.
			String keyVault = keyVaultProperty.getValue();
			if (StringUtilities.isEmpty(keyVault))
				keyVault = domainContext.getDefaultKeyVault();

			// Searches only certificate keys of the key-pair type in the resolved vault.
			List<CertificateKeyVO> keys = CertificateKeyAPI.findKeys(KeyVaultAPI.findKeyVault(domainContext.getId(), keyVault).getId(), query,
					KeyVaultKeyType.KEY_PAIR);

			List<KeyDescriptor> keyDescriptors = new ArrayList<KeyDescriptor>(keys.size());

			for (CertificateKeyVO key : keys)
			{
				keyDescriptors.add(new KeyDescriptor(key.getName(), key.getDescription(), key.isPasswordStored()));
			}

			return keyDescriptors;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error loading for key names: "+e.getMessage(), e);
			// On a data access failure the error is logged and null is returned.
			return null;
		}
	}

	private List<KeyDescriptor> completeSSLPublicKeyNameOptions(String query)
	{
		try
		{
			String keyVault = keyVaultProperty.getValue();
			// Set before the lookup, so it stays false even if the lookup fails.
			showStoredPassword = false;
			if (StringUtilities.isEmpty(keyVault))
				keyVault = domainContext.getDefaultKeyVault();

			// Unlike the ssl lookup, this call passes no key-type filter.
			List<CertificateKeyVO> keys = CertificateKeyAPI.findKeys(KeyVaultAPI.findKeyVault(domainContext.getId(), keyVault).getId(), query);

			List<KeyDescriptor> keyDescriptors = new ArrayList<KeyDescriptor>(keys.size());

			for (CertificateKeyVO key : keys)
			{
				keyDescriptors.add(new KeyDescriptor(key.getName(), key.getDescription(), key.isPasswordStored()));
			}

			return keyDescriptors;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error loading for key names: "+e.getMessage(), e);
			// On failure this variant returns an empty list rather than null.
			return new ArrayList<KeyDescriptor>(0);
		}
	}


	private List<KeyDescriptor> completeSSHKeyNameOptions(String query)
	{
		try
		{
			String keyVault = keyVaultProperty.getValue();
			if (StringUtilities.isEmpty(keyVault))
				keyVault = domainContext.getDefaultKeyVault();

			// Searches private SSH keys in the resolved vault. The stored-password flag comes from
			// the passphrase setting.
			List<SSHKeyVO> keys = SSHKeyAPI.findKeys(KeyVaultAPI.findKeyVault(domainContext.getId(), keyVault).getId(), KeyVaultKeyType.PRIVATE, null,
					query);

			List<KeyDescriptor> keyDescriptors = new ArrayList<KeyDescriptor>(keys.size());

			for (SSHKeyVO key : keys)
			{
				keyDescriptors.add(new KeyDescriptor(key.getName(), key.getDescription(), key.isPassphraseStored()));
			}

			return keyDescriptors;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error loading for key names: "+e.getMessage(), e);
			// As in the ssl lookup, a data access failure is logged and yields null.
			return null;
		}
	}

	public SelectItem[] getOptions()
	{
		List<ValueOption> values = this.propertyDescriptor.getOptions();
		// Null descriptor options give a null array rather than an empty one.
		if (values == null)
			return null;

		// Adds one extra slot when an empty choice is wanted. Three options then give an array of
		// four, with ("", "") at index 0.
		options = new SelectItem[propertyDescriptor.isEmptyOption() ? values.size() + 1 : values.size()];

		int i = 0;
		if (propertyDescriptor.isEmptyOption())
		{
			options[i++] = new SelectItem("", "");
		}

		for (ValueOption option : values)
			options[i++] = new SelectItem(option.getValue(), option.getLabel(), option.getDescription());
		return options;
	}

	public int getRows()
	{
		return this.propertyDescriptor.getRows();
	}

	public boolean isAdvanced()
	{
		return this.propertyDescriptor.isAdvanced();
	}

	public boolean isRequired()
	{
		return this.propertyDescriptor.isRequired();
	}

	public boolean isVisible()
	{
		return this.propertyDescriptor.isVisible();
	}
	
	public boolean isDisabled()
	{
		return this.propertyDescriptor.isDisabled();
	}
	
	public boolean isShowPlaceholder()
	{
		return this.propertyDescriptor.isShowPlaceholder();
	}

	public boolean isDisabledInFIPS()
	{
		return this.propertyDescriptor.isDisabledInFIPS();
	}
	
	public boolean isDisabledInBCFIPS()
	{
		return this.propertyDescriptor.isDisabledInBCFIPS();
	}
	
	public String getDisabledText()
	{
		return this.propertyDescriptor.getDisabledText();
	}

	/**
	 * This method returns true if the property is visible when displaying agents.
	 * 
	 * @return true is visible from agent, false otherwise.
	 */

	public boolean isVisibleFromAgent(boolean agents)
	{
		// Equivalent to descriptor.isVisibleFromAgent() || !agents, so the property is hidden only
		// when agents are shown and the descriptor excludes them.
		if (this.propertyDescriptor.isVisibleFromAgent())
		{
			return true;
		}
		else
		{
			if (agents)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	public String getIdPrefix()
	{
		String idPrefix = null;
		// Maps the exact, case-sensitive field type to a client id prefix. File-like types split
		// on whether the field is required, and any unlisted type, such as keyVault, gets "tf".
		String type = this.propertyDescriptor.getFieldType();

		if (type.equals("textArea"))
		{
			idPrefix = "ta";
		}
		else
		{
			if (type.equals("password"))
			{
				idPrefix = "pwd";
			}
			else
			{
				if (type.equals("encryptedField"))
				{
					idPrefix = "ef";
				}
				else
				{
					if (type.equals("checkBox"))
					{
						idPrefix = "cb";
					}
					else
					{
						if (type.equals("radioButton"))
						{
							idPrefix = "rb";
						}
						else
						{
							if (type.equals("booleanRadioButton"))
							{
								idPrefix = "brb";
							}
							else
							{
								if (type.equals("comboBox"))
								{
									idPrefix = "dd";
								}
								else
								{
									if (type.equals("editableComboBox"))
									{
										idPrefix = "edd";
									}
									else
									{

										if (type.equals("file") || type.equals("directory") || type.equals("fileOrDirectory"))
										{
											if (this.propertyDescriptor.isRequired())
											{
												idPrefix = "local_file_required";
											}
											else
											{
												idPrefix = "local_file_optional";
											}
										}
										else
										{
											if (type.equals("jdbcURL"))
											{
												idPrefix = "jdbc_url";
											}
											else
											{
												if (type.equals("x509Certificate"))
												{
													idPrefix = "x509_certificate";
												}
												else
												{
													if (type.equals("x509PrivateKey"))
													{
														idPrefix = "x509_privatekey";
													}
													else
													{
														if (type.equals("listShuttle"))
														{
															idPrefix = "listShuttle";
														}
														else
														{
															idPrefix = "tf";
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return idPrefix;
	}

	public void valueChosen(SelectEvent event)
	{
		// An empty or null selection leaves the previous value in place.
		String obj = (String) event.getObject();

		if (!StringUtilities.isEmpty(obj))
			value = obj;
	}

	public DomainContext getDomainContext()
	{
		return this.domainContext;
	}

	public void setDomainContext(DomainContext domainContext)
	{
		this.domainContext = domainContext;
	}

	public boolean isDefaultKVChecked()
	{
		return defaultKVChecked;
	}

	public void setDefaultKVChecked(boolean defaultKVChecked)
	{
		this.defaultKVChecked = defaultKVChecked;
		// Checking the default clears the stored vault name, so empty again means the default.
		if (this.defaultKVChecked)
			this.value = "";
	}

	public void updateKeyVaultDefault() throws DAOException
	{
		// When the default box is unchecked, value is seeded with the domain's default vault name;
		// when it is checked, value is left as it is.
		if (this.defaultKVChecked)
			return;

		this.value = domainContext.getDefaultKeyVault();
	}

	public ResourceProperty getKeyVaultProperty()
	{
		return keyVaultProperty;
	}

	public void setKeyVaultProperty(ResourceProperty keyVaultProperty)
	{
		this.keyVaultProperty = keyVaultProperty;
	}

	public boolean isShowStoredPassword()
	{
		return showStoredPassword;
	}

	public void setShowStoredPassword(boolean showStoredPassword)
	{
		this.showStoredPassword = showStoredPassword;
	}
}
