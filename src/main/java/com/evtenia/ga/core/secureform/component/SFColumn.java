/*
 * Layout component that acts as one column of a layout. getComponent returns its first child or
 * null, and clone rebuilds the column with deep copies of all its children.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.core.secureform.SFComponentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFColumn extends SFLayoutComponent {
	
	public SFColumn(SFAbstractComponent parent,Locale locale) {
		super(parent,locale);
	}
	
	@Override
	public SFComponentType getType() {
		return SFComponentType.COLUMN;
	}
	
	public SFAbstractComponent getComponent() {
		// An empty column yields null rather than an exception.
		if(components.size()>0)
			return components.get(0);
		
		return null;
	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent newsfc, Locale locale) {
		SFColumn ec=new SFColumn(newsfc,locale);
		
		ec.id=this.id;
		ec.settings=this.settings;
		ec.newComp=this.newComp;
		ec.hidden=this.hidden;
		
		List<SFAbstractComponent>comps=new ArrayList<SFAbstractComponent>();
		
		// Each child is cloned with the new column as its parent, so the copied tree does not
		// point back into the original.
		for(SFAbstractComponent comp : this.components) {
			SFAbstractComponent nc=comp.clone(ec,locale);
			comps.add(nc);
		}
		
		ec.components=comps;
		return ec;
	}

}
