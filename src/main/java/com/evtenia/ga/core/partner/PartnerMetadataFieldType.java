package com.evtenia.ga.core.partner;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The kind of value a partner metadata field holds. The constant name is what the metadata JSON
 * stores, so names must not change.
 */
public enum PartnerMetadataFieldType {

	/**
	 * Free text.
	 */
	STRING("String"),

	/**
	 * A counter (such as an EDI control number) that goes up by one each time it is used and
	 * wraps at its maximum value.
	 */
	INCREMENT_NUMBER("Increment Number");

	private static final String BUNDLE = "com.evtenia.ga.ui.admin.partner.PartnerMessages";

	private final String defaultLabel;

	private PartnerMetadataFieldType(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}

	/**
	 * The label shown for the type: bundle key "metadataFieldType." plus the constant name.
	 */
	public String getLabel(Locale locale) {
		try {
			// A null locale falls back to the JVM default, because ResourceBundle.getBundle throws
			// on a null locale.
			return ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale)
					.getString("metadataFieldType." + name());
		} catch (MissingResourceException e) {
			// Raised both when the bundle is missing and when it lacks the key, so either case
			// shows the built-in label.
			return defaultLabel;
		}
	}
}
