/*
 * Builds and sends e-mails from XML templates whose text is filled in from named variables.
 * Subclasses pick the template file and add their own variables. The shared send path loads global
 * and subclass variables into one container, reads the template, and decodes it against the
 * bundled schema with those variables. It then adds any attachments and the sender override, and
 * maps the result onto a MIME message that goes out through the default mailer. getEmailBody runs
 * the same decoding steps but returns the rendered message text instead of sending it.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.beans.EmailXMLDecoder;
import com.evtenia.dpa.email.Attachment;
import com.evtenia.dpa.email.DefaultMailer;
import com.evtenia.dpa.email.EmailAddress;
import com.evtenia.dpa.email.EmailTemplate;
import com.evtenia.ga.core.expressions.EmailTemplateVariableContainer;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public abstract class AbstractEmail {
	/**
	 * Schema bundled next to EmailTemplate on the classpath; every decode in this class validates
	 * the template against it.
	 */
	private static final URL SCHEMA_URL = EmailTemplate.class.getResource ("EmailTemplate.xsd");
	/**
	 * One container per e-mail object, shared by global, subclass and caller-added variables; the
	 * decoder reads from it when expanding the template.
	 */
	private EmailTemplateVariableContainer variableContainer = null;
	/**
	 * Optional sender that replaces whatever From address the decoded template declares; null
	 * keeps the template's own value.
	 */
	private EmailAddress sender = null;
	
	public AbstractEmail (){
		super ();
		
		variableContainer = new EmailTemplateVariableContainer ();
	}
	
	public void setSender (EmailAddress sender){
		this.sender = sender;
	}
	
	public Map <String, Object> getVariables (){
		return variableContainer.getVariables ();
	}
	
	public void addVariable (String name, Object value){
		variableContainer.addVariable (name, value);
	}
	
	protected abstract File getTemplateFile ();
	protected abstract void loadVariables ();
	
	public void send () throws DecodingException, IOException, MessagingException{
		send (null);
	}
	
	/**
	 * Variables must be loaded before decoding because the decoder expands them while parsing; the
	 * template file is read fresh on each call.
	 */
	public void send (List <File> attachments) throws DecodingException,IOException, MessagingException {
		loadGlobalVariables ();
		loadVariables ();
		EmailTemplate template = null;
		String data = FileUtilities.readAll (getTemplateFile ());
		EmailXMLDecoder decoder = new EmailXMLDecoder (EmailTemplate.class);
		decoder.setSchema (SCHEMA_URL);
		decoder.setVariables (variableContainer);
		template = (EmailTemplate)decoder.decode (data);
		// Caller files are added after decoding, so they join any attachments the template itself
		// declares; absolute paths are stored so later resolution does not depend on the working
		// directory.
		if (attachments != null){
			for (File file : attachments){
				Attachment attach = template.createAttachment ();
				attach.setFile (file.getAbsolutePath ());
			}
		}
		if (sender != null){
			template.setFrom (sender);
		}
		sendMessage (template);
	}
	
	/**
	 * Same load-and-decode sequence as send, without attachments or mailing, so callers can
	 * preview the rendered body.
	 */
	public String getEmailBody ()throws DecodingException, IOException {
		loadGlobalVariables ();
		loadVariables ();
		EmailTemplate template = null;
		String data = FileUtilities.readAll (getTemplateFile ());
		EmailXMLDecoder decoder = new EmailXMLDecoder (EmailTemplate.class);
		decoder.setSchema (SCHEMA_URL);
		decoder.setVariables (variableContainer);
		template = (EmailTemplate)decoder.decode (data);
		if (sender != null){
			template.setFrom (sender);
		}
		return template.getMessage ();
	}
	
	private void sendMessage (EmailTemplate template) throws MessagingException {
		DefaultMailer mailer = DefaultMailer.getInstance ();
		// No session is attached here; delivery details are left to DefaultMailer.sendMail.
		MimeMessage message = new MimeMessage ((Session) null);
	    EmailAddress from = template.getFrom ();
	    InternetAddress addressFrom = null;
	    try{
	    	// With no From in the template or override, the SMTP sender address and display name
	    	// from the current settings are used.
	    	if (from == null){
					addressFrom = new InternetAddress(DPASettings.getCurrentSettings().getSmtpFromEmail(),
							DPASettings.getCurrentSettings().getSmtpFromName());
		    	
	    	}
	    	else{
	    		addressFrom = from.toInternetAddress ();
	    	}
	    	message.setFrom (addressFrom);
	    	message.addRecipients (Message.RecipientType.TO,template.getRecipients (Message.RecipientType.TO));
	    	InternetAddress [] recipients = template.getRecipients (Message.RecipientType.CC);
	    	// CC and BCC are optional, so null or empty arrays are skipped rather than passed on;
	    	// TO is always added.
	    	if (recipients != null && recipients.length != 0){
	    		message.addRecipients (Message.RecipientType.CC,recipients);
	    	}
	    	recipients = template.getRecipients (Message.RecipientType.BCC);
	    	if (recipients != null && recipients.length != 0){
	    		message.addRecipients (Message.RecipientType.BCC,recipients);
	    	}
	    }
	    catch (UnsupportedEncodingException e){
	      // Wraps the address-encoding failure so callers only deal with MessagingException.
	      throw new MessagingException (e.getMessage (),e);
	    }
	    message.setSubject (template.getSubject ());
	    List <Attachment> attachments = template.getAttachments ();
	    boolean hasAttm = attachments != null && !attachments.isEmpty ();
	    // Both branches send a multipart body; only the attachment branch adds file parts.
	    if (hasAttm)
	    	message.setContent (getMultipartMessage (template));
	    else{
	    	String text = template.getMessage ();
	    	String contentType = template.getContentType ();
	    	if (contentType == null)
	    		contentType = "text/plain";
	    	MimeMultipart multiPart = new MimeMultipart (); 
	    	MimeBodyPart textBP = new MimeBodyPart ();
	    	// The explicit Content-Type header set next carries the template's type, e.g.
	    	// text/html, while keeping UTF-8 as the charset.
	    	textBP.setText (text, "UTF-8");
	    	textBP.setHeader ("Content-Type", withCharset (contentType, "UTF-8"));
	    	multiPart.addBodyPart (textBP);
	    	message.setContent (multiPart);
	    }
	    mailer.sendMail (message);
	}

	/**
	 * The first part is always the message text (empty if the template has none), followed by one
	 * part per template attachment in list order.
	 */
	private MimeMultipart getMultipartMessage (EmailTemplate template) throws MessagingException{
		MimeMultipart multiPart = new MimeMultipart(); 
		MimeBodyPart textBP = new MimeBodyPart ();
		String text = template.getMessage ();
		if (text == null)
			text = "";
		textBP.setText (text, "UTF-8");
		String contentType = template.getContentType ();
		// With no content type in the template, the part keeps the text/plain type that setText
		// assigns.
		if (!StringUtilities.isEmpty(contentType))
			textBP.setHeader ("Content-Type", withCharset (contentType, "UTF-8"));
		multiPart.addBodyPart (textBP);
		List <Attachment> attachments = template.getAttachments ();
		if (attachments != null && !attachments.isEmpty ()){
			for (Attachment attm : attachments){
				File file = GAFileUtilities.resolveFile (attm.getFile ());
				DataSource source = new FileDataSource (file);
				DataHandler handler = new DataHandler (source);
				MimeBodyPart dataBP = new MimeBodyPart ();
				dataBP.setDataHandler (handler);
				String name = attm.getName ();
				// A blank display name falls back to the file's own name, e.g. a file report.pdf
				// is attached as report.pdf.
				if (StringUtilities.isEmpty (name))
					name = file.getName ();
				dataBP.setFileName (name);
				multiPart.addBodyPart (dataBP);
			}
		}
		return multiPart;
	}

	private void loadGlobalVariables (){
		// Exposed to every template under the name system, loaded before subclass variables on
		// each send or preview.
		addVariable ("system",new SystemEmailVariable ());
	}

	/**
	 * Adds the charset only when the type lacks one: "text/html" becomes "text/html;
	 * charset=UTF-8", while a type that already names a charset keeps it.
	 */
	private static String withCharset (String contentType, String charset) throws MessagingException {
		ContentType ct = new ContentType (contentType);
		if (ct.getParameter ("charset") == null)
			ct.setParameter ("charset", charset);
		return ct.toString ();
	}
}
