package com.evtenia.ga.core.sms;

import java.io.IOException;

/**
 * Sends text messages through one configured gateway. DPASettings builds the provider from the
 * sms.* settings; SMSUtils and the SMS tester use it.
 */
public interface SMSProvider {

	/**
	 * The kind of provider.
	 */
	SMSProviders getType();

	/**
	 * A name for logs and messages: the gateway name, or the add-on's name.
	 */
	String getName();

	/**
	 * Sends one message.
	 * 
	 * @param phoneNumber the recipient in international form, as SMSUtils.getUsableSMSPhone
	 *        gives it ("+" and digits)
	 * @param message the text to send
	 * @return the gateway's id for the message, or null when it gives none
	 * @throws IOException when the gateway cannot be reached or refuses the message
	 */
	String sendMessage(String phoneNumber, String message) throws IOException;
}
