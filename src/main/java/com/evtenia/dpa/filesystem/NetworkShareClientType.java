package com.evtenia.dpa.filesystem;

/**
 * The client a network share (SMB) resource is reached with: the jcifs SMB client (SMB), the JNQ
 * client that speaks every SMB version (SMB_ALL), or the operating system's own share access
 * (NATIVE). The resource stores the constant name.
 */
public enum NetworkShareClientType
{
	SMB,
	SMB_ALL,
	NATIVE;

	/**
	 * @param value a constant name, case ignored
	 * @return the client type; SMB for an empty or unknown value (resources made before the choice
	 *         existed)
	 */
	public static NetworkShareClientType parse(String value)
	{
		if (value != null)
			for (NetworkShareClientType t : values())
				if (t.name().equalsIgnoreCase(value.trim()))
					return t;
		// A null value also falls back to SMB.
		return SMB;
	}
}
