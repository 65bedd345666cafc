package com.evtenia.dpa.dao;

import java.io.Serializable;
import java.util.Objects;

/**
 * A secure mail address rule: whether mail from addresses matching one pattern to addresses
 * matching another is allowed. The system rule is the default that applies when no other rule
 * matches; it stays last in the list.
 */
public class AddressRuleVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * What a rule decides; the code is the stored form.
	 */
	public static enum AddressRulePermission
	{
		/**
		 * The codes are the stored form. parse ignores case, so "a" reads as ALLOW.
		 */
		ALLOW("A", "Allow"), DENY("D", "Deny");

		private final String code;
		private final String label;

		private AddressRulePermission(String code, String label)
		{
			this.code = code;
			this.label = label;
		}

		public String getCode()
		{
			return code;
		}

		public String getLabel()
		{
			return label;
		}

		/**
		 * The permission with the given code, ignoring case.
		 *
		 * @throws IllegalArgumentException when no permission has the code
		 */
		public static AddressRulePermission parse(String code)
		{
			for (AddressRulePermission permission : values())
			{
				// equalsIgnoreCase is false for null, so parse(null) throws
				// IllegalArgumentException.
				if (permission.code.equalsIgnoreCase(code))
					return permission;
			}
			throw new IllegalArgumentException("Invalid address rule permission: " + code);
		}
	}

	private String fromPattern = null;
	private String toPattern = null;
	/**
	 * The permission is kept as the code string, not the enum. So equals and hashCode compare it
	 * exactly: "A" and "a" differ here, though both parse to ALLOW.
	 */
	private String permission = null;
	private boolean systemRule = false;

	public String getFromPattern()
	{
		return fromPattern;
	}

	public void setFromPattern(String fromPattern)
	{
		this.fromPattern = fromPattern;
	}

	public String getToPattern()
	{
		return toPattern;
	}

	public void setToPattern(String toPattern)
	{
		this.toPattern = toPattern;
	}

	/**
	 * The code of the rule's permission.
	 */
	public String getPermission()
	{
		return permission;
	}

	public void setPermission(String permission)
	{
		this.permission = permission;
	}

	public boolean isSystemRule()
	{
		return systemRule;
	}

	public void setSystemRule(boolean systemRule)
	{
		this.systemRule = systemRule;
	}

	/**
	 * Rules are equal when their patterns, permission and system flag are.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof AddressRuleVO))
			return false;
		AddressRuleVO other = (AddressRuleVO) o;
		// equals and hashCode use the same four fields. Keep them in step when adding a field.
		return systemRule == other.systemRule && Objects.equals(fromPattern, other.fromPattern)
				&& Objects.equals(toPattern, other.toPattern) && Objects.equals(permission, other.permission);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(fromPattern, toPattern, permission, Boolean.valueOf(systemRule));
	}
}
