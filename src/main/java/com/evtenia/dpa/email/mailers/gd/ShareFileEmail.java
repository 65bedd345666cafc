/*
 * Builds the invitation email sent when a stored item is shared with an address. The constructor
 * reduces its inputs to plain strings and flags: a sender address, a slash-prefixed item path and
 * a file or folder word. loadVariables later passes these to the template, together with accept
 * and deny links derived from the one url.
 */
package com.evtenia.dpa.email.mailers.gd;

import com.evtenia.dpa.email.EmailAddress;
import com.evtenia.dpa.email.mailers.AbstractEmail;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.io.File;

public class ShareFileEmail extends AbstractEmail {
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/godrive/ShareFile.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/godrive/ShareFile.xml");
	private String senderAddress = null;
	private String recipientAddress = null;
	private boolean invite = false;
	private String subject = null;
	private String message = null;
	private String filePath = null;
	private String fileType = null;
	private String url = null;



	public ShareFileEmail(EmailAddress emailAddress,String recipientAddress,boolean invite,String subject, String message, GoDriveItemVO item, String url) {
		super();
		// A null sender leaves senderAddress empty and keeps the default sender. A given sender
		// always fills senderAddress, but it replaces the email's sender only when the settings
		// enable sender addresses.
		if(emailAddress != null){
			this.senderAddress = emailAddress.getAddress();
			if(GoDriveSettings.getInstance().isUseSenderEmailAddress()){
				this.setSender(emailAddress);
			}
		}else{
			this.senderAddress = "";
		}
		this.invite = invite;
		this.recipientAddress = recipientAddress;
		this.subject = subject;
		this.message = message;
		filePath = item.getName();
		// Example: name "docs/a.txt" becomes "/docs/a.txt", while "/a.txt" is kept as it is.
		if(!filePath.startsWith("/")){
			filePath = "/" + filePath; 
		}
		if(item.isFile()){
			fileType = "file";
		}else{
			fileType = "folder";
		}
		this.url = url;
	}


  protected File getTemplateFile() {
      return ((USERDATA_TEMPLATE.exists()) ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE);
  }

  protected void loadVariables() {
      addVariable("senderAddress", this.senderAddress);
      addVariable("recipientAddress", this.recipientAddress); 
      addVariable("invite", this.invite);
      addVariable("subject", this.subject); 
      addVariable("message", this.message); 
      addVariable("file", this.filePath); 
      addVariable("fileType", this.fileType);
      addVariable("url", this.url); 
      // Example: url "share?id=7" yields acceptUrl "share?id=7&a=1" and denyUrl "share?id=7&a=0".
      addVariable("acceptUrl", this.url + "&a=1");
      addVariable("denyUrl", this.url + "&a=0");
      
      
  }

	public String getRecipientAddress() {
		return recipientAddress;
	}

	/**
	 * @return the invite
	 */
	public boolean isInvite() {
		return invite;
	}
}
