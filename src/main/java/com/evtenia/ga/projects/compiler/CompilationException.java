package com.evtenia.ga.projects.compiler;

/**
 * A project definition that cannot be compiled, for example an import that cannot be read.
 */
public class CompilationException extends Exception
{
	private static final long serialVersionUID = -4707311418924958447L;

	/**
	 * The compiler adds this message to its errors as it stands, with no message key.
	 */
	public CompilationException(String message)
	{
		super(message);
	}

	public CompilationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
