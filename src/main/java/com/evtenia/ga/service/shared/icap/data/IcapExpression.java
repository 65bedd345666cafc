/*
 * Enumerates comparison operators, covering equality, ordering, substring, emptiness and
 * membership tests, each with an id from 100 to 113 and a display label.
 */
package com.evtenia.ga.service.shared.icap.data;

public enum IcapExpression {

	EQUALS(100, "Equals"),
	NOT_EQUALS(101, "Not Equals"),
	GREATER_THAN(102, "Greater Than"),
	GREATER_EQUALS(103, "Greater Than or Equal To"),
	LESS_THAN(104, "Less Than"),
	LESS_EQUALS(105, "Less Than or Equal To"),
	CONTAINS(106, "Contains"),
	NOT_CONTAINS(107, "Not Contains"),
	STARTS_WITH(108, "Starts With"),
	ENDS_WITH(109, "Ends With"),
	EMPTY(110, "Is Empty"),
	NOT_EMPTY(111, "Is Not Empty"),
	MEMBER(112, "Member Of"),
	NOT_MEMBER(113, "Not Member Of");
	
	private int id = 0;
	private String expression = null;
	
	private IcapExpression(int id, String expression) {
		this.id = id;
		this.expression = expression;
	}
	
	public int getId() {
		return id;
	}
	
	public String getExpression() {
		return expression;
	}
	
	/**
	 * Looks up by id only, since the label is never parsed back. An unknown id such as 114 throws
	 * IllegalArgumentException.
	 */
	public static IcapExpression parse(int id) {
		for (IcapExpression e : values())
			if (e.getId() == id) return e;
		throw new IllegalArgumentException("Invalid expression id: " + id);
	}
	
}
