/*
 * Function registry for antivirus expressions: the constructor fills a name-to-function map once,
 * and callers then ask isFunction and getFunction by name, with names lowercased so they match
 * regardless of case. Exemption mode registers only nine string and membership tests. Otherwise 48
 * more functions for dates, encoding, numbers, padding and text are added, 57 in all.
 * getFunctionList returns the same functions in the map's alphabetical key order.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.functions.AbsoluteFunction;
import com.evtenia.commons.expression.functions.AdjustDateTimeFunction;
import com.evtenia.commons.expression.functions.Base64DecodeFunction;
import com.evtenia.commons.expression.functions.Base64EncodeFunction;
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
import com.evtenia.commons.expression.functions.HashFunction;
import com.evtenia.commons.expression.functions.HexDecodeFunction;
import com.evtenia.commons.expression.functions.HexEncodeFunction;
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
import com.evtenia.commons.expression.functions.MACFunction;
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
import com.evtenia.commons.expression.functions.URLDecodeFunction;
import com.evtenia.commons.expression.functions.URLEncodeFunction;
import com.evtenia.commons.expression.functions.UnescapeFunction;
import com.evtenia.commons.expression.functions.UpperFunction;
import com.evtenia.commons.expression.functions.WholeNumberFunction;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.ga.core.expressions.functions.MemberOfFunction;
import com.evtenia.ga.core.expressions.functions.NotMemberOfFunction;

import java.util.ArrayList;
import java.util.TreeMap;

public class AntivirusFunctionFactory implements FunctionFactory 
{
	/**
	 * Keys are lowercase function names; the TreeMap keeps them sorted, which fixes the order of
	 * functionList.
	 */
	private TreeMap<String, FunctionInterface> functions = null;
	/**
	 * Built once at the end of loadFunctions from the map values; it matches the map because
	 * nothing changes the map afterwards.
	 */
	private ArrayList<FunctionInterface> functionList = null;
	
	/**
	 * The flag is read only here; the mode of a factory cannot be switched afterwards, and a new
	 * instance is needed for the other mode.
	 */
	public AntivirusFunctionFactory(boolean isExemption)
	{
		loadFunctions(isExemption);
	}
	
	/**
	 * The name is lowercased before the lookup, so "Contains" and "CONTAINS" both resolve to the
	 * same function; an unregistered name returns null, and a null name throws
	 * NullPointerException.
	 */
	public FunctionInterface getFunction(String name) 
	{
		return functions.get(name.toLowerCase());
	}

	/**
	 * Returns the list instance itself, so changes made by one caller are seen by every later
	 * caller of this factory.
	 */
	public ArrayList<FunctionInterface> getFunctionList() 
	{
		return functionList;
	}

	/**
	 * Uses the same lowercasing as getFunction, so for any given name both methods agree on
	 * whether the function exists.
	 */
	public boolean isFunction(String name) 
	{
		return functions.containsKey(name.toLowerCase());
	}

	/**
	 * Builds the map in two groups and then derives the list; both fields are replaced, not
	 * appended to, so each call starts from scratch.
	 */
	private void loadFunctions(boolean isExemption)
	{
		this.functions = new TreeMap<String, FunctionInterface>();
		
		// available functions
		this.functions.put("contains", ContainsFunction.getInstance());
		// Together with contains above, these nine entries make up the whole set in exemption
		// mode: text tests such as endswith and startswith, the emptiness checks, lower, and the
		// membership tests.
		this.functions.put("endswith", EndswithFunction.getInstance());
		this.functions.put("isempty", IsEmptyFunction.getInstance());
		this.functions.put("isnotempty", IsNotEmptyFunction.getInstance());
		this.functions.put("lower", LowerFunction.getInstance());
		this.functions.put("notcontains", NotContainsFunction.getInstance());
		this.functions.put("startswith", StartswithFunction.getInstance());
		// memberof and notmemberof come from this project's own functions package rather than from
		// the shared commons set, and they are registered in both modes.
		this.functions.put("memberof", MemberOfFunction.getInstance());
		this.functions.put("notmemberof", NotMemberOfFunction.getInstance());

		// Only non-exemption expressions get the general-purpose functions below; in exemption
		// mode a name such as "concat" or "if" is not a function at all, so isFunction returns
		// false for it.
		if (isExemption == false)
		{
			this.functions.put("absolute", AbsoluteFunction.getInstance());
			// Functions named for dates and times, including adjustdatetime, datediff, datemillis
			// and the current date and time readers, are available only outside exemption mode.
			this.functions.put("adjustdatetime", AdjustDateTimeFunction.getInstance());		
			this.functions.put("base64encode", Base64EncodeFunction.getInstance());
			this.functions.put("base64decode", Base64DecodeFunction.getInstance());
			this.functions.put("concat", ConcatFunction.getInstance());
			this.functions.put("currentdate", CurrentDateFunction.getInstance());
			this.functions.put("currenttime", CurrentTimeFunction.getInstance());
			this.functions.put("currenttimemillis", CurrentTimeMillisFunction.getInstance());
			this.functions.put("currenttimestamp", CurrentTimestampFunction.getInstance());		
			this.functions.put("datediff", DateDiffFunction.getInstance());
			this.functions.put("datemillis", DateMillisFunction.getInstance());		
			this.functions.put("decimal", DecimalFunction.getInstance());
			this.functions.put("extractdatetime", ExtractDateTimeFunction.getInstance());
			this.functions.put("formatnumber", FormatNumberFunction.getInstance());
			this.functions.put("formattimestamp", FormatTimestampFunction.getInstance());
			this.functions.put("hash", HashFunction.getInstance());
			this.functions.put("hexencode", HexEncodeFunction.getInstance());
			this.functions.put("hexdecode", HexDecodeFunction.getInstance());		
			// Conditional and type-test functions such as if, isnull and isnumber are added only
			// here, while isempty and isnotempty already exist in both modes.
			this.functions.put("if", IfFunction.getInstance());
			this.functions.put("isalpha", IsAlphaFunction.getInstance());
			this.functions.put("isalphanumeric", IsAlphaNumericFunction.getInstance());
			this.functions.put("isnotnull", IsNotNullFunction.getInstance());
			this.functions.put("isnull", IsNullFunction.getInstance());
			this.functions.put("isnumber", IsNumberFunction.getInstance());
			this.functions.put("isvalidtext", IsValidTextFunction.getInstance());
			this.functions.put("iswholenumber", IsWholeNumberFunction.getInstance());
			this.functions.put("lastpositionof", LastPositionOfFunction.getInstance());
			this.functions.put("length", LengthFunction.getInstance());
			// The trim functions use short keys: ltrim and rtrim map to LeftTrimFunction and
			// RightTrimFunction, and trim maps to TrimFunction.
			this.functions.put("ltrim", LeftTrimFunction.getInstance());
			this.functions.put("mac", MACFunction.getInstance());
			this.functions.put("randomnumber", RandomNumberFunction.getInstance());
			this.functions.put("randomuuid", RandomUUIDFunction.getInstance());
			this.functions.put("padcenter", PadCenterFunction.getInstance());
			this.functions.put("padleft", PadLeftFunction.getInstance());
			this.functions.put("padright", PadRightFunction.getInstance());		
			this.functions.put("positionof", PositionOfFunction.getInstance());
			this.functions.put("reformatdatetime", ReformatDateTimeFunction.getInstance());
			this.functions.put("replace", ReplaceFunction.getInstance());
			this.functions.put("rtrim", RightTrimFunction.getInstance());
			this.functions.put("string", StringFunction.getInstance());
			this.functions.put("substring", SubstringFunction.getInstance());
			this.functions.put("trim", TrimFunction.getInstance());
			this.functions.put("truncate", TruncateFunction.getInstance());
			this.functions.put("unescape", UnescapeFunction.getInstance());
			this.functions.put("urldecode", URLDecodeFunction.getInstance());
			this.functions.put("urlencode", URLEncodeFunction.getInstance());
			// upper exists only in this block, while lower is in the shared group, so exemption
			// expressions can lowercase text but not uppercase it.
			this.functions.put("upper", UpperFunction.getInstance());
			this.functions.put("wholenumber", WholeNumberFunction.getInstance());
			
		}
		
		// create again function list
		this.functionList = new ArrayList<FunctionInterface>();
		// Values are copied in ascending key order, so after a full load the list begins with
		// absolute, adjustdatetime, base64decode; in exemption mode it begins with contains,
		// endswith, isempty.
		for (FunctionInterface function : functions.values()) 
			this.functionList.add(function);
	}
}
