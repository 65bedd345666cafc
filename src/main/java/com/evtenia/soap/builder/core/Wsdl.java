package com.evtenia.soap.builder.core;

import com.evtenia.soap.builder.SoapBuilder;
import com.evtenia.soap.builder.SoapContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A WSDL 1.1 document with the documents it imports and the XML schemas they hold, read through
 * the client of a SOAP context, and indexed by qualified name.
 */
public class Wsdl {

	public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	public static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

	private final Map<QName, Element> messages = new HashMap<QName, Element>();
	private final Map<QName, Element> portTypes = new HashMap<QName, Element>();
	private final Map<QName, Element> bindings = new HashMap<QName, Element>();
	private final List<QName> bindingNames = new ArrayList<QName>();
	private final Map<QName, Element> elements = new HashMap<QName, Element>();
	private final Map<QName, Element> complexTypes = new HashMap<QName, Element>();
	private final Map<QName, Element> simpleTypes = new HashMap<QName, Element>();
	private final Map<QName, Element> groups = new HashMap<QName, Element>();
	private final Map<QName, Element> attributeGroups = new HashMap<QName, Element>();
	private final Set<String> loaded = new HashSet<String>();
	private final SoapContext context;

	/**
	 * Reads the WSDL of the context and everything it imports.
	 */
	public Wsdl(SoapContext context) throws IOException, SAXException, ParserConfigurationException {
		this.context = context;
		readWsdl(context.getWsdlUrl());
	}

	public List<QName> getBindings() {
		return new ArrayList<QName>(bindingNames);
	}

	public BindingFinder binding() {
		return new BindingFinder();
	}

	/**
	 * Finds a binding by its qualified name ("{namespace}local") or its local name.
	 */
	public class BindingFinder {
		private String name;

		public BindingFinder name(String name) {
			this.name = name;
			return this;
		}

		/**
		 * @throws IllegalArgumentException when the WSDL has no such binding
		 */
		public SoapBuilder find(SoapContext soapContext) {
			for (QName binding : bindingNames) {
				if (binding.toString().equals(name) || binding.getLocalPart().equals(name)) {
					return new SoapBuilder(Wsdl.this, binding, soapContext);
				}
			}
			throw new IllegalArgumentException("The WSDL has no binding " + name);
		}
	}

	public Element getBinding(QName name) {
		return bindings.get(name);
	}

	public Element getPortType(QName name) {
		return portTypes.get(name);
	}

	public Element getMessage(QName name) {
		return messages.get(name);
	}

	public Element getElement(QName name) {
		return elements.get(name);
	}

	public Element getComplexType(QName name) {
		return complexTypes.get(name);
	}

	public Element getSimpleType(QName name) {
		return simpleTypes.get(name);
	}

	public Element getGroup(QName name) {
		return groups.get(name);
	}

	public Element getAttributeGroup(QName name) {
		return attributeGroups.get(name);
	}

	/**
	 * @return the qualified name a prefixed value ("tns:Name") of an attribute stands for
	 */
	public static QName resolve(Element context, String prefixedName) {
		int colon = prefixedName.indexOf(':');
		String prefix = colon < 0 ? null : prefixedName.substring(0, colon);
		String local = prefixedName.substring(colon + 1);
		String namespace = context.lookupNamespaceURI(prefix);
		return new QName(namespace == null ? "" : namespace, local);
	}

	/**
	 * @return the child elements of an element with the namespace and local name (any if null)
	 */
	public static List<Element> children(Element parent, String namespace, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (namespace == null || namespace.equals(node.getNamespaceURI()))
					&& (localName == null || localName.equals(node.getLocalName()))) {
				list.add((Element) node);
			}
		}
		return list;
	}

	private Document load(String url) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// A fetched document's DOCTYPE may name external entities or an external DTD; none is read.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		try (InputStream in = context.getClient().getSchemaDefinition(url)) {
			return builder.parse(in, url);
		}
	}

	private static String relative(String base, String location) {
		try {
			return URI.create(base).resolve(location).toString();
		} catch (IllegalArgumentException e) {
			return location;
		}
	}

	private void readWsdl(String url) throws IOException, SAXException, ParserConfigurationException {
		if (!loaded.add(url)) {
			return;
		}
		Element definitions = load(url).getDocumentElement();
		String namespace = definitions.getAttribute("targetNamespace");
		for (Element imported : children(definitions, WSDL_NS, "import")) {
			if (!imported.getAttribute("location").isEmpty()) {
				readWsdl(relative(url, imported.getAttribute("location")));
			}
		}
		for (Element types : children(definitions, WSDL_NS, "types")) {
			for (Element schema : children(types, XSD_NS, "schema")) {
				readSchema(schema, url);
			}
		}
		for (Element message : children(definitions, WSDL_NS, "message")) {
			messages.put(new QName(namespace, message.getAttribute("name")), message);
		}
		for (Element portType : children(definitions, WSDL_NS, "portType")) {
			portTypes.put(new QName(namespace, portType.getAttribute("name")), portType);
		}
		for (Element binding : children(definitions, WSDL_NS, "binding")) {
			QName name = new QName(namespace, binding.getAttribute("name"));
			bindings.put(name, binding);
			bindingNames.add(name);
		}
	}

	private void readSchemaDocument(String url) throws IOException, SAXException, ParserConfigurationException {
		if (loaded.add(url)) {
			readSchema(load(url).getDocumentElement(), url);
		}
	}

	private void readSchema(Element schema, String url) throws IOException, SAXException, ParserConfigurationException {
		String namespace = schema.getAttribute("targetNamespace");
		for (Element child : children(schema, XSD_NS, null)) {
			String kind = child.getLocalName();
			if ("import".equals(kind) || "include".equals(kind)) {
				if (!child.getAttribute("schemaLocation").isEmpty()) {
					readSchemaDocument(relative(url, child.getAttribute("schemaLocation")));
				}
				continue;
			}
			QName name = new QName(namespace, child.getAttribute("name"));
			if ("element".equals(kind)) {
				elements.put(name, child);
			} else if ("complexType".equals(kind)) {
				complexTypes.put(name, child);
			} else if ("simpleType".equals(kind)) {
				simpleTypes.put(name, child);
			} else if ("group".equals(kind)) {
				groups.put(name, child);
			} else if ("attributeGroup".equals(kind)) {
				attributeGroups.put(name, child);
			}
		}
	}
}
