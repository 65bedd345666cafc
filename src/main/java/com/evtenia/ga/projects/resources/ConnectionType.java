package com.evtenia.ga.projects.resources;

/**
 * Whether a resource connects over plain HTTP or HTTPS.
 */
public enum ConnectionType
{
	HTTP, HTTPS;

	/**
	 * The type of a stored value, ignoring case; HTTP when none is stored.
	 */
	public static ConnectionType parse(String value)
	{
		// Both null and blank text give HTTP.
		if (value == null || value.trim().isEmpty())
			return HTTP;
		// Surrounding spaces and case are ignored, so " https " gives HTTPS. Other text makes
		// valueOf throw IllegalArgumentException.
		return valueOf(value.trim().toUpperCase());
	}
}
