package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * XML bean representing the &lt;onFailure&gt; element in a monitor
 * definition.  This element holds the email notification(s)
 * for when a monitor fails.
 */
public class OnFailureMonitorDefinition extends AbstractXMLBean
{
	/**
	 * The name of the element, i.e. "onFailure".
	 */
	public static final String TAG_NAME = "onFailure";

	/**
	 * Null until an email is first added; getEmails may return null when no email
	 * was defined.
	 */
	private List<EmailMonitorDefinition> emails = null;

	/* (non-Javadoc)
	 * @see com.evtenia.commons.xmlbeans.AbstractXMLBean#getTagName()
	 */
	@Override
	public String getTagName()
	{
		return(TAG_NAME);
	}

	/**
	 * Adds an email definition bean to the list and as a child element.
	 * 
	 * @see EmailMonitorDefinition
	 */
	public void addEmail(EmailMonitorDefinition email)
	{
		// Creates the list if needed, since it starts null; this path
		// also registers the bean as a child element.
		if(emails == null)
			emails = new ArrayList<EmailMonitorDefinition>(1);
		emails.add(email);
		addChild(email);
	}

	/**
	 * Get the email definitions.
	 * 
	 * @return the list of email definitions
	 */
	public List<EmailMonitorDefinition> getEmails()
	{
		return(emails);
	}
	
	/**
	 * Creates and adds an email definition bean.
	 * 
	 * @return the newly created email definition
	 * 
	 * @see EmailMonitorDefinition
	 */
	public EmailMonitorDefinition createSendEmailElement()
	{
		if(emails == null)
			emails = new ArrayList<EmailMonitorDefinition>(1);

		// Unlike addEmail, the new bean is only listed and is not added as a child element.
		EmailMonitorDefinition cdr = new EmailMonitorDefinition();
		emails.add(cdr);
		return(cdr);
	}
}
