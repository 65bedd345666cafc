/*
 * Output component that shows a list of bullet items with a chosen list style and font size. The
 * constructor registers three settings in the inherited map: the style dropdown, the font size and
 * the bullet options. The items themselves are read and replaced through OptionsComponent, which
 * keeps them in the options property.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFOptionsProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFBulletedList extends SFOutputComponent implements OptionsComponent {
	private SFOptionsProperty options=null;
	private SFDropdownProperty listType=null;
	private SFIntegerProperty fontSize=null;
	
	public SFBulletedList(SFAbstractComponent parent,Locale locale){
		super(parent,locale);
		
		List<ValueOption> listTypes=new ArrayList<ValueOption>(5);
		// The stored values are CSS list-style-type names, so getListType returns a value such as
		// "upper-roman" rather than a label.
		listTypes.add(SFPropertyFactory.createValueOption("option.list.type.number","decimal",locale));
		listTypes.add(SFPropertyFactory.createValueOption("option.list.type.roman","upper-roman",locale));
		listTypes.add(SFPropertyFactory.createValueOption("option.list.type.disc","disc",locale));
		listTypes.add(SFPropertyFactory.createValueOption("option.list.type.square","square",locale));
		listTypes.add(SFPropertyFactory.createValueOption("option.list.type.circle","circle",locale));
		
		// Defaults to "disc" when nothing else is set.
		this.listType=SFPropertyFactory.createDropdownProperty(SFPropertyKey.LIST_TYPE,listTypes,false,"disc",this.settings);
		
		// Font size defaults to 12, with 8 and 30 given to the property as its bounds.
		this.fontSize=SFPropertyFactory.createNumberProperty(SFPropertyKey.FONT_SIZE,12,true,8,30,this.settings);
		this.options=SFPropertyFactory.createOptionsProperty(SFPropertyKey.BULLETS,true,true,false,settings);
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
	public SFComponentType getType() {
		return SFComponentType.BULLET_LIST;
	}

	public String getListType() {
		return this.listType.getValue();
	}
	
	@Override
	public List<ValueOption> getSelectedOptions() {
		// A bullet list has nothing to select, so this always returns null and the setter below
		// does nothing.
		return null;
	}

	@Override
	public void setSelectedOptions(List<ValueOption> options) {
		return;
	}

	public int getFontSize() {
		int value=this.fontSize.getValue();
		
		// Clamps the stored value into the 8 to 30 range even if the property holds something
		// outside it: 40 comes back as 30, 5 as 8, and 12 as 12.
		if(value>30)
			value=30;
		else if(value<8)
			value=8;
		
		return value;
	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent newParent, Locale locale) {
		// The new list shares this list's property objects and settings map rather than copying
		// them, so a change to a setting on either one is seen by both.
		SFBulletedList bl=new SFBulletedList(newParent,locale);
		
		bl.options=this.options;
		bl.fontSize=this.fontSize;	
		bl.listType=this.listType;	
		bl.id=this.id;
		bl.settings=this.settings;
		bl.newComp=this.newComp;
		
		return bl;
	}
}
