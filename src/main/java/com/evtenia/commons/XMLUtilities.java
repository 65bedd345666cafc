package com.evtenia.commons;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing, writing and attribute access. Parsing does not resolve external
 * entities.
 */
public final class XMLUtilities {

	/** Stylesheet that copies a document and indents it. */
	private static final String PRETTY_PRINT_XSL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"xml\" indent=\"yes\" encoding=\"UTF-8\"/>"
			+ "<xsl:strip-space elements=\"*\"/>"
			+ "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
			+ "</xsl:stylesheet>";

	private XMLUtilities() {
	}

	private static DocumentBuilder newDocumentBuilder(boolean namespaceAware) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		// These settings keep the parser from fetching external entities; setFeature throws
		// ParserConfigurationException on a parser that lacks them.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Recoverable errors are rethrown too, so they fail the parse like fatal ones.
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
		return builder;
	}

	/**
	 * Returns a new empty document.
	 */
	public static Document createDocument() throws ParserConfigurationException {
		return newDocumentBuilder(true).newDocument();
	}

	public static Document parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return newDocumentBuilder(true).parse(in);
	}

	public static Document parse(File file) throws ParserConfigurationException, SAXException, IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			return parse(in);
		}
	}

	/**
	 * Parses XML held in a string, such as a project's, without namespaces: a prefixed name (a
	 * custom task's tag) needs no declaration.
	 */
	public static Document parseXmlString(String xml) throws ParserConfigurationException, SAXException, IOException {
		return newDocumentBuilder(false).parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Returns the document as XML text.
	 */
	public static String getXML(Document document) throws TransformerException {
		StringWriter writer = new StringWriter();
		// With no stylesheet this is an identity copy in UTF-8.
		newTransformer(null).transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Returns the document as XML text, transformed by the stylesheet that the supplier gives.
	 */
	public static String getXML(Document document, Supplier<InputStream> stylesheet) throws TransformerException {
		StringWriter writer = new StringWriter();
		// The supplier is called once per call; its stream is not closed here.
		newTransformer(stylesheet.get()).transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Returns a stylesheet that indents a document, for {@link #getXML(Document, Supplier)}.
	 */
	public static InputStream getPrettyPrintXSLInputStream() {
		return new ByteArrayInputStream(PRETTY_PRINT_XSL.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the document to the file in the given encoding.
	 */
	public static void saveXML(File file, Document document, String encoding) throws TransformerException, IOException {
		Transformer transformer = newTransformer(null);
		// Overrides the UTF-8 that newTransformer sets, so the declaration and the bytes both use
		// this encoding.
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			transformer.transform(new DOMSource(document), new StreamResult(out));
		}
	}

	private static Transformer newTransformer(InputStream stylesheet) throws TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = stylesheet == null ? factory.newTransformer()
				: factory.newTransformer(new StreamSource(stylesheet));
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		return transformer;
	}

	/**
	 * Sets the attribute, or removes it if the value is null.
	 */
	public static void updateAttribute(Element element, String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	/**
	 * Returns the attribute as an int.
	 *
	 * @throws NumberFormatException
	 *             if it is missing or not a number
	 */
	public static int getIntAttribute(Element element, String name) {
		// A missing attribute reads as "" in DOM and so throws NumberFormatException.
		return Integer.parseInt(element.getAttribute(name).trim());
	}

	/**
	 * Returns true if the attribute is "true", in any case.
	 */
	public static boolean getBooleanAttribute(Element element, String name) {
		// A missing attribute reads as "" and gives false.
		return "true".equalsIgnoreCase(element.getAttribute(name).trim());
	}

	/**
	 * Returns the text with its line breaks made "\n"; null gives an empty text.
	 */
	public static String getNormalizedText(String text) {
		if (text == null) {
			return "";
		}
		// "\r\n" must be replaced first, or each would become two line breaks.
		return text.replace("\r\n", "\n").replace('\r', '\n');
	}
}
