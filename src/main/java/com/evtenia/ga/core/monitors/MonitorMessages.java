package com.evtenia.ga.core.monitors;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Worker class to provide messages from the resource bundles for
 * user interface and system (log) messages.
 */
public class MonitorMessages
{
	/**
	 * The bundle lives under the dpa package, not this class's package, so moving or renaming the
	 * properties file must keep this base name.
	 */
	private static final String BUNDLE = "com.evtenia.dpa.monitors.MonitorMessages";
	
	/**
	 * Helper method to get a system string (log) resource.
	 * The default system log locale will determine the resource
	 * to obtain.
	 * 
	 * @param key the resource key
	 * 
	 * @return the system log message string
	 */
	public static String getSystemString(String key)
	{
		// The bundle is looked up on every call with the system log locale, so a missing key
		// throws MissingResourceException rather than returning null.
		return(ResourceBundle.getBundle(BUNDLE,DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key));
	}
	
	/**
	 * Helper method to get a UI string resource.
	 * The given UI locale will determine the resource
	 * to obtain.
	 * 
	 * @param key the resource key
	 * @param uiLocale the UI locale
	 * 
	 * @return the UI message string
	 */
	public static String getUIString(String key,Locale uiLocale)
	{
		// The same bundle as system strings but resolved with the caller's locale, so each key
		// must exist in every locale's file or fall back to the base one.
		return(ResourceBundle.getBundle(BUNDLE,uiLocale).getString(key));
	}

	/**
	 * Gets a Message about a required attribute.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return a Message for a value not given for an attribute
	 */
	public static Message getAttributeValueRequiredError(String attributeName)
	{
		return(new Message(Message.Severity.ERROR,getAttributeValueRequiredErrorString(attributeName)));
	}

	/**
	 * Gets a Message about a missing project.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return a Message for a project that was not found
	 */
	public static Message getProjectNotFoundError(String attributeName)
	{
		// MessageFormat fills {0} with the attribute name; a single quote in the bundle text must
		// be doubled or it suppresses the placeholder.
		String msg = java.text.MessageFormat.format(getSystemString("error.projectNotFound"),new Object[] { attributeName });
		return(new Message(Message.Severity.ERROR,msg));
	}

	/**
	 * Gets the string for the "value required for attribute"
	 * of a given attribute name.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return the message string for a value not given for an attribute
	 */
	public static String getAttributeValueRequiredErrorString(String attributeName)
	{
		// The template is read in the system log locale, so this string is meant for logs and
		// exceptions rather than a user's locale.
		return(java.text.MessageFormat.format(getSystemString("error.attributeValueRequired"),new Object[] { attributeName }));
	}

	/**
	 * Gets the string for the "invalid identifier for attribute"
	 * of a given attribute name.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return the message string for a value not an identifier
	 */
	public static String getInvalidIdentifierErrorString(String attributeName)
	{
		return(java.text.MessageFormat.format(getSystemString("error.invalidIdentifier"),new Object[] { attributeName }));
	}

	/**
	 * Gets a Message about an invalid identifier.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return a Message for a value not an identifier
	 */
	public static Message getInvalidIdentifierError(String attributeName)
	{
		return(new Message(Message.Severity.ERROR,getInvalidIdentifierErrorString(attributeName)));
	}

	/**
	 * Gets a Message about a low frequency.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return a Message for a frequency too low
	 */
	public static Message getFrequencyTooLowError(String attributeName)
	{
		return(new Message(Message.Severity.ERROR,getFrequencyTooLowErrorString(attributeName)));
	}

	/**
	 * Gets the string for the "frequency too low for attribute"
	 * of a given attribute name.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return the message string for a low frequency
	 */
	public static String getFrequencyTooLowErrorString(String attributeName)
	{
		return(java.text.MessageFormat.format(getSystemString("error.frequencyTooLow"),new Object[] { attributeName }));
	}

	/**
	 * Gets a Message about a high frequency.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return a Message for a frequency too high
	 */
	public static Message getFrequencyTooHighError(String attributeName)
	{
		return(new Message(Message.Severity.ERROR,getFrequencyTooHighErrorString(attributeName)));
	}

	/**
	 * Gets the string for the "frequency too high for attribute"
	 * of a given attribute name.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return the message string for a high frequency
	 */
	public static String getFrequencyTooHighErrorString(String attributeName)
	{
		return(java.text.MessageFormat.format(getSystemString("error.frequencyTooHigh"),new Object[] { attributeName }));
	}
	
	/**
	 * Gets a Message about a high start time.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return a Message for a start time too high
	 */
	public static Message getStartTimeTooHighError(String attributeName)
	{
		return(new Message(Message.Severity.ERROR,getStartTimeTooHighErrorString(attributeName)));
	}

	/**
	 * Gets the string for the "start time too high for attribute"
	 * of a given attribute name.
	 * 
	 * @param attributeName the name of the attribute
	 * 
	 * @return the message string for a high start time
	 */
	public static String getStartTimeTooHighErrorString(String attributeName)
	{
		return(java.text.MessageFormat.format(getSystemString("error.startTimeTooHigh"),new Object[] { attributeName }));
	}

	/**
	 * Gets the string for the "invalid regex for attribute"
	 * of a given attribute name.
	 * 
	 * @param attributeName the name of the attribute
	 * @param pattern the invalid pattern
	 * 
	 * @return the message string for an invalid regex expression
	 */
	public static String getInvalidRegexErrorString(String attributeName,String pattern)
	{
		// Two arguments: {0} is the attribute name and {1} is the rejected pattern, so the bundle
		// text may use both placeholders.
		return(java.text.MessageFormat.format(
				getSystemString("error.invalidRegex"),new Object[] { attributeName, pattern }));
	}

	/**
	 * Gets a Message about an invalid regex expression.
	 * 
	 * @param attributeName the name of the attribute
	 * @param pattern the invalid pattern
	 * 
	 * @return a Message for an invalid regex expression
	 */
	public static Message getInvalidRegexError(String attributeName,String pattern)
	{
		// Always ERROR severity; validation callers collect these into a message list rather than
		// throwing.
		return(new Message(Message.Severity.ERROR,
				getInvalidRegexErrorString(attributeName,pattern)));
	}
}
