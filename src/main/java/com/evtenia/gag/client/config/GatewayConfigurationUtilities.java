package com.evtenia.gag.client.config;

import com.evtenia.commons.XMLUtilities;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the gateway configuration XML, in which each gateway element is known by its controller
 * address and port.
 */
public class GatewayConfigurationUtilities {

	private GatewayConfigurationUtilities() {
	}

	/**
	 * @param xmlOrFile the configuration XML itself, or the path of the file that holds it
	 * @return the gateway element with the controller address and port
	 * @throws IllegalArgumentException when the configuration holds no such gateway
	 */
	public static Element getGatewayElement(String xmlOrFile, String controllerAddress, int controllerPort)
			throws ParserConfigurationException, SAXException, IOException {
		// A value whose first non-blank character is '<' is parsed as the XML itself; anything
		// else is taken as a file path. The untrimmed string is what gets parsed.
		Document document = xmlOrFile.trim().startsWith("<") ? XMLUtilities.parseXmlString(xmlOrFile)
				: XMLUtilities.parse(new File(xmlOrFile));
		return findGateway(document, controllerAddress, controllerPort);
	}

	/**
	 * @param file the file that holds the configuration XML
	 * @return the gateway element with the controller address and port
	 * @throws IllegalArgumentException when the configuration holds no such gateway
	 */
	public static Element getGatewayElement(File file, String controllerAddress, int controllerPort)
			throws ParserConfigurationException, SAXException, IOException {
		return findGateway(XMLUtilities.parse(file), controllerAddress, controllerPort);
	}

	/**
	 * The first gateway element in document order that matches wins, so duplicate entries after it
	 * are ignored.
	 */
	private static Element findGateway(Document document, String controllerAddress, int controllerPort) {
		// getElementsByTagName finds gateway elements at any depth, not only under the root.
		NodeList gateways = document.getElementsByTagName("gateway");
		for (int i = 0; i < gateways.getLength(); i++) {
			Element gateway = (Element) gateways.item(i);
			// The address is compared without regard to case. The port is compared as trimmed
			// text, so " 8080" matches 8080 but "08080" does not. A missing attribute reads as ""
			// and never matches.
			if (gateway.getAttribute("controllerAddress").equalsIgnoreCase(controllerAddress)
					&& String.valueOf(controllerPort).equals(gateway.getAttribute("controllerPort").trim())) {
				return gateway;
			}
		}
		throw new IllegalArgumentException("No gateway with controller " + controllerAddress + ":" + controllerPort + " is configured");
	}
}
