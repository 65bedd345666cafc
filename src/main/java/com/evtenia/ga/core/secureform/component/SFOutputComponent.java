/*
 * Display-only component base: it has no value. Its validate returns the messages from every
 * property in its settings, rendered or not, collecting any ValidationException rather than
 * stopping at the first.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SFOutputComponent extends SFAbstractComponent {
	
	public SFOutputComponent(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);
	}

	@Override
	public List<Message> validate() {
        List<Message> messages = new ArrayList<Message>();
        for (SFComponentProperty property : getSettings()) {
            try {
                property.validate(locale);
            } catch (ValidationException e) {
                messages.addAll(e.getMessages());
            }
        }
		return messages;
	}
}
