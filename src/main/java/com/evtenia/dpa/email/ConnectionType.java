package com.evtenia.dpa.email;

/**
 * This class defines the connection type. When it is NORMAL, data is plain
 * text. When it is EXPLICIT_SSL or IMPLICIT_SSL, data is encrypted with SSL
 * protocol. STARTTLS commands are used in the EXPLICIT_SSL mode.
 *
 */
public enum ConnectionType {

	NORMAL("normal"),
	/**
	 * Upgrades a plain connection with STARTTLS.
	 */
	EXPLICIT_SSL("explicitSSL"),
	/**
	 * Connects with SSL from the start using the smtps protocol.
	 */
	IMPLICIT_SSL("implicitSSL");

	private String label = null;

	ConnectionType(String label) {
		this.label = label;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Finds the connection type whose label matches, ignoring case.
	 *
	 * @param label the label to look up
	 * @return the matching connection type, or null if none matches
	 */
	public static ConnectionType parse(String label) {
		for (ConnectionType connectionType : ConnectionType.values()) {
			// A null label matches nothing, so parse returns null rather than throwing.
			if (connectionType.getLabel().equalsIgnoreCase(label)) {
				return connectionType;
			}
		}
		return null;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return this.label;
	}
}
