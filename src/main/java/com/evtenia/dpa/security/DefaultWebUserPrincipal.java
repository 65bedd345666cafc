package com.evtenia.dpa.security;

import com.evtenia.commons.security.DefaultPrincipal;

/**
 * The principal of a signed-in web user: the user's id, name and password, as file systems and
 * resources need them to act for the user.
 */
public class DefaultWebUserPrincipal extends DefaultPrincipal
{
	/**
	 * Adds no fields; the class alone sets a web user apart.
	 */
	private static final long serialVersionUID = 1L;
}
