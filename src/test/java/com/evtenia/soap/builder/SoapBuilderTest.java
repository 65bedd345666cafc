package com.evtenia.soap.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.soap.builder.core.Wsdl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class SoapBuilderTest {

	private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
			+ " xmlns:tns='urn:orders' targetNamespace='urn:orders'>"
			+ "<types><xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:orders' elementFormDefault='qualified'>"
			+ "<xs:import namespace='urn:common' schemaLocation='common.xsd'/>"
			+ "<xs:element name='PlaceOrder'><xs:complexType><xs:sequence>"
			+ "<xs:element name='item' type='xs:string'/>"
			+ "<xs:element name='quantity' type='xs:int' minOccurs='0'/>"
			+ "<xs:element ref='c:Customer' xmlns:c='urn:common'/>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:schema></types>"
			+ "<message name='PlaceOrderRequest'><part name='body' element='tns:PlaceOrder'/></message>"
			+ "<portType name='Orders'><operation name='PlaceOrder'><input message='tns:PlaceOrderRequest'/></operation></portType>"
			+ "<binding name='OrdersSoap' type='tns:Orders'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
			+ "<operation name='PlaceOrder'><input><soap:body use='literal'/></input></operation></binding></definitions>";

	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:common'>"
			+ "<xs:element name='Customer' type='xs:string'/></xs:schema>";

	@Test
	void sampleRequestHoldsTheOperationsElementsFromEveryDocument() throws Exception {
		Map<String, String> documents = new HashMap<String, String>();
		documents.put("http://host/orders.wsdl", WSDL);
		documents.put("http://host/common.xsd", XSD);
		SoapWSDLClient client = new SoapWSDLClient() {
			@Override
			public InputStream getSchemaDefinition(String url) throws IOException {
				String text = documents.get(url);
				if (text == null) {
					throw new IOException("No document at " + url);
				}
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public void close() {
			}
		};
		SoapContext context = new SoapContext(client, "http://host/orders.wsdl", false, true, true, true, true);
		Wsdl wsdl = new Wsdl(context);
		assertEquals(1, wsdl.getBindings().size());
		QName binding = wsdl.getBindings().get(0);
		SoapBuilder builder = wsdl.binding().name(binding.toString()).find(context);
		assertEquals("PlaceOrder", builder.getOperations().get(0).getOperationName());

		String message = builder.buildInputMessage(builder.operation().name("PlaceOrder").find());
		assertTrue(message.contains("xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""), message);
		assertTrue(message.contains("<ns1:PlaceOrder>"), message);
		assertTrue(message.contains("<ns1:item>?</ns1:item>"), message);
		assertTrue(message.contains("<!--Optional:-->"), message);
		assertTrue(message.contains("<ns2:Customer>?</ns2:Customer>"), message);
	}

	@Test
	void elementThatHoldsItselfIsExpandedOnce() throws Exception {
		String wsdl = WSDL.replace("<xs:import namespace='urn:common' schemaLocation='common.xsd'/>", "")
				.replace("<xs:element ref='c:Customer' xmlns:c='urn:common'/>", "<xs:element ref='tns:PlaceOrder' minOccurs='0'/>");
		SoapWSDLClient client = new SoapWSDLClient() {
			@Override
			public InputStream getSchemaDefinition(String url) {
				return new ByteArrayInputStream(wsdl.getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public void close() {
			}
		};
		SoapContext context = new SoapContext(client, "http://host/orders.wsdl", false, true, true, true, true);
		Wsdl parsed = new Wsdl(context);
		SoapBuilder builder = parsed.binding().name(parsed.getBindings().get(0).toString()).find(context);
		String message = builder.buildInputMessage(builder.operation().name("PlaceOrder").find());
		assertTrue(message.contains("<!--Recursive element PlaceOrder not expanded-->"), message);
	}
}
