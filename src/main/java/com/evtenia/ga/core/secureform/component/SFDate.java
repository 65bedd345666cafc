/*
 * Input component holding one date. Its value is stored and exchanged as a fixed year-month-day
 * string, while a separate picker pattern is taken from the locale's short date format with the
 * year widened to four digits. The string accessors convert through the fixed format, and
 * unparsable input turns into an empty value.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
import com.evtenia.ga.core.secureform.SFComponentType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SFDate extends SFInputComponent {
	private Date value=null;
	private SimpleDateFormat datePattern=null;
	private String pickerDatePattern=null;

	public SFDate(SFAbstractComponent parent,Locale locale) {
		super(parent,locale);
		// This fixed pattern is used for getValuesAsString and setValuesAsString regardless of
		// locale.
		this.datePattern=new SimpleDateFormat("yyyy-MM-dd");
		this.pickerDatePattern=getDatePatternForLocale(locale);;
		initializeRepeatOptions();
	}
	
	public SimpleDateFormat getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(SimpleDateFormat datePattern) {
		this.datePattern = datePattern;
	}

	
	public String getPickerDatePattern() {
		return pickerDatePattern;
	}

	public Date getValue() {
		return value;
	}

	public void setValue(Date value) {
		this.value = value;
	}

	@Override
	public String[] getValuesAsString() {
		// An empty date is reported as one empty string, so callers always get a one-element
		// array.
		if(this.value==null)
			return new String[] {""};
		
		String value=datePattern.format(this.value);
		return new String[] {value};
	}

	@Override
	public void setValuesAsString(String[] values) {
		try {
			// Any failure, including unparsable text such as "abc", a null array or an empty
			// array, leaves the date empty rather than propagating.
			this.value=datePattern.parse(values[0]);
		} catch(Exception e) {
			this.value=null;
		}
	}

	@Override
	public void resetDefaults() {
		this.value=null;
		setRepeatValues(null);
	}

	@Override
	protected ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true,new ArrayList<Message>(0));
	}

	@Override
	public SFComponentType getType() {
		return SFComponentType.DATE;
	}
	
	private String getDatePatternForLocale(Locale locale) {
	    // Takes the locale's SHORT date style as a pattern string.
	    String pattern=((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();

	    // widen two-digit years to four digits
	    pattern=pattern.replaceAll("\\byy\\b","yyyy");
	 
	    // The word boundaries limit the change to a lone "yy": "M/d/yy" becomes "M/d/yyyy", while
	    // an existing "yyyy" is left alone.
	    return pattern;
	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent newsfc, Locale locale) {
		SFDate date=new SFDate(newsfc,locale);
		
		date.id=this.id;
		date.settings=this.settings;
		date.required=this.required;
		date.newComp=this.newComp;	
		date.hidden=this.hidden;
		date.label=this.label;
		date.addLinkText=this.addLinkText;
		date.minAllowed=this.minAllowed;
		date.maxAllowed=this.maxAllowed;
		date.repeatable=this.repeatable;
		date.clone=true;
		date.variableName=this.variableName;
		// The clone shares the same SimpleDateFormat instance and the settings map, and copies the
		// current date value as well.
		date.datePattern=this.datePattern;
		date.pickerDatePattern=this.pickerDatePattern;
		date.value=this.value;
		
		return date;
	}
}
