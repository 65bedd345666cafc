package com.evtenia.commons.expressions;

// SKELETON
public class ExpressionException extends Exception {
	public ExpressionException() { super(); }
	public ExpressionException(String m) { super(m); }
	public ExpressionException(String m, Throwable t) { super(m, t); }
	public ExpressionException(Throwable t) { super(t); }
}
