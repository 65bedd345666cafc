/*
 * Lists the form component kinds, each with a key, a label key built from it, and flags for
 * layout, options, output, repeatable and params. Three constructors set a growing number of flags
 * and leave the rest false; parse finds a constant by key, ignoring case.
 */
package com.evtenia.ga.core.secureform;

/**
 * Enumerates the different types of components.
 */
public enum SFComponentType
{
	DROPDOWN ("dropdown", false, false, true, true, true),
	TEXT_FIELD ("textfield", false, false, false, true, false),
	/**
	 * Uses the four-argument constructor, whose third parameter is output, not optionsComponent:
	 * this gives output true and optionsComponent false.
	 */
	OUTPUT_TEXT ("outputtext", false, true, false),
	ROW ("row", true, false),
	COLUMN ("column", true, false),
	FILE_UPLOAD ("file", false, false),
	CHECKBOX ("checkbox", false, false),
	NUMBER ("number", false, false, false, true, false),
	TEXT_AREA ("textarea", false, false, false, true, false),
	MULTI_CHECKBOX ("multicheck", false, true),
	RADIO_BUTTON ("radio", false, true),
	/**
	 * Four-argument form again, giving output true and optionsComponent true.
	 */
	BULLET_LIST ("bulletlist", false, true, true),
	HIDDEN ("hidden", false, false),
	DATE ("date", false, false, false, true, false),
	FORM_BUTTONS ("formbutton", false, false),
	COMPONENT_GROUP ("compGroup", false, false, false, true, false)
	;
	
	private String key = null;
	private boolean layout = false;
	private boolean optionsComponent = false;
	private boolean output = false;
	private boolean repeatable = false;
	private boolean paramsComponent = false;
	
	private SFComponentType (String key, boolean layout, boolean optionsComponent)
	{
		this.key = key;
		this.layout = layout;
		this.optionsComponent = optionsComponent;
	}
	
	/**
	 * Parameter order here puts output before optionsComponent, unlike the three-argument
	 * constructor, so check positions when adding a constant.
	 */
	private SFComponentType (String key, boolean layout, boolean output,
		boolean optionsComponent)
	{
		this.key = key;
		this.layout = layout;
		this.optionsComponent = optionsComponent;
		this.output = output;
	}
	
	/**
	 * Used only by the six repeatable kinds; among them, only DROPDOWN sets paramsComponent.
	 */
	private SFComponentType (String key, boolean layout, boolean output,
		boolean optionsComponent, boolean repeatable, boolean paramsComponent)
	{
		this.key = key;
		this.layout = layout;
		this.optionsComponent = optionsComponent;
		this.output = output;
		this.repeatable = repeatable;
		this.paramsComponent = paramsComponent;
	}

	public String getKey ()
	{
		return (key);
	}
	
	public boolean isLayout ()
	{
		return (layout);
	}
	
	public String getLabel ()
	{
		// For example, DROPDOWN gives label.comp.dropdown.
		return ("label.comp." + key);
	}
	
	public boolean isOptionsComponent ()
	{
		return (optionsComponent);
	}
	
	public boolean isParamsComponent ()
	{
		return (paramsComponent);
	}
	
	public boolean isOutput ()
	{
		return (output);
	}
	
	public boolean isRepeatable ()
	{
		return (repeatable);
	}
	
	/**
	 * Parses a string into SFComponentType.
	 * 
	 * @param key - the key of the component type
	 * @return the SFComponentType enum
	 * @throws IllegalArgumentException if the key is invalid
	 */
	public static SFComponentType parse (String key)
	{
		for (SFComponentType c : SFComponentType.values ())
		{
			// Case is ignored, so compgroup matches COMPONENT_GROUP; a null key falls through to
			// the exception.
			if (c.getKey ().equalsIgnoreCase (key))
				return (c);
		}
		
		throw new IllegalArgumentException ("Invalid component type: " + key);
	}
}
