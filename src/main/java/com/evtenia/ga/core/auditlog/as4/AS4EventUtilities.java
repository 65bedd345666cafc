/*
 * Builds and dispatches AS4 service events for logins, account lockouts, receipt outcomes, errors
 * and push or pull results. Each method constructs the event from its arguments and hands it to
 * the matching fire method on the given AS4Service. On a successful login, the last login date is
 * saved and the attempt counter reset before the event is fired. For push and pull results, the
 * end time is stamped first and the event is routed by its runtime type.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.services.events.LoginSuccessfulEvent;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.as4.out.AS4UserMessageType;
import com.evtenia.ga.core.auditlog.as4.event.AS4ErrorEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PushFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PushSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4ReceiptFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4ReceiptSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4ReceiptWarningEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4Event;
import com.evtenia.ga.data.db.auditlog.as4.AS4ReceiptFailureReason;
import com.evtenia.ga.ws.as4.AS4Service;

import java.sql.Timestamp;
import java.text.MessageFormat;

public class AS4EventUtilities {

    /**
     * The domain id stays -1 when the session has no user. When a user is present, that user must
     * have a non-null domain.
     */
    public static void fireAS4LoginFailedEvent(AS4Service as4Service, WebUserSession session, long eventId, String eventName, LoginException e) {
        int domainId = -1;
        if (session.getUser() != null)
            domainId = session.getUser().getDomain().getId();
        as4Service.fireLoginFailedEvent(new LoginFailedEvent(as4Service, session, domainId, eventId, eventName, e));
    }

    /**
     * MessageFormat turns each doubled single quote into a literal quote. For user name "user1"
     * and a limit of 3, the message reads: Web User 'user1' has been disabled because of 3 login
     * failure(s). Numbers are formatted for the locale, so 1000 may appear as 1,000.
     */
    public static void fireAS4AccountDisabledEvent(AS4Service as4Service, WebUserSession session, long eventId) {
        String message = MessageFormat.format("Web User ''{0}'' has been disabled because of {1} login failure(s)", new Object[] { session.getUserName(),
                                                                                                                                  WebUserSecuritySettings.getCurrentSettings().getMaxLoginAttempts() });

        as4Service.fireAccountDisabledEvent(new AccountDisabledEvent(as4Service, session, eventId, message));
    }

    public static void fireAS4LoginSuccessfulEvent(AS4Service as4Service, WebUserSession session, long eventId, String eventName) {
        // Done before firing, so the stored login date and attempt count are already updated when
        // listeners run.
        WebUserLoginUtilities.saveLastLoginDate(session, new Timestamp(System.currentTimeMillis()));

        WebUserLoginUtilities.resetLoginAttempts(session);

        as4Service.fireLoginSuccessfulEvent(new LoginSuccessfulEvent(as4Service, session, eventId, eventName));
    }

    public static void fireAS4ErrorEvent(AS4Service service, WebUserSession session, AS4InMessage as4InMessage, long eventId, String message) {
        service.fireAS4ErrorEvent(new AS4ErrorEvent(service, session, as4InMessage, eventId, message) );
    }

    public static void fireAS4ReceiptSuccessfulEvent(AS4Service service, WebUserSession webUserSession, AS4InMessage as4InMessage, AS4UserMessageType as4UserMessageType, String encryptAlgorithm, long eventId, String message) {

        AS4ReceiptSuccessfulEvent event = new AS4ReceiptSuccessfulEvent(service, webUserSession, as4InMessage, as4UserMessageType, eventId, message);

        // The constructor takes no algorithm, so it is attached through the setter before
        // dispatch.
        event.setEncryptAlgorithm(encryptAlgorithm);

        service.fireAS4ReceiptSuccessfulEvent(event);
    }

    public static void fireAS4ReceiptFailedEvent(AS4Service service, WebUserSession webUserSession, AS4InMessage as4InMessage,
                                                 UserMessage userMessage, AS4ReceiptFailureReason failureReason, AS4UserMessageType messageType,
                                                 String detailedReason, long eventId, String message) {

        AS4ReceiptFailedEvent event = new AS4ReceiptFailedEvent(service, webUserSession, as4InMessage, userMessage, failureReason, messageType,
            detailedReason, eventId, message);

        service.fireAS4ReceiptFailedEvent(event);
    }

    public static void fireAS4ReceiptWarningEvent(AS4Service service, WebUserSession webUserSession, AS4InMessage as4InMessage, long eventId, String message) {

        service.fireAS4ReceiptWarningEvent(new AS4ReceiptWarningEvent(service, webUserSession, as4InMessage, eventId, message));
    }

    public static void fireAS4Event(AS4Service asService,AfterAS4Event event) {
    	// Stamped before the type check, so an event of any other AfterAS4Event subtype gets an
    	// end time but is not fired.
    	event.setEndTime(System.currentTimeMillis());
    	if(event instanceof AS4PushSuccessfulEvent) {
    		asService.fireAS4PushSuccessfulEvent((AS4PushSuccessfulEvent)event);
    	} else if(event instanceof AS4PushFailedEvent) {
    		asService.fireAS4PushFailedEvent((AS4PushFailedEvent)event);    		
    	} else if(event instanceof AS4PullSuccessfulEvent) {
    		asService.fireAS4PullSuccessfulEvent((AS4PullSuccessfulEvent)event);
    	} else if(event instanceof AS4PullFailedEvent) {
    		asService.fireAS4PullFailedEvent((AS4PullFailedEvent)event);      		
    	}
    }
}
