package com.evtenia.dpa.beans;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.BeanUtilities;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Describes a bean's form (tabs, fields, warnings) for a locale. Each class from the bean's
 * class up to, not including, the stop class contributes: a class with a &lt;SimpleName&gt;BeanInfo.xml
 * file beside it is described by that file (texts written ${key} come from the
 * &lt;ClassName&gt;BeanInfo bundle), any other by the naming conventions (one hidden tab "basic" on a
 * panel "main", shown when no class of the chain has a file). A subclass's description wins over
 * its superclass's. Descriptions are kept per class and locale.
 */
public class BeanIntrospector
{
	/**
	 * The stop class and locale are part of the key because both change the result. Entries are
	 * never removed, and callers share the cached, mutable instance.
	 */
	private static final Map<String, BeanDescriptor> CACHE = new HashMap<String, BeanDescriptor>();

	public static BeanDescriptor getBeanDescriptor(Class<?> beanClass, Class<?> stopClass, Locale locale) throws IntrospectionException
	{
		String key = beanClass.getName() + "|" + stopClass.getName() + "|" + locale;
		// Lookup and store are separate locked steps, so two threads may build the same key at
		// once. The later put replaces the earlier one.
		synchronized (CACHE)
		{
			BeanDescriptor cached = CACHE.get(key);
			if (cached != null)
				return cached;
		}

		BeanDescriptor descriptor = null;
		boolean explicit = false;
		// The stop class and Object are never walked. When beanClass is the stop class or Object,
		// the loop does not run.
		for (Class<?> c = beanClass; c != null && !c.equals(stopClass) && !c.equals(Object.class); c = c.getSuperclass())
		{
			BeanDescriptor classDescriptor = loadExplicit(c, locale);
			if (classDescriptor == null)
				classDescriptor = loadImplicit(c);
			else
				explicit = true;
			// The bean's own class comes first, so it is the base that superclasses merge into,
			// which is what lets a subclass win.
			if (descriptor == null)
				descriptor = classDescriptor;
			else
				descriptor.merge(classDescriptor);
		}
		// Only reached when the loop did not run (beanClass is the stop class or Object).
		if (descriptor == null)
			descriptor = loadImplicit(beanClass);
		// With no BeanInfo file anywhere in the chain the auto-discovered tab is all the form has:
		// it is shown, with the fields the stop class declares (a resource's name) in front.
		if (!explicit)
		{
			descriptor.merge(loadImplicit(stopClass));
			for (TabPanelDescriptor panel : descriptor.getTabPanels())
			{
				for (TabDescriptor tab : panel.getTabs())
					tab.setVisible(true);
			}
		}

		synchronized (CACHE)
		{
			CACHE.put(key, descriptor);
		}
		return descriptor;
	}

	private static BeanDescriptor loadImplicit(Class<?> c)
	{
		BeanDescriptor descriptor = new BeanDescriptor(c);
		descriptor.setName(c.getSimpleName());
		descriptor.setAutoDiscovered(true);
		TabPanelDescriptor panel = descriptor.createTabPanel();
		panel.setName("main");
		TabDescriptor tab = panel.createTab();
		tab.setName("basic");
		tab.setAutoDiscovered(true);
		// Hidden here; getBeanDescriptor shows it only when no class in the chain has a BeanInfo
		// file.
		tab.setVisible(false);
		tab.getProperties().addAll(ImplicitBeanInfoLoader.getProperties(c, false));
		return descriptor;
	}

	/**
	 * The description of the class's BeanInfo file, or null when it has none. The file's root
	 * element is "bean"; an element calls create&lt;Element&gt;() on the object it is in, or its
	 * set&lt;Element&gt;(text), and an attribute calls set&lt;Attribute&gt;(value) (int, boolean or String).
	 */
	private static BeanDescriptor loadExplicit(Class<?> c, Locale locale) throws IntrospectionException
	{
		// A relative name resolves in the class's own package, beside its class file.
		URL url = c.getResource(c.getSimpleName() + "BeanInfo.xml");
		if (url == null)
			return null;

		ResourceBundle bundle = null;
		try
		{
			// The bundle's base name is the fully qualified class name plus BeanInfo, looked up
			// for the given locale with ResourceBundle's usual fallback.
			bundle = ResourceBundle.getBundle(c.getName() + "BeanInfo", locale);
		}
		catch (MissingResourceException e)
		{
			// texts are then taken as written
		}

		BeanInfoHandler handler = new BeanInfoHandler(c, bundle);
		try (InputStream in = url.openStream())
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities are not resolved, so a file cannot pull in content from other
			// files or URLs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(in), handler);
		}
		catch (IOException | SAXException | javax.xml.parsers.ParserConfigurationException e)
		{
			// IntrospectionException takes only a message, so the cause goes in as text.
			throw new IntrospectionException(url + ": " + e.getMessage());
		}
		return handler.descriptor;
	}

	private static class BeanInfoHandler extends DefaultHandler
	{
		private final Class<?> beanClass;
		private final ResourceBundle bundle;
		private final Stack<Object> stack = new Stack<Object>();
		private StringBuilder text = new StringBuilder();
		private BeanDescriptor descriptor = null;

		BeanInfoHandler(Class<?> beanClass, ResourceBundle bundle)
		{
			this.beanClass = beanClass;
			this.bundle = bundle;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// Text seen before a child element is dropped, so only leaf elements carry a value.
			text = new StringBuilder();
			Object target;
			if (descriptor == null)
			{
				if (!qName.equals("bean"))
					throw new SAXException("The root element must be bean, not " + qName);
				descriptor = new BeanDescriptor(beanClass);
				descriptor.setName(beanClass.getSimpleName());
				target = descriptor;
			}
			else
			{
				Object parent = stack.peek();
				// A create method is preferred; an element whose name has both a create method and
				// a setter makes a new object.
				Method create = find(parent, BeanUtilities.getSubelementCreateMethod(qName), 0);
				if (create != null)
				{
					try
					{
						target = create.invoke(parent);
					}
					catch (Exception e)
					{
						throw new SAXException(e.toString());
					}
				}
				else if (findSetter(parent, qName) != null)
					target = parent;
				else
					throw new SAXException("Unknown element " + qName);
			}
			stack.push(target);

			for (int ii = 0; ii < attributes.getLength(); ii++)
			{
				Method setter = findSetter(target, attributes.getQName(ii));
				if (setter == null)
					throw new SAXException("Unknown attribute " + attributes.getQName(ii) + " of " + qName);
				set(target, setter, attributes.getValue(ii));
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			Object target = stack.pop();
			String value = text.toString().trim();
			text = new StringBuilder();
			// After the root is popped the stack is empty, so the root's text is never set.
			if (!stack.isEmpty() && target == stack.peek())
				set(target, findSetter(target, qName), value);
		}

		private void set(Object target, Method setter, String value) throws SAXException
		{
			// Only a value that is wholly ${key} is replaced. Without a bundle, or for text such
			// as "a ${b}", the value stays as written.
			if (value.startsWith("${") && value.endsWith("}") && bundle != null)
				value = bundle.getString(value.substring(2, value.length() - 1));
			Class<?> type = setter.getParameterTypes()[0];
			try
			{
				// A non-numeric value for an int setter becomes a SAXException through the catch.
				if (type.equals(Integer.TYPE))
					setter.invoke(target, Integer.valueOf(Integer.parseInt(value)));
				else if (type.equals(Boolean.TYPE))
					setter.invoke(target, Boolean.valueOf(StringUtilities.parseBoolean(value)));
				else
					setter.invoke(target, value);
			}
			catch (Exception e)
			{
				throw new SAXException(setter.getName() + ": " + e.getMessage());
			}
		}

		private static Method findSetter(Object target, String name)
		{
			String methodName = BeanUtilities.getAttributeWriteMethod(name);
			// The order decides overloads: with setOrder(int) and setOrder(String), the int one is
			// used.
			for (Class<?> type : new Class<?>[] { Integer.TYPE, Boolean.TYPE, String.class })
			{
				try
				{
					return target.getClass().getMethod(methodName, type);
				}
				catch (NoSuchMethodException e)
				{
					// try the next type
				}
			}
			return null;
		}

		private static Method find(Object target, String methodName, int parameters)
		{
			// getMethods returns no particular order, so with overloads of the same name and count
			// any of them may be found.
			for (Method method : target.getClass().getMethods())
			{
				if (method.getName().equals(methodName) && method.getParameterTypes().length == parameters)
					return method;
			}
			return null;
		}
	}
}
