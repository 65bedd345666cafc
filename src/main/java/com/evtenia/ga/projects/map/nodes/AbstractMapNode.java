package com.evtenia.ga.projects.map.nodes;

import com.evtenia.ga.projects.map.validators.AbstractMapValidator;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What zones, containers and nodes of a data map have in common: a key unique in the map, a
 * category, the template it was made from, the client menu and save handler, validators, editable
 * properties, validation errors and additional data.
 * <p>
 * Additional data values are kept as JSON text (a string value includes its quotes) because they
 * are written into the diagram model as they are.
 */
public abstract class AbstractMapNode implements Serializable
{
	private static final long serialVersionUID = -1007567563633958009L;

	private static final Gson GSON = new Gson();

	private String key = null;
	private Category category = null;
	private String templateId = null;
	private String menuId = null;
	private String onSave = null;
	private Set<AbstractMapValidator> validators = null;
	private Set<MapNodeProperty> editableProperties = null;
	/**
	 * Never null: setValidationErrors swaps null for an empty list.
	 */
	private List<String> validationErrors = new ArrayList<String>();
	private Map<String, String> additionalData = new LinkedHashMap<String, String>();

	protected AbstractMapNode(String key, Category category)
	{
		// A null key is replaced by a random one, so every element has a key.
		this.key = key == null ? newKey() : key;
		this.category = category;
	}

	/**
	 * Returns a new random key.
	 */
	public static String newKey()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns a copy of this element with the given key (a new random key when null); templates
	 * are turned into map elements this way.
	 */
	public abstract AbstractMapNode copy(String key);

	/**
	 * Copies the shared settings of this element into the target; sets and maps are copied, their
	 * elements (validators, properties) are shared.
	 */
	protected void copyTo(AbstractMapNode target)
	{
		target.category = category;
		target.templateId = templateId;
		target.menuId = menuId;
		target.onSave = onSave;
		// Copies the set but shares the validators in it, so changing a validator affects both
		// elements.
		target.validators = validators == null ? null : new LinkedHashSet<AbstractMapValidator>(validators);
		target.editableProperties = editableProperties == null ? null : new LinkedHashSet<MapNodeProperty>(editableProperties);
		// Validation errors and additional data are copied too, so the copy starts with the
		// original's errors.
		target.validationErrors = new ArrayList<String>(validationErrors);
		target.additionalData = new LinkedHashMap<String, String>(additionalData);
	}

	public String getKey()
	{
		return key;
	}

	protected void setKey(String key)
	{
		this.key = key;
	}

	public Category getCategory()
	{
		return category;
	}

	public void setCategory(Category category)
	{
		this.category = category;
	}

	public String getTemplateId()
	{
		return templateId;
	}

	public void setTemplateId(String templateId)
	{
		this.templateId = templateId;
	}

	public String getMenuId()
	{
		return menuId;
	}

	public void setMenuId(String menuId)
	{
		this.menuId = menuId;
	}

	/**
	 * The client script run when the element's editable properties were saved; null for the
	 * default handling.
	 */
	public String getOnSave()
	{
		return onSave;
	}

	public void setOnSave(String onSave)
	{
		this.onSave = onSave;
	}

	/**
	 * The validators of the element; null when none were configured (the client then applies its
	 * defaults), empty to switch validation off.
	 */
	public Set<AbstractMapValidator> getValidators()
	{
		return validators;
	}

	public void setValidators(Set<AbstractMapValidator> validators)
	{
		this.validators = validators;
	}

	/**
	 * The set is created lazily, so null keeps meaning "not configured" until the first validator
	 * is added.
	 */
	public void addValidator(AbstractMapValidator validator)
	{
		if (validators == null)
		{
			validators = new LinkedHashSet<AbstractMapValidator>();
		}
		validators.add(validator);
	}

	/**
	 * The editable properties in display order; null when none were configured.
	 */
	public Set<MapNodeProperty> getEditableProperties()
	{
		return editableProperties;
	}

	public void setEditableProperties(Set<MapNodeProperty> editableProperties)
	{
		this.editableProperties = editableProperties;
	}

	public void addEditableProperty(MapNodeProperty property)
	{
		if (editableProperties == null)
		{
			editableProperties = new LinkedHashSet<MapNodeProperty>();
		}
		editableProperties.add(property);
	}

	/**
	 * Errors found by the client validation; never null.
	 */
	public List<String> getValidationErrors()
	{
		return validationErrors;
	}

	public void setValidationErrors(List<String> validationErrors)
	{
		this.validationErrors = validationErrors == null ? new ArrayList<String>() : validationErrors;
	}

	/**
	 * Additional data, keyed by name, each value JSON text. (The name keeps the spelling its callers
	 * use.)
	 */
	public Map<String, String> getAddtitionalData()
	{
		return additionalData;
	}

	/**
	 * Stores a value that already is JSON text; a null value is stored as JSON null.
	 */
	public void addAdditionalData(String name, String json)
	{
		// A null value is stored as the text "null", which getUnQuotedData then returns as null.
		additionalData.put(name, json == null ? "null" : json);
	}

	/**
	 * Stores a value; when quote is set the value is stored as a JSON string, otherwise it must
	 * already be JSON text.
	 */
	public void addAdditionalData(String name, String value, boolean quote)
	{
		// With quote set and a null value, this falls through and stores JSON null, not the string
		// "null".
		if (quote && value != null)
		{
			// Gson adds the quotes and escapes the value: ab is stored as "ab" with its quotes.
			additionalData.put(name, GSON.toJson(value));
		}
		else
		{
			addAdditionalData(name, value);
		}
	}

	/**
	 * Returns the JSON text stored under the name, or null.
	 */
	public String getData(String name)
	{
		return additionalData.get(name);
	}

	/**
	 * Returns the value stored under the name without JSON quoting: a string value as the string,
	 * other values as their JSON text; null when absent or JSON null.
	 */
	public String getUnQuotedData(String name)
	{
		String json = additionalData.get(name);
		if (json == null)
		{
			return null;
		}
		try
		{
			// Parsing undoes the quoting: "ab" with its quotes gives ab, and true gives "true".
			JsonElement element = new JsonParser().parse(json);
			if (element.isJsonNull())
			{
				return null;
			}
			if (element.isJsonPrimitive())
			{
				return element.getAsString();
			}
			// Arrays and objects come back as the stored JSON text.
			return json;
		}
		catch (RuntimeException e)
		{
			// Text that does not parse as JSON is returned as stored instead of throwing.
			return json;
		}
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + key + "]";
	}
}
