/*
 * Container component: it holds child components in insertion order. Its validate combines
 * messages from its own properties with the results of calling validate on each child in turn.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SFLayoutComponent extends SFAbstractComponent {

	protected List<SFAbstractComponent> components = null;

	public SFLayoutComponent(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);
		components = new ArrayList<SFAbstractComponent>();
	}

	public void addComponent(SFAbstractComponent component) {

		components.add(component);
	}

	public List<SFAbstractComponent> getComponents() {
		return components;
	}

	@Override
	public List<Message> validate() {
		List<Message> messages = new ArrayList<Message>();
		// Unlike input components, every property is validated whether or not it is rendered, and
		// then each child adds its own messages, so nested layouts are checked recursively.
		for (SFComponentProperty property : getSettings()) {
			try {
				property.validate(locale);
			} catch (ValidationException e) {
				messages.addAll(e.getMessages());
			}
		}
		for (SFAbstractComponent pageComponent : components) {
			messages.addAll(pageComponent.validate());
		}

		return messages;
	}

}
