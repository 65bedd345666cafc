/*
 * Builds the email telling a sender that a recipient accepted or declined a share. The constructor
 * turns each SharedFileVO into a ShareResponseItem that holds the name, a "File" or "Folder" label
 * and the formatted share time. loadVariables then registers the sender profile, the recipient,
 * the accepted flag, the sender's full name and an HTML table of the items built by
 * getSharedItemsHTML. In that table only the item names are HTML-escaped.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.admin.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareResponseEmail extends AbstractEmail
{
	//	Constants ---------------------------------------------------------------
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/"+
																"emailtemplates/ShareResponse.xml");

	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/"+
																"emailtemplates/ShareResponse.xml");

	private WebUserProfile senderProfile = null;
	private String recipientAddress = null;
	private boolean accepted = false;
	private List<ShareResponseItem> responseList = null;
	/**
	 * This field initializer runs before the constructor body, so the formatter is ready when the
	 * loop formats timestamps.
	 */
	private Formatter dateFormater = new Formatter();

	public ShareResponseEmail(WebUserProfile senderProfile,String recipientAddress,boolean accepted,List<SharedFileVO> sharedFiles)
	{
		this.senderProfile = senderProfile;
		this.accepted = accepted;
		this.recipientAddress = recipientAddress;
		// sharedFiles must not be null, and the list is presized to its size. An empty list is
		// allowed and gives an empty itemsHTML.
		this.responseList = new ArrayList<ShareResponseItem>(sharedFiles.size());
		for(SharedFileVO t : sharedFiles)
		{
			// Only FILE gets the label "File", and every other type, including null, is labelled
			// "Folder".
			String itemType = t.getType() == VirtualFileVO.VirtualFileType.FILE ? "File" : "Folder";
			ShareResponseItem item = new ShareResponseItem(t.getShareName(),
					itemType,dateFormater.formatTimestamp(t.getSharedOn()));
			responseList.add(item);
		}
	}

	@Override
	protected File getTemplateFile() 
	{ return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE; }

	@Override
	protected void loadVariables() 
	{
		addVariable("senderProfile",senderProfile); 
		addVariable("recipientAddress",recipientAddress);
		addVariable("accepted",accepted);
		// For an empty list the HTML is an empty string rather than an empty table, so the
		// template can test for it.
		addVariable("itemsHTML",getSharedItemsHTML(responseList));
		// Plain string concatenation is used, so a missing first or last name shows up as the text
		// null, and senderProfile must not be null.
		addVariable("senderName",senderProfile.getFirstName()+" "+senderProfile.getLastName());
	}

	/**
	 * Builds a five-column table from the items, with spacer columns between Name, Type and Shared
	 * On. For an empty list it returns "" and writes no table tag.
	 */
	private String getSharedItemsHTML(List<ShareResponseItem> sharedFiles)
	{
		StringBuilder sb = new StringBuilder();
		if(sharedFiles.size() > 0)
		{
			sb.append("<table border=\"0\" ");
			sb.append("cellpadding=\"0\" ");
			sb.append("cellspacing=\"4\" ");
			sb.append("style=\"font-family: verdana, arial, helvetica, sans-serif;");
			sb.append("font-size: 12px;\">");
			sb.append("<tr>");
			sb.append("<th align=\"left\">");
			sb.append("Name");
			sb.append("</th>");
			sb.append("<th>");
			sb.append("&nbsp;&nbsp;");
			sb.append("</th>");
			sb.append("<th align=\"left\">");
			sb.append("Type");
			sb.append("</th>");
			sb.append("<th>");
			sb.append("&nbsp;&nbsp;");
			sb.append("</th>");
			sb.append("<th  align=\"left\">");
			sb.append("Shared On");
			sb.append("</th>");
			sb.append("</tr>");
			for(ShareResponseItem t : sharedFiles)
			{
				sb.append("<tr>");
				sb.append("<td>");
				// Names are escaped because they are user-chosen text. The type column only ever
				// holds one of the two fixed labels set in the constructor.
				sb.append(escapeHtml(t.getName()));
				sb.append("</td>");
				// These spacer cells line up with the two blank header columns, so each row has
				// the same five cells as the header.
				sb.append("<td>"+"&nbsp;&nbsp;"+"</td>");
				sb.append("<td>");
				sb.append(t.getType());
				sb.append("</td>");
				sb.append("<td>"+"&nbsp;&nbsp;"+"</td>");
				sb.append("<td>");
				sb.append(t.getSharedOnFormatted());
				sb.append("</td>");
				sb.append("</tr>");
			}
			sb.append("</table>");
		}
		return sb.toString();
	}

	/**
	 * Escapes the five characters that are special in HTML text and attributes, e.g. a<b & "c"
	 * becomes a&lt;b &amp; &quot;c&quot;; null gives null.
	 */
	private static String escapeHtml(String text)
	{
		if(text == null)
			return null;
		StringBuilder out = new StringBuilder(text.length());
		// The text is escaped one char at a time. Surrogate halves match no case and are copied
		// unchanged, so non-BMP characters survive intact.
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * An immutable row value that is filled once in the constructor and read by
	 * getSharedItemsHTML.
	 */
	public class ShareResponseItem
	{
		private String name = null;
		private String type = null;
		private String sharedOnFormatted = null;
		
		public ShareResponseItem(String name,String type,String onFormatted)
		{
			this.name = name;
			this.type = type;
			this.sharedOnFormatted = onFormatted;
		}
		
		public String getName() 
		{ return name; }
		
		public String getType()
		{ return type; }
		
		public String getSharedOnFormatted()
		{ return sharedOnFormatted; }
	}
}
