package com.evtenia.dpa.security;

/**
 * Unexpected authentication exception.
 */
public class UnexpectedLoginException extends LoginException
{
	/**
	 * Fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = -1887110975851218160L;
	
	/**
    * Constructs an {@code UnexpectedLoginException}
    * with no detail message.
    */
    public UnexpectedLoginException() {
    }

    /**
     * Constructs an {@code UnexpectedLoginException}
     * with the specified detail message.
     * 
     * @param msg the detail message.
     */
     public UnexpectedLoginException(String msg)
     {
         super(msg);
     }

    /**
     * Constructs an {@code UnexpectedLoginException}
     * with the specified detail message.
     * 
     * @param msg the detail message.
     * @param cause the exception cause.
     */
     public UnexpectedLoginException(String msg, Throwable cause)
     {
         super(msg,cause);
     }

    /**
     * Constructs an {@code UnexpectedLoginException}
     * with the specified cause.
     * 
     * @param cause the exception cause.
     */
     public UnexpectedLoginException(Throwable cause)
     {
         // TOTPLoginMethod uses this to wrap a GeneralSecurityException, keeping it as the cause.
         super(cause);
     }
}
