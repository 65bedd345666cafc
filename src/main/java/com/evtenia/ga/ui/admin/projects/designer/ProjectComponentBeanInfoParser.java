package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.projects.descriptors.ProjectComponentDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parser for BeanInfoXML files of Project Components.
 *
 */
public class ProjectComponentBeanInfoParser extends DefaultHandler
{

	/**
	 * Parsing state: the component class whose BeanInfo XML is read, and a stack that holds one
	 * entry per open element so endElement can pop the object the element's text belongs to.
	 */
	private Class<?> componentClass = null;
	private Stack<Object> stack = null;
	private boolean gotRoot = false;
	/**
	 * Collects character data for the element being closed; every endElement replaces it, so text
	 * never carries over between sibling elements.
	 */
	StringBuffer text = null;
	private ProjectComponentDescriptor pcd = null;
	private ResourceBundle bundle = null;
	private Locator locator = null;
	private Locale locale = null;

	/**
	 * A new parser is needed per class; the stack and root flag are never reset, so one instance
	 * parses one file.
	 */
	public ProjectComponentBeanInfoParser(Class<?> componentClass, Locale locale)
	{
		this.componentClass = componentClass;
		stack = new Stack<Object>();
		gotRoot = false;
		text = new StringBuffer(128);
		this.locale = locale;
	}

	/**
	 * Parses the BeanInfo XML file that sits next to the component class.
	 * 
	 * @throws ExplicitBeanInfoNotFoundException if the component class has no BeanInfo XML file
	 */
	public void parse() throws ExplicitBeanInfoNotFoundException, IOException, ParserConfigurationException, SAXException
	{
		String fileName = getBeanInfoXMLFileName();
		// The file name has no leading slash, so getResource looks in the component class's own
		// package.
		URL url = componentClass.getResource(fileName);
		if (url == null)
		{
			throw new ExplicitBeanInfoNotFoundException();
		}

		// try to open the resource bundle for field descriptions
		String baseName = componentClass.getName() + "BeanInfo";
		try
		{
			// The bundle is optional; if it is missing, ${key} values are passed to setters
			// unchanged.
			bundle = ResourceBundle.getBundle(baseName, locale);
		} catch (MissingResourceException mre)
		{
			System.err.println("Warning: Bundle " + baseName + " not found");
		}

		// parse the xml file
		InputStream inputStream = null;
		try
		{
			inputStream = url.openStream();
			parse(new InputSource(inputStream));
		} finally
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
		}
	}

	public ProjectComponentDescriptor getProjectComponentDescriptor()
	{
		return pcd;
	}

	private void parse(InputSource inputSource) throws ParserConfigurationException, SAXException, IOException
	{
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		// do not resolve external entities
		saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = saxFactory.newSAXParser();
		saxParser.parse(inputSource, this);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		text.append(ch, start, length);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Every startElement pushes exactly one entry (the root descriptor, a created child, or
		// the same parent again), so this pop always matches the element being closed.
		Object currentObject = stack.pop();
		// An element that has a create method but no setter of its own name ignores its text.
		Method setMethod = getSetterMethod(currentObject, qName);
		if (setMethod != null)
		{
			// call set method with text
			String value = text.toString().trim();
			text = new StringBuffer(128);
			try
			{
				// Failures from conversion or the setter, such as a non-numeric int value, are
				// rewrapped with only their message, so the parse stops at the first bad value.
				executeSetterMethod(currentObject, setMethod, value);
			} catch (Throwable t)
			{
				throw new SAXException(t.getMessage());
			}
		}
		text = new StringBuffer(128);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException exception) throws SAXException
	{
		// Recoverable parse errors are made fatal, so a malformed file never yields a partial
		// descriptor.
		throw exception;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException exception) throws SAXException
	{
		throw exception;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		super.ignorableWhitespace(ch, start, length);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument() throws SAXException
	{
		super.startDocument();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Only the first element is checked for the root name; later projectComponent elements are
		// treated like any other child.
		if (!gotRoot)
		{
			// check root element
			if (!qName.equals("projectComponent"))
			{
				String errorMsg = MessageFormat.format(getMessageBundle().getString("error.invalidRootElement"), getBeanInfoXMLFileName(), qName, locator.getLineNumber(), locator.getColumnNumber());
				throw new SAXException(errorMsg);
			}

			// reset project component descriptor
			pcd = new ProjectComponentDescriptor(componentClass);

			// put it on stack and tag that we have got the root
			stack.push(pcd);
			gotRoot = true;
		} else
		{
			// check for a create method
			Object currentObject = stack.peek();
			Method createMethod = getCreateMethod(currentObject, qName);
			if (createMethod != null)
			{
				Object newObject = null;
				try
				{
					// The created object becomes the target for the element's attributes and
					// nested elements until its end tag pops it.
					newObject = createMethod.invoke(currentObject);
					stack.push(newObject);
				} catch (Throwable t)
				{
					throw new SAXException(t.toString());
				}
			} else
			{
				// if no create method, check for a set method
				if (getSetterMethod(currentObject, qName) == null)
				{
					String errorMsg = MessageFormat.format(getMessageBundle().getString("error.unknownElement"), getBeanInfoXMLFileName(), qName, locator.getLineNumber(), locator.getColumnNumber());
					throw new SAXException(errorMsg);
				}
				// A setter element re-pushes its parent, so endElement pops the object that owns
				// the setter and the stack depth stays matched.
				stack.push(currentObject);
			}

		}

		// get the attributes of this element
		int numberOfAttributes = attributes.getLength();
		// Attributes apply to the top of the stack: the new object for a create element, or the
		// parent for a setter element.
		Object currentObject = stack.peek();
		for (int index = 0; index < numberOfAttributes; index++)
		{
			String key = attributes.getQName(index);
			String value = attributes.getValue(index);
			Method setter = getSetterMethod(currentObject, key);
			if (setter == null)
			{
				String errorMsg = MessageFormat.format(getMessageBundle().getString("error.unknownAttribute"), getBeanInfoXMLFileName(), key, qName, locator.getLineNumber(), locator.getColumnNumber());
				throw new SAXException(errorMsg);
			}
			try
			{
				// call the setter
				executeSetterMethod(currentObject, setter, value);
			} catch (Throwable t)
			{
				throw new SAXException(t.getMessage());
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException exception) throws SAXException
	{
		super.warning(exception);
	}

	/**
	 * Looks up a public no-argument "create" method for the element name.
	 * 
	 * @return the method, or null if there is none
	 */
	private Method getCreateMethod(Object declaringObject, String name)
	{
		Method method = null;
		// Element names map to methods by capitalizing the first letter, e.g. "field" becomes
		// "createField". An empty name would throw here, but XML names cannot be empty.
		String methodName = "create" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try
		{
			method = declaringObject.getClass().getMethod(methodName);
		} catch (Throwable t)
		{
		}
		return method;
	}

	/**
	 * Looks up a public setter taking an int, a boolean or a String, in that order.
	 * 
	 * @return the method, or null if there is none
	 */
	private Method getSetterMethod(Object declaringObject, String name)
	{
		Method method = null;
		// If a class has several overloads, the int setter wins over boolean and boolean over
		// String, so a value like "5" for an overloaded name is always parsed as a number.
		String methodName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// try to find an int setter
		try
		{
			method = declaringObject.getClass().getMethod(methodName, new Class[] { Integer.TYPE });
			return method;
		} catch (Throwable t)
		{
		}

		// try to find a boolean setter
		try
		{
			method = declaringObject.getClass().getMethod(methodName, new Class[] { Boolean.TYPE });
			return method;
		} catch (Throwable t)
		{
		}

		// try to find a string setter
		try
		{
			method = declaringObject.getClass().getMethod(methodName, new Class[] { String.class });
			return method;
		} catch (Throwable t)
		{
		}

		// unable to find setter
		return null;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
	{
		// Returning null lets the parser resolve entities its own way; the feature flags set in
		// parse stay in force.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator)
	{
		this.locator = locator;
	}

	/**
	 * Converts the value to the setter's parameter type and invokes the setter.
	 * Values of the form ${key} are looked up in the BeanInfo resource bundle.
	 */
	private void executeSetterMethod(Object currentObject, Method setter, String value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SAXException
	{
		// if this is a resource bundle, get it
		if (value.startsWith("${") && value.endsWith("}") && bundle != null)
		{
			try
			{
				value = bundle.getString(value.substring(2, value.length() - 1));
			} catch (MissingResourceException mre)
			{
				// The error reports the original ${key} text, because value is only replaced on a
				// successful lookup.
				String errorMsg = MessageFormat.format(getMessageBundle().getString("error.missingResource"), getBeanInfoXMLFileName(), value, locator.getLineNumber(), locator.getColumnNumber());
				throw new SAXException(errorMsg);
			}
		}
		Class<?> parameterClass = (setter.getParameterTypes())[0];
		Object arg = null;
		if (parameterClass.equals(Integer.TYPE))
		{
			// An empty or non-numeric value throws NumberFormatException here, which the callers
			// turn into a SAXException.
			arg = new Integer(Integer.parseInt(value));
		} else if (parameterClass.equals(Boolean.TYPE))
		{
			arg = StringUtilities.parseBoolean(value);
		} else
		{
			arg = value;
		}
		setter.invoke(currentObject, new Object[] { arg });
	}

	private String getBeanInfoXMLFileName()
	{
		return componentClass.getSimpleName() + "BeanInfo.xml";
	}

	private ResourceBundle getMessageBundle()
	{
		// Error texts come from a bundle in a different package from this class, so moving one
		// without the other breaks message lookup.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.ProjectComponentBeanInfoParser", locale);
	}

}
