package com.evtenia.commons.expressions;

import java.util.ArrayList;

/**
 * The functions that one kind of expression may call, by name (ignoring case).
 */
public interface FunctionFactory {

	/**
	 * Returns the function, or null if there is none of that name.
	 */
	FunctionInterface getFunction(String name);

	/**
	 * True exactly when getFunction returns a function for that name.
	 */
	boolean isFunction(String name);

	/**
	 * Every function this factory offers, for listing.
	 */
	ArrayList<FunctionInterface> getFunctionList();
}
