/*
 * Keeps one lazily built registry that maps lower-case function names to shared function instances
 * for forms, and answers lookups in any letter case. getInstance creates the only instance under
 * the class lock and fills both static collections through loadFunctions before returning it. The
 * TreeMap keeps names sorted, so functionList, copied from its values, is alphabetical by
 * registered name whatever order the puts run in.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.functions.AdjustDateTimeFunction;
import com.evtenia.commons.expression.functions.ConcatFunction;
import com.evtenia.commons.expression.functions.ContainsFunction;
import com.evtenia.commons.expression.functions.CurrentDateFunction;
import com.evtenia.commons.expression.functions.CurrentTimeFunction;
import com.evtenia.commons.expression.functions.CurrentTimeMillisFunction;
import com.evtenia.commons.expression.functions.CurrentTimestampFunction;
import com.evtenia.commons.expression.functions.DateDiffFunction;
import com.evtenia.commons.expression.functions.DateMillisFunction;
import com.evtenia.commons.expression.functions.DecimalFunction;
import com.evtenia.commons.expression.functions.EndswithFunction;
import com.evtenia.commons.expression.functions.ExtractDateTimeFunction;
import com.evtenia.commons.expression.functions.FormatNumberFunction;
import com.evtenia.commons.expression.functions.FormatTimestampFunction;
import com.evtenia.commons.expression.functions.IfFunction;
import com.evtenia.commons.expression.functions.IsAlphaFunction;
import com.evtenia.commons.expression.functions.IsAlphaNumericFunction;
import com.evtenia.commons.expression.functions.IsEmptyFunction;
import com.evtenia.commons.expression.functions.IsNotEmptyFunction;
import com.evtenia.commons.expression.functions.IsNotNullFunction;
import com.evtenia.commons.expression.functions.IsNullFunction;
import com.evtenia.commons.expression.functions.IsNumberFunction;
import com.evtenia.commons.expression.functions.IsValidTextFunction;
import com.evtenia.commons.expression.functions.LastPositionOfFunction;
import com.evtenia.commons.expression.functions.LeftTrimFunction;
import com.evtenia.commons.expression.functions.LengthFunction;
import com.evtenia.commons.expression.functions.LowerFunction;
import com.evtenia.commons.expression.functions.NotContainsFunction;
import com.evtenia.commons.expression.functions.PadCenterFunction;
import com.evtenia.commons.expression.functions.PadLeftFunction;
import com.evtenia.commons.expression.functions.PadRightFunction;
import com.evtenia.commons.expression.functions.PositionOfFunction;
import com.evtenia.commons.expression.functions.ReformatDateTimeFunction;
import com.evtenia.commons.expression.functions.ReplaceFunction;
import com.evtenia.commons.expression.functions.RightTrimFunction;
import com.evtenia.commons.expression.functions.StartswithFunction;
import com.evtenia.commons.expression.functions.StringFunction;
import com.evtenia.commons.expression.functions.SubstringFunction;
import com.evtenia.commons.expression.functions.TrimFunction;
import com.evtenia.commons.expression.functions.TruncateFunction;
import com.evtenia.commons.expression.functions.UnescapeFunction;
import com.evtenia.commons.expression.functions.UpperFunction;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.commons.expressions.FunctionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class FormFunctionFactory implements FunctionFactory
{
	/**
	 * The single instance stays null until the first getInstance call, because the private
	 * constructor allows no other way to create one.
	 */
	private static FormFunctionFactory instance = null;
	/**
	 * Registry keyed by lower-case name; it is static and shared by all callers, and each
	 * loadFunctions run replaces it.
	 */
	private static TreeMap<String, FunctionInterface> functions = null;
	/**
	 * Holds the registry's values in key order; getFunctionList returns this same object.
	 */
	private static ArrayList<FunctionInterface> functionList = null;

	private FormFunctionFactory()
	{
	}

	/**
	 * Returns the shared instance, creating it and loading its functions on first use.
	 */
	public static synchronized FormFunctionFactory getInstance()
	{
		if(instance == null)
		{
			instance = new FormFunctionFactory();
			instance.loadFunctions();
		}

		return instance;
	}

	/**
	 * The name is lower-cased first, so "DateDiff" finds the "datediff" entry. An unknown name
	 * gives null, and a null name fails in toLowerCase.
	 */
	public FunctionInterface getFunction(String name)
	{
		return functions.get(name.toLowerCase());
	}

	/**
	 * Returns the shared list rather than a copy, so a caller's changes are visible to every later
	 * caller.
	 */
	public ArrayList<FunctionInterface> getFunctionList()
	{
		return functionList;
	}

	/**
	 * Tests the same lower-cased key that getFunction reads.
	 */
	public boolean isFunction(String name)
	{
		return functions.containsKey(name.toLowerCase());

	}

	/***************************************************************************
	 * Registers the functions available to forms, keyed by their lower-case
	 * names.
	 ***************************************************************************/
	public synchronized void loadFunctions()
	{
		// This method is synchronized on the instance, which is a different lock from the class
		// lock that getInstance holds. Assigning a new map means a repeat call rebuilds the
		// registry rather than adding to it.
		functions = new TreeMap<String, FunctionInterface>();
		
		// Each of the 42 entries stores the function's shared getInstance object under the name
		// forms call it by; a repeated key would keep only the last put.
		functions.put("adjustdatetime", AdjustDateTimeFunction.getInstance());
		functions.put("concat", ConcatFunction.getInstance());
		functions.put("contains", ContainsFunction.getInstance());
		functions.put("currentdate", CurrentDateFunction.getInstance());
		functions.put("currenttime", CurrentTimeFunction.getInstance());
		functions.put("currenttimemillis", CurrentTimeMillisFunction.getInstance());
		functions.put("currenttimestamp", CurrentTimestampFunction.getInstance());
		// datediff and datemillis are registered for forms; no file or directory functions are.
		functions.put("datediff", DateDiffFunction.getInstance());
		functions.put("datemillis", DateMillisFunction.getInstance());
		functions.put("decimal", DecimalFunction.getInstance());
		functions.put("endswith", EndswithFunction.getInstance());
		functions.put("extractdatetime", ExtractDateTimeFunction.getInstance());
		functions.put("formatnumber", FormatNumberFunction.getInstance());
		functions.put("formattimestamp", FormatTimestampFunction.getInstance());
		functions.put("if", IfFunction.getInstance());
		functions.put("isalpha", IsAlphaFunction.getInstance());
		functions.put("isalphanumeric", IsAlphaNumericFunction.getInstance());
		functions.put("isempty", IsEmptyFunction.getInstance());
		functions.put("isnotempty", IsNotEmptyFunction.getInstance());
		functions.put("isnotnull", IsNotNullFunction.getInstance());
		functions.put("isnull", IsNullFunction.getInstance());
		functions.put("isnumber", IsNumberFunction.getInstance());
		functions.put("isvalidtext", IsValidTextFunction.getInstance());
		functions.put("lastpositionof", LastPositionOfFunction.getInstance());
		functions.put("length", LengthFunction.getInstance());
		functions.put("lower", LowerFunction.getInstance());
		// Because the key is "ltrim", the function sorts after "lower" in functionList, since 'o'
		// precedes 't'.
		functions.put("ltrim", LeftTrimFunction.getInstance());
		functions.put("notcontains", NotContainsFunction.getInstance());
		functions.put("padcenter", PadCenterFunction.getInstance());
		functions.put("padleft", PadLeftFunction.getInstance());
		functions.put("padright", PadRightFunction.getInstance());
		functions.put("positionof", PositionOfFunction.getInstance());
		functions.put("reformatdatetime", ReformatDateTimeFunction.getInstance());
		functions.put("replace", ReplaceFunction.getInstance());
		functions.put("rtrim", RightTrimFunction.getInstance());
		functions.put("startswith", StartswithFunction.getInstance());
		functions.put("string", StringFunction.getInstance());
		functions.put("substring", SubstringFunction.getInstance());
		functions.put("trim", TrimFunction.getInstance());
		functions.put("truncate", TruncateFunction.getInstance());
		functions.put("unescape", UnescapeFunction.getInstance());
		functions.put("upper", UpperFunction.getInstance());

		// The list is copied only after all 42 puts, in ascending key order: adjustdatetime,
		// concat, contains and so on.
		functionList = new ArrayList<FunctionInterface>();
		Iterator<FunctionInterface> it = functions.values().iterator();
		while(it.hasNext())
			functionList.add(it.next());
	}

}
