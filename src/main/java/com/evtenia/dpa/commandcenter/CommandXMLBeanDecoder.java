package com.evtenia.dpa.commandcenter;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.evtenia.commons.net.NameValuePair;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.BeanUtilities;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBean;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.DPASettings;

/**
 * Decodes the XML of a command sent to the command center into the action bean of the command.
 * The XML is what XMLBeanEncoder writes for the action (attribute "foo" set with
 * setFooAttribute, element "foo" a child bean made by createFooElement or text set with
 * setFooElement), but the bean class is the command's own action class, never the class named in
 * the XML. Every attribute and text element read is kept, in document order, as a parameter of
 * the command (for the admin log).
 */
public class CommandXMLBeanDecoder extends XMLBeanDecoder
{
	private static final String CLASS_ATTRIBUTE = "class";
	private static final Class<?>[] VALUE_TYPES = {String.class, long.class, int.class, short.class, double.class,
		boolean.class, byte[].class};

	private final SupportedCommand command;
	private String explicitBeanClass = null;
	private final List<NameValuePair> parameters = new ArrayList<>();

	public CommandXMLBeanDecoder(SupportedCommand command)
	{
		this.command = command;
		this.explicitBeanClass = command == null ? null : command.getClassName();
	}

	/**
	 * @param className the class of the bean to create; the XML's class attribute is ignored
	 */
	public void setExplicitBeanClass(String className)
	{
		this.explicitBeanClass = className;
	}

	/**
	 * @return the attributes and text elements of the last decoded XML, as name and value
	 */
	public List<NameValuePair> getParameters()
	{
		return parameters;
	}

	@Override
	public Object decode(String xml) throws DecodingException
	{
		if (xml == null)
			throw new DecodingException(message("error.noCommandXml", commandName()));
		return decode(new InputSource(new StringReader(xml)));
	}

	@Override
	public Object decode(InputSource source) throws DecodingException
	{
		parameters.clear();
		Document document;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()
			{
				@Override
				public void fatalError(SAXParseException e) throws SAXException
				{
					throw e;
				}

				@Override
				public void error(SAXParseException e) throws SAXException
				{
					throw e;
				}
			});
			document = builder.parse(source);
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			throw new DecodingException(e.getMessage(), e);
		}
		Element root = document.getDocumentElement();
		Object bean = createBean(root);
		fill(bean, root, true);
		return bean;
	}

	private String commandName()
	{
		return command == null ? "" : command.getCommand();
	}

	private static String message(String key, Object... args)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.CommandCenterMessages",
			DPASettings.getCurrentSettings().getSystemLogLocale());
		return MessageFormat.format(bundle.getString(key), args);
	}

	private Object createBean(Element root) throws DecodingException
	{
		String className = explicitBeanClass;
		if (className == null || className.isEmpty())
			throw new DecodingException(message("error.createCommandBean", commandName(), className == null ? "" : className, ""));
		try
		{
			return Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | LinkageError | RuntimeException e)
		{
			throw new DecodingException(message("error.createCommandBean", commandName(), className, e.getMessage()), e);
		}
	}

	private void fill(Object bean, Element element, boolean root) throws DecodingException
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attribute = (Attr) attributes.item(i);
			String name = attribute.getName();
			if ((root && name.equals(CLASS_ATTRIBUTE)) || name.startsWith("xmlns"))
				continue;
			Method setter = findSetter(bean, BeanUtilities.getAttributeWriteMethod(name) + "Attribute");
			if (setter == null)
				throw new DecodingException(message("error.unknownAttribute", commandName(), name, element.getTagName()));
			set(bean, setter, attribute.getValue());
			parameters.add(new NameValuePair(name, attribute.getValue()));
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element) node;
			String name = child.getTagName();
			Method create = findMethod(bean, BeanUtilities.getSubelementCreateMethod(name) + "Element");
			if (create != null)
			{
				Object childBean = invoke(bean, create);
				if (childBean == null)
					throw new DecodingException(message("error.unknownElement", commandName(), name, element.getTagName()));
				if (bean instanceof AbstractXMLBean && childBean instanceof XMLBean)
					((AbstractXMLBean) bean).addChild((XMLBean) childBean);
				fill(childBean, child, false);
				continue;
			}
			Method setter = findSetter(bean, BeanUtilities.getAttributeWriteMethod(name) + "Element");
			if (setter == null)
				throw new DecodingException(message("error.unknownElement", commandName(), name, element.getTagName()));
			String text = child.getTextContent();
			set(bean, setter, text);
			parameters.add(new NameValuePair(name, text));
		}
	}

	private static Method findMethod(Object bean, String name)
	{
		try
		{
			return bean.getClass().getMethod(name);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	private static Method findSetter(Object bean, String name)
	{
		for (Class<?> type : VALUE_TYPES)
		{
			try
			{
				return bean.getClass().getMethod(name, type);
			}
			catch (NoSuchMethodException e)
			{
				// try the next type
			}
		}
		return null;
	}

	private void set(Object bean, Method setter, String text) throws DecodingException
	{
		Class<?> type = setter.getParameterTypes()[0];
		Object value;
		try
		{
			if (type == String.class)
				value = text;
			else if (type == byte[].class)
				value = text.trim().getBytes(StandardCharsets.UTF_8);
			else if (type == boolean.class)
				value = Boolean.valueOf("true".equalsIgnoreCase(text.trim()));
			else if (type == long.class)
				value = Long.valueOf(text.trim());
			else if (type == int.class)
				value = Integer.valueOf(text.trim());
			else if (type == short.class)
				value = Short.valueOf(text.trim());
			else
				value = Double.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			throw new DecodingException(message("error.invalidValue", commandName(), text, setter.getName()), e);
		}
		invoke(bean, setter, value);
	}

	private Object invoke(Object bean, Method method, Object... args) throws DecodingException
	{
		try
		{
			return method.invoke(bean, args);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new DecodingException(cause.getMessage(), cause);
		}
		catch (IllegalAccessException | IllegalArgumentException e)
		{
			throw new DecodingException(e.getMessage(), e);
		}
	}
}
