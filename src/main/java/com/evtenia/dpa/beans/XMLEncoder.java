package com.evtenia.dpa.beans;

import com.evtenia.commons.xmlbeans.EncodingException;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a bean as XML: the root element (named as set, "bean" by default) carries the bean's
 * class in its class attribute, and holds one element per String property (get/set pair, the
 * encryption flags included) with the property's value as text. Properties without a value are
 * left out. XMLDecoder reads it back.
 */
public class XMLEncoder
{
	private String rootElement = "bean";

	public void setRootElement(String rootElement)
	{
		this.rootElement = rootElement;
	}

	/**
	 * The locale is that of the client the bean was edited for; values are written as they are.
	 */
	public String encode(Object bean, Locale locale) throws EncodingException
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(rootElement);
			// The runtime class is written, so a subclass is recorded as itself.
			root.setAttribute("class", bean.getClass().getName());
			document.appendChild(root);

			for (Method getter : XMLDecoder.getStringGetters(bean.getClass()))
			{
				Object value = getter.invoke(bean);
				// A null value writes no element, so decoding leaves that property as the
				// constructor set it.
				if (value == null)
					continue;
				// getPortIsEncrypted gives the element portIsEncrypted.
				Element element = document.createElement(XMLDecoder.propertyName(getter.getName().substring(3)));
				// Markup characters in the value are escaped when the document is written.
				element.setTextContent(value.toString());
				root.appendChild(element);
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Only the XML declaration says UTF-8; the result is a String, so it holds only if the
			// caller writes it out as UTF-8.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new EncodingException(e.getMessage(), e);
		}
	}
}
