package com.evtenia.soap.builder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches the WSDL and schema documents a SOAP context reads.
 */
public interface SoapWSDLClient {
	/**
	 * Called with the WSDL URL and each resolved import location. Wsdl closes the stream.
	 */
	InputStream getSchemaDefinition(String url) throws IOException;

	void close();
}
