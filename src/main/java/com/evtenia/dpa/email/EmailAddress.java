package com.evtenia.dpa.email;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * An email address with an optional personal (display) name, as used for the sender of template
 * emails. In an email template it is the "from" element.
 */
public class EmailAddress
{
	private String name = null;
	private String address = null;

	public EmailAddress()
	{
	}

	/**
	 * @param name the display name, or null for none
	 * @param address the email address
	 */
	public EmailAddress(String name, String address)
	{
		this.name = name;
		this.address = address;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * Parses an address in RFC 822 form ("Name &lt;user@host&gt;" or "user@host").
	 */
	public static EmailAddress parse(String text) throws AddressException
	{
		// The text is trimmed so that whitespace around element text still parses, and strict
		// false relaxes the syntax checks. Without a display name the name is null.
		InternetAddress ia = new InternetAddress(text.trim(), false);
		return new EmailAddress(ia.getPersonal(), ia.getAddress());
	}

	/**
	 * @return the address as a mail address; the display name is encoded in UTF-8 when present
	 */
	public InternetAddress toInternetAddress() throws UnsupportedEncodingException
	{
		// A blank display name counts as none, so only the address is set.
		if (name == null || name.trim().isEmpty())
		{
			InternetAddress ia = new InternetAddress();
			ia.setAddress(address);
			return ia;
		}
		// Throws UnsupportedEncodingException only if the charset is unknown.
		return new InternetAddress(address, name, "UTF-8");
	}

	@Override
	public String toString()
	{
		// Follows the same blank-name rule as toInternetAddress: "Name <a@host>" or just "a@host".
		if (name == null || name.trim().isEmpty())
			return address;
		return name + " <" + address + ">";
	}
}
