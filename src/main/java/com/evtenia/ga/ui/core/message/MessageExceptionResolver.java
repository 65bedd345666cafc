/*
 * Maps the messages of a MessageException, or a plain Message list, to UI notices or log entries.
 * processForUI sends ERROR, INFO and WARN to the matching UIUtilities call, shows unknown types as
 * errors, and has no sticky option. processForLog logs each message in the system log locale from
 * DPASettings. Only the last message can carry the exception, and only when that message is an
 * error or of an unknown type.
 */
package com.evtenia.ga.ui.core.message;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.exception.Message;
import com.evtenia.ga.core.exception.MessageException;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageExceptionResolver 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MessageExceptionResolver.class);
	
	public static void processForUI(MessageException exception, Locale locale) 
	{
		processForUI(exception.getMessages(), locale);
	}
	
	/**
	 * Public, so a caller that holds a message list without an exception can reuse the same
	 * mapping.
	 */
	public static void processForUI(List<Message> messages, Locale locale)
	{
		for (Message lMessage : messages) 
		{
			switch (lMessage.getMessageType()) 
			{
				case ERROR:
					UIUtilities.addError(lMessage.getMessage(locale));
					break;
				case INFO:
					UIUtilities.addInfo(lMessage.getMessage(locale));
					break;
				case WARN:
					UIUtilities.addWarn(lMessage.getMessage(locale));
					break;
				default:
					UIUtilities.addError(lMessage.getMessage(locale));
			}
		}
	}
	
	public static void processForLog(MessageException exception)
	{
		Iterator<Message> lMessages = exception.getMessages().iterator();
		
		while (lMessages.hasNext()) 
		{
			Message lMessage = lMessages.next();
			
			// Every message but the last is logged without the exception.
			if (lMessages.hasNext())
			{
				switch (lMessage.getMessageType()) 
				{
					case ERROR:
						LOGGER.error(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()));
						break;
					case INFO:
						LOGGER.info(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()));
						break;
					case WARN:
						LOGGER.warn(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()));
						break;
					default:
						LOGGER.error(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()));
				}
			}
			else
			{
				switch (lMessage.getMessageType()) 
				{
					case ERROR:
						LOGGER.error(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()), exception);
						break;
					// When the last message is INFO or WARN, the exception is not passed, so no
					// stack trace is written at all. For example, a single WARN message logs one
					// line of text.
					case INFO:
						LOGGER.info(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()));
						break;
					case WARN:
						LOGGER.warn(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()));
						break;
					default:
						LOGGER.error(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()), exception);
				}
			}
		}
	}
}
