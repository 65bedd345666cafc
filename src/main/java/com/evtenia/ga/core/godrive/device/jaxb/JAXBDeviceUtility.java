package com.evtenia.ga.core.godrive.device.jaxb;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Writes the Response envelope devices receive as XML.
 */
public final class JAXBDeviceUtility {

	/**
	 * Volatile so that a thread reading the field outside the lock sees a fully built context.
	 * Without it, the double-checked locking in getContext is not reliable.
	 */
	private static volatile JAXBContext context = null;

	private JAXBDeviceUtility() {
	}

	/**
	 * The XML of a response, UTF-8 with the XML declaration.
	 */
	public static String convertToString(Response response) throws JAXBException {
		// A new marshaller on every call. The shared context may be used by many threads at once,
		// but a Marshaller must not be.
		Marshaller marshaller = getContext().createMarshaller();
		// With a Writer as target, this sets only the encoding named in the XML declaration. The
		// caller must encode the returned string as UTF-8 to match it.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		marshaller.marshal(response, writer);
		return writer.toString();
	}

	/**
	 * The XML of a response with only a status code and a message, as used for errors.
	 */
	public static String buildXMLResponse(int status, String message) throws JAXBException {
		Response response = new Response();
		response.setStatus(status);
		response.setMessage(message);
		return convertToString(response);
	}

	private static JAXBContext getContext() throws JAXBException {
		JAXBContext c = context;
		if (c == null) {
			synchronized (JAXBDeviceUtility.class) {
				// Checked again under the lock, so two threads that both saw null build only one
				// context.
				c = context;
				if (c == null) {
					c = JAXBContext.newInstance(Response.class);
					context = c;
				}
			}
		}
		return c;
	}
}
