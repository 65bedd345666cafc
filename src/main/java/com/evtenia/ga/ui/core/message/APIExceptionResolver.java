/*
 * Turns the messages carried by an APIException into UI notices or log entries. processForUI walks
 * the messages in order and maps each message type to a UIUtilities call, and the sticky flag
 * applies to errors only. processForLog writes each message in the system log locale taken from
 * DPASettings. It passes the exception, and so its stack trace, only with the last message, so the
 * trace is logged once per call.
 */
package com.evtenia.ga.ui.core.message;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.IMessage;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.Iterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APIExceptionResolver 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(APIExceptionResolver.class);
	
	/**
	 * Shorthand for the non-sticky variant.
	 */
	public static void processForUI(APIException exception, Locale locale) 
	{
		processForUI(exception, false, locale);
	}
	
	public static void processForUI(APIException exception, boolean sticky, Locale locale)
	{
		for (IMessage lMessage : exception.getMessages()) 
		{
			switch (lMessage.getMessageType()) 
			{
				case ERROR:
					UIUtilities.addError(lMessage.getMessage(locale), sticky);
					break;
				case INFO:
					UIUtilities.addInfo(lMessage.getMessage(locale));
					break;
				// A warning goes through addInfo, so on screen it looks the same as an info
				// message.
				case WARN:
					UIUtilities.addInfo(lMessage.getMessage(locale));
					break;
				// Any type not listed above is shown as an error and takes the sticky flag.
				default:
					UIUtilities.addError(lMessage.getMessage(locale), sticky);
			}
		}
	}
	
	public static void processForLog(APIException exception)
	{
		Iterator<IMessage> lMessages = exception.getMessages().iterator();
		
		while (lMessages.hasNext()) 
		{
			IMessage lMessage = lMessages.next();
			
			// True for every message but the last. For example, with three messages the first two
			// are logged as plain text and only the third carries the exception. An empty message
			// list logs nothing.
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
					case INFO:
						LOGGER.info(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()), exception);
						break;
					case WARN:
						LOGGER.warn(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()), exception);
						break;
					default:
						LOGGER.error(lMessage.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()), exception);
				}
			}
		}
	}
}
