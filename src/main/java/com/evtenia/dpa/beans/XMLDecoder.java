package com.evtenia.dpa.beans;

import com.evtenia.commons.xmlbeans.BeanUtilities;
import com.evtenia.commons.xmlbeans.DecodingException;

import java.beans.Introspector;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a bean back from the XML XMLEncoder writes. The class attribute names the bean's class;
 * an old class name found in the alias map stands for the class it maps to. Each child element
 * sets the String property of its name; unknown elements are skipped. A bean with a
 * setLocale(Locale) gets the decoder's locale.
 */
public class XMLDecoder
{
	private final Map<String, Class<?>> aliases;
	private final Locale locale;
	private String rootElement = "bean";

	public XMLDecoder(Map<String, Class<?>> aliases, Locale locale)
	{
		this.aliases = aliases;
		this.locale = locale;
	}

	public void setRootElement(String rootElement)
	{
		this.rootElement = rootElement;
	}

	public Object decode(String xml) throws DecodingException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Element root = document.getDocumentElement();
			if (!root.getTagName().equals(rootElement))
				throw new DecodingException("The root element must be " + rootElement + ", not " + root.getTagName());

			String className = root.getAttribute("class");
			// The alias map comes first, so an old class name still decodes; aliases may be null.
			// Otherwise Class.forName, whose failure ends up as a DecodingException.
			Class<?> beanClass = aliases != null && aliases.containsKey(className) ? aliases.get(className) : Class.forName(className);
			// The bean class needs a no-argument constructor.
			Object bean = beanClass.getDeclaredConstructor().newInstance();

			NodeList children = root.getChildNodes();
			for (int ii = 0; ii < children.getLength(); ii++)
			{
				Node child = children.item(ii);
				// Text and whitespace between elements are skipped.
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String name = child.getNodeName();
				try
				{
					// Only String setters are tried; getTextContent joins the text of all
					// descendants.
					Method setter = beanClass.getMethod(BeanUtilities.getAttributeWriteMethod(name), String.class);
					setter.invoke(bean, child.getTextContent());
				}
				catch (NoSuchMethodException e)
				{
					// not a property of this class (any more)
				}
			}
			try
			{
				// The locale is set after all properties, and passed as it is, null included.
				beanClass.getMethod("setLocale", Locale.class).invoke(bean, locale);
			}
			catch (NoSuchMethodException e)
			{
				// a bean without a locale
			}
			return bean;
		}
		catch (DecodingException e)
		{
			// Rethrown as it is, so its message is not wrapped a second time.
			throw e;
		}
		catch (Exception e)
		{
			// Parse errors, missing classes and exceptions thrown by setters all come out as
			// DecodingException.
			throw new DecodingException(e.getMessage(), e);
		}
	}

	/**
	 * The public get&lt;Name&gt;() methods returning String that have a set&lt;Name&gt;(String), by name.
	 */
	static List<Method> getStringGetters(Class<?> beanClass)
	{
		List<Method> getters = new ArrayList<Method>();
		for (Method method : beanClass.getMethods())
		{
			String name = method.getName();
			if (Modifier.isStatic(method.getModifiers()) || !name.startsWith("get") || name.length() <= 3
				|| method.getParameterTypes().length != 0 || !String.class.equals(method.getReturnType()))
				continue;
			try
			{
				beanClass.getMethod("set" + name.substring(3), String.class);
				getters.add(method);
			}
			catch (NoSuchMethodException e)
			{
				// read only
			}
		}
		// Sorted by name so the encoded XML lists properties in a stable order.
		Collections.sort(getters, Comparator.comparing(Method::getName));
		return getters;
	}

	static String propertyName(String capitalized)
	{
		// "Port" gives "port", but "URL" stays "URL" because its first two letters are capitals.
		return Introspector.decapitalize(capitalized);
	}
}
