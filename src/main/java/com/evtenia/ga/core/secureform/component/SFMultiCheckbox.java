/*
 * Checkbox group that allows several selections from a configurable option list, with horizontal,
 * vertical or grid layout. The constructor registers the layout, grid-column and option
 * properties. Selections are kept as ValueOption objects and converted to and from their value
 * strings. When nothing is selected, the options marked as default stand in.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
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

public class SFMultiCheckbox extends SFInputComponent implements OptionsComponent {
	
	private SFDropdownProperty layout = null;
	private SFIntegerProperty gridColumns = null;
	private SFOptionsProperty options = null;
	private List<ValueOption>values=null;
	
	public SFMultiCheckbox(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);
		List<ValueOption> list = new ArrayList<ValueOption>(3);
		list.add(SFPropertyFactory.createValueOption("option.label.layout.horizontal", "lineDirection", locale));
		list.add(SFPropertyFactory.createValueOption("option.label.layout.vertical", "pageDirection", locale));
		list.add(SFPropertyFactory.createValueOption("option.label.layout.grid", "grid", locale));
		layout = SFPropertyFactory.createDropdownProperty(SFPropertyKey.LAYOUT, list, false, settings);
		// Registers GRID_COLUMNS as a key to update together with layout, and the render checker
		// below shows the grid-column setting only while the layout value is "grid".
		layout.addUpdatePropertyKey(SFPropertyKey.GRID_COLUMNS.getKey());
		gridColumns = SFPropertyFactory.createNumberProperty(SFPropertyKey.GRID_COLUMNS, 1, true, 1, 999999999, settings);
		SFRenderChecker rc = new SFRenderChecker() {
				@Override
				public boolean render() {
					return layout.getValue().equals("grid");
				}
			};
		gridColumns.addRenderChecker(rc);
		options = SFPropertyFactory.createOptionsProperty(SFPropertyKey.OPTIONS, false, false, false, settings);
		values = new ArrayList<ValueOption>();
	}

	@Override
	public List<ValueOption> getOptions() {
		return options.getOptions();
	}

	@Override
	public void setOptions(List<ValueOption> options) {
		this.options.setOptions(options);
	}

	@Override
	public List<ValueOption> getSelectedOptions() {
		List<ValueOption> ret = new ArrayList<ValueOption>();
		ret.addAll(values);
		return ret;
	}

	@Override
	public void setSelectedOptions(List<ValueOption> options) {
		values=options;
	}
	
	@Override
	public String[] getValuesAsString() {
		// An empty or null selection yields the default option values; for example, with no
		// selection and options A (default) and B, the result is {"A"}.
		if(values==null || values.size()<1)
			return getDefaultValues();
		else{
			String [] ret= new String[values.size()];
			for(int i=0;i<values.size();i++)
				ret[i]=values.get(i).getValue();
			return ret;
		}
	}

	@Override
	public void setValuesAsString(String [] values) {
		for(int i=0;i<values.length;i++){
			for(ValueOption option:options.getOptions()){
				if(option.getValue().equals(values[i]))
					this.values.add(option);
			}
		}
	}

	@Override
	public void resetDefaults() {
		setRepeatValues(null);
		List<ValueOption> list = new ArrayList<ValueOption>();
		for (ValueOption option : options.getOptions()) {
			if (option.isDefaultValue()) {
				list.add(option);
			}
		}
		values=list;
	}
	
	@Override
	public SFComponentType getType() {
		return SFComponentType.MULTI_CHECKBOX;
	}

	/**
	 * A null or sub-1 value is raised to 1, so at least one column is always reported.
	 */
	public int getGridColumns() {
		int ret = 0;
		if(gridColumns.getValue()!=null){
			ret = gridColumns.getValue();
		}
		if (ret < 1)
			ret = 1;
		return ret;
	}
	
	public String[] getDefaultValues() {
		// The size of the current selection serves only as the initial list capacity; the content
		// comes from the options flagged as default.
		List<String> list = new ArrayList<String>(getValues().size());
		for (ValueOption option : getOptions()) {
			if (option.isDefaultValue()) {
				list.add(option.getValue());
			}
		}
		return list.toArray(new String[0]);
	}

	public String getLayout() {
		return layout.getValue();
	}

	public List<ValueOption> getValues() {
		return values;
	}

	public void setValues(List<ValueOption> values) {
		this.values = values;
	}

	@Override
	protected ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true,new ArrayList<Message>(0));
	}
	
	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale){
		SFMultiCheckbox cbox = new SFMultiCheckbox(parent, locale);
		cbox.id=id;
		cbox.settings=settings;
		cbox.required=required;
		cbox.newComp=newComp;
		cbox.hidden=hidden;
		cbox.label=label;
		cbox.addLinkText=addLinkText; 
		cbox.minAllowed=minAllowed; 
		cbox.maxAllowed=maxAllowed; 
		cbox.repeatable=repeatable;
		cbox.clone=true;
		cbox.variableName = variableName;
		cbox.layout = layout;
		cbox.gridColumns = gridColumns;
		cbox.options = options;
		cbox.values.addAll(values);
		return cbox;
	}
}
