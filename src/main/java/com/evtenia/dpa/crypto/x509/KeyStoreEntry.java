package com.evtenia.dpa.crypto.x509;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a key store as the certificate manager lists it: its alias, what it holds and the
 * subject and validity of its (first) certificate. Entries sort by alias, ignoring case.
 */
public class KeyStoreEntry implements Serializable, Comparable<KeyStoreEntry>
{
	private static final long serialVersionUID = 1L;

	private final String alias;
	private final KeyStoreEntryType type;
	private final String subject;
	private final Date notBefore;
	private final Date notAfter;

	public KeyStoreEntry(String alias, KeyStoreEntryType type, String subject, Date notBefore, Date notAfter)
	{
		this.alias = alias;
		this.type = type;
		this.subject = subject;
		this.notBefore = notBefore;
		this.notAfter = notAfter;
	}

	public String getAlias()
	{
		return alias;
	}

	public KeyStoreEntryType getType()
	{
		return type;
	}

	public String getSubject()
	{
		return subject;
	}

	public Date getNotAfter()
	{
		return notAfter;
	}

	/**
	 * Whether the certificate is valid now.
	 */
	public boolean isValid()
	{
		Date now = new Date();
		// Both ends are inclusive, so a certificate is valid at exactly notBefore and notAfter. A
		// missing date counts as unbounded, so an entry without certificate dates is always valid.
		return (notBefore == null || !now.before(notBefore)) && (notAfter == null || !now.after(notAfter));
	}

	@Override
	public int compareTo(KeyStoreEntry o)
	{
		// Aliases that differ only in case compare as equal.
		return alias.compareToIgnoreCase(o.alias);
	}
}
