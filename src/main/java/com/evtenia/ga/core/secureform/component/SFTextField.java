/*
 * Single-line text input that keeps its entered text in a plain value field. Its configuration
 * lives in properties created by the constructor: default text, width, tooltip and trigger,
 * placeholder, and flags for autocomplete, input masking and encryption. resetDefaults restores
 * the value from the default text. The masking flag switches the key returned by getCompKey. clone
 * copies the inherited flags and shares every property object with the copy.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFBooleanProperty;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFTextProperty;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFTextField extends SFInputComponent {	
	protected SFTextProperty defaultValue = null;
	protected SFIntegerProperty width = null;
	protected String value = null;
	protected SFTextProperty tooltip = null;
	protected SFDropdownProperty showToolTip  = null;
	protected SFTextProperty placeholder = null;
	protected SFBooleanProperty autoComplete = null;
	protected SFBooleanProperty maskInput = null;
	protected SFBooleanProperty encryptData = null;
	
	public SFTextField(SFAbstractComponent parent, Locale locale) {		
		super(parent, locale);
		defaultValue = SFPropertyFactory.createTextProperty(SFPropertyKey.DEFAULT_VALUE, "", false, 1000, settings);
		// Width defaults to 50 and accepts 10 up to 999999999, unlike the text area's cap of 2000.
		width = SFPropertyFactory.createNumberProperty(SFPropertyKey.WIDTH, 50, true, 10, 999999999, settings);
		tooltip = SFPropertyFactory.createTextProperty(SFPropertyKey.TOOLTIP, "", false, 1000, settings);
	
		List<ValueOption> options = new ArrayList<ValueOption>(2);
		options.add(SFPropertyFactory.createValueOption("option.label.tooltip.hover", "mouseenter", locale));
		options.add(SFPropertyFactory.createValueOption("option.label.tooltip.focus", "focus", locale));
		showToolTip =  SFPropertyFactory.createDropdownProperty(SFPropertyKey.SHOW_TOOLTIP, options, false, settings);
		
		placeholder = SFPropertyFactory.createTextProperty(SFPropertyKey.PLACEHOLDER, "", false, 1000, settings);
		
		// Autocomplete starts on, while masking and encryption start off.
		autoComplete = SFPropertyFactory.createBooleanProperty(SFPropertyKey.AUTOCOMPLETE, true, settings);
		maskInput = SFPropertyFactory.createBooleanProperty(SFPropertyKey.MASK_INPUT, false, settings);
		encryptData = SFPropertyFactory.createBooleanProperty(SFPropertyKey.ENCRYPT_DATA, false, settings);

		initializeRepeatOptions();
	}
	
	@Override
	public SFComponentType getType() {return SFComponentType.TEXT_FIELD;}

	public String getDefaultValue() {return defaultValue.getValue();}
	
	/**
	 * A null width yields 0, which is below the minimum of 10 and so marks an unset width.
	 */
	public int getWidth() {
		if(this.width.getValue() == null)
			return 0;
		return width.getValue();
	}

	//----- Value handling ---    (the value is kept in a plain field, not in a property class)
	
	@Override
	public String[] getValuesAsString() {return new String[] {value};}
	
	public String getValue() {return value;}

	public void setValue(String value) {this.value = value;}
	
	@Override
	public void resetDefaults() {
		// Clears the repeat values, then restores the typed text from the default property.
		setRepeatValues(null);
		value = this.defaultValue.getValue();
	}
	
	public String getToolTip() {return tooltip.getValue();}

	public String getShowToolTip() {return showToolTip.getValue();}
	
	@Override
	public String getPlaceholder() {return placeholder.getValue();}

	public boolean isAutoComplete() {return autoComplete.getValue();}
	
	/**
	 * Maps the autocomplete flag to "on" or "off".
	 */
	public String getAutoCompleteString() {return autoComplete.getValue() ? "on" : "off";}

	public boolean isMaskInput() {return maskInput.getValue();}

	public boolean isEncryptData() {return encryptData.getValue();}
	
	/**
	 * Keeps only the first element, so the array must hold at least one entry.
	 */
	@Override
	public void setValuesAsString(String[] values) {value = values[0];}
	
	/**
	 * When masking is on, the component reports the key "password" instead of its type's key, so a
	 * masked field is keyed apart from a plain text field.
	 */
	@Override 
	public String getCompKey() {
		return isMaskInput() ? "password" : getType().getKey();
	}
	
	@Override
	public ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true, new ArrayList<String>(0));
	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {
		// The fresh properties are replaced by this instance's, including maskInput and
		// encryptData, so the copy shares all of them while the value string is carried over.
		SFTextField newComp = new SFTextField(parent, locale);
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
		newComp.tooltip = tooltip;
		newComp.showToolTip = showToolTip;
		newComp.placeholder = placeholder;
		newComp.autoComplete = autoComplete;
		newComp.value = value;
		newComp.maskInput = maskInput;
		newComp.encryptData = encryptData;
		return newComp;
	}
}
