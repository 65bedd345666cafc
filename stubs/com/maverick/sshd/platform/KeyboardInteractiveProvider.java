/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.platform;

import java.io.IOException;

/**
 * One keyboard-interactive login of one connection: the prompts to show and the check of the
 * answers.
 */
public interface KeyboardInteractiveProvider {
	/**
	 * The prompts, shown without echo.
	 */
	String[] getPrompts();

	/**
	 * @param responses the answers, one a prompt, in order
	 */
	boolean verifyResponses(String username, String[] responses) throws IOException;
}
