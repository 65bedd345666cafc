package com.evtenia.dpa.security;

/**
 * The auth-constraint part of a security constraint: that the constraint's resources need a
 * signed-in user.
 */
public class AuthConstraint extends SecurityConfigComponent
{
	/**
	 * Keeps no state of its own; only its type and parent matter.
	 */
	public AuthConstraint(SecurityConfigComponent parent)
	{
		super(parent);
	}
}
