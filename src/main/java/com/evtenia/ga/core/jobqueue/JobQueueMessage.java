package com.evtenia.ga.core.jobqueue;

import com.evtenia.ga.core.exception.Message;
import com.evtenia.ga.core.exception.MessageType;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Maps job queue error codes to meaningful text using a language specific properties bundle. It is
 * used to report job queue errors to the client code.
 */
@SuppressWarnings("serial")
public class JobQueueMessage extends Message
{
	/**
	 * The bundle sits under a job.queue package path, which differs from this class's package.
	 */
	private static final String BUNDLE_NAME = "com.evtenia.ga.core.job.queue.JobQueueMessages"; //$NON-NLS-1$

	/**
	 * Construct a JobQueueMessage object using the specified error
	 * code with no additional substitution text.
	 * @param code String
	 */
	public JobQueueMessage(String code)
	{
		super(code);
	}

	/**
	 * Construct a JobQueueMessage object using the specified error
	 * code with the specified substitution text.
	 * @param code String
	 * @param args Object[]
	 */
	public JobQueueMessage(String code, Object... args)
	{
		super(code, args);
	}

	/**
	 * Construct a JobQueueMessage object using the specified error
	 * code with no additional substitution text.
	 * @param type
	 *            The message type.
	 * @param code String
	 */
	public JobQueueMessage(MessageType type, String code)
	{
		super(type, code);
	}

	/**
	 * Construct a JobQueueMessage object using the specified error code with the specified substitution text.
	 * @param type
	 *            The message type.
	 * @param code
	 *            the error message key.
	 * @param args
	 *            the substitution data.
	 */
	public JobQueueMessage(MessageType type, String code, Object... args)
	{
		super(type, code, args);
	}

	/**
	 * Uses the JobQueueMessages.properties to convert the message key to a meaningful error message.
	 * @see com.evtenia.ga.core.exception.Message#getBundle(Locale)
	 */
	@Override
	public ResourceBundle getBundle(Locale locale)
	{
		return ResourceBundle.getBundle(BUNDLE_NAME, locale);
	}
}
