package com.evtenia.security.ssl;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * The certificate checks a user can ask for per protocol: the user name against the certificate's
 * distinguished name, or the e-mail address against its subject alternative names and
 * distinguished name. A set of checks is stored as one code, one bit per check.
 */
public enum UserSANDNValidationType {
	ADMIN_USERNAME("admin", Check.USERNAME),
	ADMIN_EMAIL("admin", Check.EMAIL),
	AS2_USERNAME("as2", Check.USERNAME),
	AS2_EMAIL("as2", Check.EMAIL),
	AS4_USERNAME("as4", Check.USERNAME),
	AS4_EMAIL("as4", Check.EMAIL),
	FTPES_USERNAME("ftpes", Check.USERNAME),
	FTPES_EMAIL("ftpes", Check.EMAIL),
	FTPS_USERNAME("ftps", Check.USERNAME),
	FTPS_EMAIL("ftps", Check.EMAIL),
	HTTPS_USERNAME("https", Check.USERNAME),
	HTTPS_EMAIL("https", Check.EMAIL),
	GOFAST_USERNAME("gofast", Check.USERNAME),
	GOFAST_EMAIL("gofast", Check.EMAIL),
	PESIT_USERNAME("pesit", Check.USERNAME),
	PESIT_EMAIL("pesit", Check.EMAIL);

	/**
	 * The check kind fixes the label; the protocol comes from the constant.
	 */
	private enum Check {
		USERNAME("label.certificateValidation.usernameInDn"),
		EMAIL("label.certificateValidation.emailInSanDn");

		private final String label;

		private Check(String label) {
			this.label = label;
		}
	}

	private final String protocol;
	private final Check check;

	private UserSANDNValidationType(String protocol, Check check) {
		this.protocol = protocol;
		this.check = check;
	}

	public String getProtocol() {
		return protocol;
	}

	/**
	 * @return the message key of this check's label
	 */
	public String getLabel() {
		return check.label;
	}

	/**
	 * @return the bit of this check in a stored code
	 */
	public int getCode() {
		// A constant's bit comes from its position, so reordering or inserting constants changes
		// the meaning of stored codes. With 16 constants the bits stay within an int. For example
		// AS2_EMAIL has ordinal 3 and so code 8.
		return 1 << ordinal();
	}

	/**
	 * Null or empty gives 0, and duplicates change nothing. For example {ADMIN_USERNAME,
	 * AS2_EMAIL} gives 1 | 8 = 9.
	 */
	public static int encode(Collection<UserSANDNValidationType> types) {
		int code = 0;
		if (types != null) {
			for (UserSANDNValidationType type : types) {
				code |= type.getCode();
			}
		}
		return code;
	}

	/**
	 * Bits that match no constant are ignored, so decode(encode(x)) equals x, while
	 * encode(decode(c)) can drop bits of c.
	 */
	public static Set<UserSANDNValidationType> decode(int code) {
		Set<UserSANDNValidationType> types = EnumSet.noneOf(UserSANDNValidationType.class);
		for (UserSANDNValidationType type : values()) {
			if (check(code, type)) {
				types.add(type);
			}
		}
		return types;
	}

	public static boolean check(int code, UserSANDNValidationType type) {
		return (code & type.getCode()) != 0;
	}
}
