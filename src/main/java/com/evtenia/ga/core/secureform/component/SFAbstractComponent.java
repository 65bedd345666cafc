/*
 * Base of the form components: it holds the id, parent link, hidden and new flags, the locale and
 * an insertion-ordered map of typed setting properties that subclasses fill in their constructors.
 * applySettings pushes raw string values into those properties. validateComponent runs the
 * subclass's validate and keeps the messages for getErrors and isHasErrors. Each subclass must
 * supply its type and a clone that rebuilds it under a new parent and locale.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SFAbstractComponent {
	protected String id=null;;
	protected SFAbstractComponent parent=null;
	protected boolean newComp=false;
	/**
	 * Keyed by property key; the LinkedHashMap keeps settings in the order the constructor
	 * registered them, which is the order getSettings returns.
	 */
	protected Map<String,SFComponentProperty> settings=null;
	protected boolean hidden=false;
	protected List<Message> errors=null;
	protected Locale locale=null;
	protected boolean clone=false;
	
	public abstract SFComponentType getType();
	
	public String getCompKey() {
		return getType().getKey();
	}
	
	/**
	 * Only keys already registered as properties are applied; extra entries in the given map are
	 * ignored, and a registered key that is absent passes null to setValueFromString.
	 */
	public void applySettings(Map<String,String> settings) {
		for(SFComponentProperty prop : this.settings.values()) {
			prop.setValueFromString(settings.get(prop.getKey()));
		}
	}
	
	public SFAbstractComponent(SFAbstractComponent parent,Locale locale) {
		this.settings=new LinkedHashMap<String,SFComponentProperty>();	
		this.parent=parent;
		this.locale=locale;
	}
	
	public SFAbstractComponent getParent() {
		return parent;
	}

	public void setParent(SFAbstractComponent parent) {
		this.parent = parent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public boolean isNewComp() {
		return newComp;
	}

	public void setNewComp(boolean newComp) {
		this.newComp = newComp;
	}

	public Collection<SFComponentProperty> getSettings() {
		return settings.values();
	}
	
	public SFComponentProperty getSetting(String key) {
		return settings.get(key);
	}
	
	public List<Message> getErrors() {
		return errors;
	}
	
	public boolean isHasErrors() {
		return !CollectionsUtilities.isEmpty(errors);
	}
	
	/**
	 * The messages are stored before the check, so isHasErrors and getErrors reflect the latest
	 * run; validate must return a list, never null, or size() fails.
	 */
	public boolean validateComponent() {
		errors=validate();
		return errors.size()==0;
	}
	
	protected abstract List<Message> validate();
	
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isClone() {
		return clone;
	}

	public abstract SFAbstractComponent clone(SFAbstractComponent newsfc, Locale locale);
}
