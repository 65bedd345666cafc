package com.evtenia.commons.xmlbeans;

import java.util.List;

/**
 * A bean that is written as an XML element: its tag name, its attributes (the bean's
 * get...Attribute methods), its text sub-elements (get...Element methods) and its child beans.
 */
public interface XMLBean {

	/**
	 * Returns the name of the bean's element.
	 */
	String getTagName();

	/**
	 * Returns the child beans, in document order.
	 */
	List<XMLBean> getChildren();
}
