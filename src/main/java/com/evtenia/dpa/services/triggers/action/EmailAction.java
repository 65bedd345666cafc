/*
 * Configures and sends an email as a trigger action. Setters hold raw attribute strings, and
 * validate normalizes them through prepareAttributes and gathers every problem into one
 * ValidationException. execute builds a fresh Mailer, lets internalValidate resolve each attribute
 * against the firing event into that Mailer, and then sends. The body lives in a separate
 * EmailBody child that expands its own text. Address attributes are comma-separated lists, split
 * into trimmed entries before they reach the Mailer.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;

import java.util.ArrayList;
import java.util.List;

public class EmailAction extends Action {
	private static final long serialVersionUID = 4428308524752833466L;
	public static final String TAG_NAME = "email";
   public static final String ATTR_TO = "to";
   public static final String ATTR_FROM = "from";
   public static final String ATTR_FROM_NAME = "fromName";
   public static final String ATTR_CONTENT_TYPE = "contentType";
   public static final String ATTR_CC = "cc";
   public static final String ATTR_BCC = "bcc";
   public static final String ATTR_REPLY_TO = "replyTo";
   public static final String ATTR_SUBJECT = "subject";
   public static final String ATTR_ATTACHMENT = "attachment";
   public static final String ATTR_IMPORTANCE = "importance";
   private String toAttribute = null;
   private String fromAttribute = null;
   private String ccAttribute = null;
   private String bccAttribute = null;
   private String replyToAttribute = null;
   private String subjectAttribute = null;
   private EmailBody bodyElement = null;
   private String attachmentAttribute = null;
   private String fromNameAttribute = null;
   private String contentTypeAttribute = null;
   private String importanceAttribute = null;
   /**
    * Created anew by each execute call; internalValidate writes into it, so it holds meaningful
    * values only between those two steps.
    */
   private Mailer mailer = null;
   /**
    * Starts as NORMAL and is replaced whenever an importance attribute resolves during
    * internalValidate; the new value then stays as the starting value for later executions too.
    */
   private ImportanceType importanceType = null;
	
	public EmailAction(int domain) {
      super(null, domain);
      this.importanceType = ImportanceType.NORMAL;
   }

   public String getTagName() {
      return TAG_NAME;
   }

   public String getLabel() {
      return TriggerMessages.getSystemString("labEmail");
   }

   public String getImportanceAttribute() {
      return this.importanceAttribute;
   }

   public void setImportanceAttribute(String importanceAttribute2) {
      this.importanceAttribute = importanceAttribute2;
   }

   public String getToAttribute() {
      return this.toAttribute;
   }

   public void setToAttribute(String toAttribute2) {
      this.toAttribute = toAttribute2;
   }

   public String getFromAttribute() {
      return this.fromAttribute;
   }

   public void setFromAttribute(String fromAttribute2) {
      this.fromAttribute = fromAttribute2;
   }

   public String getCcAttribute() {
      return this.ccAttribute;
   }

   public void setCcAttribute(String ccAttribute2) {
      this.ccAttribute = ccAttribute2;
   }

   public String getBccAttribute() {
      return this.bccAttribute;
   }

   public void setBccAttribute(String bccAttribute2) {
      this.bccAttribute = bccAttribute2;
   }

   public String getReplyToAttribute() {
      return this.replyToAttribute;
   }

   public void setReplyToAttribute(String replyToAttribute2) {
      this.replyToAttribute = replyToAttribute2;
   }

   public String getSubjectAttribute() {
      return this.subjectAttribute;
   }

   public void setSubjectAttribute(String subjectAttribute2) {
      this.subjectAttribute = subjectAttribute2;
   }

   public String getAttachmentAttribute() {
      return this.attachmentAttribute;
   }

   public void setAttachmentAttribute(String attachmentAttribute2) {
      this.attachmentAttribute = attachmentAttribute2;
   }

   public String getFromNameAttribute() {
      return this.fromNameAttribute;
   }

   public void setFromNameAttribute(String fromNameAttribute2) {
      this.fromNameAttribute = fromNameAttribute2;
   }

   public String getContentTypeAttribute() {
      return this.contentTypeAttribute;
   }

   public void setContentTypeAttribute(String contentTypeAttribute2) {
      this.contentTypeAttribute = contentTypeAttribute2;
   }

   /**
    * Lazily creates the single body child and registers it through addChild, so this setter and
    * createBodyElement share one EmailBody instance.
    */
   public void setBodyAttribute(String b) {
      if (this.bodyElement == null) {
         this.bodyElement = new EmailBody(this);
         addChild(this.bodyElement);
      }
      this.bodyElement.setText(b);
   }

   /**
    * Returns the raw, unexpanded body text, or null when no body child exists.
    */
   public String getBodyAttribute() {
      if (this.bodyElement == null) {
         return null;
      }
      return this.bodyElement.getText();
   }

   public EmailBody createBodyElement() {
      if (this.bodyElement == null) {
         this.bodyElement = new EmailBody(this);
         addChild(this.bodyElement);
      }
      return this.bodyElement;
   }

   /**
    * Clears the body reference whatever component is passed, then detaches that component from the
    * children; a later setBodyAttribute or createBodyElement builds a new body.
    */
   public void removeBodyElement(EmailBody component) {
      this.bodyElement = null;
      removeChild(component);
   }

   /**
    * Sends the email for one event, passing the depth to the Mailer as its trigger ID. Failures
    * while sending are rewrapped as ExecutionException carrying the cause's message, while
    * failures while resolving attributes come straight from internalValidate.
    */
   public Object execute(BaseEvent event, int depth) throws ExecutionException {
      long eventID = event.getId();
      TriggerUtilities.writeToLog(EmailActionMessages.getString("info.actionStarted"), Message.Severity.INFO, eventID, depth, getLabel());
      // The Mailer must exist before internalValidate runs, since that method only fills in this
      // instance.
      this.mailer = new Mailer();
      this.mailer.setEventID(eventID);
      this.mailer.setTriggerID(depth);
      // Sets the current importance first so the Mailer has a value even with no importance
      // attribute; internalValidate overrides it when one is given.
      this.mailer.setImportanceType(this.importanceType);
      internalValidate(event);
      try {
         this.mailer.execute();
         return null;
      } catch (Exception ex) {
         throw new ExecutionException(ex.getMessage(), ex);
      }
   }

   /**
    * Checks the configured attributes without an event, so a single ValidationException reports
    * the problems of every field and of the body at once.
    */
   public void validate() throws ValidationException {
      List m = new ArrayList();
      // Normalizes the raw strings before checking them, which rewrites the stored attribute
      // values as a side effect.
      prepareAttributes();
      TriggerUtilities.validateString("To", this.toAttribute, true, false, m);
      TriggerUtilities.validateString("From Name", this.fromNameAttribute, false, false, m);
      TriggerUtilities.validateString("From", this.fromAttribute, false, false, m);
      TriggerUtilities.validateString("CC", this.ccAttribute, false, false, m);
      TriggerUtilities.validateString("BCC", this.bccAttribute, false, false, m);
      TriggerUtilities.validateString("Reply To", this.replyToAttribute, false, false, m);
      TriggerUtilities.validateString("Subject", this.subjectAttribute, false, false, m);
      TriggerUtilities.validateFile(this.domainId, "Attachment", this.attachmentAttribute, false, m);
      TriggerUtilities.validateString("Body Content Type", this.contentTypeAttribute, false, false, m);
      // Importance is checked against the ImportanceType constants under the attribute name
      // importance.
      TriggerUtilities.validateEnum(this, "Importance", EmailAction.ATTR_IMPORTANCE, this.importanceAttribute, false, ImportanceType.class, m);
      try {
         if (this.bodyElement != null) {
            this.bodyElement.validate();
         }
      } catch (ValidationException ex) {
         m.addAll(ex.getMessages());
      }
      if (m.size() > 0) {
         throw new ValidationException(m);
      }
   }

   /**
    * Rewrites each raw attribute in place through TriggerUtilities.prepareAttribute; the body text
    * is left untouched.
    */
   public void prepareAttributes() {
      this.toAttribute = TriggerUtilities.prepareAttribute(this.toAttribute);
      this.fromAttribute = TriggerUtilities.prepareAttribute(this.fromAttribute);
      this.fromNameAttribute = TriggerUtilities.prepareAttribute(this.fromNameAttribute);
      this.ccAttribute = TriggerUtilities.prepareAttribute(this.ccAttribute);
      this.bccAttribute = TriggerUtilities.prepareAttribute(this.bccAttribute);
      this.replyToAttribute = TriggerUtilities.prepareAttribute(this.replyToAttribute);
      this.subjectAttribute = TriggerUtilities.prepareAttribute(this.subjectAttribute);
      this.contentTypeAttribute = TriggerUtilities.prepareAttribute(this.contentTypeAttribute);
      this.attachmentAttribute = TriggerUtilities.prepareAttribute(this.attachmentAttribute);
      this.importanceAttribute = TriggerUtilities.prepareAttribute(this.importanceAttribute);
   }

   /**
    * Resolves each set attribute against the event and pushes the result into the Mailer created
    * by execute; calling it without that Mailer fails on the first setter. To is always resolved,
    * while every other attribute is skipped when null, leaving the Mailer's own setting.
    */
   public void internalValidate(BaseEvent event) throws ExecutionException {
      String t = TriggerUtilities.internalValidateString(this, event, EmailAction.ATTR_TO, this.toAttribute, false);
      this.mailer.setToAddresses(toAddressList(t));
      if (this.fromNameAttribute != null) {
         this.mailer.setFromName(TriggerUtilities.internalValidateString(this, event, EmailAction.ATTR_FROM_NAME, this.fromNameAttribute, false));
      }
      if (this.fromAttribute != null) {
         this.mailer.setFromAddress(TriggerUtilities.internalValidateString(this, event, EmailAction.ATTR_FROM, this.fromAttribute, false));
      }
      if (this.ccAttribute != null) {
         this.mailer.setCcAddresses(toAddressList(TriggerUtilities.internalValidateString(this, event, EmailAction.ATTR_CC, this.ccAttribute, false)));
      }
      if (this.bccAttribute != null) {
         this.mailer.setBccAddresses(toAddressList(TriggerUtilities.internalValidateString(this, event, EmailAction.ATTR_BCC, this.bccAttribute, false)));
      }
      if (this.replyToAttribute != null) {
         this.mailer.setReplyToAddresses(toAddressList(TriggerUtilities.internalValidateString(this, event, EmailAction.ATTR_REPLY_TO, this.replyToAttribute, false)));
      }
      if (this.subjectAttribute != null) {
         this.mailer.setSubject(TriggerUtilities.internalValidateString(this, event, EmailAction.ATTR_SUBJECT, this.subjectAttribute, false));
      }
      if (this.contentTypeAttribute != null) {
         this.mailer.setContentType(TriggerUtilities.internalValidateString(this, event, EmailAction.ATTR_CONTENT_TYPE, this.contentTypeAttribute, false));
      }
      if (this.attachmentAttribute != null) {
         this.mailer.setAttachment(TriggerUtilities.internalValidateBaseFile(this, event, EmailAction.ATTR_ATTACHMENT, this.attachmentAttribute));
      }
      if (this.importanceAttribute != null) {
         // The resolved importance is also kept in the field, so it becomes the starting value for
         // the next execute.
         this.importanceType = TriggerUtilities.internalValidateEnum(this, event, EmailAction.ATTR_IMPORTANCE, this.importanceAttribute, ImportanceType.class);
         this.mailer.setImportanceType(this.importanceType);
      }
      // The body expands its text first and only then is the expanded text read into the Mailer;
      // reversing the two would pass stale or null text.
      if (this.bodyElement != null) {
         this.bodyElement.internalValidate(event);
         this.mailer.setMessage(this.bodyElement.getExpandedText());
      }
   }

   /**
    * Splits on commas and trims each piece, so "ann, bob" gives [ann, bob]. String.split drops
    * trailing empty pieces, so "ann," gives one entry, but a leading comma keeps an empty first
    * entry; a null input throws NullPointerException.
    */
   private List<String> toAddressList(String addressAttribute) {
      List l = new ArrayList();
      for (String s : addressAttribute.split(",")) {
         l.add(s.trim());
      }
      return l;
   }
}
