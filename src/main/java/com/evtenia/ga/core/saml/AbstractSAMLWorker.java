package com.evtenia.ga.core.saml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.util.XMLHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the SAML workers: starts the SAML library once, and turns SAML objects into XML text
 * and back.
 */
public abstract class AbstractSAMLWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSAMLWorker.class);

	private static boolean bootstrapped = false;

	protected AbstractSAMLWorker() {
		bootstrap();
	}

	private static synchronized void bootstrap() {
		if (!bootstrapped) {
			try {
				DefaultBootstrap.bootstrap();
				bootstrapped = true;
			} catch (ConfigurationException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Marshals the object unless it already holds its DOM (as a signed object does), then writes
	 * the DOM as text.
	 */
	protected String convertToString(XMLObject object) throws Exception {
		Element element = object.getDOM();
		if (element == null) {
			Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(object);
			element = marshaller.marshall(object);
		}
		return XMLHelper.nodeToString(element);
	}

	protected XMLObject convertToXMLOBject(String xml) throws Exception {
		return convertToXMLOBject(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	protected XMLObject convertToXMLOBject(InputStream in) throws Exception {
		BasicParserPool parserPool = new BasicParserPool();
		parserPool.setNamespaceAware(true);
		Document document = parserPool.parse(in);
		Element element = document.getDocumentElement();
		Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(element);
		if (unmarshaller == null) {
			throw new IllegalArgumentException("Not a SAML element: " + element.getTagName());
		}
		return unmarshaller.unmarshall(element);
	}

	/**
	 * Maps a JCA signature algorithm name, such as "SHA256withRSA", to its XML signature URI.
	 *
	 * @throws IllegalArgumentException if the algorithm is not supported
	 */
	protected String getSignatureAlgorithmURI(String algorithmName) {
		String name = algorithmName.toUpperCase(Locale.ROOT).replace("-", "");
		switch (name) {
			case "SHA1WITHRSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA1;
			case "SHA256WITHRSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256;
			case "SHA384WITHRSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA384;
			case "SHA512WITHRSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA512;
			case "SHA1WITHDSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_DSA;
			case "SHA1WITHECDSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_ECDSA_SHA1;
			case "SHA256WITHECDSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_ECDSA_SHA256;
			case "SHA384WITHECDSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_ECDSA_SHA384;
			case "SHA512WITHECDSA":
				return SignatureConstants.ALGO_ID_SIGNATURE_ECDSA_SHA512;
			default:
				throw new IllegalArgumentException("Unsupported signature algorithm: " + algorithmName);
		}
	}
}
