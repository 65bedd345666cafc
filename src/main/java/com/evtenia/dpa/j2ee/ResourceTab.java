/*
 * Turns a tab descriptor into the list of ResourceProperty objects a page renders, reading most
 * current values from the resource by reflection through each descriptor's read method.
 * loadProperties skips invisible descriptors and builds password models for encrypted fields. It
 * expands a dynamicFields descriptor into one property per input variable of the resource's cached
 * connector add-on. Tab indexes restart at 1 in each tab. A shared map links keyNameInVault
 * properties to keyVault properties loaded earlier, in this tab or in an earlier tab of the same
 * panel load.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.beans.PropertyDescriptor;
import com.evtenia.dpa.beans.TabDescriptor;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.projects.AbstractInputVar;
import com.evtenia.ga.projects.resources.CloudConnectorResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This object encapsulates a single tab in a jsf page.
 * 
 */

public class ResourceTab
{
	protected TabDescriptor			tabDescriptor	= null;
	/**
	 * Null until loadProperties or setProperties runs; getPropertyCount needs it set.
	 */
	protected List<ResourceProperty>	properties		= null;

	public ResourceTab()
	{
	}

	public void setTabDescriptor(TabDescriptor tabDescriptor)
	{
		this.tabDescriptor = tabDescriptor;
	}

	public TabDescriptor getTabDescriptor()
	{
		return this.tabDescriptor;
	}

	public String getLabel()
	{
		return this.tabDescriptor.getLabel();
	}

	public String getDescription()
	{
		return this.tabDescriptor.getDescription();
	}

	public List<ResourceProperty> getProperties()
	{
		return this.properties;
	}

	public void setProperties(List<ResourceProperty> properties)
	{
		this.properties = properties;
	}

	public boolean isEmpty()
	{
		return ((this.properties == null) || (this.properties.size() <= 0));
	}

	/**
	 * This method returns true if the tab is visible when agent.
	 * 
	 * @return true is visible from agent, false otherwise.
	 */

	public boolean isVisible(boolean agent)
	{
		if (this.tabDescriptor.isVisibleFromAgent())
		{
			return true;
		}
		else
		{
			if (agent)
			{
				return false;
			}
			else
			{
				return true;
			}
		}

	}

	@SuppressWarnings("unchecked")
	public void loadProperties(Resource resource, boolean agent, Locale locale, Map<String, ResourceProperty> keyVaultMap)
			throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoDataFoundException
	{
		List<PropertyDescriptor> props = this.tabDescriptor.getProperties();
		properties = new ArrayList<ResourceProperty>(props.size());
		ResourceProperty property;
		PropertyDescriptor propertyDescriptor;
		// Counts the properties added to this tab. For example, a text field, then a dynamicFields
		// entry with two variables, then a password field get indexes 1, 2, 3 and 4.
		int tabIndex = 0;

		for (Iterator<PropertyDescriptor> i = props.iterator(); i.hasNext();)
		{
			propertyDescriptor = i.next();
			
			if (!propertyDescriptor.isVisible())
				continue;

			property = new ResourceProperty(resource);
			property.setDomainContext(resource.getDomainContext());
			property.setPropertyDescriptor(propertyDescriptor);

			// None of these three types reads a value from the resource. fieldSet and outputText
			// are still added below, while dynamicFields adds its own expanded properties instead.
			if (propertyDescriptor.getFieldType().equals("fieldSet") || propertyDescriptor.getFieldType().equals("outputText")
					|| propertyDescriptor.getFieldType().equals("dynamicFields"))
			{
				if (propertyDescriptor.getFieldType().equals("dynamicFields"))
				{
					// The resource must be a CloudConnectorResource here, or the cast fails.
					CloudConnectorResource connectorResource = (CloudConnectorResource) resource;
					String connectorUUID = connectorResource.getConnectorUUID();
					CachedAddon cachedAddon = AddonCache.getInstance().getAddon(connectorUUID);
					AbstractInputVar varInstance = null;
					
					// A connector UUID missing from the add-on cache aborts the whole load with a
					// localized message.
					if(cachedAddon == null) {
						throw new NoDataFoundException(MessageFormat.format(getBundleString("error.cloudConnectorNotFound", locale), connectorUUID));
					}

					List<AbstractInputVar> varInstances = (List) cachedAddon.getInputVariables(locale);
					Iterator<AbstractInputVar> iter=varInstances.iterator();
					while (iter.hasNext())
					{
						varInstance = iter.next();
						PropertyDescriptor varDescriptor = varInstance.getPropertyDescriptor();

						property = new ResourceProperty(resource);
						property.setDomainContext(resource.getDomainContext());
						property.setPropertyDescriptor(varDescriptor);

						tabIndex++;
						property.setTabIndex(tabIndex);

						// Values come from the connector's own value store by variable name, not
						// by reflection.
						if (connectorResource.getConnectorValue(varDescriptor.getName()) != null)
						{
							property.setValue(connectorResource.getConnectorValue(varDescriptor.getName()));
						}

						if (varDescriptor.getFieldType().equalsIgnoreCase("encryptedField"))
						{
							boolean isRecoverable = false;
							// The flags are stored beside the value under the variable name plus
							// IsRecoverable and IsEncrypted; a missing flag stays false.
							String temp = connectorResource.getConnectorValue(varDescriptor.getName() + "IsRecoverable");
							if (temp != null)
							{
								isRecoverable = Boolean.valueOf(temp).booleanValue();
							}
							boolean isEncrypted = false;
							temp = connectorResource.getConnectorValue(varDescriptor.getName() + "IsEncrypted");
							if (temp != null)
							{
								isEncrypted = Boolean.valueOf(temp).booleanValue();
							}
							property.setModel(new ManagePasswordModel(property.getValue(), isRecoverable, isEncrypted));
						}

						properties.add(property);
					}
				} 

			}
			else if (propertyDescriptor.getFieldType().equalsIgnoreCase("encryptedField"))
			{
				// For encrypted fields the password goes to the model, not to setValue.
				String password = (String) propertyDescriptor.getReadMethod().invoke(resource);

				boolean recoverable = false;
				// Either flag method may fail; any exception leaves that flag false.
				try {
					String tmp = (String)propertyDescriptor.getReadRecoverableFlagMethod().invoke(resource);
					if (!StringUtilities.isEmpty(tmp))
						recoverable = Boolean.parseBoolean(tmp);
				  } catch (Exception e) {
				  	// skip
				  }

				boolean isEncrypted = false;
				try {
					String tmp = (String)propertyDescriptor.getReadEncryptedFlagMethod().invoke(resource);
					isEncrypted = Boolean.parseBoolean(tmp);
				  } catch (Exception e) {
				  	// skip
				  }

				property.setModel(new ManagePasswordModel(password, recoverable, isEncrypted));
			}
			else
			{
				property.setValue((String) propertyDescriptor.getReadMethod().invoke(resource));

				if (propertyDescriptor.getFieldType().equalsIgnoreCase("keyVault"))
				{
					// Registered under the property name so later keyNameInVault fields can find
					// it.
					keyVaultMap.put(propertyDescriptor.getName(), property);
				}
				else if (propertyDescriptor.getFieldType().equalsIgnoreCase("keyNameInVault"))
				{
					// If the named keyVault field has not been loaded yet, the link is null.
					property.setKeyVaultProperty(keyVaultMap.get(propertyDescriptor.getKeyVaultProperty()));
				}
			} // if

			// Expanded dynamicFields properties were already numbered and added above.
			if (!propertyDescriptor.getFieldType().equals("dynamicFields"))
			{
				tabIndex++;
				property.setTabIndex(tabIndex);
				properties.add(property);
			}
		}
	} // loadProperties

	/**
	 * Gets the client id for the first ResourceProperty in this ResourceTab.
	 * 
	 * @return String the property id.
	 */
	public String getFirstPropertyId()
	{
		String id = null;

		if (!isEmpty())
		{
			ResourceProperty property = this.properties.get(0);
			String idPrefix = property.getIdPrefix();

			// Prefix plus index, such as "tf[0]" for a plain text field; an empty tab gives null.
			id = idPrefix + "[0]";
		}
		return id;
	}

	/**
	 * Gets the client id for the second ResourceProperty in this ResourceTab.
	 * 
	 * @return String the property id.
	 */
	public String getSecondPropertyId()
	{
		String id = null;

		// Null unless there are at least two properties.
		if (!isEmpty() && this.properties.size() > 1)
		{
			ResourceProperty property = this.properties.get(1);
			String idPrefix = property.getIdPrefix();

			id = idPrefix + "[1]";
		}
		return id;
	}

	public int getPropertyCount()
	{
		return this.properties.size();
	}
	private static String getBundleString(String key, Locale locale)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.ListResources", locale);
		// ResourceBundle.getString throws MissingResourceException when the key is absent.
		return bundle.getString(key);
	}
}
