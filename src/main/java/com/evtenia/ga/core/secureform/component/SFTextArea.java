/*
 * Multi-line text input. The constructor registers the default text, width, rows, length limit,
 * placeholder, tooltip and its trigger, and a characters-remaining text against the shared
 * settings, then sets up repeat options. The entered text is kept in a plain value field.
 * resetDefaults fills it from the default property, and getValuesAsString and setValuesAsString
 * exchange it as a one-element array. clone copies the inherited flags and shares this instance's
 * property objects with the copy.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFTextProperty;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFTextArea extends SFInputComponent {
	private String value = null;
	private SFTextProperty defaultValue = null;
	private SFIntegerProperty width = null;
	private SFIntegerProperty rows = null;
	private SFTextProperty toolTip = null;
	private SFDropdownProperty showToolTip = null;
	private SFTextProperty placeholder = null;
	private SFIntegerProperty maxLength = null;
	private SFTextProperty charsRemaining = null;
	
	public SFTextArea(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);
		
		defaultValue = SFPropertyFactory.createTextProperty(SFPropertyKey.DEFAULT_VALUE, "", false, 1000, settings);
		// Width and rows accept 1 to 2000, defaulting to 50 and 3.
		width = SFPropertyFactory.createNumberProperty(SFPropertyKey.WIDTH, 50, true, 1, 2000, settings);
		rows = SFPropertyFactory.createNumberProperty(SFPropertyKey.ROWS, 3, true, 1, 2000, settings);
		// The length limit defaults to 1000 and accepts 1 to 1000.
		maxLength = SFPropertyFactory.createNumberProperty(SFPropertyKey.MAX_LENGTH, 1000, true, 1, 1000, settings);
		placeholder = SFPropertyFactory.createTextProperty(SFPropertyKey.PLACEHOLDER, "", false, 1000, settings);
		toolTip = SFPropertyFactory.createTextProperty(SFPropertyKey.TOOLTIP, "", false, 1000, settings);
	
		// The stored trigger values "mouseenter" and "focus" are what getShowToolTip returns.
		List<ValueOption> options = new ArrayList<ValueOption>(2);
		options.add(SFPropertyFactory.createValueOption("option.label.tooltip.hover", "mouseenter", locale));
		options.add(SFPropertyFactory.createValueOption("option.label.tooltip.focus", "focus", locale));
		showToolTip =  SFPropertyFactory.createDropdownProperty(SFPropertyKey.SHOW_TOOLTIP, options, false, settings);
	
		charsRemaining  = SFPropertyFactory.createTextProperty(SFPropertyKey.CHARS_REMAINING, "", false, 1000, settings);
		initializeRepeatOptions();
	}
	
	public String getCharsRemaining() {return charsRemaining.getValue();}
	
	public String getDefaultValue() {return defaultValue.getValue();}
	
	/**
	 * Like getRows and getMaxLength, this returns 0 when the property holds null. Because 0 is
	 * below each property's minimum of 1, it marks an unset value.
	 */
	public int getWidth() {
		if(this.width.getValue() != null)
			return width.getValue();
		else
			return 0;}
	
	public int getRows() {
		if(rows.getValue() != null)
			return rows.getValue();
		else
			return 0;
	}
		
	public String getToolTip() {return toolTip.getValue();}
		
	public String getShowToolTip() {return showToolTip.getValue();}

	@Override
	public String getPlaceholder() {return placeholder.getValue();}

	public int getMaxLength() {
		if(this.maxLength.getValue() != null)
			return maxLength.getValue();
		else
			return 0;
	}

	//----- Value handling ---    (the value is kept in a plain field, not in a property class)
	
	public String getValue() {return value;}
	public void setValue(String value) { this.value = value;}
	
	/**
	 * Returns a one-element array even when the value is null, so callers get {null} rather than
	 * an empty array.
	 */
	@Override
	public String[] getValuesAsString() {return new String[] {value};}

	/**
	 * Keeps only the first element, so the array must hold at least one entry.
	 */
	@Override
	public void setValuesAsString(String[] values) {value = values[0];}
	
	@Override
	public void resetDefaults() {
		// Clears the repeat values first, then restores the value from the default text.
		setRepeatValues(null);
		value = defaultValue.getValue();
	}
	
	@Override
	public SFComponentType getType() {return SFComponentType.TEXT_AREA;}

	@Override
	public ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true, new ArrayList<String>(0));
	}
	
	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {
		// The new properties are replaced by this instance's, so both components share them. The
		// value string is immutable, so the copy's text can be changed independently.
		SFTextArea newComp = new SFTextArea(parent, locale);
		newComp.id = id;
		newComp.settings = settings;
		newComp.required = required;
		newComp.newComp = this.newComp;	
		newComp.hidden = hidden;
		newComp.label = label;
		newComp.addLinkText = addLinkText;
		newComp.minAllowed = minAllowed;
		newComp.maxAllowed = maxAllowed;
		newComp.repeatable = repeatable;
		newComp.clone = true;
		newComp.variableName = variableName;
		newComp.defaultValue = defaultValue;
		newComp.width = width;
		newComp.rows = rows;
		newComp.toolTip = toolTip;
		newComp.showToolTip = showToolTip;
		newComp.placeholder = placeholder;
		newComp.maxLength = maxLength;
		newComp.charsRemaining = charsRemaining;
		newComp.value = value;
		return newComp;
	}
}
