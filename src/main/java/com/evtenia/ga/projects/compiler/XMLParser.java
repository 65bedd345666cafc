package com.evtenia.ga.projects.compiler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses a project definition into a DOM document. CDATA sections stay separate nodes; comments
 * are dropped unless asked for. External entities and DTDs are not resolved.
 */
public class XMLParser
{
	private boolean ignoreComments = true;

	public boolean isIgnoreComments()
	{
		return this.ignoreComments;
	}

	public void setIgnoreComments(boolean ignoreComments)
	{
		this.ignoreComments = ignoreComments;
	}

	public Document parse(File file) throws ParserConfigurationException, SAXException, IOException
	{
		return newBuilder().parse(file);
	}

	public Document parse(InputStream in) throws ParserConfigurationException, SAXException, IOException
	{
		return newBuilder().parse(in);
	}

	private DocumentBuilder newBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		factory.setIgnoringComments(this.ignoreComments);
		factory.setCoalescing(false);
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}
}
