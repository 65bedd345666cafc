/*
 * Read-only text block for a secure form. The constructor registers a text value and four style
 * properties (font size, bold, italic, underline) against the shared settings. getValueOrDefault
 * supplies the text to display, with a localized fallback when the value is empty. getStyle turns
 * the style properties into an inline CSS declaration string. clone builds a fresh component and
 * then points it at this instance's id, settings and property objects, so the two share them.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.property.SFBooleanProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFTextAreaProperty;

import java.util.Locale;

public class SFOutputText extends SFOutputComponent {
	protected SFTextAreaProperty value = null;
	protected SFIntegerProperty fontSize = null;
	protected SFBooleanProperty bold = null;
	protected SFBooleanProperty italic = null;
	protected SFBooleanProperty underline = null;
	
	public SFOutputText(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);	
		
		value = SFPropertyFactory.createTextAreaProperty(SFPropertyKey.VALUE, "", true, 1000, settings);
		fontSize = SFPropertyFactory.createNumberProperty(SFPropertyKey.FONT_SIZE, 12, true, 0, 100, settings);
		bold = SFPropertyFactory.createBooleanProperty(SFPropertyKey.BOLD, false, settings);
		italic = SFPropertyFactory.createBooleanProperty(SFPropertyKey.ITALIC, false, settings);
		underline = SFPropertyFactory.createBooleanProperty(SFPropertyKey.UNDERLINE, false, settings);
	}
	
	@Override
	public SFComponentType getType() {return SFComponentType.OUTPUT_TEXT;}
	
	public String getValue() {return this.value.getValue();}

	public void setValue(String value) {this.value.setValue(value);}

	/**
	 * An empty or null value is replaced by the localized "text.noValue" message.
	 */
	public String getValueOrDefault() {
		if(StringUtilities.isEmpty(value.getValue()))
			return SecureFormsMessages.getUIString("text.noValue", locale);
		else
			return value.getValue();
	}
	/**
	 * A null font size falls back to 12, and sizes over 100 are capped at 100. Line height is
	 * added only above 30. For example, size 40 with bold on and the others off gives
	 * "font-size:40px; line-height:40px; font-weight: bold; ".
	 */
	public String getStyle() {
		int iFontSize = 12;
		
		if(this.fontSize.getValue() != null)
			iFontSize = this.fontSize.getValue();
		
		if(iFontSize > 100)
			iFontSize = 100;
		
		StringBuilder b = new StringBuilder();
		b.append("font-size:").append(iFontSize).append("px; ");
		
		if(iFontSize > 30) //large fonts get a line height matching the font size
			b.append("line-height:").append(iFontSize).append("px; ");
		
		if(bold.getValue())
			b.append("font-weight: bold; ");
		
		if(italic.getValue())
			b.append("font-style: italic; ");
		
		if(underline.getValue())
			b.append("text-decoration: underline; ");	
			
		return b.toString();
	}
	
	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {
		// The properties created by this constructor are replaced right after, so the clone reads
		// and writes the same property objects as this component.
		SFOutputText newComp = new SFOutputText(parent, locale);
		newComp.id = id;
		newComp.settings = settings;
		newComp.newComp = this.newComp;	
		newComp.hidden = hidden;
		newComp.fontSize = fontSize;	
		newComp.bold = bold;
		newComp.italic = italic;	
		newComp.underline = underline;	
		newComp.value = value;
		return newComp;
	}
}
