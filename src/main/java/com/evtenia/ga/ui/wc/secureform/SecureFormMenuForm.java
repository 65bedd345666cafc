/*
 * Serializable bean with no state or behaviour of its own.
 */
package com.evtenia.ga.ui.wc.secureform;

import java.io.Serializable;

public class SecureFormMenuForm implements Serializable {

	private	static	final	long	serialVersionUID = -1346347143576218002L;

}
