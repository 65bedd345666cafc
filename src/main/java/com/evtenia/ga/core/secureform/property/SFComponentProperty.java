/*
 * Holds the key, required flag, render checkers and dependent property keys shared by the typed
 * properties of a form component. It extends Observable so that subclasses can notify listeners
 * when a value changes. Subclasses supply the type, string conversion, a type-specific copy and
 * validation. copy() and validate() are the public entry points that wrap those hooks.
 */
package com.evtenia.ga.core.secureform.property;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public abstract class SFComponentProperty extends Observable {
	
	public static final int MAX_LABEL_LENGTH = 100;
	public static final int MAX_VALUE_LENGTH = 256;
	
	protected SFPropertyKey key = null;
	protected boolean required = false;
	protected List<SFRenderChecker> renderCheckers = null;
	protected List<String> updatePropertyKeys = null;
	
	public abstract SFPropertyType getPropertyType();

	public abstract void setValueFromString(String value);
	public abstract String getStringValue();
	
	public String getType() {
		return getPropertyType().getCode();
	}

	public boolean isExpandable() {
		return false;
	}


	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * Requires setKey to have been called first. key starts as null, so this and getLabel would
	 * throw a NullPointerException on an unkeyed property.
	 */
	public String getKey() {
		return key.getKey();
	}

	public void setKey(SFPropertyKey key) {
		this.key = key;
	}
	
	public String getLabel(Locale locale) {
		return key.getLabel(locale);
	}
	
	protected abstract SFComponentProperty getCopy();

	/**
	 * Works as a template copy. The subclass builds an instance holding its own fields through
	 * getCopy, and then key and required are set here, so getCopy implementations need not copy
	 * them. The same SFPropertyKey reference is shared by the original and the copy.
	 */
	public SFComponentProperty copy() {
		SFComponentProperty sfCopy = this.getCopy();
		sfCopy.setKey(this.key);
		sfCopy.setRequired(this.required);
		return sfCopy;
	}

	public void validate(Locale locale) throws ValidationException {
		this.validateProperty(locale);
	}
	
	protected abstract void validateProperty(Locale locale) throws ValidationException ;
	
	public void addRenderChecker(SFRenderChecker checker) {
		if (renderCheckers == null) {
			renderCheckers = new ArrayList<SFRenderChecker>(1);
		}
		renderCheckers.add(checker);
	}
	
	/**
	 * The property is rendered only if every checker returns true, and the loop stops at the first
	 * one that returns false. With no checkers registered the result is true.
	 */
	public boolean isRendered() {
		if (renderCheckers == null) {
			return true;
		} else {
			for (SFRenderChecker checker : renderCheckers) {
				if (!checker.render()) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Creates an empty list on first use, so callers always get a list they can add to instead of
	 * null.
	 */
	public List<String> getUpdatePropertyKeys() {
		if (updatePropertyKeys == null) {
			updatePropertyKeys = new ArrayList<String>(0);
		}
		return updatePropertyKeys;
	}
	
	public void addUpdatePropertyKey(String key) {
		if (updatePropertyKeys == null) {
			updatePropertyKeys = new ArrayList<String>(1);
		}
		updatePropertyKeys.add(key);
	}
	
}
