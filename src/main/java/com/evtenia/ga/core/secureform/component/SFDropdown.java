/*
 * Dropdown form component whose choices come either from a manually entered option list or from a
 * database resource queried with SQL and parameters. The options-source property picks between
 * them through render checkers set up in the constructor, which show one group of properties and
 * hide the other. The current selection is a single ValueOption held in value. The reset methods
 * choose it from the option flagged as default, and setValuesAsString fills it from submitted
 * strings. When editable is on, labels take the place of values in matching, and update passes
 * that flag on to the options property.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.property.SFBooleanProperty;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFOptionsProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFQueryParamProperty;
import com.evtenia.ga.core.secureform.property.SFQueryParameter;
import com.evtenia.ga.core.secureform.property.SFQueryProperty;
import com.evtenia.ga.core.secureform.property.SFRenderChecker;
import com.evtenia.ga.core.secureform.property.SFResourceProperty;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class SFDropdown extends SFInputComponent implements OptionsComponent, ParametersComponent, Observer {

	protected SFOptionsProperty options = null;

	/**
	 * The single current selection; it stays null until a reset, setter or clone fills it, and
	 * getValuesAsString treats null as no value at all.
	 */
	protected ValueOption value = null;

	protected SFIntegerProperty width = null;

	protected SFBooleanProperty editable = null;

	protected SFDropdownProperty optionsSource = null;

	protected SFResourceProperty databaseResource = null;

	protected SFQueryProperty queryArea = null;

	protected SFQueryParamProperty queryParams = null;

	public SFDropdown(SFAbstractComponent parent, DomainVO domainVO, Locale locale) {

		super(parent, locale);

		this.width = SFPropertyFactory.createNumberProperty(SFPropertyKey.WIDTH_IN_PX, null, false, 1, 2000, this.settings);

		editable = SFPropertyFactory.createBooleanProperty(SFPropertyKey.EDITABLE, false, this, settings);

		List<ValueOption> sourceOptions = new ArrayList<ValueOption>(3);
		sourceOptions.add(SFPropertyFactory.createValueOption("option.label.optionsource.manual",
				OptionSourceType.MANUAL.getCode(), locale));
		sourceOptions.add(SFPropertyFactory.createValueOption("option.label.optionsource.database",
				OptionSourceType.DATABASE.getCode(), locale));

		optionsSource = SFPropertyFactory.createDropdownProperty(SFPropertyKey.OPTIONS_SOURCE, sourceOptions, true, "",
				settings);

		options = SFPropertyFactory.createOptionsProperty(SFPropertyKey.OPTIONS, settings);

		// Database resources are looked up for the one given domain; a DAOException does not stop
		// construction but records a message in errors and leaves the resource list empty.
		List<DomainVO> vos = new ArrayList<DomainVO>();
		vos.add(domainVO);
		List<ResourceVO> resources = null;
		SystemSession session = new SystemSession();
		try {
			resources = ResourceAPI.getResources(session, "database", vos);
		} catch (DAOException ex) {
			Message message = new Message(SecureFormsMessages.getSystemString("error.resourceLoadFailed"));
			errors.add(message);
		}
		List<ValueOption> resourceOptions = new ArrayList<ValueOption>();
		if (resources != null)
			resourceOptions = getOptionsFromResources(resources);
		databaseResource = SFPropertyFactory.createResourceProperty(SFPropertyKey.RESOURCE, "database",
				resourceOptions, false, settings);

		queryArea = SFPropertyFactory.createQueryProperty(SFPropertyKey.SQL_AREA, "", true, 512, settings);
		queryParams = SFPropertyFactory.createQueryParamProperty(SFPropertyKey.SQL_PARMS, settings, this);

		// Manual options are shown for every source value except the database code, including the
		// empty one.
		SFRenderChecker optionsChecker = new SFRenderChecker() {

			@Override
			public boolean render() {
				if (optionsSource.getValue().equals(OptionSourceType.DATABASE.getCode()))
					return false;
				return true;
			}

		};

		options.addRenderChecker(optionsChecker);

		// The resource, query and parameter properties share this checker and show only when a
		// source other than manual or empty is chosen; with the source empty, the manual options
		// show and these three stay hidden.
		SFRenderChecker databaseChecker = new SFRenderChecker() {

			@Override
			public boolean render() {
				if (optionsSource.getValue().equals(OptionSourceType.MANUAL.getCode())
						|| optionsSource.getValue().equals(""))
					return false;
				return true;
			}

		};

		databaseResource.addRenderChecker(databaseChecker);
		queryArea.addRenderChecker(databaseChecker);
		queryParams.addRenderChecker(databaseChecker);

		this.initializeRepeatOptions();

	}

	/**
	 * Maps each resource to an option whose value is the resource id as text and whose label is
	 * its name, in list order; an empty list gives no options.
	 */
	private List<ValueOption> getOptionsFromResources(List<ResourceVO> list) {

		List<ValueOption> options = new ArrayList<ValueOption>();

		for (ResourceVO vo : list) {
			ValueOption option = new ValueOption();
			option.setValue(String.valueOf(vo.getId()));
			option.setLabel(vo.getName());
			options.add(option);
		}

		return options;
	}

	@Override
	public SFComponentType getType() {
		return SFComponentType.DROPDOWN;
	}

	public String getDefaultValue() {
		for (ValueOption option : this.getOptions()) {
			if (option.isDefaultValue()) {
				return option.getValue();
			}
		}
		return "";
	}

	/**
	 * Mirrors getDefaultValue over the formatted options, but returns the default's label when
	 * editable and its value otherwise, which is the same key resetFormattedDefaults matches on.
	 */
	public String getFormattedDefaultValue() {
		for (ValueOption option : this.getFormattedOptions()) {
			if (option.isDefaultValue()) {
				if (editable.getValue())
					return option.getLabel();
				else
					return option.getValue();
			}
		}
		return "";
	}

	@Override
	public List<ValueOption> getOptions() {
		return options.getOptions();
	}

	public List<ValueOption> getFormattedOptions() {
		return options.getFormattedOptions();
	}

	@Override
	public void setOptions(List<ValueOption> options) {
		this.options.setOptions(options);
	}

	public boolean isEditable() {
		return this.editable.getValue();
	}

	/**
	 * Builds an inline style: a width of 300 gives width:300px;, no width and no options gives a
	 * 200 pixel fallback, and no width with options gives an empty string.
	 */
	public String getWidthStyle() {
		String value = "";
		if (width.getValue() != null)
			value = "width:" + width.getValue() + "px;";
		else if (options.getOptions().size() == 0)
			value = "width: 200px;";
		return value;
	}

	@Override
	public String[] getValuesAsString() {
		if (value == null)
			return new String[0];
		return new String[] { value.getValue() };
	}

	public ValueOption getValue() {
		return value;
	}

	public String getEditableValue() {
		if (value == null || value.getValue() == null)
			return "";
		else
			return value.getValue();
	}

	/**
	 * Replaces the selection with a new option whose value and label are both the given text, or
	 * both empty for null, without searching the option list.
	 */
	public void setEditableValue(String value) {
		this.value = new ValueOption();
		if (value != null) {
			this.value.setValue(value);
			this.value.setLabel(value);
		} else {
			this.value.setValue("");
			this.value.setLabel("");
		}
	}

	public void setValue(ValueOption value) {
		this.value = value;
	}

	@Override
	public void resetDefaults() {

		// The current value is cleared first, so when no option matches the default the value
		// becomes an empty option.
		this.setRepeatValues(null);
		this.value = null;

		String defaultValue = this.getDefaultValue();

		// Every option is checked without breaking, so if several share the default value the last
		// one wins; options with an empty value never match, so an empty default ends in the empty
		// option below.
		for (ValueOption option : options.getOptions()) {
			if (!StringUtilities.isEmpty(option.getValue()) && option.getValue().equals(defaultValue))
				this.value = option;
		}

		if (this.value == null)
			this.value = new ValueOption();

	}

	@Override
	public void resetFormattedDefaults() {

		this.setRepeatValues(null);
		this.value = null;

		String defaultValue = this.getFormattedDefaultValue();

		// Matches by label when editable and by value otherwise, the same choice
		// getFormattedDefaultValue made; the first match ends the loop.
		for (ValueOption option : options.getFormattedOptions()) {
			if (editable.getValue()) {
				if (!StringUtilities.isEmpty(option.getLabel()) && option.getLabel().equals(defaultValue)) {
					this.value = option;
					break;
				}
			} else {
				if (!StringUtilities.isEmpty(option.getValue()) && option.getValue().equals(defaultValue)) {
					this.value = option;
					break;
				}
			}
		}

		if (this.value == null)
			this.value = new ValueOption();

	}

	@Override
	public List<ValueOption> getSelectedOptions() {
		// The list always has exactly one element, which is null when nothing has been selected
		// yet.
		List<ValueOption> selected = new ArrayList<ValueOption>(1);
		selected.add(value);
		return selected;
	}

	@Override
	public void setSelectedOptions(List<ValueOption> options) {
		// Keeps only the first element, so the list must not be empty.
		this.value = options.get(0);
	}

	@Override
	public void setValuesAsString(String[] value) {
		// An editable dropdown accepts any submitted text as both value and label. Otherwise the
		// option whose value equals the first string is selected, and the old selection stays if
		// none matches. Only element 0 is read, so the array needs at least one.
		if (editable.getValue()) {
			ValueOption option = new ValueOption();
			option.setLabel(value[0]);
			option.setValue(value[0]);
			this.value = option;
		} else {
			for (ValueOption option : options.getOptions()) {
				if (value[0] != null && value[0].equals(option.getValue()))
					this.value = option;
			}
		}
	}

	@Override
	public ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true, new ArrayList(0));
	}

	@Override
	public void update(Observable o, Object arg) {

		// Only notifications from the editable property count; the argument may be a String such
		// as "true" or a Boolean, and either form sets whether options use their label as value.
		if (o == editable) {
			if (arg instanceof String)
				this.options.setLabelAsValue(Boolean.valueOf((String) arg));
			else
				this.options.setLabelAsValue((Boolean) arg);
		}

	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {
		// The clone is built with an empty DomainVO, then points at this instance's settings,
		// property objects and selection by reference, so both share them; the resource property
		// built in its constructor is replaced.
		SFDropdown clone = new SFDropdown(parent, new DomainVO(), locale);
		clone.id = this.id;
		clone.settings = this.settings;
		clone.required = this.required;
		clone.newComp = this.newComp;
		clone.hidden = this.hidden;
		clone.label = this.label;
		clone.addLinkText = this.addLinkText;
		clone.minAllowed = this.minAllowed;
		clone.maxAllowed = this.maxAllowed;
		clone.repeatable = this.repeatable;
		clone.clone = true;
		clone.variableName = this.variableName;
		clone.options = this.options;
		clone.width = this.width;
		clone.editable = this.editable;
		clone.optionsSource = this.optionsSource;
		clone.databaseResource = this.databaseResource;
		clone.queryArea = this.queryArea;
		clone.value = this.value;
		clone.queryParams = this.queryParams;
		return clone;
	}

	@Override
	public List<SFQueryParameter> getParameters() {
		return queryParams.getParameters();
	}

	@Override
	public void setParameters(List<SFQueryParameter> params) {
		queryParams.setParameters(params);
	}

}
