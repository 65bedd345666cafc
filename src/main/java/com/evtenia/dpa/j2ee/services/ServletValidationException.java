/*
 * Checked exception thrown by the ServletUtilities parameter readers for invalid input; except for
 * a failed temp-file write, the same message has already been written to the response.
 */
package com.evtenia.dpa.j2ee.services;

public class ServletValidationException extends Exception
{
	private static final long serialVersionUID = 5136870633925890552L;

	public ServletValidationException()
    {
        super();
    }
    
    public ServletValidationException(String message)
    {
        super(message);
    }

    public ServletValidationException(Throwable cause)
    {
        super(cause);
    }

    public ServletValidationException(String message, Throwable cause)
    {
        super(message, cause);
    }    
}
