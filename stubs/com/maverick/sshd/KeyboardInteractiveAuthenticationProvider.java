/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.sshd.platform.KeyboardInteractiveProvider;

/**
 * Makes the keyboard-interactive exchange of one login.
 */
public abstract class KeyboardInteractiveAuthenticationProvider {
	public abstract KeyboardInteractiveProvider createInstance(Connection con);
}
