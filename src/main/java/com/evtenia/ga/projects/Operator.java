package com.evtenia.ga.projects;

/**
 * A comparison operator as written in conditions (eq, ne, gt, lt, ge, le).
 */
public enum Operator
{
	EQ("eq"), NE("ne"), GT("gt"), LT("lt"), GE("ge"), LE("le");

	private final String code;

	private Operator(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return this.code;
	}

	/**
	 * The operator with the code (or name), ignoring case.
	 */
	public static Operator parse(String code)
	{
		if (code != null)
		{
			for (Operator o : values())
			{
				// Both the code and the name are tried, trimmed and ignoring case, so " GE ", "ge"
				// and "Ge" all give GE.
				if (o.code.equalsIgnoreCase(code.trim()) || o.name().equalsIgnoreCase(code.trim()))
					return o;
			}
		}
		// Null or unknown text ends here with IllegalArgumentException.
		throw new IllegalArgumentException("Invalid operator: " + code);
	}

	/**
	 * Compares actual with expected using the operator. Both must be comparable with each other.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean evaluate(Comparable actual, Operator operator, Comparable expected)
	{
		// A null actual throws NullPointerException. Values of unrelated types, such as a String
		// and an Integer, fail in compareTo with ClassCastException.
		int c = actual.compareTo(expected);
		switch (operator)
		{
			case EQ:
				return c == 0;
			case NE:
				return c != 0;
			case GT:
				return c > 0;
			case LT:
				return c < 0;
			case GE:
				return c >= 0;
			case LE:
				return c <= 0;
			default:
				// Reached only by a constant with no case above; a null operator already fails at
				// the switch.
				throw new IllegalArgumentException("Invalid operator: " + operator);
		}
	}
}
