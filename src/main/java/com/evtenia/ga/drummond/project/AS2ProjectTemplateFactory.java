/*
 * Reads a template XML resource from the classpath and parses it into a DOM Document, or returns
 * null if the resource is absent.
 */
package com.evtenia.ga.drummond.project;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class AS2ProjectTemplateFactory {

	public Document getProjectTemplateXMLDocument(String type) throws ParserConfigurationException, SAXException, IOException {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("templates/drummond-template.xml");
			// A missing resource gives null to the caller, not an exception.
			if (in == null) 
				return null;
			
			return XMLUtilities.parse(in);
			
		} finally {
			// Runs whether parsing succeeds or throws, so the stream is closed either way.
			IOUtils.closeQuietly(in);			
		}

	}

}
