/*
 * Validation failure that carries a list of user-facing Messages; the single-text constructors
 * wrap their text as one ERROR message, and getMessage joins the summaries.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.Message;

import java.util.ArrayList;
import java.util.List;

public class UserValidationException extends Exception
{
	private static final long serialVersionUID = 6493120045522293911L;
	private List<Message> messages=null;

	/**
	 * Leaves messages null, so getMessages returns null and getMessage uses the superclass text.
	 */
	public UserValidationException()
	{
		super();
	}//UserValidationException

	public UserValidationException(List<Message> errorMessages)
	{
		// Keeps the caller's list as given; the superclass message stays null.
		messages=errorMessages;
	}//UserValidationException
	
    public UserValidationException (String message)
	{
        super (message);
        messages=new ArrayList<Message>(1);
        messages.add(new Message(Message.Severity.ERROR,message));
	}//UserValidationException

    public UserValidationException (String message, Throwable cause)
	{
        super (message, cause);
        messages=new ArrayList<Message>(1);
        messages.add(new Message(Message.Severity.ERROR,message));
	}//UserValidationException

    public UserValidationException (Throwable cause)
	{
        // Uses the cause's message for both the exception text and the ERROR entry; a null cause
        // throws NullPointerException.
        super (cause.getMessage(), cause);
        messages=new ArrayList<Message>(1);
        messages.add(new Message(Message.Severity.ERROR,cause.getMessage()));
	}//UserValidationException

    @Override
	public String getMessage()
    {
    	if (messages==null) return super.getMessage();
    	
    	// Each summary is followed by a newline, so summaries "A" and "B" give "A\nB\n".
    	StringBuffer message=new StringBuffer();
    	
    	for (Message msg:messages)
    	{
    		message.append(msg.getSummary());
    		message.append("\n");
    	}//for
    	return message.toString();
    }//getMessage

	public List<Message> getMessages()
	{
		return messages;
	}//getMessages

}
