package com.evtenia.commons.expressions;

import java.util.ArrayList;

/**
 * A function that expressions can call.
 */
public interface FunctionInterface {

	/**
	 * Describes this function; the function itself is run by evaluate.
	 */
	FunctionDefinition getDefinition();

	/**
	 * Evaluates the function with the parameter values, in order.
	 *
	 * @throws ExpressionException
	 *             if a value is not valid
	 */
	Object evaluate(ArrayList<Object> parameters);
}
