package com.evtenia.soap.builder;

/**
 * An operation of a SOAP binding.
 */
public interface SoapOperation {
	/**
	 * The name attribute of the binding's wsdl:operation.
	 */
	String getOperationName();
}
