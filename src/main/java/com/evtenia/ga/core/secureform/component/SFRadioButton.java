/*
 * Single-choice input whose choices come from an options property, while the chosen value lives in
 * a plain field. The constructor sets up a layout dropdown (horizontal, vertical, grid), a grid
 * column count that is rendered only for the grid layout, and the options list. getValuesAsString,
 * getDefaultValue and resetDefaults decide which option counts as selected when no explicit value
 * is set. clone shares the property objects with the copy.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFOptionsProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFRenderChecker;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFRadioButton extends SFInputComponent implements OptionsComponent {
	private SFDropdownProperty layout  = null;
	private SFIntegerProperty gridColumns  = null;
	private SFOptionsProperty options = null;
	private String value = null;

	public SFRadioButton(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);
		
		// Each layout option pairs a message key for its label with the stored value; the stored
		// values "lineDirection", "pageDirection" and "grid" are what getLayout returns.
		List<ValueOption> layoutOptions = new ArrayList<ValueOption>(3);
		layoutOptions.add(SFPropertyFactory.createValueOption("option.label.layout.horizontal", "lineDirection", locale));
		layoutOptions.add(SFPropertyFactory.createValueOption("option.label.layout.vertical", "pageDirection", locale));
		layoutOptions.add(SFPropertyFactory.createValueOption("option.label.layout.grid", "grid", locale));
		layout = SFPropertyFactory.createDropdownProperty(SFPropertyKey.LAYOUT, layoutOptions, false, settings);
		// Registers the grid column key on the layout property, tying a layout change to the grid
		// column property, whose render checker below reads the layout.
		layout.addUpdatePropertyKey(SFPropertyKey.GRID_COLUMNS.getKey());
		gridColumns = SFPropertyFactory.createNumberProperty(SFPropertyKey.GRID_COLUMNS, 1, true, 1, 999999999, settings);
		// The column count is rendered only while the layout value equals "grid".
		gridColumns.addRenderChecker(new SFRenderChecker() {
			@Override
			public boolean render() {
				return layout.getValue().equals("grid");
			}
		});
		
		this.options =  SFPropertyFactory.createOptionsProperty(SFPropertyKey.OPTIONS, false,false,true, settings);
	}
	
	@Override
	public List<ValueOption> getOptions() {return options.getOptions();}

	@Override
	public void setOptions(List<ValueOption> options) {this.options.setOptions(options);}

	/**
	 * The selection is held in the value field, so this returns null and setSelectedOptions
	 * ignores its input.
	 */
	@Override
	public List<ValueOption> getSelectedOptions() {return null;}

	@Override
	public void setSelectedOptions(List<ValueOption> options) {/*not allowed*/};
	
	@Override
	public String[] getValuesAsString() {
		if(this.value != null)
			return new String[] {this.value};
		
		for(ValueOption option:getOptions())
			if(option.isDefaultValue())
				return new String[] {option.getValue()};
		
		if(getOptions().size()>0)
			return new String[] {getOptions().get(0).getValue()};
		else
			return new String[] {};
	}

	/**
	 * Keeps only the first element, so the array must hold at least one entry.
	 */
	@Override
	public void setValuesAsString(String[] values) {value = values[0];}
	
	@Override
	public void resetDefaults() {
		setRepeatValues(null);
		
		// The emptiness check runs first, so getDefaultValue, which falls back to the first
		// option, is reached only when an option exists. The value is set only when the default
		// matches an option's value; otherwise the previous value stays.
		if(!options.getOptions().isEmpty() && !StringUtilities.isEmpty(getDefaultValue()))
			for(ValueOption option:options.getOptions())
				if(option.getValue().equals(getDefaultValue()))
					this.value = option.getValue();
	}

	@Override
	public SFComponentType getType() {return SFComponentType.RADIO_BUTTON;}

	/**
	 * Clamps the configured column count to at least 1, so a null or 0 count yields one column.
	 */
	public int getGridColumns() {
		
		int iGridCols = 0;
		
		if(this.gridColumns.getValue() != null)
			iGridCols = gridColumns.getValue();
		
		if(iGridCols<1)
			iGridCols = 1;
		
		return iGridCols;
	}

	/**
	 * Needs at least one option whenever none is flagged as default.
	 */
	public String getDefaultValue() {
		for(ValueOption option:getOptions())
			if(option.isDefaultValue())
				return option.getValue();
		//if no default value set in config, select the first value
		return getOptions().get(0).getValue();
	}

	public String getLayout() {return layout.getValue();}

	public String getValue() {return value;}

	public void setValue(String value) {this.value = value;}
	
	@Override
	protected ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true, new ArrayList<String>(0));
	}
	
	@Override
	public boolean hasRequiredComponent() {
		return false;
	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {
		SFRadioButton newComp = new SFRadioButton(parent, locale);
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
		newComp.layout = layout;
		newComp.gridColumns = gridColumns;
		newComp.options = options;
		newComp.value = value;
		return newComp;
	}
}
