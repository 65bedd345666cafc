package com.evtenia.gag.client.config;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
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
		DocumentBuilder builder = newBuilder();
		Document document = xmlOrFile.trim().startsWith("<") ? builder.parse(new InputSource(new StringReader(xmlOrFile)))
				: builder.parse(new File(xmlOrFile));
		return findGateway(document, controllerAddress, controllerPort);
	}

	/**
	 * @param file the file that holds the configuration XML
	 * @return the gateway element with the controller address and port
	 * @throws IllegalArgumentException when the configuration holds no such gateway
	 */
	public static Element getGatewayElement(File file, String controllerAddress, int controllerPort)
			throws ParserConfigurationException, SAXException, IOException {
		return findGateway(newBuilder().parse(file), controllerAddress, controllerPort);
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder();
	}

	private static Element findGateway(Document document, String controllerAddress, int controllerPort) {
		NodeList gateways = document.getElementsByTagName("gateway");
		for (int i = 0; i < gateways.getLength(); i++) {
			Element gateway = (Element) gateways.item(i);
			if (gateway.getAttribute("controllerAddress").equalsIgnoreCase(controllerAddress)
					&& String.valueOf(controllerPort).equals(gateway.getAttribute("controllerPort").trim())) {
				return gateway;
			}
		}
		throw new IllegalArgumentException("No gateway with controller " + controllerAddress + ":" + controllerPort + " is configured");
	}
}
