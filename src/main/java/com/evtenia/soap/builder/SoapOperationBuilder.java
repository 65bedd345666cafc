package com.evtenia.soap.builder;

import org.w3c.dom.Element;

/**
 * An operation of a binding, as found by {@link SoapBuilder#operation()}, to build messages for.
 */
public class SoapOperationBuilder implements SoapOperation {
	private final Element bindingOperation;

	/**
	 * Package-private: created within this package from a binding's wsdl:operation element.
	 */
	SoapOperationBuilder(Element bindingOperation) {
		this.bindingOperation = bindingOperation;
	}

	@Override
	public String getOperationName() {
		return bindingOperation.getAttribute("name");
	}

	Element getBindingOperation() {
		return bindingOperation;
	}
}
