/*
 * Static helpers that turn package recipients, files and message text into email body strings:
 * HTML with values escaped, comma lists and newline-separated plain text. getFilesHTML and
 * getFiles choose a private builder by the runtime type of the list's first element. escapeHtml is
 * shared by all the HTML builders. getMaskedEmailUtil hides most of an address's local part.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.ga.core.godrive.email.EmailNotificationFile;

import java.util.List;

public class MailerUtilities
{
	/**
	 * Returns one table row per recipient address. An empty list yields an empty string rather
	 * than an empty table, and a null list throws on size().
	 */
	public static String getRecipientsHTML(List<PackageRecipientVO> recipients)
	{
		StringBuilder recipientsHTML = new StringBuilder();

		if (recipients.size() > 0)
		{
			recipientsHTML.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-family: verdana, arial, helvetica, sans-serif;font-size: 12px;\">");

			for (PackageRecipientVO recipient : recipients)
			{
				recipientsHTML.append("<tr><td>");
				recipientsHTML.append(escapeHtml(recipient.getEmailAddress()));
				recipientsHTML.append("</td></tr>");
			}

			recipientsHTML.append("</table>");
		}

		return recipientsHTML.toString();
	}

	public static String getRecipientsCSV(List<PackageRecipientVO> recipients)
	{
		StringBuilder recipientsHTML = new StringBuilder();

		if (recipients.size() > 0)
		{
			for (PackageRecipientVO recipient : recipients)
			{
				// The separator is added only once the builder already has content. Three
				// addresses become "a, b, c", with no leading or trailing comma and no escaping.
				if (recipientsHTML.length() > 0)
				{
					recipientsHTML.append(", ");
				}

				recipientsHTML.append(recipient.getEmailAddress());
			}
		}

		return recipientsHTML.toString();
	}

	public static String getRecipients(List<PackageRecipientVO> recipients)
	{
		StringBuilder recipientsPlain = new StringBuilder();

		if (recipients.size() > 0)
		{
			// Every address, including the last, is followed by a newline, so two recipients give
			// "a\nb\n".
			for (PackageRecipientVO recipient : recipients)
			{
				recipientsPlain.append(recipient.getEmailAddress());
				recipientsPlain.append("\n");
			}
		}

		return recipientsPlain.toString();
	}

	public static String getFilesHTML(List files)
	{
		String ret = "";

		if (files.size() > 0)
		{
			// Only the first element's type is checked. The private builder then treats every
			// element as that type, so the list must be of one type. An empty list, or any other
			// first type, returns an empty string.
			Object file = files.get(0);

			if (file instanceof PackageFileVO)
			{
				ret = getPackageFilesHTML(files);
			}
			else if (file instanceof EmailNotificationFile)
			{
				ret = getEmailNotificationFilesHTML(files);
			}
		}

		return ret;
	}

	public static String getFiles(List files)
	{
		String ret = "";

		if (files.size() > 0)
		{
			// Uses the same first-element dispatch as getFilesHTML, but chooses the plain-text
			// builders.
			Object file = files.get(0);

			if (file instanceof PackageFileVO)
			{
				ret = getPackageFiles(files);
			}
			else if (file instanceof EmailNotificationFile)
			{
				ret = getEmailNotificationFiles(files);
			}
		}

		return ret;
	}

	public static String getMessageHTML(String message)
	{
		String ret = "";

		// An empty message returns an empty string. Otherwise the text goes in a div, preceded by
		// a spacer div that holds a non-breaking space.
		if (!StringUtilities.isEmpty(message))
		{
		  StringBuilder html = new StringBuilder();
			html.append("<div>&nbsp;</div>");
			html.append("<div>");
			// split drops trailing empty strings, so a final newline adds no extra break.
			String[] vals = message.split("\n");

			// A <br /> follows every line but the last, whether or not the line is empty. "a\n\nb"
			// becomes "a<br /><br />b", because an empty line adds only its break.
			for (int i = 0;i < vals.length;++i)
			{
				if (!StringUtilities.isEmpty(vals[i]))
				{
					html.append(escapeHtml(vals[i]));

					if (i + 1 < vals.length)
					{
						html.append("<br />");
					}
				}
				else
				{
					if (i + 1 < vals.length)
					{
						html.append("<br />");
					}
				}
			}

			html.append("</div>");
			ret = html.toString();
		}

		return ret;
	}

	private static String getPackageFilesHTML(List<PackageFileVO> files)
	{
		StringBuilder filesHTML = new StringBuilder();

		if (files.size() > 0)
		{
			filesHTML.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-family: verdana, arial, helvetica, sans-serif;font-size: 12px;\">");

			for (PackageFileVO file : files)
			{
				filesHTML.append("<tr><td>");
				filesHTML.append(escapeHtml(file.getFileName()));
				filesHTML.append("</td>");
				// The second cell right-aligns the size with a 25px gap from the name.
				filesHTML.append("<td style=\"padding-left: 25px;text-align:right;\">");
				filesHTML.append(escapeHtml(String.valueOf(file.getDisplaySize())));
				filesHTML.append("</td>");
				filesHTML.append("</tr>");
			}

			filesHTML.append("</table>");
		}

		return filesHTML.toString();
	}

	private static String getEmailNotificationFilesHTML(List<EmailNotificationFile> files)
	{
		StringBuilder filesHTML = new StringBuilder();

		if (files.size() > 0)
		{
			// Uses the same table layout as the package-file version, filled from
			// EmailNotificationFile entries.
			filesHTML.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-family: verdana, arial, helvetica, sans-serif;font-size: 12px;\">");

			for (EmailNotificationFile file : files)
			{
				filesHTML.append("<tr><td>");
				filesHTML.append(escapeHtml(file.getFileName()));
				filesHTML.append("</td>");
				filesHTML.append("<td style=\"padding-left: 25px;text-align:right;\">");
				filesHTML.append(escapeHtml(String.valueOf(file.getDisplaySize())));
				filesHTML.append("</td>");
				filesHTML.append("</tr>");
			}

			filesHTML.append("</table>");
		}

		return filesHTML.toString();
	}

	private static String getPackageFiles(List<PackageFileVO> files)
	{
		StringBuilder filesPlain = new StringBuilder();

		if (files.size() > 0)
		{
			for (PackageFileVO file : files)
			{
				// Each line is the name, a space and the size in parentheses, ending in a newline,
				// including the last.
				filesPlain.append(file.getFileName());
				filesPlain.append(" ");
				filesPlain.append("(" + file.getDisplaySize() + ")");
				filesPlain.append("\n");
			}
		}

		return filesPlain.toString();
	}

	private static String getEmailNotificationFiles(List<EmailNotificationFile> files)
	{
		StringBuilder filesPlain = new StringBuilder();

		if (files.size() > 0)
		{
			for (EmailNotificationFile file : files)
			{
				filesPlain.append(file.getFileName());
				filesPlain.append(" ");
				filesPlain.append("(" + file.getDisplaySize() + ")");
				filesPlain.append("\n");
			}
		}

		return filesPlain.toString();
	}

	/**
	 * Makes one pass over the characters, so the '&' of an entity just written is never escaped
	 * again: "a<b" becomes "a&lt;b". Null input returns null.
	 */
	private static String escapeHtml(String value)
	{
		if (value == null)
		{
			return null;
		}

		StringBuilder escaped = new StringBuilder(value.length());

		for (int i = 0;i < value.length();++i)
		{
			char c = value.charAt(i);

			switch (c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}

		return escaped.toString();
	}

	public static String getMaskedEmailUtil(String email)
	{
		if (StringUtilities.isNotEmpty(email))
		{
			// A fixed ten-asterisk mask replaces the hidden characters.
			String mask = "**********";

			// Input shorter than 3 characters is kept whole with the mask added after it. Two
			// characters become those two plus ten asterisks.
			if (email.length() < 3)
			{
				return email + mask;
			}

			int index = email.indexOf('@');

			if (index > 0) // Have User part of email
			{
				// With 5 characters before '@', index is 5, so the first 3 characters, the mask
				// and everything from '@' onward are kept. With 2 characters before '@', the line
				// below keeps both.
				if (index >= 3)
				{
					return email.substring(0, 3) + mask + email.substring(index);
				}

				// User part less than 3 chars
				return email.substring(0, index) + mask + email.substring(index);
			}

			// With no local part, the mask goes in front of the whole string.
			if (index == 0) // Email address starts with '@'
			{
				return mask + email;
			}

			// With no '@' (index -1) and at least 3 characters, the first 3 are kept and the rest
			// is replaced by the mask.
			return email.substring(0, 3) + mask;
		}

		// Input that isNotEmpty rejects is returned unchanged.
		return email;
	}
}
