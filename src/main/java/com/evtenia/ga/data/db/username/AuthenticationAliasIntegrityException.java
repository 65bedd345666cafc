package com.evtenia.ga.data.db.username;

import com.evtenia.commons.util.DataIntegrityException;

/**
 * La seguente eccezione viene lanciata in caso di tentato inserimento di
 * un nome utente relativo ad un utente di amministrazione o una web-user la cui chiave
 * corrisponde ad  un alias già assegnato.
  **/
public class AuthenticationAliasIntegrityException extends DataIntegrityException {

	/**
	 * Raised when an inserted alias collides with one already assigned, for either an admin user
	 * or a web user.
	 */
	private static final long serialVersionUID = -6432135967005164991L;

	public AuthenticationAliasIntegrityException() {
        super();
    }

    public AuthenticationAliasIntegrityException(String s) {
        super(s);
    }

    public AuthenticationAliasIntegrityException(Throwable throwable) {
        super(throwable);
    }

    public AuthenticationAliasIntegrityException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
