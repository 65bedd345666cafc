/*
 * Keeps one lazily built registry that maps lower-case function names to shared function instances
 * for email templates, and answers lookups in any letter case. getInstance creates the only
 * instance under the class lock and fills the registry through loadFunctions before returning it.
 * Since the constructor is private, getFunction, isFunction and getFunctionList can only be
 * reached after both static collections exist. The registry is a TreeMap, and functionList is
 * copied from its values, so the list follows alphabetical order of the names, not the order of
 * the put calls.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.functions.AbsoluteFunction;
import com.evtenia.commons.expression.functions.AdjustDateTimeFunction;
import com.evtenia.commons.expression.functions.ConcatFunction;
import com.evtenia.commons.expression.functions.ContainsFunction;
import com.evtenia.commons.expression.functions.CurrentDateFunction;
import com.evtenia.commons.expression.functions.CurrentTimeFunction;
import com.evtenia.commons.expression.functions.CurrentTimeMillisFunction;
import com.evtenia.commons.expression.functions.CurrentTimestampFunction;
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
import com.evtenia.commons.expression.functions.IsWholeNumberFunction;
import com.evtenia.commons.expression.functions.LastPositionOfFunction;
import com.evtenia.commons.expression.functions.LeftTrimFunction;
import com.evtenia.commons.expression.functions.LengthFunction;
import com.evtenia.commons.expression.functions.LowerFunction;
import com.evtenia.commons.expression.functions.NotContainsFunction;
import com.evtenia.commons.expression.functions.PadCenterFunction;
import com.evtenia.commons.expression.functions.PadLeftFunction;
import com.evtenia.commons.expression.functions.PadRightFunction;
import com.evtenia.commons.expression.functions.PositionOfFunction;
import com.evtenia.commons.expression.functions.RandomNumberFunction;
import com.evtenia.commons.expression.functions.RandomUUIDFunction;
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
import com.evtenia.commons.expression.functions.WholeNumberFunction;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.ga.core.expressions.functions.BasicDirectoryExistsFunction;
import com.evtenia.ga.core.expressions.functions.BasicFileExistsFunction;
import com.evtenia.ga.core.expressions.functions.BasicFileInfoFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class EmailTemplateFunctionFactory implements FunctionFactory
{
	/**
	 * The single instance stays null until the first getInstance call, and the private constructor
	 * leaves getInstance as the only place that sets it.
	 */
	private static EmailTemplateFunctionFactory instance = null;
	/**
	 * Registry keyed by lower-case name; it is static, so every caller shares it, and each
	 * loadFunctions run replaces it wholesale.
	 */
	private static TreeMap<String, FunctionInterface> functions = null;
	/**
	 * Holds the registry's values in key order; getFunctionList hands out this same list object.
	 */
	private static ArrayList<FunctionInterface> functionList = null;

	private EmailTemplateFunctionFactory()
	{
	}

	/**
	 * Returns the shared instance, creating it and loading its functions on first use.
	 */
	public static synchronized EmailTemplateFunctionFactory getInstance()
	{
		if(instance == null)
		{
			instance = new EmailTemplateFunctionFactory();
			instance.loadFunctions();
		}

		return instance;
	}

	/**
	 * The name is lower-cased before the lookup, so "Trim", "TRIM" and "trim" all resolve to
	 * TrimFunction. An unregistered name returns null rather than throwing, and a null name fails
	 * in toLowerCase.
	 */
	public FunctionInterface getFunction(String name)
	{
		return functions.get(name.toLowerCase());
	}

	/**
	 * Returns the shared list itself, not a copy, so anything a caller adds or removes is seen by
	 * every later caller until loadFunctions rebuilds it.
	 */
	public ArrayList<FunctionInterface> getFunctionList()
	{
		return functionList;
	}

	/**
	 * Tests the same lower-cased key that getFunction reads, so the letter case of the name does
	 * not matter.
	 */
	public boolean isFunction(String name)
	{
		if(functions.containsKey(name.toLowerCase()))
			return true;
		else
			return false;

	}


	/***************************************************************************
	 * Registers the functions available to email templates, keyed by their
	 * lower-case names.
	 ***************************************************************************/
	public void loadFunctions()
	{
		// A fresh map is assigned rather than the old one cleared, so a second call replaces the
		// registry instead of adding to it.
		functions = new TreeMap<String, FunctionInterface>();
		
		// Each of the 48 entries stores the shared instance from that function's getInstance,
		// under the lower-case name that templates use. A later put with an existing key would
		// replace the earlier entry.
		functions.put("absolute", AbsoluteFunction.getInstance());
		functions.put("adjustdatetime", AdjustDateTimeFunction.getInstance());
		functions.put("concat", ConcatFunction.getInstance());
		functions.put("contains", ContainsFunction.getInstance());
		functions.put("currentdate", CurrentDateFunction.getInstance());
		functions.put("currenttime", CurrentTimeFunction.getInstance());
		functions.put("currenttimemillis", CurrentTimeMillisFunction.getInstance());
		functions.put("currenttimestamp", CurrentTimestampFunction.getInstance());
		functions.put("decimal", DecimalFunction.getInstance());
		// The directoryexists, fileexists and fileinfo entries come from this application's own
		// functions package, not from the common library.
		functions.put("directoryexists", BasicDirectoryExistsFunction.getInstance());
		functions.put("endswith", EndswithFunction.getInstance());
		functions.put("extractdatetime", ExtractDateTimeFunction.getInstance());
		functions.put("fileexists", BasicFileExistsFunction.getInstance());
		functions.put("fileinfo", BasicFileInfoFunction.getInstance());
		functions.put("formatnumber", FormatNumberFunction.getInstance());
		functions.put("formattimestamp", FormatTimestampFunction.getInstance());
		functions.put("isalpha", IsAlphaFunction.getInstance());
		functions.put("isalphanumeric", IsAlphaNumericFunction.getInstance());
		functions.put("if", IfFunction.getInstance());
		functions.put("isempty", IsEmptyFunction.getInstance());
		functions.put("isnotempty", IsNotEmptyFunction.getInstance());
		functions.put("isnotnull", IsNotNullFunction.getInstance());
		functions.put("isnull", IsNullFunction.getInstance());
		functions.put("isnumber", IsNumberFunction.getInstance());
		functions.put("isvalidtext", IsValidTextFunction.getInstance());
		functions.put("iswholenumber", IsWholeNumberFunction.getInstance());
		functions.put("lastpositionof", LastPositionOfFunction.getInstance());
		functions.put("length", LengthFunction.getInstance());
		functions.put("lower", LowerFunction.getInstance());
		// The key is "ltrim", not the class name. In the sorted list it lands after "lower"
		// because 'o' sorts before 't'.
		functions.put("ltrim", LeftTrimFunction.getInstance());
		functions.put("notcontains", NotContainsFunction.getInstance());
		functions.put("padcenter", PadCenterFunction.getInstance());
		functions.put("padleft", PadLeftFunction.getInstance());
		functions.put("padright", PadRightFunction.getInstance());
		functions.put("positionof", PositionOfFunction.getInstance());
		functions.put("randomnumber", RandomNumberFunction.getInstance());
		functions.put("randomuuid", RandomUUIDFunction.getInstance());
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
		functions.put("wholenumber", WholeNumberFunction.getInstance());

		// The list is built only after every put, so it holds all 48 functions in ascending key
		// order: absolute, adjustdatetime, concat and so on.
		functionList = new ArrayList<FunctionInterface>();
		Iterator<FunctionInterface> it = functions.values().iterator();
		while(it.hasNext())
			functionList.add(it.next());
	}

}
