package com.evtenia.commons.xmlbeans;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the beans that {@link XMLBeanEncoder} writes and {@link XMLBeanDecoder} reads.
 * <p>
 * A property "foo" that is an XML attribute has the methods getFooAttribute and
 * setFooAttribute; one that is a text sub-element has getFooElement (or isFooElement) and
 * setFooElement. A sub-element that is a bean of its own is created, when read, by the parent's
 * createFooElement method, and kept in the parent's children.
 */
public abstract class AbstractXMLBean implements XMLBean {

	/** The child beans, in document order. */
	protected List<XMLBean> children = new ArrayList<XMLBean>();

	@Override
	public abstract String getTagName();

	@Override
	public List<XMLBean> getChildren() {
		// The live list is returned, so the encoder and any caller see and change the same
		// children.
		return children;
	}

	/**
	 * The decoder calls this for each child it creates, so children keep document order.
	 */
	public void addChild(XMLBean child) {
		children.add(child);
	}

	/**
	 * Removes the child (the first one equal to it).
	 */
	public void removeChild(XMLBean child) {
		children.remove(child);
	}

	public void removeAllChildren() {
		children.clear();
	}
}
