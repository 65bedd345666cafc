/*
 * Input component holding one boolean value, with a dropdown setting that chooses whether the
 * default is true or false. Values enter either directly or as strings through setValuesAsString;
 * anything that is not a boolean text falls back to the configured default. It never adds payload
 * errors and never counts as required.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFCheckbox extends SFInputComponent {
	private SFDropdownProperty defaultValue=null;
	protected boolean value=false;
	
	public SFCheckbox(SFAbstractComponent parent,Locale locale) {
		super(parent,locale);
		
		List<ValueOption> items=new ArrayList<ValueOption>(2);
		items.add(SFPropertyFactory.createValueOption("option.default.true", "true",locale));
		items.add(SFPropertyFactory.createValueOption("option.default.false", "false",locale));
		// The default is "false" unless the setting says otherwise.
		this.defaultValue=SFPropertyFactory.createDropdownProperty(SFPropertyKey.DEFAULT_VALUE,items,false,"false",settings);
	}

	@Override
	public String[] getValuesAsString() {
		return new String[] {String.valueOf(value)};
	}

	@Override
	public void setValuesAsString(String[] values) {
		// Only "true" or "false", in any case, is taken as given; "yes" or an empty string instead
		// restores the default. values must have at least one element.
		if(!"true".equalsIgnoreCase(values[0]) &&  !"false".equalsIgnoreCase(values[0])) {
			resetDefaults();
		} else 
			this.value=Boolean.valueOf(values[0]);
	}

	@Override
	public void resetDefaults() {
		// parseBoolean reads any text other than a case-insensitive "true" as false. Resetting
		// also clears the repeat values.
		this.value=Boolean.parseBoolean(this.defaultValue.getStringValue());
		setRepeatValues(null);;
	}

	@Override
	public SFComponentType getType() {
		return SFComponentType.CHECKBOX;
	}
	
	public boolean getDefaultValue() {
		return Boolean.parseBoolean(this.defaultValue.getValue());
	}
	
	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	@Override
	public ValidatePayloadResponse validatePayloadComponentSpecific() {
		// A checkbox always passes payload validation, with an empty message list.
		return new ValidatePayloadResponse(true,new ArrayList<Message>(0));
	}

	@Override
	public boolean hasRequiredComponent() {
		return false;
	}

	/**
	 * The clone is marked as a clone and shares this checkbox's settings map and default property.
	 * The current value is not copied, so the clone starts at false.
	 */
	@Override
	public SFAbstractComponent clone(SFAbstractComponent newParent, Locale locale) {
		SFCheckbox c=new SFCheckbox(newParent,locale);
		
		c.id=this.id;
		c.required=this.required;
		c.settings=this.settings;
		c.newComp=this.newComp;
		c.defaultValue=this.defaultValue;
		c.hidden=this.hidden;
		c.label=this.label;
		c.addLinkText=this.addLinkText;
		c.minAllowed=this.minAllowed;
		c.maxAllowed=this.maxAllowed;
		c.repeatable= this.repeatable;
		c.clone=true;
		c.variableName=this.variableName;
				
		return c;
	}
}
