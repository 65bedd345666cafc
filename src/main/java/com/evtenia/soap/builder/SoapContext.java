package com.evtenia.soap.builder;

/**
 * Where a WSDL comes from and how sample messages are built from it: with example content or
 * "?" placeholders, with comments naming the types and the allowed values, with optional elements
 * or without, and with the header even when the operation declares none.
 */
public class SoapContext {
	private final SoapWSDLClient client;
	private final String wsdlUrl;
	private final boolean exampleContent;
	private final boolean typeComments;
	private final boolean valueComments;
	private final boolean buildOptional;
	private final boolean alwaysBuildHeaders;

	/**
	 * Fixed at construction. Without example content every simple value is "?".
	 */
	public SoapContext(SoapWSDLClient client, String wsdlUrl, boolean exampleContent, boolean typeComments, boolean valueComments,
			boolean buildOptional, boolean alwaysBuildHeaders) {
		this.client = client;
		this.wsdlUrl = wsdlUrl;
		this.exampleContent = exampleContent;
		this.typeComments = typeComments;
		this.valueComments = valueComments;
		this.buildOptional = buildOptional;
		this.alwaysBuildHeaders = alwaysBuildHeaders;
	}

	public SoapWSDLClient getClient() {
		return client;
	}

	public String getWsdlUrl() {
		return wsdlUrl;
	}

	public boolean isExampleContent() {
		return exampleContent;
	}

	public boolean isTypeComments() {
		return typeComments;
	}

	public boolean isValueComments() {
		return valueComments;
	}

	public boolean isBuildOptional() {
		return buildOptional;
	}

	public boolean isAlwaysBuildHeaders() {
		return alwaysBuildHeaders;
	}

	public void closeClient() {
		client.close();
	}

	/**
	 * Ends the use of this context.
	 */
	public void close() {
		closeClient();
	}
}
