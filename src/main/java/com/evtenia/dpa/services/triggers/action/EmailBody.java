/*
 * Holds an email body's raw text and, once internalValidate has run for an event, that text with
 * variables expanded by the owning action.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;

public class EmailBody extends ActionComponent {
	public static final String TAG_NAME = "body";
   private String text;
   private String expandedText;
   private Action action;

   public EmailBody(Action action2) {
      super(action2);
      this.text = null;
      this.expandedText = null;
      this.action = null;
      this.action = action2;
   }

   public String getText() {
      return this.text;
   }

   public void setText(String text2) {
      this.text = text2;
   }

   /**
    * Null until internalValidate has expanded non-null text; when text is null, a previously
    * expanded value is kept.
    */
   public String getExpandedText() {
      return this.expandedText;
   }

   public String getTagName() {
      return TAG_NAME;
   }

   public String getLabel() {
      return TriggerMessages.getSystemString("labEmailBody");
   }

   /**
    * Adds no rules, so the email action's validate gets no messages from its body.
    */
   public void validate() throws ValidationException {
   }

   public void internalValidate(BaseEvent event) throws ExecutionException {
      if (this.text != null) {
         this.expandedText = this.action.expandVariables(this.text, event);
      }
   }
}
