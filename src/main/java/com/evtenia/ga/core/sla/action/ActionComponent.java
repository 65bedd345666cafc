package com.evtenia.ga.core.sla.action;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One element of an action tree. ActionXMLEncoder writes a component as an element named by
 * getTagName(), its String getXxxAttribute() values as attributes and getChildren() as child
 * elements; ActionXMLDecoder builds the tree back through setXxxAttribute(String) and
 * createXxxElement().
 */
public abstract class ActionComponent implements Serializable {

	private static final long serialVersionUID = -2361546734927125713L;

	/**
	 * Null for a root, such as the NoAction that ActionFactory.createAction builds.
	 */
	private final ActionComponent parent;

	private final List<ActionComponent> children = new ArrayList<ActionComponent>(0);

	public ActionComponent(ActionComponent parent) {
		this.parent = parent;
	}

	public ActionComponent getParent() {
		return parent;
	}

	/**
	 * The live child list, in document order.
	 */
	public List<ActionComponent> getChildren() {
		// Callers that change this list change what the encoder writes.
		return children;
	}

	public void addChild(ActionComponent component) {
		// A component is held once, so re-adding a kept child (as a variables reload does) does
		// not write it twice.
		if (!children.contains(component)) {
			children.add(component);
		}
	}

	public void removeChild(ActionComponent component) {
		// Removes the first equal element; does nothing when it is absent.
		children.remove(component);
	}

	public void removeAllChildren() {
		children.clear();
	}

	/**
	 * The XML element name for this component.
	 */
	public abstract String getTagName();

	/**
	 * Design-time check of the raw attributes before the agreement is saved.
	 */
	public abstract void validate(ServiceLevelAgreementVO vo, UserSession userSession) throws ValidationException;

	/**
	 * Run-time resolution of the attributes against the agreement being processed.
	 */
	public abstract void internalValidate(ServiceLevelAgreementRunnable runnable) throws ExecutionException;
}
