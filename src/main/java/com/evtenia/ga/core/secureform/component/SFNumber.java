/*
 * Integer input with configurable minimum, maximum, default, step, width, prefix, suffix and
 * tooltip. The current value is held as a plain int. validate checks the configuration (min below
 * max, default within range). The payload check compares the entered value with the min and max
 * properties. The constructor calls initializeRepeatOptions, so the repeat properties exist
 * whenever the type is repeatable.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFTextProperty;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFNumber extends SFInputComponent {

	private SFIntegerProperty minValue = null;
	private SFIntegerProperty maxValue = null;
	private SFIntegerProperty defaultValue = null;
	private SFTextProperty toolTip = null;
	private SFDropdownProperty showToolTip = null;
	private SFIntegerProperty incrementBy = null;
	private SFIntegerProperty width = null;
	private SFTextProperty prefix = null;
	private SFTextProperty suffix = null;
	private int value=0;

	public SFNumber(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);
		minValue = SFPropertyFactory.createNumberProperty(SFPropertyKey.MIN_VALUE, 0, true, -999999999, 999999999, settings);
		maxValue = SFPropertyFactory.createNumberProperty(SFPropertyKey.MAX_VALUE, 100, true, -999999999, 999999999, settings);
		defaultValue = SFPropertyFactory.createNumberProperty(SFPropertyKey.DEFAULT_VALUE, 0, true, -999999999, 999999999, settings);
		toolTip = SFPropertyFactory.createTextProperty(SFPropertyKey.TOOLTIP, "", false, 1000, settings);
		List<ValueOption> list = new ArrayList<ValueOption>(2);
		list.add(SFPropertyFactory.createValueOption("option.label.tooltip.hover", "mouseenter", locale));
		list.add(SFPropertyFactory.createValueOption("option.label.tooltip.click", "click", locale));
		showToolTip = SFPropertyFactory.createDropdownProperty(SFPropertyKey.SHOW_TOOLTIP, list, false, settings);
		incrementBy = SFPropertyFactory.createNumberProperty(SFPropertyKey.INCREMENT_BY, 1, true, 1, 999999999, settings);  
		width = SFPropertyFactory.createNumberProperty(SFPropertyKey.WIDTH, 1, true, 1, 2000, settings);
		prefix = SFPropertyFactory.createTextProperty(SFPropertyKey.PREFIX, "", false, 1000, settings);
		suffix = SFPropertyFactory.createTextProperty(SFPropertyKey.SUFFIX, "", false, 1000, settings);
		initializeRepeatOptions();
	}

	/**
	 * The numeric getters below return 0 when the property holds no value.
	 */
	public int getMinValue() {
		if(minValue.getValue()!=null) 
			return minValue.getValue();
		return 0;
	}

	public int getMaxValue() {
		if(maxValue.getValue()!=null) 
			return maxValue.getValue();
		return 0;
	}

	public int getDefaultValue() {
		if(defaultValue.getValue()!=null) 
			return defaultValue.getValue();
		return 0;
	}

	public String getToolTip() {
		return toolTip.getValue();
	}
	
	public String getShowToolTip() {
		return showToolTip.getValue();
	}
	
	public int getIncrementBy() {
		if(incrementBy.getValue()!=null) 
			return incrementBy.getValue();
		return 0;
	}

	public int getWidth() {
		if(width.getValue()!=null) 
			return width.getValue();
		return 0;
	}

	public String getPrefix() {
		return prefix.getValue();
	}

	public String getSuffix() {
		return suffix.getValue();
	}

	public int getValue(){
		return value;
	}
	
	public void setValue(int value){
		this.value=value;
	}
	
	@Override
	public String [] getValuesAsString() {
		return new String[] {String.valueOf(value)};
	}

	@Override
	public void setValuesAsString(String [] values) {
		try{
			value=Integer.valueOf(values[0]);
		}catch(Exception e){
			resetDefaults();
		}
	}

	@Override
	public void resetDefaults() {
		setRepeatValues(null);
		this.value=defaultValue.getValue();
	}
	
	@Override
	public SFComponentType getType() {
		return SFComponentType.NUMBER;
	}
	
	@Override
	public List<Message> validate() {
		// Equal bounds also fail here, so min 5 with max 5 is rejected. The default is checked
		// only when the bounds are in order: min 0, max 100 with default 150 gives a range error
		// naming the default's label.
		List<Message>messages = super.validate();
		int iMin =getMinValue();
		int iMax =getMaxValue();
		int iDef =getDefaultValue();
				
		if(iMin >= iMax){
			String s = SecureFormsMessages.getSystemString("error.minGreaterMax");
			messages.add(new Message(Message.Severity.ERROR, s));
		}else{
			if(iDef<iMin || iDef >iMax){
				String s=MessageFormat.format(SecureFormsMessages.getSystemString("error.prop.valueRange"), 
						defaultValue.getLabel(locale), iMin, iMax);
				messages.add(new Message(Message.Severity.ERROR, s));
			}
		}
		return messages;
	}

	@Override
	public ValidatePayloadResponse validatePayloadComponentSpecific() {
		ValidatePayloadResponse vpr = new ValidatePayloadResponse();
		String s = null;
		// The maximum is tested first, so value 150 with max 100 produces only the max message.
		// Values between the bounds add no message.
		if( value > maxValue.getValue()){
			s = getBundleString("error.maxValue", locale);
			vpr.addMessage(new Message(MessageFormat.format(s, label.getValue(), maxValue.getValue())));
			vpr.setValid(false);
		}else if(value < minValue.getValue()){
			s = getBundleString("error.minValue", locale);
			vpr.addMessage(new Message(MessageFormat.format(s, label.getValue(), minValue.getValue())));
			vpr.setValid(false);
		}
		return vpr;
	}
	
	@Override
	public boolean hasRequiredComponent(){
		return false;
	}
	
	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale){
		SFNumber num = new SFNumber(parent, locale);
		num.id=id;
		num.settings=settings;
		num.required=required;
		num.newComp=newComp;
		num.hidden=hidden;
		num.label=label;
		num.addLinkText=addLinkText; 
		num.minAllowed=minAllowed; 
		num.maxAllowed=maxAllowed; 
		num.variableName = variableName;
		num.minValue = minValue;
		num.maxValue=maxValue;
		num.repeatable=repeatable;
		num.clone=true;
		num.defaultValue=defaultValue;
		num.toolTip=toolTip;
		num.showToolTip=showToolTip;
		num.incrementBy=incrementBy;
		num.width=width;
		num.prefix=prefix;
		num.suffix=suffix;
		num.value=value;
		return num;
	}
}
