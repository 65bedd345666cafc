package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.ga.core.exception.Message;
import com.evtenia.ga.core.exception.MessageType;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <P>An implementation of a message class that can span languages.
 * </P>
 **/
public class PGPKeyMessage extends Message {
	/**
	 * Message text is resolved from this bundle in the requested locale when shown, not at
	 * construction.
	 */
	private static final String BUNDLE_NAME="com.evtenia.ga.ui.admin.kms.PGPKeys";
	
	/**
	 * Constructor
	 * @param message
	 */
	public PGPKeyMessage(String message) {
		super(message);
	}
	
	/**
	 * Constructor
	 * @param message
	 */
	public PGPKeyMessage(MessageType type, String message) {
		super(type, message);
	}
	
	/**
	 * Constructor with optional arguments
	 * @param message
	 */
	public PGPKeyMessage(String message, Object...args) {
		super(message, args);
	}
	
	/**
	 * Constructor with optional arguments
	 * @param message
	 */
	public PGPKeyMessage(MessageType type, String message, Object...args) {
		super(type, message, args);
	}
	
	@Override
	public ResourceBundle getBundle(Locale locale) { 
		return ResourceBundle.getBundle(BUNDLE_NAME, locale);
	}
}
