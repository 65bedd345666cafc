package com.evtenia.commons.xmlbeans;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads beans from XML that {@link XMLBeanEncoder} wrote. The root element's "class" attribute
 * names the bean class, which an alias map can replace (for classes that moved). Each attribute
 * "foo" is set with setFooAttribute; each sub-element "foo" becomes a child bean if the bean has
 * createFooElement, else its text is set with setFooElement. Values are converted to the
 * setter's type; a byte[] setter gets the bytes of the text. Unknown attributes and elements are
 * errors.
 */
public class XMLBeanDecoder {

	/**
	 * The order decides which overload findSetter picks: a setter taking String wins over one of
	 * the same name taking long.
	 */
	private static final Class<?>[] VALUE_TYPES = { String.class, long.class, int.class, short.class, double.class,
			boolean.class, byte[].class };

	private boolean dtdProtectionEnabled = false;
	private Map<String, String> aliasMap = new HashMap<String, String>();

	/**
	 * Takes the configuration that the XML was written with. Compact and tidy output are read
	 * alike, so nothing of it is kept.
	 */
	public void setConfig(BeanConfig config) {
	}

	/**
	 * Sets the map from class names found in XML to the names of the classes to create.
	 */
	public void setAliasMap(Map<String, String> aliasMap) {
		// Null becomes an empty map, so lookups never need a null check.
		this.aliasMap = aliasMap == null ? new HashMap<String, String>() : aliasMap;
	}

	/**
	 * With protection on, XML with a document type declaration is refused; with it
	 * off (the default), such a declaration is allowed but external DTDs and entities are still not loaded.
	 */
	public void setDtdProtectionEnabled(boolean dtdProtectionEnabled) {
		this.dtdProtectionEnabled = dtdProtectionEnabled;
	}

	public Object decode(String xml) throws DecodingException {
		// Refused here, so a missing string gives a DecodingException rather than a failure inside
		// the reader.
		if (xml == null) {
			throw new DecodingException("No XML given");
		}
		return decode(new InputSource(new StringReader(xml)));
	}

	public Object decode(InputSource source) throws DecodingException {
		Document document;
		try {
			// Features are set before newDocumentBuilder, as a builder takes the factory's
			// settings when it is created. A parser that does not know a feature throws
			// ParserConfigurationException, which becomes a DecodingException.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", dtdProtectionEnabled);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
			// DefaultHandler ignores recoverable errors; rethrowing them makes any parse error
			// stop the decode.
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
				@Override
				public void fatalError(org.xml.sax.SAXParseException e) throws SAXException {
					throw e;
				}

				@Override
				public void error(org.xml.sax.SAXParseException e) throws SAXException {
					throw e;
				}
			});
			document = builder.parse(source);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new DecodingException(e.getMessage(), e);
		}
		Element root = document.getDocumentElement();
		Object bean = createRootBean(root);
		fill(bean, root, true);
		return bean;
	}

	private Object createRootBean(Element root) throws DecodingException {
		// getAttribute returns an empty string, not null, when the attribute is absent.
		String className = root.getAttribute(XMLBeanEncoder.CLASS_ATTRIBUTE);
		if (className.length() == 0) {
			throw new DecodingException("The root element <" + root.getTagName() + "> names no bean class");
		}
		// The alias is looked up once with the name from the XML; an alias is not looked up again.
		String alias = aliasMap.get(className);
		if (alias != null) {
			className = alias;
		}
		try {
			// The class needs a no-argument constructor that can be called. A failing static
			// initializer shows up as a LinkageError and is wrapped too.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			throw new DecodingException("Unable to create the bean " + className + ": " + e.getMessage(), e);
		}
	}

	private void fill(Object bean, Element element, boolean root) throws DecodingException {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			String name = attribute.getName();
			// The class attribute is skipped only on the root; on a child it is an unknown
			// attribute. Namespace declarations are never treated as properties.
			if ((root && name.equals(XMLBeanEncoder.CLASS_ATTRIBUTE)) || name.startsWith("xmlns")) {
				continue;
			}
			Method setter = findSetter(bean, "set" + BeanUtilities.capitalize(name) + "Attribute");
			if (setter == null) {
				throw new DecodingException("Unknown attribute '" + name + "' of <" + element.getTagName() + ">");
			}
			set(bean, setter, attribute.getValue());
		}
		// Only element nodes count, so comments and the whitespace of tidy output are ignored.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			String name = child.getTagName();
			String capitalized = BeanUtilities.capitalize(name);
			// A create method is tried first, so a name with both a create method and a setter is
			// read as a child bean.
			Method create = findMethod(bean, "create" + capitalized + "Element");
			if (create != null) {
				Object childBean = invoke(bean, create);
				if (childBean == null) {
					throw new DecodingException("No bean was created for <" + name + ">");
				}
				// The child is added before it is filled, and only when both sides are beans of
				// this package; otherwise keeping it is left to the create method.
				if (bean instanceof AbstractXMLBean && childBean instanceof XMLBean) {
					((AbstractXMLBean) bean).addChild((XMLBean) childBean);
				}
				// Not the root, so a class attribute on the child is rejected.
				fill(childBean, child, false);
				continue;
			}
			Method setter = findSetter(bean, "set" + capitalized + "Element");
			if (setter == null) {
				throw new DecodingException("Unknown element <" + name + "> in <" + element.getTagName() + ">");
			}
			set(bean, setter, child.getTextContent());
		}
	}

	private static Method findMethod(Object bean, String name) {
		try {
			// getMethod finds only public methods, inherited ones included.
			return bean.getClass().getMethod(name);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static Method findSetter(Object bean, String name) {
		for (Class<?> type : VALUE_TYPES) {
			try {
				return bean.getClass().getMethod(name, type);
			} catch (NoSuchMethodException e) {
				// try the next type
			}
		}
		return null;
	}

	private static void set(Object bean, Method setter, String text) throws DecodingException {
		// Strings are set as written; other types are trimmed first, so " 42 " sets 42.
		Class<?> type = setter.getParameterTypes()[0];
		Object value;
		try {
			if (type == String.class) {
				value = text;
			} else if (type == byte[].class) {
				value = text.trim().getBytes(StandardCharsets.UTF_8);
			} else if (type == boolean.class) {
				// Anything but "true", ignoring case, is false: "yes" and "1" set false rather
				// than failing.
				value = Boolean.valueOf("true".equalsIgnoreCase(text.trim()));
			} else if (type == long.class) {
				value = Long.valueOf(text.trim());
			} else if (type == int.class) {
				value = Integer.valueOf(text.trim());
			} else if (type == short.class) {
				// A value out of range, such as "40000", fails like any non-number.
				value = Short.valueOf(text.trim());
			} else {
				// Only double is left of VALUE_TYPES here.
				value = Double.valueOf(text.trim());
			}
		} catch (NumberFormatException e) {
			throw new DecodingException("Invalid value '" + text + "' for " + setter.getName(), e);
		}
		invoke(bean, setter, value);
	}

	private static Object invoke(Object bean, Method method, Object... args) throws DecodingException {
		try {
			return method.invoke(bean, args);
		} catch (InvocationTargetException e) {
			// The setter's own exception is unwrapped, so its message appears in the error.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new DecodingException(method.getName() + " of " + bean.getClass().getName() + " failed: "
					+ cause.getMessage(), cause);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new DecodingException(e.getMessage(), e);
		}
	}
}
