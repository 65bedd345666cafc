package com.evtenia.ga.core.secureform.property;

/**
 * Allows to define the different types of properties that are available.
 * @see SFComponentProperty
 */
public enum SFPropertyType
{
  /**
   * Property which value is stored as a String.
   * @see SFTextProperty
   */
  TEXT("text"), 
  
  /**
   * Property which value is stored as a List of ValueOption objects.
   * @see SFOptionsProperty
   */
  OPTIONS("options"), 
  
  /**
   * Property which value is stored as a Boolean.
   * @see SFBooleanProperty
   */
  BOOLEAN("boolean"), 
  
  /**
   * Property which value is stored as an Integer.
   * @see SFIntegerProperty
   */
  INTEGER("number"), 
  
  /**
   * Property which value is stored as a SFTextProperty and has a fixed list of valid values.
   * @see SFDropdownProperty
   * @see SFTextProperty
   */
  DROPDOWN("dropdown"), 
  
  /**
   * Property which value is stored as an Long.
   * @see SFLongProperty
   */  
  LONG("long"), 
  
  /**
   * Property displayed in the UI as a dropdown with resources of the company.
   */
  RESOURCE("resource"), 
  
  /**
   * Property which value is stored as a String and holds a query.
   * @see SFQueryProperty
   */
  QUERY("query"), 
  
  /**
   * Property used for the UI display to allow entering the parameters of a query.
   * @see SFQueryParamProperty
   */
  QUERYPARAM("parameters"), 
  
  /**
   * Property which value is stored as a String and is displayed over several rows.
   * @see SFTextAreaProperty
   */
  TEXTAREA("textarea"), 
  
  /**
   * Property which value is stored as a String and is formatted as a Link (URL).
   * @see SFTextProperty
   */
  LINK("link"),
  
  /**
   * Property to configure the options to repeat.
   * @see SFRepeatOptionsProperty
   */
  REPEAT_OPTIONS("repeatOptions");
  
  /**
   * Short code for each type, for example "number" for INTEGER and "parameters" for QUERYPARAM; it
   * differs from the constant name in several cases.
   */
  private String code = null;

  private SFPropertyType(String code)
  {
    this.code = code;
  }

  /**
   * Return the code of the type of field.
   * @return A String with the code of the the field.
   */
  public String getCode()
  {
    return this.code;
  }
}
