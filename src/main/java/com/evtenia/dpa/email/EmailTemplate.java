package com.evtenia.dpa.email;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * The bean an email template XML document decodes to (see EmailXMLDecoder):
 *
 * <pre>
 * &lt;email&gt;
 *   &lt;from&gt;Name &amp;lt;user@host&amp;gt;&lt;/from&gt;
 *   &lt;to&gt;a@host, b@host&lt;/to&gt;
 *   &lt;cc&gt;...&lt;/cc&gt;
 *   &lt;bcc&gt;...&lt;/bcc&gt;
 *   &lt;subject&gt;...&lt;/subject&gt;
 *   &lt;message contentType="text/html"&gt;...&lt;/message&gt;
 *   &lt;attachment file="path" name="shown name"/&gt;
 * &lt;/email&gt;
 * </pre>
 *
 * Recipient elements may repeat and each may hold a comma separated list; empty ones are ignored.
 */
public class EmailTemplate
{
	private EmailAddress from = null;
	/**
	 * Recipient lists only grow. Each setTo, setCc or setBcc call adds to them, so repeated
	 * elements accumulate.
	 */
	private final List<InternetAddress> to = new ArrayList<>();
	private final List<InternetAddress> cc = new ArrayList<>();
	private final List<InternetAddress> bcc = new ArrayList<>();
	private String subject = null;
	private String message = null;
	private String contentType = null;
	private final List<Attachment> attachments = new ArrayList<>();

	public EmailAddress getFrom()
	{
		return from;
	}

	public void setFrom(EmailAddress from)
	{
		this.from = from;
	}

	/**
	 * Sets the sender from its RFC 822 text; an empty value clears it, so the configured SMTP
	 * sender is used.
	 */
	public void setFrom(String from) throws AddressException
	{
		if (from == null || from.trim().isEmpty())
			this.from = null;
		else
			this.from = EmailAddress.parse(from);
	}

	public void setTo(String addresses) throws AddressException
	{
		addAddresses(to, addresses);
	}

	public void setCc(String addresses) throws AddressException
	{
		addAddresses(cc, addresses);
	}

	public void setBcc(String addresses) throws AddressException
	{
		addAddresses(bcc, addresses);
	}

	private static void addAddresses(List<InternetAddress> list, String addresses) throws AddressException
	{
		// A null or blank element adds nothing instead of failing to parse.
		if (addresses == null || addresses.trim().isEmpty())
			return;
		// "a@host, b@host" gives two addresses. The whole text is parsed before any address is
		// added, so a bad address throws and adds none from that call.
		for (InternetAddress ia : InternetAddress.parse(addresses, false))
			list.add(ia);
	}

	/**
	 * @param type TO, CC or BCC
	 * @return the recipients of that type, an empty array when there are none
	 */
	public InternetAddress[] getRecipients(Message.RecipientType type)
	{
		List<InternetAddress> list;
		// Any other type yields an empty array, never null.
		if (Message.RecipientType.CC.equals(type))
			list = cc;
		else if (Message.RecipientType.BCC.equals(type))
			list = bcc;
		else if (Message.RecipientType.TO.equals(type))
			list = to;
		else
			return new InternetAddress[0];
		// Returns a new array on each call; changing it leaves the template's list alone.
		return list.toArray(new InternetAddress[0]);
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * Adds a new, empty attachment and returns it to be filled in.
	 */
	public Attachment createAttachment()
	{
		// Added before it is filled in, so attachments keep the order of their elements.
		Attachment attachment = new Attachment();
		attachments.add(attachment);
		return attachment;
	}

	public List<Attachment> getAttachments()
	{
		// Returns the live list, not a copy.
		return attachments;
	}
}
