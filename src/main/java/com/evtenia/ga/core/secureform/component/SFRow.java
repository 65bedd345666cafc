/*
 * Row container in the form layout whose own behaviour is limited to its component type and a deep
 * clone of its children.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.core.secureform.SFComponentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFRow extends SFLayoutComponent {

	public SFRow(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);	
	}

	@Override
	public SFComponentType getType() {
		return SFComponentType.ROW;
	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {
		SFRow newComp = new SFRow(parent, locale);
		newComp.id = this.id;
		newComp.settings = this.settings;
		newComp.newComp = this.newComp;
		newComp.hidden = this.hidden;

		// Unlike the leaf components, each child is cloned recursively with the new row as its
		// parent, so the copy gets its own child list and child objects.
		List<SFAbstractComponent> newComps = new ArrayList<SFAbstractComponent>();
		for (SFAbstractComponent comp:components)
			newComps.add(comp.clone(newComp, locale));
		
		newComp.components = newComps;
		return newComp;
	}
}
