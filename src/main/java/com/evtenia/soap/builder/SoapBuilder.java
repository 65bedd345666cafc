package com.evtenia.soap.builder;

import com.evtenia.soap.builder.core.Wsdl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds sample SOAP messages for the operations of one binding of a WSDL, from the schema of
 * their messages: every element and attribute the schema allows, with "?" (or an example) as its
 * value and, as the context asks, comments on optional and repeated elements, types and allowed
 * values.
 */
public class SoapBuilder {

	private static final String SOAP11_BINDING = "http://schemas.xmlsoap.org/wsdl/soap/";
	private static final String SOAP12_BINDING = "http://schemas.xmlsoap.org/wsdl/soap12/";
	private static final String SOAP11_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";
	private static final int MAX_DEPTH = 12;

	private final Wsdl wsdl;
	private final Element binding;
	private final SoapContext context;

	public SoapBuilder(Wsdl wsdl, QName bindingName, SoapContext context) {
		this.wsdl = wsdl;
		this.binding = wsdl.getBinding(bindingName);
		this.context = context;
	}

	public List<SoapOperation> getOperations() {
		List<SoapOperation> operations = new ArrayList<SoapOperation>();
		for (Element operation : Wsdl.children(binding, Wsdl.WSDL_NS, "operation")) {
			operations.add(new SoapOperationBuilder(operation));
		}
		return operations;
	}

	public OperationFinder operation() {
		return new OperationFinder();
	}

	/**
	 * Finds an operation of the binding by name.
	 */
	public class OperationFinder {
		private String name;

		public OperationFinder name(String name) {
			this.name = name;
			return this;
		}

		/**
		 * @throws IllegalArgumentException when the binding has no such operation
		 */
		public SoapOperationBuilder find() {
			for (Element operation : Wsdl.children(binding, Wsdl.WSDL_NS, "operation")) {
				if (operation.getAttribute("name").equals(name)) {
					return new SoapOperationBuilder(operation);
				}
			}
			throw new IllegalArgumentException("The binding has no operation " + name);
		}
	}

	/**
	 * @return the sample request message of the operation
	 */
	public String buildInputMessage(SoapOperationBuilder operation) {
		String soapBinding = Wsdl.children(binding, SOAP12_BINDING, "binding").isEmpty() ? SOAP11_BINDING : SOAP12_BINDING;
		String envelopeNamespace = SOAP12_BINDING.equals(soapBinding) ? SOAP12_ENVELOPE : SOAP11_ENVELOPE;
		Element bindingOperation = operation.getBindingOperation();
		String style = "document";
		for (Element b : Wsdl.children(binding, soapBinding, "binding")) {
			if (!b.getAttribute("style").isEmpty()) {
				style = b.getAttribute("style");
			}
		}
		for (Element o : Wsdl.children(bindingOperation, soapBinding, "operation")) {
			if (!o.getAttribute("style").isEmpty()) {
				style = o.getAttribute("style");
			}
		}
		Element portTypeOperation = portTypeOperation(operation.getOperationName());
		Element input = first(Wsdl.children(bindingOperation, Wsdl.WSDL_NS, "input"));
		Element body = input == null ? null : first(Wsdl.children(input, soapBinding, "body"));

		Message message = new Message();
		StringBuilder headerXml = new StringBuilder();
		if (input != null) {
			for (Element header : Wsdl.children(input, soapBinding, "header")) {
				Element headerMessage = wsdl.getMessage(Wsdl.resolve(header, header.getAttribute("message")));
				Element part = part(headerMessage, header.getAttribute("part"));
				if (part != null && !part.getAttribute("element").isEmpty()) {
					message.globalElement(headerXml, Wsdl.resolve(part, part.getAttribute("element")), 3);
				}
			}
		}
		StringBuilder bodyXml = new StringBuilder();
		Element inputMessage = null;
		if (portTypeOperation != null) {
			Element in = first(Wsdl.children(portTypeOperation, Wsdl.WSDL_NS, "input"));
			if (in != null) {
				inputMessage = wsdl.getMessage(Wsdl.resolve(in, in.getAttribute("message")));
			}
		}
		List<Element> parts = new ArrayList<Element>();
		if (inputMessage != null) {
			String wanted = body == null ? "" : body.getAttribute("parts").trim();
			for (Element part : Wsdl.children(inputMessage, Wsdl.WSDL_NS, "part")) {
				if (wanted.isEmpty() || (" " + wanted + " ").contains(" " + part.getAttribute("name") + " ")) {
					parts.add(part);
				}
			}
		}
		if ("rpc".equals(style)) {
			String namespace = body == null ? "" : body.getAttribute("namespace");
			String prefix = message.prefix(namespace);
			message.indent(bodyXml, 2).append('<').append(prefix).append(operation.getOperationName()).append(">\n");
			for (Element part : parts) {
				if (!part.getAttribute("element").isEmpty()) {
					message.globalElement(bodyXml, Wsdl.resolve(part, part.getAttribute("element")), 3);
				} else {
					message.typedElement(bodyXml, "", part.getAttribute("name"), part, part.getAttribute("type"), 3, new ArrayList<QName>());
				}
			}
			message.indent(bodyXml, 2).append("</").append(prefix).append(operation.getOperationName()).append(">\n");
		} else {
			for (Element part : parts) {
				if (!part.getAttribute("element").isEmpty()) {
					message.globalElement(bodyXml, Wsdl.resolve(part, part.getAttribute("element")), 2);
				} else {
					message.typedElement(bodyXml, "", part.getAttribute("name"), part, part.getAttribute("type"), 2, new ArrayList<QName>());
				}
			}
		}

		StringBuilder sb = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"").append(envelopeNamespace).append('"');
		for (Map.Entry<String, String> ns : message.prefixes.entrySet()) {
			sb.append(" xmlns:").append(ns.getValue()).append("=\"").append(ns.getKey()).append('"');
		}
		sb.append(">\n");
		if (headerXml.length() > 0 || context.isAlwaysBuildHeaders()) {
			sb.append("   <soapenv:Header>\n").append(headerXml).append("   </soapenv:Header>\n");
		}
		sb.append("   <soapenv:Body>\n").append(bodyXml).append("   </soapenv:Body>\n</soapenv:Envelope>");
		return sb.toString();
	}

	private Element portTypeOperation(String name) {
		Element portType = wsdl.getPortType(Wsdl.resolve(binding, binding.getAttribute("type")));
		if (portType != null) {
			for (Element operation : Wsdl.children(portType, Wsdl.WSDL_NS, "operation")) {
				if (operation.getAttribute("name").equals(name)) {
					return operation;
				}
			}
		}
		return null;
	}

	private static Element part(Element message, String name) {
		if (message != null) {
			for (Element part : Wsdl.children(message, Wsdl.WSDL_NS, "part")) {
				if (part.getAttribute("name").equals(name)) {
					return part;
				}
			}
		}
		return null;
	}

	private static Element first(List<Element> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The text of one message, with the namespace prefixes it uses.
	 */
	private class Message {
		private final Map<String, String> prefixes = new LinkedHashMap<String, String>();

		String prefix(String namespace) {
			if (namespace == null || namespace.isEmpty()) {
				return "";
			}
			String prefix = prefixes.get(namespace);
			if (prefix == null) {
				prefix = "ns" + (prefixes.size() + 1);
				prefixes.put(namespace, prefix);
			}
			return prefix + ":";
		}

		StringBuilder indent(StringBuilder sb, int level) {
			for (int i = 0; i < level; i++) {
				sb.append("   ");
			}
			return sb;
		}

		void comment(StringBuilder sb, int level, String text) {
			indent(sb, level).append("<!--").append(text).append("-->\n");
		}

		void globalElement(StringBuilder sb, QName name, int level) {
			Element declaration = wsdl.getElement(name);
			if (declaration == null) {
				indent(sb, level).append('<').append(prefix(name.getNamespaceURI())).append(name.getLocalPart()).append(">?</")
						.append(prefix(name.getNamespaceURI())).append(name.getLocalPart()).append(">\n");
				return;
			}
			content(sb, name.getNamespaceURI(), name.getLocalPart(), declaration, level, new ArrayList<QName>());
		}

		/**
		 * An element of a declared type (a message part or a local element with a type).
		 */
		void typedElement(StringBuilder sb, String namespace, String name, Element context, String type, int level, List<QName> path) {
			String open = prefix(namespace) + name;
			if (type.isEmpty()) {
				indent(sb, level).append('<').append(open).append(">?</").append(open).append(">\n");
				return;
			}
			QName typeName = Wsdl.resolve(context, type);
			Element complexType = wsdl.getComplexType(typeName);
			if (complexType != null) {
				if (path.contains(typeName) || path.size() > MAX_DEPTH) {
					comment(sb, level, "Recursive type " + typeName.getLocalPart() + " not expanded");
					return;
				}
				path.add(typeName);
				complex(sb, open, complexType, level, path);
				path.remove(path.size() - 1);
				return;
			}
			if (SoapBuilder.this.context.isTypeComments()) {
				comment(sb, level, "type: " + typeName.getLocalPart());
			}
			indent(sb, level).append('<').append(open).append('>').append(simpleValue(typeName, wsdl.getSimpleType(typeName))).append("</")
					.append(open).append(">\n");
		}

		/**
		 * An element declaration: its occurrence comments, then its content.
		 */
		void content(StringBuilder sb, String namespace, String name, Element declaration, int level, List<QName> path) {
			if (!declaration.getAttribute("type").isEmpty()) {
				typedElement(sb, namespace, name, declaration, declaration.getAttribute("type"), level, path);
				return;
			}
			String open = prefix(namespace) + name;
			Element complexType = first(Wsdl.children(declaration, Wsdl.XSD_NS, "complexType"));
			if (complexType != null) {
				complex(sb, open, complexType, level, path);
				return;
			}
			Element simpleType = first(Wsdl.children(declaration, Wsdl.XSD_NS, "simpleType"));
			indent(sb, level).append('<').append(open).append('>').append(simpleValue(null, simpleType)).append("</").append(open).append(">\n");
		}

		void complex(StringBuilder sb, String open, Element complexType, int level, List<QName> path) {
			StringBuilder attributes = new StringBuilder();
			StringBuilder children = new StringBuilder();
			boolean[] simpleContent = new boolean[1];
			particles(children, attributes, complexType, level + 1, path, simpleContent);
			indent(sb, level).append('<').append(open).append(attributes);
			if (simpleContent[0]) {
				sb.append(">?</").append(open).append(">\n");
			} else if (children.length() == 0) {
				sb.append("/>\n");
			} else {
				sb.append(">\n").append(children);
				indent(sb, level).append("</").append(open).append(">\n");
			}
		}

		/**
		 * The attributes and child elements of a complex type or of one of its parts.
		 */
		private void particles(StringBuilder sb, StringBuilder attributes, Element node, int level, List<QName> path, boolean[] simpleContent) {
			for (Element child : Wsdl.children(node, Wsdl.XSD_NS, null)) {
				String kind = child.getLocalName();
				if ("sequence".equals(kind) || "all".equals(kind)) {
					particles(sb, attributes, child, level, path, simpleContent);
				} else if ("choice".equals(kind)) {
					if (SoapBuilder.this.context.isTypeComments()) {
						comment(sb, level, "You have a CHOICE of the next " + Wsdl.children(child, Wsdl.XSD_NS, null).size() + " items at this level");
					}
					particles(sb, attributes, child, level, path, simpleContent);
				} else if ("group".equals(kind) && !child.getAttribute("ref").isEmpty()) {
					Element group = wsdl.getGroup(Wsdl.resolve(child, child.getAttribute("ref")));
					if (group != null) {
						particles(sb, attributes, group, level, path, simpleContent);
					}
				} else if ("complexContent".equals(kind)) {
					for (Element derivation : Wsdl.children(child, Wsdl.XSD_NS, null)) {
						if ("extension".equals(derivation.getLocalName()) && !derivation.getAttribute("base").isEmpty()) {
							Element base = wsdl.getComplexType(Wsdl.resolve(derivation, derivation.getAttribute("base")));
							if (base != null) {
								particles(sb, attributes, base, level, path, simpleContent);
							}
						}
						particles(sb, attributes, derivation, level, path, simpleContent);
					}
				} else if ("simpleContent".equals(kind)) {
					simpleContent[0] = true;
					for (Element derivation : Wsdl.children(child, Wsdl.XSD_NS, null)) {
						particles(sb, attributes, derivation, level, path, simpleContent);
					}
				} else if ("attribute".equals(kind)) {
					String name = child.getAttribute("name").isEmpty() ? Wsdl.resolve(child, child.getAttribute("ref")).getLocalPart()
							: child.getAttribute("name");
					if (SoapBuilder.this.context.isBuildOptional() || "required".equals(child.getAttribute("use"))) {
						attributes.append(' ').append(name).append("=\"?\"");
					}
				} else if ("attributeGroup".equals(kind) && !child.getAttribute("ref").isEmpty()) {
					Element group = wsdl.getAttributeGroup(Wsdl.resolve(child, child.getAttribute("ref")));
					if (group != null) {
						particles(sb, attributes, group, level, path, simpleContent);
					}
				} else if ("element".equals(kind)) {
					element(sb, child, level, path);
				} else if ("any".equals(kind)) {
					if (SoapBuilder.this.context.isTypeComments()) {
						comment(sb, level, "You may enter ANY elements at this point");
					}
				}
			}
		}

		private void element(StringBuilder sb, Element element, int level, List<QName> path) {
			String minOccurs = element.getAttribute("minOccurs");
			String maxOccurs = element.getAttribute("maxOccurs");
			boolean optional = "0".equals(minOccurs);
			if (optional && !SoapBuilder.this.context.isBuildOptional()) {
				return;
			}
			if (SoapBuilder.this.context.isTypeComments()) {
				boolean repeated = "unbounded".equals(maxOccurs) || (!maxOccurs.isEmpty() && !"1".equals(maxOccurs) && !"0".equals(maxOccurs));
				if (repeated) {
					comment(sb, level, (optional ? "Zero" : minOccurs.isEmpty() ? "1" : minOccurs) + " or more repetitions:");
				} else if (optional) {
					comment(sb, level, "Optional:");
				}
			}
			if (!element.getAttribute("ref").isEmpty()) {
				QName ref = Wsdl.resolve(element, element.getAttribute("ref"));
				Element declaration = wsdl.getElement(ref);
				if (declaration != null) {
					boolean anonymous = declaration.getAttribute("type").isEmpty();
					if (anonymous && (path.contains(ref) || path.size() > MAX_DEPTH)) {
						comment(sb, level, "Recursive element " + ref.getLocalPart() + " not expanded");
						return;
					}
					if (anonymous) {
						path.add(ref);
					}
					content(sb, ref.getNamespaceURI(), ref.getLocalPart(), declaration, level, path);
					if (anonymous) {
						path.remove(path.size() - 1);
					}
				}
				return;
			}
			Element schema = schemaOf(element);
			boolean qualified = "qualified".equals(element.getAttribute("form"))
					|| (element.getAttribute("form").isEmpty() && schema != null && "qualified".equals(schema.getAttribute("elementFormDefault")));
			String namespace = qualified && schema != null ? schema.getAttribute("targetNamespace") : "";
			content(sb, namespace, element.getAttribute("name"), element, level, path);
		}

		private Element schemaOf(Element element) {
			Node node = element.getParentNode();
			while (node instanceof Element && !"schema".equals(node.getLocalName())) {
				node = node.getParentNode();
			}
			return node instanceof Element ? (Element) node : null;
		}

		/**
		 * The value of a simple element: "?" or an example, followed by a comment on the allowed
		 * values when the context asks for it.
		 */
		private String simpleValue(QName typeName, Element simpleType) {
			List<String> enumeration = new ArrayList<String>();
			if (simpleType != null) {
				for (Element restriction : Wsdl.children(simpleType, Wsdl.XSD_NS, "restriction")) {
					for (Element value : Wsdl.children(restriction, Wsdl.XSD_NS, "enumeration")) {
						enumeration.add(value.getAttribute("value"));
					}
					if (typeName == null && !restriction.getAttribute("base").isEmpty()) {
						typeName = Wsdl.resolve(restriction, restriction.getAttribute("base"));
					}
				}
			}
			String value = "?";
			if (SoapBuilder.this.context.isExampleContent()) {
				value = !enumeration.isEmpty() ? enumeration.get(0) : example(typeName);
			}
			if (SoapBuilder.this.context.isValueComments() && !enumeration.isEmpty()) {
				value += "<!--Allowed values: " + String.join(", ", enumeration) + "-->";
			}
			return value;
		}

		private String example(QName typeName) {
			String type = typeName == null ? "string" : typeName.getLocalPart();
			switch (type) {
			case "boolean":
				return "false";
			case "int":
			case "integer":
			case "long":
			case "short":
			case "byte":
			case "decimal":
			case "double":
			case "float":
			case "nonNegativeInteger":
			case "positiveInteger":
			case "unsignedInt":
			case "unsignedLong":
			case "unsignedShort":
				return "1";
			case "date":
				return "2000-01-01";
			case "dateTime":
				return "2000-01-01T00:00:00";
			default:
				return type;
			}
		}
	}
}
