/*
 * Builds each kind of form component property, configures it from the arguments, registers it in
 * the caller's map under key.getKey() and returns it so the caller can keep adjusting it. Every
 * creator follows the same order: instantiate, set the key and type-specific settings, then put
 * the property into the map. The text-like creators cap the maximum length at 1000. The dropdown
 * and resource creators can insert a blank first option into the passed list and then default the
 * value from the list's first entry.
 */
package com.evtenia.ga.core.secureform.property;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFDropdown;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Factory for creating the different type of properties.
 */
public class SFPropertyFactory
{
  /**
   * Creates a single-line text property whose value starts as given, which may be null.
   */
  public static SFTextProperty createTextProperty(SFPropertyKey key, String value, boolean required, int maxLength,
      Map<String, SFComponentProperty> properties)
  {
    SFTextProperty prop = new SFTextProperty();
    prop.setKey(key);
    prop.setRequired(required);
    prop.setValue(value);

    // Only values above 1000 are lowered: 5000 becomes 1000, while 0 or a negative number passes
    // through unchanged.
    if (maxLength > 1000)
    {
      maxLength = 1000;
    }
    prop.setMaxLength(maxLength);

    // Map.put replaces any property already stored under the same key string, so creating two
    // properties with one key keeps only the last.
    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * Same as the text creator, plus a placeholder, which is set without checks.
   */
  public static SFLinkProperty createLinkProperty(SFPropertyKey key, String value, String placeholder, boolean required, int maxLength,
      Map<String, SFComponentProperty> properties)
  {
    SFLinkProperty prop = new SFLinkProperty();
    prop.setKey(key);
    prop.setRequired(required);
    prop.setValue(value);
    prop.setPlaceholder(placeholder);

    if (maxLength > 1000)
    {
      maxLength = 1000;
    }
    prop.setMaxLength(maxLength);

    properties.put(key.getKey(), prop);
    return prop;
  }
  
  /**
   * Text areas start with 3 rows here, instead of the class default of 1.
   */
  public static SFTextAreaProperty createTextAreaProperty(SFPropertyKey key, String value, boolean required, int maxLength,
      Map<String, SFComponentProperty> properties)
  {
    SFTextAreaProperty prop = new SFTextAreaProperty();
    prop.setKey(key);
    prop.setRequired(required);
    prop.setValue(value);
    prop.setRows(3);

    if (maxLength > 1000)
    {
      maxLength = 1000;
    }
    prop.setMaxLength(maxLength);

    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * Query properties also get 3 rows; their length cap still applies to the whole query text.
   */
  public static SFQueryProperty createQueryProperty(SFPropertyKey key, String value, boolean required, int maxLength,
      Map<String, SFComponentProperty> properties)
  {
    SFQueryProperty prop = new SFQueryProperty();
    prop.setKey(key);
    prop.setRequired(required);
    prop.setValue(value);
    prop.setRows(3);

    if (maxLength > 1000)
    {
      maxLength = 1000;
    }
    prop.setMaxLength(maxLength);

    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * The parent component is handed to the constructor; no value or required flag applies, since
   * parameters are added later on the returned property.
   */
  public static SFQueryParamProperty createQueryParamProperty(SFPropertyKey key, Map<String, SFComponentProperty> properties,
      SFAbstractComponent parent)
  {
    SFQueryParamProperty prop = new SFQueryParamProperty(parent);
    prop.setKey(key);

    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * Plain boolean property with no observers.
   */
  public static SFBooleanProperty createBooleanProperty(SFPropertyKey key, boolean value, Map<String, SFComponentProperty> properties)
  {
    SFBooleanProperty prop = new SFBooleanProperty();
    prop.setKey(key);
    prop.setValue(value);
    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * Same as the plain boolean creator, but can also register a dropdown as an observer of the new
   * property.
   */
  public static SFBooleanProperty createBooleanProperty(SFPropertyKey key, boolean value, SFDropdown dropdown, 
      Map<String, SFComponentProperty> properties)
  {
    SFBooleanProperty prop = new SFBooleanProperty();
    prop.setKey(key);
    prop.setValue(value);
    
    // A null dropdown simply skips registration, so callers may pass null.
    if(dropdown != null)
    {
      prop.addObserver(dropdown);
    }
    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * A null value leaves the property's default value in place; min and max are stored as given,
   * with no check that min does not exceed max.
   */
  public static SFIntegerProperty createNumberProperty(SFPropertyKey key, Integer value, boolean required, int min, int max,
      Map<String, SFComponentProperty> properties)
  {
    SFIntegerProperty prop = new SFIntegerProperty();
    prop.setKey(key);
    prop.setRequired(required);
    if (value != null)
    {
      prop.setValue(value);
    }
    prop.setMin(min);
    prop.setMax(max);
    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * Defaults: descriptions allowed, not description-only, options not required by default.
   */
  public static SFOptionsProperty createOptionsProperty(SFPropertyKey key,
      Map<String, SFComponentProperty> properties)
  {
    return createOptionsProperty(key, true, false, false, properties);
  }

  public static SFOptionsProperty createOptionsProperty(SFPropertyKey key, boolean allowDescription,
      boolean descriptionOnly, boolean defaultRequired, Map<String, SFComponentProperty> properties)
  {
    SFOptionsProperty prop = new SFOptionsProperty();
    prop.setKey(key);
    prop.setAllowDescription(allowDescription);
    prop.setDescriptionOnly(descriptionOnly);
    prop.setDefaultRequired(defaultRequired);
    properties.put(key.getKey(), prop);
    return prop;
  }

  public static SFRepeatOptionsProperty createRepeatOptionsProperty(SFPropertyKey key, 
      Map<String, SFComponentProperty> properties)
  {
    SFRepeatOptionsProperty prop = new SFRepeatOptionsProperty();
    prop.setKey(key);
    properties.put(key.getKey(), prop);
    return prop;
  }
  
  /**
   * Delegates with no selected value, so the value falls back to the first option.
   */
  public static SFDropdownProperty createDropdownProperty(SFPropertyKey key, List<ValueOption> options, boolean allowBlank,
      Map<String, SFComponentProperty> properties)
  {
    return createDropdownProperty(key, options, allowBlank, null, properties);
  }

  /**
   * The options list is changed in place when allowBlank is true, so it must be modifiable.
   */
  public static SFDropdownProperty createDropdownProperty(SFPropertyKey key, List<ValueOption> options, boolean allowBlank, 
    String selectedValue, Map<String, SFComponentProperty> properties)
  {
    SFDropdownProperty prop = new SFDropdownProperty();
    prop.setKey(key);
    prop.setAllowBlank(allowBlank);
    prop.setOptions(options);

    // The blank entry has an empty value and an empty label, and goes before the existing options.
    if (allowBlank)
    {
      ValueOption option = new ValueOption();
      option.setValue("");
      option.setLabel("");
      // Inserted at index 0, so with allowBlank the default value below becomes the empty string.
      options.add(0, option);
    }  
    
    // A selected value is used only when it is non-empty; it is not checked against the options.
    if(!StringUtilities.isEmpty(selectedValue))
    {
      prop.setValue(selectedValue);
    }
    else
    {
      // Needs at least one option when allowBlank is false and no selected value is given;
      // otherwise get(0) throws IndexOutOfBoundsException. For example, options [A, B] with
      // allowBlank false and selectedValue null give the value of A.
      prop.setValue(options.get(0).getValue());
    }
    
    properties.put(key.getKey(), prop);
    return prop;
  }
  
  /**
   * Delegates with a null selected value.
   */
  public static SFResourceProperty createResourceProperty(SFPropertyKey key, String resourceType, List<ValueOption> options, boolean allowBlank,
      Map<String, SFComponentProperty> properties)
  {
    return createResourceProperty(key, resourceType, options, allowBlank, null, properties);
  }

  /**
   * Like the dropdown creator, but it also stores the resource type, and the value always comes
   * from the first option.
   */
  public static SFResourceProperty createResourceProperty(SFPropertyKey key, String resourceType, List<ValueOption> options, boolean allowBlank, 
      String selectedValue, Map<String, SFComponentProperty> properties)
  {
    SFResourceProperty prop = new SFResourceProperty();
    prop.setKey(key);
    prop.setAllowBlank(allowBlank);
    prop.setResourceType(resourceType);
    prop.setOptions(options);
    if (allowBlank)
    {
      ValueOption option = new ValueOption();
      option.setValue("");
      option.setLabel("");
      options.add(0, option);
    }
    // An empty list with allowBlank false leaves the value unset instead of failing.
    if (options.size() > 0)
    {
      prop.setValue(options.get(0).getValue());
    }
    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * Unlike the integer creator, the value is a primitive and is always set.
   */
  public static SFLongProperty createLongProperty(SFPropertyKey key, long value, boolean required, long min, long max,
      Map<String, SFComponentProperty> properties)
  {
    SFLongProperty prop = new SFLongProperty();
    prop.setKey(key);
    prop.setRequired(required);
    prop.setValue(value);
    prop.setMin(min);
    prop.setMax(max);
    properties.put(key.getKey(), prop);
    return prop;
  }

  /**
   * Resolves the label from the message key for the given locale; the value is stored as passed.
   */
  public static ValueOption createValueOption(String keyLabel, String value, Locale locale)
  {
    ValueOption option = new ValueOption();
    String label = SecureFormsMessages.getUIString(keyLabel, locale);
    option.setLabel(label);
    option.setValue(value);
    return option;
  }

}
