/*
 * Builds the receipt email for a package that has been sent. The constructor copies the id,
 * recipients, files, subject and message out of a PackageVO, and the caller supplies the sent-on
 * text. getTemplateFile and loadVariables override AbstractEmail hooks. loadVariables turns the
 * recipient and file lists and the message into plain and HTML strings through MailerUtilities. It
 * registers each string under its own "package.*" key, and also registers all of them together as
 * one PackageReceiptVariable bean under "package".
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.util.List;

public class PackageReceiptEmail extends AbstractEmail
{
	//	Constants ---------------------------------------------------------------
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/"+
																"emailtemplates/SendPackageReceipt.xml");
	/**
	 * Both paths are resolved once when the class loads, but getTemplateFile checks whether they
	 * exist on every call.
	 */
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/"+
																"emailtemplates/SendPackageReceipt.xml");

	private String sentOn = null;
	private String packageId = null;
	private List<PackageRecipientVO> recipientList = null;
	private List<PackageFileVO> fileList = null;
	private String subject = null;
	private String message = null;
	
	/**
	 * vo must not be null. The lists kept here are whatever vo's getters return, and the
	 * constructor does not copy them.
	 */
	public PackageReceiptEmail(PackageVO vo,String sentOn)
	{
		packageId = vo.getId();
		recipientList = vo.getRecipients();
		fileList = vo.getFiles();
		subject = vo.getSubject();
		this.sentOn = sentOn;
		message = vo.getMessage();
	}
	
	@Override
	protected File getTemplateFile()
	{
		// A template placed under userdata overrides the shipped one in proddata. exists() is
		// checked on every call, so adding or removing the userdata file changes the choice for
		// the next email.
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}

	@Override
	protected void loadVariables()
	{
		// The bean carries the same values as the flat keys below, so a template can read either
		// package.subject or the bean's subject property.
		PackageReceiptVariable var = new PackageReceiptVariable();
		var.setSentOn(sentOn);
		var.setPackageId(packageId);
		var.setSubject(subject);
		var.setMessage(message);
		// Each MailerUtilities helper runs only once, and its result goes to both the bean and the
		// matching flat key, so the two forms of every value always agree.
		String packageRecipientListStr = MailerUtilities.getRecipients(recipientList);
		var.setRecipients(packageRecipientListStr);
		String packageRecipientListHTMLStr = MailerUtilities.getRecipientsHTML(recipientList);
		var.setRecipientsHTML(packageRecipientListHTMLStr);
		String fileListStr = MailerUtilities.getFiles(fileList);
		var.setFiles(fileListStr);
		String fileListHTMLStr = MailerUtilities.getFilesHTML(fileList);
		var.setFilesHTML(fileListHTMLStr);
		String messageHTMLStr = MailerUtilities.getMessageHTML(message);
		var.setMessageHTML(messageHTMLStr);
		
		addVariable("package.sentOn",sentOn);
		addVariable("package.packageId",packageId);
		addVariable("package.recipientsHTML",packageRecipientListHTMLStr);
		addVariable("package.filesHTML",fileListHTMLStr);
		addVariable("package.files",fileListStr);
		addVariable("package.subject",subject);
		addVariable("package.recipients",packageRecipientListStr);
		addVariable("package",var);
		addVariable("package.message",message);
		addVariable("package.messageHTML",messageHTMLStr);
	}
	
	/**
	 * A plain holder that loadVariables fills and registers under "package". It is a non-static
	 * inner class, so creating one needs an enclosing PackageReceiptEmail.
	 */
	public class PackageReceiptVariable
	{
		private String sentOn = null;
		private String packageId = null;
		private String subject = null;
		private String recipients = null;
		private String recipientsHTML = null;
		private String files = null;
		private String filesHTML = null;
		private String message = null;
		private String messageHTML = null;
		
		public String getFiles() 
		{ return files; }
		
		public void setFiles(String files)
		{ this.files = files; }
		
		public String getFilesHTML()
		{ return filesHTML; }
		
		public void setFilesHTML(String filesHTML)
		{ this.filesHTML = filesHTML; }
		
		public String getRecipients() 
		{ return recipients; }
		
		public void setRecipients(String recipients)
		{ this.recipients = recipients; }
		
		public String getRecipientsHTML()
		{ return recipientsHTML; }
		
		public void setRecipientsHTML(String recipientsHTML)
		{ this.recipientsHTML = recipientsHTML; }
		
		public String getSentOn()
		{ return sentOn; }
		
		public void setSentOn(String sentOn)
		{ this.sentOn = sentOn; }
		
		public String getPackageId()
		{ return packageId; }
		
		public void setPackageId(String packageId)
		{ this.packageId = packageId; }
		
		public String getSubject() 
		{ return subject; }
		
		public void setSubject(String subject)
		{ this.subject = subject; }
		
		public String getMessage() 
		{ return message; }
		
		public void setMessage(String message)
		{ this.message = message; }
		
		public String getMessageHTML()
		{ return messageHTML; }
		
		public void setMessageHTML(String messageHTML)
		{ this.messageHTML = messageHTML; }
	}
}
