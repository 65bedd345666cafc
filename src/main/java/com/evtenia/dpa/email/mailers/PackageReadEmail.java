/*
 * Builds the read-notification email from four strings given at construction: sender, subject,
 * recipient and site URL. loadVariables exposes them as flat readNotification.* keys and also as
 * one ReadNotificationVariable under readNotification. The template comes from userdata when its
 * file exists, otherwise from proddata.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class PackageReadEmail extends AbstractEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/PackageReadNotification.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/PackageReadNotification.xml");

	private String sender = null;
	private String subject = null;
	private String recipient = null;
	private String siteUrl = null;

	public PackageReadEmail(String sender, String subject, String recipient,String siteUrl)
	{
		this.sender = sender;
		this.subject = subject;
		this.recipient = recipient;
		this.siteUrl = siteUrl;
	}

	/**
	 * exists() is checked on every call, so a userdata override is picked up as soon as it
	 * appears.
	 */
	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}
	
	@Override
	protected void loadVariables()
	{
		// The holder is filled from the same four fields that are registered one by one below, so
		// the object and the flat keys hold identical values.
		ReadNotificationVariable readNotificationVariable = new ReadNotificationVariable();
		readNotificationVariable.setRecipient(this.recipient);
		readNotificationVariable.setSender(this.sender);
		readNotificationVariable.setSiteUrl(this.siteUrl);
		readNotificationVariable.setSubject(this.subject);		
		addVariable("readNotification.sender",this.sender);	
		addVariable("readNotification.subject",this.subject);	
		addVariable("readNotification.recipient",this.recipient);	
		addVariable("readNotification.siteUrl",this.siteUrl);
		// The object is registered after the four dotted keys.
		addVariable("readNotification",readNotificationVariable);			
	}
	
	/**
	 * Plain bean with getters and setters. As a non-static inner class, each instance holds a
	 * reference to the PackageReadEmail that created it and can only be created through one.
	 */
	public class ReadNotificationVariable
	{
		private String recipient = null;
		private String sender = null;
		private String siteUrl = null;
		private String subject = null;
		
		public String getRecipient()
		{
			return recipient;
		}
		public void setRecipient(String recipient)
		{
			this.recipient = recipient;
		}
		public String getSender()
		{
			return sender;
		}
		public void setSender(String sender)
		{
			this.sender = sender;
		}
		public String getSiteUrl()
		{
			return siteUrl;
		}
		public void setSiteUrl(String siteUrl)
		{
			this.siteUrl = siteUrl;
		}
		public String getSubject()
		{
			return subject;
		}
		public void setSubject(String subject)
		{
			this.subject = subject;
		}
	}
}
