/*
 * A DAOException subtype that callers can catch on its own; each constructor passes its message
 * and cause unchanged to the superclass and adds no state.
 */
package com.evtenia.ga.core.domain;

import com.evtenia.dpa.dao.DAOException;

public class DomainAccessResourceException extends DAOException {
	private static final long serialVersionUID = -3516088113148395405L;

	public DomainAccessResourceException() {
		super();
	}
	
	public DomainAccessResourceException(String error) {
		super(error);
	}
	
	public DomainAccessResourceException(Throwable e) {
		super(e);
	}
	
	public DomainAccessResourceException(String error,Throwable e) {
		super(error,e);
	}
}
