/*
 * Builds a MIME email from the values set through the setters, sends it through DefaultMailer, and
 * then writes trigger detail log entries tagged with the event and trigger ids. The constructor
 * preloads the sender name and address from the current settings. Callers then set recipients,
 * subject, body, an optional attachment and the importance, and call execute. execute adds the
 * headers and recipients first, then a multipart whose first part is the body and whose optional
 * second part is the attachment. Each address string is parsed into an InternetAddress along the
 * way, so one malformed entry stops the send.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.email.DefaultMailer;
import com.evtenia.dpa.services.triggers.TriggerDetailLogger;
import com.evtenia.dpa.util.BaseFileDataSource;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends an email and logs the subsequent messages.
 */
public class Mailer {
    /**
     * The event and trigger ids are used only to tag the log entries written after sending.
     */
    private long eventID = 0;
    private int triggerID = 0;
    private List<String> toAddresses = null;
    private String fromName = null;
    private String fromAddress = null;
    private List<String> ccAddresses = null;
    private List<String> bccAddresses = null;
    private List<String> replyToAddresses = null;
    private String subject = null;
    private String contentType = null;
    private String message = null;
    private BaseFile attachment = null;
    /**
     * This field has no default, so setImportanceType must be called before execute, which reads
     * the label without a null check.
     */
    private ImportanceType importanceType;

    public Mailer() {
        // The sender defaults come from the current settings; setFromName and setFromAddress can
        // override them before execute.
        this.fromName = DPASettings.getCurrentSettings().getSmtpFromName();
        this.fromAddress = DPASettings.getCurrentSettings().getSmtpFromEmail();
    }

    /**
     * This method sets the trigger event's Id.
     *
     * @param eventId
     */
    public void setEventID(long eventId) {
        this.eventID = eventId;
    }

    /**
     * This method sets the trigger Id.
     *
     * @param triggerId
     */
    public void setTriggerID(int triggerId) {
        this.triggerID = triggerId;
    }

    public void setToAddresses(List<String> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setCcAddresses(List<String> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public void setBccAddresses(List<String> bccAddresses) {
        this.bccAddresses = bccAddresses;
    }

    public void setReplyToAddresses(List<String> replyToAddresses) {
        this.replyToAddresses = replyToAddresses;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAttachment(BaseFile attachment) {
        this.attachment = attachment;
    }

    /**
     * This method sends the email and logs any subsequent messages.
     *
     * @throws ExecutionException
     */
    public void execute() throws ExecutionException, AddressException, UnsupportedEncodingException,
            MessagingException {
        // The message is built with no session, and delivery is left to DefaultMailer.
        MimeMessage message = new MimeMessage((Session) null);
        message.setHeader("importance", this.importanceType.getLabel());
        message.setFrom(toInternetAddress(this.fromAddress, this.fromName));
        this.setRecipients(message);
        this.setReplyTo(message);
        this.setSubject(message);
        MimeMultipart multipart = new MimeMultipart();
        // The body is added before the attachment, so it is always the first part of the
        // multipart.
        this.setBody(multipart);
        this.setAttachment(multipart);
        message.setContent(multipart);
        message.setSentDate(new Date());
        DefaultMailer.getInstance().sendMail(message);
        // The subject and recipient count are read back from the built message, and the count
        // covers TO, CC and BCC together; for example, two TO addresses plus one BCC address log
        // 3.
        String sentMessage = MessageFormat.format(EmailActionMessages.getString("info.mailSent"), message.getSubject(),
                message.getAllRecipients().length, message.getContentID());
        TriggerDetailLogger.logInfo(this.eventID, this.triggerID, sentMessage);
        logEmailAddresses(message.getAllRecipients());
    }

    private void setRecipients(MimeMessage message) throws AddressException, UnsupportedEncodingException,
            MessagingException {
        // Null lists are skipped. Every entry is parsed, and the first unparseable one throws
        // AddressException, so the later addresses are never added and nothing is sent.
        if (this.toAddresses != null) {
            for (String address : this.toAddresses) {
                message.addRecipient(Message.RecipientType.TO, toInternetAddress(address));
            }
        }
        if (this.ccAddresses != null) {
            for (String address : this.ccAddresses) {
                message.addRecipient(Message.RecipientType.CC, toInternetAddress(address));
            }
        }
        if (this.bccAddresses != null) {
            for (String address : this.bccAddresses) {
                message.addRecipient(Message.RecipientType.BCC, toInternetAddress(address));
            }
        }
    }

    private void setReplyTo(MimeMessage message) throws UnsupportedEncodingException, MessagingException {
        if (this.replyToAddresses != null) {
            // Replaces any reply-to on the message with exactly the listed addresses, in list
            // order; a null list leaves the header unset.
            InternetAddress[] addresses = new InternetAddress[this.replyToAddresses.size()];
            for (int i = 0; i < this.replyToAddresses.size(); i++) {
                addresses[i] = toInternetAddress(this.replyToAddresses.get(i));
            }
            message.setReplyTo(addresses);
        }
    }

    private void setSubject(MimeMessage message) throws MessagingException {
        if (this.subject != null) {
            message.setSubject(this.subject);
        } else {
            // A null subject becomes an empty subject rather than being left unset.
            message.setSubject("");
        }
    }

    private void setBody(Multipart multipart) throws ExecutionException, MessagingException {
        MimeBodyPart body = new MimeBodyPart();
        if (this.message != null) {
            body.setText(this.message);
        } else {
            body.setText("");
        }

        if (this.contentType != null) {
            // This is set after setText because setText writes a text/plain Content-Type, which
            // this header then replaces (for example with text/html); a null content type keeps
            // plain text.
            body.setHeader("Content-Type", contentType);
        }

        multipart.addBodyPart(body);
    }

    private void setAttachment(Multipart multipart) throws MessagingException {
        if (this.attachment != null) {
            // The attachment's bytes are supplied through a data source over the BaseFile, and the
            // part is labeled with the file's own name.
            BaseFileDataSource source = new BaseFileDataSource(attachment, new TriggerMailerIOStreamFactory());
            DataHandler handler = new DataHandler(source);
            MimeBodyPart part = new MimeBodyPart();
            part.setDataHandler(handler);
            part.setFileName(attachment.getName());
            multipart.addBodyPart(part);
        }
    }

    public void setImportanceType(ImportanceType importanceType) {
        this.importanceType = importanceType;
    }

    private void logEmailAddresses(Address[] addresses) {
        // Nothing is logged when the message has no recipients.
        if (addresses != null && addresses.length > 0) {
            String validMessage = MessageFormat.format(EmailActionMessages.getString("info.validSentAddresses"),
                    new Object[] { addresses.length, addressesToString(addresses) });
            TriggerDetailLogger.logInfo(this.eventID, this.triggerID, validMessage);
        }
    }

    private static String addressesToString(Address[] addresses) {
        int length = addresses.length;
        // The capacity allows about 30 characters per address, and the builder grows past that if
        // needed.
        StringBuilder sb = new StringBuilder(length * 30);
        int i = 0;
        for (Address current : addresses) {
            sb.append(current);
            // A separator follows every address except the last, so three addresses yield "a, b,
            // c".
            if (i < length - 1) {
                sb.append(", ");
            }

            i++;
        }

        return sb.toString();
    }

    private InternetAddress toInternetAddress(String address) throws UnsupportedEncodingException, AddressException {
        // Recipient and reply-to addresses carry no display name, because personal is passed as
        // null here.
        return toInternetAddress(address, null, null);
    }

    private InternetAddress toInternetAddress(String address, String personal) throws UnsupportedEncodingException,
            AddressException {
        return toInternetAddress(address, personal, null);
    }

    /**
     * Parses the address, then attaches the display name, using the given charset if one is
     * passed; a null personal leaves the address bare.
     */
    private InternetAddress toInternetAddress(String address, String personal, String charset)
            throws UnsupportedEncodingException, AddressException {
        InternetAddress internetAddress = new InternetAddress(address);
        if (personal != null) {
            if (charset != null) {
                internetAddress.setPersonal(personal, charset);
            } else {
                internetAddress.setPersonal(personal);
            }
        }

        return internetAddress;
    }

}
