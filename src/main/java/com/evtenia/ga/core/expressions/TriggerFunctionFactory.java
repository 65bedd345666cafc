/*
 * Holds one process-wide table of the functions a trigger expression may call, keyed by lower-case
 * name. getInstance creates the single instance and fills the table once. getFunction and
 * isFunction lower-case the name they are given before the lookup, so lookups ignore case. The map
 * and list are static and start as null, so getInstance or loadFunctions must run before any
 * lookup or list request.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.functions.ContainsFunction;
import com.evtenia.commons.expression.functions.EndswithFunction;
import com.evtenia.commons.expression.functions.IsEmptyFunction;
import com.evtenia.commons.expression.functions.IsNotEmptyFunction;
import com.evtenia.commons.expression.functions.LowerFunction;
import com.evtenia.commons.expression.functions.NotContainsFunction;
import com.evtenia.commons.expression.functions.StartswithFunction;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.ga.core.expressions.functions.MemberOfFunction;
import com.evtenia.ga.core.expressions.functions.NotMemberOfFunction;

import java.util.ArrayList;
import java.util.TreeMap;

public class TriggerFunctionFactory implements FunctionFactory {

	private static TriggerFunctionFactory instance = null;

	private static TreeMap<String, FunctionInterface> functions = null;
	private static ArrayList<FunctionInterface> functionList = null;

	private TriggerFunctionFactory() {
	}

	/**
	 * Synchronized so two first callers cannot both create an instance and load the table; later
	 * calls return the cached instance.
	 */
	public static synchronized TriggerFunctionFactory getInstance() {
		if (instance == null) {
			instance = new TriggerFunctionFactory();
			instance.loadFunctions();
		}
		return instance;
	}

	/**
	 * Gives null for an unknown name: "Contains" becomes "contains" and is found, while "foo" is
	 * not.
	 */
	public FunctionInterface getFunction(final String functionName) {
		return functions.get(functionName.toLowerCase());
	}

	public ArrayList<FunctionInterface> getFunctionList() {
		return functionList;
	}

	public boolean isFunction(final String functionName) {
		if (functions.containsKey(functionName.toLowerCase()) == true) {
			return true;
		}
		return false;
	}

	/**
	 * Builds both structures afresh, so a second call replaces the map and list instead of adding
	 * duplicate entries.
	 */
	public void loadFunctions() {
		functions = new TreeMap<String, FunctionInterface>();
		functions.put("contains", ContainsFunction.getInstance());
		functions.put("endswith", EndswithFunction.getInstance());
		functions.put("isempty", IsEmptyFunction.getInstance());
		functions.put("isnotempty", IsNotEmptyFunction.getInstance());
		functions.put("lower", LowerFunction.getInstance());
		functions.put("memberof", MemberOfFunction.getInstance());
		functions.put("notcontains", NotContainsFunction.getInstance());
		functions.put("notmemberof", NotMemberOfFunction.getInstance());
		functions.put("startswith", StartswithFunction.getInstance());

		functionList = new ArrayList<FunctionInterface>();
		// TreeMap iterates values in key order, so the list is alphabetical by name, from contains
		// to startswith.
		for (FunctionInterface fi : functions.values()) {
			functionList.add(fi);
		}
	}

}
