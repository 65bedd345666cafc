package com.evtenia.dpa.crypto.ssh;

/**
 * The file formats of SSH public keys: OpenSSH (one line "ssh-rsa AAAA... comment") and the SSH2
 * / SECSH format of RFC 4716 ("---- BEGIN SSH2 PUBLIC KEY ----"). The code is what is stored with
 * a key and offered by forms.
 */
public enum PublicKeyFormat
{
	OpenSSH("O", "OpenSSH"),
	SecureShell("S", "SSH2", "SECSH", "SecureShell", "ssh.com");

	private final String code;
	private final String[] names;

	private PublicKeyFormat(String code, String... names)
	{
		this.code = code;
		this.names = names;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * @param name the format's name or one of its other names (case is ignored)
	 * @return the format, null when the name is unknown
	 */
	public static PublicKeyFormat parse(String name)
	{
		if (name == null)
			return null;
		String n = name.trim();
		for (PublicKeyFormat f : values())
		{
			// The constant name is tried before the other names of the same format, and formats
			// are tried in declaration order.
			if (f.name().equalsIgnoreCase(n))
				return f;
			for (String other : f.names)
				if (other.equalsIgnoreCase(n))
					return f;
		}
		return null;
	}

	/**
	 * @return the format of the code, null when the code is unknown
	 */
	public static PublicKeyFormat parseByCode(String code)
	{
		if (code == null)
			return null;
		for (PublicKeyFormat f : values())
			if (f.code.equalsIgnoreCase(code.trim()))
				return f;
		return null;
	}
}
