/*
 * Builds the email that reports whether a share was accepted, listing the items involved. The
 * constructor copies each item into a ShareResponseItem holding its name, a File or Folder label
 * and a formatted shared-on date. loadVariables then renders that list as an HTML table and passes
 * it to the template as itemsHTML, alongside the sender profile, the recipient address and the
 * accepted flag.
 */
package com.evtenia.dpa.email.mailers.gd;

import com.evtenia.dpa.email.mailers.AbstractEmail;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.admin.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareResponseEmail extends AbstractEmail {
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/godrive/ShareResponse.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/godrive/ShareResponse.xml");
	private WebUserProfile senderProfile = null;
	private String recipientAddress = null;
	private boolean accepted = false;
	private List<ShareResponseItem> responseList = null;
	/**
	 * One formatter per email, reused for every item's shared-on timestamp.
	 */
	private Formatter dateFormater = new Formatter();

	public ShareResponseEmail(WebUserProfile senderProfile,String recipientAddress,boolean accepted, List<GoDriveItemVO> itemList) {
		super();
		this.senderProfile = senderProfile;
		// The sender is replaced only when a profile is given and the settings enable sender
		// addresses; otherwise the default sender stays.
		if(this.senderProfile != null){
			if(GoDriveSettings.getInstance().isUseSenderEmailAddress()){
				setSender(this.senderProfile.getEmailAddress());
			}
		}
		this.accepted = accepted;
		this.recipientAddress = recipientAddress;
		// Sized to the input so every item fits without regrowth; entries keep the input order,
		// duplicates included.
		responseList = new ArrayList<ShareResponseItem>(itemList.size());
		for(GoDriveItemVO item : itemList){
			String itemType = null;
			// These labels are capitalised, unlike the lowercase words used by the share
			// invitation email.
			if(item.isFile()){
				itemType = "File";
			}else{
				itemType = "Folder";
			}
			ShareResponseItem responseItem = new ShareResponseItem(item.getName(),itemType,dateFormater.formatTimestamp(item.getSharedOn()));
			responseList.add(responseItem);
		}
		
	}


  protected File getTemplateFile() {
      return ((USERDATA_TEMPLATE.exists()) ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE);
  }

  protected void loadVariables() {
      addVariable("senderProfile", this.senderProfile);
      addVariable("recipientAddress", this.recipientAddress); 
      addVariable("accepted", this.accepted); 
      // The table is built at this point from the list prepared in the constructor; an empty list
      // gives an empty string.
      addVariable("itemsHTML", getSharedItemsHTML(this.responseList)); 

      
      
  }


	/**
	 * Inner (non-static) class, so each row also holds a reference to the enclosing email; it is a
	 * read-only row for the table.
	 */
	public class ShareResponseItem {
		private String name = null;
		private String type = null;
		private String sharedOnFormatted = null;
		public ShareResponseItem(String name,String type, String sharedOn) {
			super();
			this.name = name;
			this.type = type;
			this.sharedOnFormatted = sharedOn;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}
		/**
		 * @return the formatted shared-on date
		 */
		public String getSharedOnFormatted() {
			return sharedOnFormatted;
		}
		
	}
	
	/**
	 * Produces a five-column table: name, type and date, separated by two spacer columns of two
	 * non-breaking spaces each. When the list is empty nothing is output, not even an empty table.
	 */
	private String getSharedItemsHTML(List<ShareResponseItem> items){
        StringBuilder buffer = new StringBuilder();
        if(items.size() > 0){
            buffer.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"4\" style=\"font-family: verdana, arial, helvetica, sans-serif;font-size: 12px;\">");
            buffer.append("<tr>");
            buffer.append("<th align=\"left\">");
            buffer.append("Name");
            buffer.append("</th>");
            buffer.append("<th>");
            buffer.append("&nbsp;&nbsp;");
            buffer.append("</th>");
            buffer.append("<th align=\"left\">");
            buffer.append("Type");
            buffer.append("</th>");
            buffer.append("<th>");
            buffer.append("&nbsp;&nbsp;");
            buffer.append("</th>");
            buffer.append("<th  align=\"left\">");
            buffer.append("Shared On");
            buffer.append("</th>");
            buffer.append("</tr>");
            for(ShareResponseItem item : items){
                buffer.append("<tr>");
                buffer.append("<td>");
                // The name is escaped because it comes from the stored item; the type is one of
                // the two fixed labels set in the constructor.
                buffer.append(escapeHtml(item.getName()));
                buffer.append("</td>");
                buffer.append("<td>&nbsp;&nbsp;</td>");
                buffer.append("<td>");
                buffer.append(item.getType());
                buffer.append("</td>");
                buffer.append("<td>&nbsp;&nbsp;</td>");
                buffer.append("<td>");
                buffer.append(item.getSharedOnFormatted());
                buffer.append("</td>");
                buffer.append("</tr>");
            }
            buffer.append("</table>");
        }
        return buffer.toString();
	}

	// Escapes user-supplied text before it is placed into the generated HTML.
	private static String escapeHtml(String value){
		// A null name returns null, which StringBuilder.append writes as the text "null" in the
		// cell.
		if(value == null){
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		// '&' is handled as its own case, so entities produced here are never escaped twice; "a<b"
		// becomes "a&lt;b".
		for(char c : value.toCharArray()){
			switch(c){
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				// All other characters, non-ASCII ones included, are copied unchanged, so the
				// output is never shorter than the input.
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
