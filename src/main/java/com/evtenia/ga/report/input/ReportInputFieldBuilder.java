/*
 * Static factories that configure each kind of report input field, register it on the given
 * ReportDefinition through addInputField, and return it for further changes. Option labels are
 * looked up in ReportInputMessages by bundle prefix plus option code in the definition's locale,
 * while the option value stays the raw code. The date-range factories build a nested type selector
 * that is not registered, so the definition receives only the enclosing dateRange field.
 */
package com.evtenia.ga.report.input;

import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.definition.ReportDefinition;

import java.util.List;

import javax.faces.model.SelectItem;

public class ReportInputFieldBuilder {
	/**
	 * Builds a bounded integer with display size 5 and limitedValue on; the initial value is not
	 * checked against minimum or maximum.
	 */
	public static ReportInputIntegerField createIntegerInput(ReportDefinition definition, String name, String label,
			int minimum, int maximum, int value, boolean required) {
		ReportInputIntegerField field = new ReportInputIntegerField();
		field.setName(name);
		field.setLabel(label);
		field.setMaximum(maximum);
		field.setMinimum(minimum);
		field.setValue(value);
		field.setRequired(required);
		field.setSize(5);
		field.setLimitedValue(true);
		
		definition.addInputField(field);
		
		return field;
	}
	
	public static ReportInputIntegerField createIntegerInput(ReportDefinition definition, String name, String label,
			int minimum, int value, boolean required) {
		// Delegates with Integer.MAX_VALUE as the maximum and then turns on unlimited mode; with
		// limitedValue left false, getCalculatedValue returns -1 until the value is limited.
		ReportInputIntegerField field = createIntegerInput(definition, name, label, minimum, Integer.MAX_VALUE, value, required);
		
		field.setAllowUnlimited(true);
		field.setLimitedValue(false);
		
		return field;
	}

	public static ReportInputStringField createStringInput(ReportDefinition definition, String name, String label, 
			int maxLength, String value, boolean required) {
		ReportInputStringField field = new ReportInputStringField();
		field.setName(name);
		field.setLabel(label);
		field.setMaxLength(maxLength);
		field.setValue(value);
		field.setRequired(required);
		field.setSize(30);
		
		definition.addInputField(field);
		
		return field;
	}
	
	public static ReportInputSelectOneFieldUpdate createSelectOneInputUpdate(ReportDefinition definition, String name, String label, String value,
			String[] options, String bundlePrefix, boolean required) {
		ReportInputSelectOneFieldUpdate field = new ReportInputSelectOneFieldUpdate();
		field.setName(name);
		field.setLabel(label);
		field.setValue(value);
		field.setRequired(required);
		
		definition.addInputField(field);
		
		// Each label is the bundle string for prefix plus code: prefix "opt." and code "A" look up
		// "opt.A", while "A" is the submitted value.
		for (String code : options) {
			field.addOption(ReportInputMessages.getBundleString(bundlePrefix + code, definition.getLocale()), code);
		}
		
		return field;
	}
	
	public static ReportInputSelectOneField createSelectOneInput(ReportDefinition definition, String name, String label, String value,
			String[] options, String bundlePrefix, boolean required) {
		ReportInputSelectOneField field = createSelectOneInput(definition, name, label, value, required);
		
		for (String code : options) {
			field.addOption(ReportInputMessages.getBundleString(bundlePrefix + code, definition.getLocale()), code);
		}
		
		return field;
	}
	
	public static ReportInputSelectOneField createSelectOneInput(ReportDefinition definition, String name, String label, String value, boolean required) {
		return createSelectOneInput(definition, name, label, value, required, true);
	}
	
	/**
	 * With addField false the field is built but not registered, which is how the date-range
	 * factories make their nested selector.
	 */
	private static ReportInputSelectOneField createSelectOneInput(ReportDefinition definition, String name, String label, String value, boolean required, boolean addField) {
		ReportInputSelectOneField field = new ReportInputSelectOneField();
		field.setName(name);
		field.setLabel(label);
		field.setValue(value);
		field.setRequired(required);
		if (addField)
			definition.addInputField(field);
		return field;
	}
	
	public static ReportInputMultiCheckboxField createMultiCheckBoxInput(ReportDefinition definition, String name, String label, 
			String[] value, String bundlePrefix, boolean required) {
		ReportInputMultiCheckboxField field = new ReportInputMultiCheckboxField();
		
		field.setName(name);
		field.setLabel(label);
		field.setValue(value);
		field.setRequired(required);
		
		// Every initial value also becomes an option, so the choices offered are exactly the
		// preselected codes; an empty array gives no options, and a null array throws
		// NullPointerException here.
		for (String v : value) {
			String label_v = ReportInputMessages.getBundleString(bundlePrefix + v, definition.getLocale());
			
			field.addOption(label_v, v);
		}
		
		definition.addInputField(field);
		
		return field;
	}
	
	public static ReportInputCheckboxMenuField createCheckBoxMenuInput(ReportDefinition definition, String name, String label, String[] value,
			List<SelectItem> options, boolean required) {
		ReportInputCheckboxMenuField field = new ReportInputCheckboxMenuField();
		
		field.setName(name);
		field.setLabel(label);
		field.setValue(value);
		field.setRequired(required);
		field.setOptions(options);
		
		definition.addInputField(field);
		
		return field;
	}
	
	public static ReportInputDateField createPastDateRange(ReportDefinition definition, DateRangeType defType) {
		// The selector has no label and is not added to the definition, so it reaches the user
		// only through the date field.
		ReportInputSelectOneField drange = createSelectOneInput(definition, "dateRangeType", null, defType.getCode(), false, false);
		
		for (DateRangeType type : new DateRangeType[]{DateRangeType.TODAY, DateRangeType.YESTERDAY, DateRangeType.LAST_7_DAYS,
				DateRangeType.LAST_30_DAYS, DateRangeType.LAST_90_DAYS, DateRangeType.LAST_180_DAYS, DateRangeType.LAST_365_DAYS, DateRangeType.CUSTOM}) {
			drange.addOption(type.getLabel(), type.getCode());
		}
		
		// From and to start as the bounds DateRange computes for defType, so selecting CUSTOM
		// without editing the dates gives the same span.
		DateRange dRange = new DateRange(defType);
		
		ReportInputDateField dateF = new ReportInputDateField();
		dateF.setDateRangeType(drange);
		dateF.setName("dateRange");
		dateF.setLabel(ReportInputMessages.getBundleString("label.dateRange", definition.getLocale()));
		dateF.setFromDate(dRange.getStartDate());
		dateF.setToDate(dRange.getEndDate());
		dateF.setRequired(false);
		
		definition.addInputField(dateF);
		
		return dateF;
	}
	
	/**
	 * Same structure as createPastDateRange, with forward-looking presets from tomorrow up to the
	 * next 365 days. Both factories use the names dateRange and dateRangeType.
	 */
	public static ReportInputDateField createFutureDateRange(ReportDefinition definition, DateRangeType defType) {
		ReportInputSelectOneField drange = createSelectOneInput(definition, "dateRangeType", null, defType.getCode(), false, false);
		
		for (DateRangeType type : new DateRangeType[]{DateRangeType.TODAY, DateRangeType.TOMORROW, DateRangeType.NEXT_7_DAYS,
				DateRangeType.NEXT_30_DAYS, DateRangeType.NEXT_90_DAYS, DateRangeType.NEXT_180_DAYS, DateRangeType.NEXT_365_DAYS, DateRangeType.CUSTOM}) {
			drange.addOption(type.getLabel(), type.getCode());
		}
		
		DateRange dRange = new DateRange(defType);
		
		ReportInputDateField dateF = new ReportInputDateField();
		dateF.setDateRangeType(drange);
		dateF.setName("dateRange");
		dateF.setLabel(ReportInputMessages.getBundleString("label.dateRange", definition.getLocale()));
		dateF.setFromDate(dRange.getStartDate());
		dateF.setToDate(dRange.getEndDate());
		dateF.setRequired(false);
		
		definition.addInputField(dateF);
		
		return dateF;
	}
	
	/**
	 * Minimum 1 and no upper bound; the field starts unlimited, so getCalculatedValue gives -1
	 * while defaultValue is kept as the stored number.
	 */
	public static ReportInputIntegerField createMaxRowsInput(ReportDefinition definition, int defaultValue) {
		return createIntegerInput(definition, "maxRows", ReportInputMessages.getBundleString("label.maxRows", definition.getLocale()), 1, defaultValue, false);
	}
}
