package com.evtenia.dpa.email;

import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class sends mail messages via SMTP protocol.
 *
 *
 */
public class DefaultMailer {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultMailer.class);
	/**
	 * One pool serves every send for the life of the singleton; its size and settings are read
	 * once when the pool is built.
	 */
	private TransportPool pool = null;
	private static DefaultMailer instance = null;

	private DefaultMailer() {
		pool = new TransportPool();
	}

	public static synchronized DefaultMailer getInstance() {
		if (instance == null) {
			instance = new DefaultMailer();
		}
		return instance;
	}

	/**
	 * Sends the mail message to the SMTP server
	 *
	 * @param message the message to be sent.
	 * @throws MessagingException
	 */
	public void sendMail(MimeMessage message) throws MessagingException {
		Transport transport = null;
		try {
			// Borrow failures are rethrown as MessagingException so callers handle a single
			// exception type.
			transport = pool.borrowObject();
		} catch (Exception t) {
			throw new MessagingException("Unable to get SMTP transport from the pool", t);
		}

		try {
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			// Always true once borrowing succeeded; the transport goes back whether or not the
			// send threw, so pool slots are not lost.
			if (transport != null) {
				try {
					pool.returnObject(transport);
				} catch (Exception t) {
					// A failed return is only printed so it never hides the outcome of the send.
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing.
	 */
	public synchronized void reset() {
	}

	/**
	 * Cleans up the mailer after its got destroyed
	 */
	public void shutdown() {
		try {
			pool.close();
		} catch (Throwable t) {
			LOGGER.error("Error shutting down the DefaultMailer: " +
					t.getMessage(), t);
		}
	}
}
