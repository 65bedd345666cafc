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

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The functions that project expressions can call, by lower-case name: every general function
 * (text, numbers, dates, encodings, tests).
 */
public class ProjectFunctionFactory implements FunctionFactory {

	/**
	 * Created by the first getInstance call and null until then.
	 */
	private static ProjectFunctionFactory instance = null;

	private TreeMap<String, FunctionInterface> functions = null;
	private ArrayList<FunctionInterface> functionList = null;

	private ProjectFunctionFactory() {
	}

	/**
	 * Synchronized, so the functions are loaded exactly once and no caller gets the instance
	 * before loadFunctions has finished.
	 */
	public static synchronized ProjectFunctionFactory getInstance() {
		if (instance == null) {
			instance = new ProjectFunctionFactory();
			instance.loadFunctions();
		}
		return instance;
	}

	/**
	 * Names are matched ignoring case; an unknown name gives null.
	 */
	public FunctionInterface getFunction(final String functionName) {
		// The name is lowered before lookup, so "Upper" and "UPPER" find the same function. A null
		// name throws NullPointerException.
		return functions.get(functionName.toLowerCase());
	}

	/**
	 * @return the functions in alphabetical order of their names
	 */
	public ArrayList<FunctionInterface> getFunctionList() {
		// The same list is returned on every call, so a change made by one caller is seen by all.
		return functionList;
	}

	public boolean isFunction(final String functionName) {
		// Same lookup rule as getFunction. getFunction gives null for an unknown name rather than
		// failing, so test names here.
		return functions.containsKey(functionName.toLowerCase());
	}

	private void loadFunctions() {
		// Every key must be all lower case; a key with an upper-case letter could never be found,
		// because lookups lower the name first. A repeated key replaces the earlier function.
		functions = new TreeMap<String, FunctionInterface>();
		functions.put("absolute", AbsoluteFunction.getInstance());
		functions.put("adjustdatetime", AdjustDateTimeFunction.getInstance());
		functions.put("base64decode", Base64DecodeFunction.getInstance());
		functions.put("base64encode", Base64EncodeFunction.getInstance());
		functions.put("concat", ConcatFunction.getInstance());
		functions.put("contains", ContainsFunction.getInstance());
		functions.put("currentdate", CurrentDateFunction.getInstance());
		functions.put("currenttime", CurrentTimeFunction.getInstance());
		functions.put("currenttimemillis", CurrentTimeMillisFunction.getInstance());
		functions.put("currenttimestamp", CurrentTimestampFunction.getInstance());
		functions.put("datediff", DateDiffFunction.getInstance());
		functions.put("datemillis", DateMillisFunction.getInstance());
		functions.put("decimal", DecimalFunction.getInstance());
		functions.put("endswith", EndswithFunction.getInstance());
		functions.put("extractdatetime", ExtractDateTimeFunction.getInstance());
		functions.put("formatnumber", FormatNumberFunction.getInstance());
		functions.put("formattimestamp", FormatTimestampFunction.getInstance());
		functions.put("hash", HashFunction.getInstance());
		functions.put("hexdecode", HexDecodeFunction.getInstance());
		functions.put("hexencode", HexEncodeFunction.getInstance());
		functions.put("if", IfFunction.getInstance());
		functions.put("isalpha", IsAlphaFunction.getInstance());
		functions.put("isalphanumeric", IsAlphaNumericFunction.getInstance());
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
		// Registered names need not follow class names: LeftTrimFunction and RightTrimFunction are
		// "ltrim" and "rtrim".
		functions.put("ltrim", LeftTrimFunction.getInstance());
		functions.put("mac", MACFunction.getInstance());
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
		functions.put("urldecode", URLDecodeFunction.getInstance());
		functions.put("urlencode", URLEncodeFunction.getInstance());
		functions.put("wholenumber", WholeNumberFunction.getInstance());

		// A TreeMap iterates in key order, so the list is alphabetical by registered name, with
		// "ltrim" sorted under l.
		functionList = new ArrayList<FunctionInterface>(functions.values());
	}
}
