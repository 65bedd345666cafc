/*
 * Writes an ActionComponent tree as UTF-8 XML with a declaration line, one element per component
 * and one tab of indent per depth. Attributes come from each component's public get...Attribute
 * getters, children from getChildren, and a component with a public getText gets its text as a
 * CDATA section. The xml buffer is instance state, reset at the start of each encode and appended
 * to by all helpers during the recursion.
 */
package com.evtenia.ga.core.sla.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.EncodingException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class ActionXMLEncoder {
	private StringBuffer xml = null;

	public byte[] encode(ActionComponent action) throws EncodingException {
		xml = new StringBuffer(512);
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		process(action, 0);
		try {
			return xml.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e.getMessage(), e);
		}
	}

	/**
	 * A component is written self-closing only when it has no getText method and no children;
	 * having getText alone forces an open and close tag pair even when the text is null.
	 */
	private void process(ActionComponent ac, int level) {
		String tagName = ac.getTagName();
		indent(level);
		xml.append("<");
		xml.append(tagName);
		processAttributes(ac);
		boolean cdata = false;
		Method textMethod = null;		
		try {
			textMethod = ac.getClass().getMethod("getText",
					new Class[] { });
			cdata = true;
		} catch (NoSuchMethodException e) {
			cdata = false;
		}
		List children = ac.getChildren();
		if(!cdata && ((children==null)||(children.size()<=0))) {
			xml.append(" />");
			xml.append("\n");
		} else {
			xml.append(">");
			xml.append("\n");		
			if (cdata) {
				processCDATA(ac, level, textMethod);
			}
			if(children!=null&&children.size()>0) {
				processChildren(ac, level);
			}
			indent(level);
			xml.append("</" + tagName + ">");
			xml.append("\n");
		}
		 
	}

	private void processCDATA(ActionComponent ac, int level, Method textMethod) {
		String text = null;
		try {
			text = (String) textMethod.invoke(ac, new Object[] {});
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		// CDATA is indented one level deeper than its element, and the text is appended without
		// escaping.
		level++;
		if (text != null) {
			indent(level);
			xml.append("<![CDATA[");
			xml.append(text);
			xml.append("]]>");
			xml.append("\n");
		}

	}

	private void processChildren(ActionComponent ac, int level) {
		List children = ac.getChildren();
		level++;
		for (Iterator i = children.iterator(); i.hasNext();) {
			ActionComponent child = (ActionComponent) i.next();
			process(child, level);
		}
	}

	private void indent(int level) {
		for (int i = 0; i < level; i++) {
			xml.append("\t");
		}

	}
	
	private void processAttributes(ActionComponent ac) {
		String name = null;
		String value = null;
		try {
			// getMethods includes inherited public methods and Java does not specify their order,
			// so attribute order in the output can vary; null values are left out and the rest are
			// XML-escaped.
			Method[] methods = ac.getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				String methodName = m.getName();
				if (methodName.startsWith("get")
						&& methodName.endsWith("Attribute")) {
					name = getAttributeName(methodName);

					value = (String) m.invoke(ac);
					if (value != null) {
						xml.append(" ");
						xml.append(name);
						xml.append("=");
						xml.append("\"");
						value = StringUtilities.escapeXMLEntities(value);
						xml.append(value);
						xml.append("\"");
					}
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any reflection or cast failure, such as a getter returning a non-String, ends
			// encoding with an unchecked exception.
			throw new RuntimeException(e.getMessage(), e);
		} 
	}
	
	private String getAttributeName(String methodName) {
		// Strips the 3-character get prefix and the 9-character Attribute suffix, then lowercases
		// the first letter: getRunPriorityAttribute becomes RunPriority, then runPriority.
		String name = methodName
				.substring(3, methodName.length() - 9);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}	
}
