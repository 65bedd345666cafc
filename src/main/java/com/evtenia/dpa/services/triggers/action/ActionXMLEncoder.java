package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.EncodingException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Converts the object model for Actions into action XML.
 */
public class ActionXMLEncoder 
{
	/**
	 * Contains the in-process XML.
	 */
	private StringBuffer xml = null;
	
	/**
	 * Default constructor.
	 */
	public ActionXMLEncoder()
	{
	}
	
	/**
	 * Converts the action object model into the action XML.
	 * @param component Action to be encoded.
	 * @return Action XML.
	 * @throws EncodingException
	 */
	public byte[] encode(ActionComponent component)
	throws EncodingException
	{
		xml = new StringBuffer(512);
		// The declaration says UTF-8, which must match the getBytes charset used below.
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		process(component, 0);
		
		try
		{
			return xml.toString().getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException uee)
		{
			throw new EncodingException(uee.getMessage(), uee);
		}
	}
	
	/**
	 * Generates the XML representation of the specified component and attaches
	 * it to the current XML string. 
	 * @param component Component to be processed.
	 * @param level In process level of the XML document.
	 */
	private void process(ActionComponent component, int level)
	{
		String tagName = component.getTagName();

		indent(level);
		xml.append("<");
		xml.append(tagName);

		processAttributes(component);
		int hasCDATA = 0;
		Method getTextMethod = null;
		
		try
		{
			getTextMethod = component.getClass().getMethod("getText", (Class[]) null);
			// Having a public getText method marks the component as one that carries CDATA text,
			// even when the text is null.
			hasCDATA = 1;
		}
		catch(NoSuchMethodException nsme) { }

		List<ActionComponent> children = component.getChildren();
		
		if(hasCDATA == 0 && (children == null || children.size() <= 0))
		{
			xml.append(" />");	
			xml.append("\n");
		}
		else
		{
			xml.append(">");
			xml.append("\n");
			
			if(hasCDATA != 0)
				processCDATA(component, level, getTextMethod);
			
			if(children != null && children.size() > 0)
				processChildren(component, level);
			
			indent(level);
			xml.append("</" + tagName + ">");
			xml.append("\n");
		}
	}
	
	/**
	 * Converts the CDATA of a component into XML representation.
	 * @param c Component with CDATA.
	 * @param level In-process level of the XML document.
	 * @param m Method reference for retrieving the component's CDATA.
	 */
	private void processCDATA(ActionComponent c, int level, Method m)
	{
		String text = null;

		try
		{
			text = String.class.cast(m.invoke(c, (Object[]) null));
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}

		level++;

		if(text != null)
		{
			indent(level);
			xml.append("<![CDATA[");
			// The text goes in unescaped, so text containing "]]>" would end the CDATA section
			// early.
			xml.append(text);
			xml.append("]]>");
			xml.append("\n");
		}		
	}
	
	/**
	 * Processes the children of the specified component.
	 * @param c Parent component for the children.
	 * @param level Level of the XML document.
	 */
	private void processChildren(ActionComponent c, int level)
	{
		List<ActionComponent> children = c.getChildren();

		level++;

		for(Iterator<ActionComponent> iter = children.iterator(); iter.hasNext();)
		{
			ActionComponent child = iter.next();
			process(child, level);
		}
	}

	/**
	 * Indents the specified level of the XML document. 
	 * @param level Level of the XML document to be indented.
	 */
	private void indent(int level)
	{
		for(int x = 0; x < level; x++)
			xml.append("\t");
	}
	
	/**
	 * Sets all of the attributes on the specified component. 
	 * @param c Component with attributes.
	 */
	private void processAttributes(ActionComponent c) 
	{
		try
		{
			Method methods[] = c.getClass().getMethods();
			
			for(Method m : methods)
			{
				String methodName = m.getName();
				
				// Every public getter named get...Attribute becomes an XML attribute; its return
				// value is cast to String, and getMethods() gives no fixed order.
				if(methodName.startsWith("get") && methodName.endsWith("Attribute"))
				{
					String attributeName = getAttributeName(methodName);
					String value = (String) m.invoke(c);
					
					if(value != null)
					{
						xml.append(" ");
						xml.append(attributeName);
						xml.append("=");
						xml.append("\"");
						value = StringUtilities.escapeXMLEntities(value);
						xml.append(value);
						xml.append("\"");						
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Gets the name of the attribute from the specified method name.
	 * @param methodName Name of method to inspect. 
	 * @return Attribute name.
	 */
	private String getAttributeName(String methodName)
	{
		// For example "getUserAttribute" strips to "User" and then becomes "user".
		String attributeName = methodName.substring(3, 
				methodName.length() - "Attribute".length());
		attributeName = String.valueOf(
				Character.toLowerCase(attributeName.charAt(0))) + 
				attributeName.substring(1);
		
		return attributeName;
	}

	
}
