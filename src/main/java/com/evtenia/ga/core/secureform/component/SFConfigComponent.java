/*
 * Base for components that are configured entirely through their setting properties. Validation
 * asks each rendered property to validate itself and gathers the messages from every failure into
 * one list.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SFConfigComponent extends SFAbstractComponent {

	public SFConfigComponent(SFAbstractComponent parent,Locale locale) {
		super(parent,locale);
	}

	@Override
	protected List<Message> validate() {
		List<Message> msgs=new ArrayList<Message>();
		
		for(SFComponentProperty prop : getSettings()) {
			try {
				// Properties that are not rendered are skipped, so hidden settings never block
				// validation.
				if(prop.isRendered())
					prop.validate(locale);
			} catch (ValidationException ve) {
				// Catching per property lets every failing property report its messages instead of
				// stopping at the first one.
				msgs.addAll(ve.getMessages());
			}
		}
		
		return msgs;
	}

}
