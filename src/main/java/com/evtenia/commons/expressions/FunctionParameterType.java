package com.evtenia.commons.expressions;

/**
 * Types of the values that expression functions take and return.
 */
public enum FunctionParameterType {
	/**
	 * ANY stands for a value of whichever type the caller passes.
	 */
	STRING, BOOLEAN, INTEGER, DECIMAL, DATE, ANY
}
