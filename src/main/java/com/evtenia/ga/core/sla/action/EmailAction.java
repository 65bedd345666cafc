/*
 * Sends a notification e-mail for a finished service level agreement, choosing the recipients by
 * whether the submitted log's status is met or not met. validate checks the two raw list
 * attributes before saving and requires at least one of them. execute first resolves them through
 * internalValidate into metEmailList and notMetEmailList, then picks the list that matches the
 * status. Mail failures are rewrapped as ExecutionException so callers deal with one error type.
 */
package com.evtenia.ga.core.sla.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.email.mailers.ServiceLevelAgreementEmail;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.sla.ServiceLevelAgreementEmailInfoImpl;
import com.evtenia.ga.core.sla.ServiceLevelAgreementMessages;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRuntimeMessages;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

public class EmailAction extends Action {

	private static final long serialVersionUID = -498993986965125485L;

	public static final String ATTR_MET_EMAILS = "metEmailList";
	public static final String ATTR_NOT_MET_EMAILS = "notMetEmailList";

	public static final String TAG_NAME = "email";

	/**
	 * Raw attribute text that may hold variable references; kept apart from the resolved lists
	 * below.
	 */
	private String metEmailListAttribute = null;
	private String notMetEmailListAttribute = null;

	/**
	 * Resolved recipient lists, assigned only by internalValidate and left unchanged when the
	 * matching attribute is null.
	 */
	protected String metEmailList = null;
	protected String notMetEmailList = null;

	public EmailAction(int sequence) {
		super(null, sequence);
	}

	public EmailAction(ActionComponent parent, int sequence) {
		super(parent, sequence);
	}

	// validate methods
	public void prepareAttributes() {
		// Zero-length attributes become null, so internalValidate skips resolving them and
		// validate treats them as absent.
		if (metEmailListAttribute != null && metEmailListAttribute.length() < 1)
			metEmailListAttribute = null;
		if (notMetEmailListAttribute != null
				&& notMetEmailListAttribute.length() < 1)
			notMetEmailListAttribute = null;
	}

	public void execute(ServiceLevelAgreementRunnable sla)
			throws ExecutionException {
		// Resolving first makes execute throw before any status check unless at least one list is
		// non-empty.
		internalValidate(sla);

		// With a status other than MET or NOTMET, or with the matching list empty, list stays null
		// and no mail is sent; e.g. a MET run with only notMetEmailList set sends nothing.
		String list = null;
		if (ServiceLevelAgreementStatus.MET.equals(sla
				.getSubmittedServiceLevelAgreementLog().getStatus())
				&& StringUtilities.isNotEmpty(metEmailList))
			list = metEmailList;
		else if (ServiceLevelAgreementStatus.NOTMET.equals(sla
				.getSubmittedServiceLevelAgreementLog().getStatus())
				&& StringUtilities.isNotEmpty(notMetEmailList))
			list = notMetEmailList;

		if (StringUtilities.isNotEmpty(list)) {
			// The e-mail is built from the submitted log, so that log must already exist when
			// execute is called.
			ServiceLevelAgreementEmailInfoImpl emailInfo = new ServiceLevelAgreementEmailInfoImpl(
					sla.getSubmittedServiceLevelAgreementLog(), list);
			ServiceLevelAgreementEmail email = new ServiceLevelAgreementEmail(
					emailInfo);

			try {
				email.send();
			} catch (DecodingException | IOException | MessagingException e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		}
	}

	public void validate(ServiceLevelAgreementVO slaVO, UserSession userSession)
			throws ValidationException {
		List<Message> messages = new ArrayList<Message>();

		prepareAttributes();

		// Each list is optional on its own; the combined check below requires at least one of
		// them.
		ServiceLevelAgreementUtilities.validateString("Met Email List",
				metEmailListAttribute, false, false, messages);
		ServiceLevelAgreementUtilities.validateString("Not Met Email List",
				notMetEmailListAttribute, false, false, messages);

		// This message is localized to the user's locale, while the runtime failure in
		// internalValidate uses a system string.
		if (StringUtilities.isEmpty(metEmailListAttribute)
				&& StringUtilities.isEmpty(notMetEmailListAttribute)) {
			String msg = ServiceLevelAgreementMessages.getUIString(
					"error.emailRequired", userSession.getLocale());
			messages.add(new Message(Message.Severity.ERROR, msg));
		}

		if (messages.size() > 0)
			throw new ValidationException(messages);
	}

	public void internalValidate(ServiceLevelAgreementRunnable sla)
			throws ExecutionException {
		// Each attribute is resolved only when it is set, after stripVariable has removed its
		// variable markers.
		if (metEmailListAttribute != null)
			metEmailList = ServiceLevelAgreementUtilities.internalValidateString(
					this, sla, ATTR_MET_EMAILS,
					StringUtilities.stripVariable(metEmailListAttribute), false);
		if (notMetEmailListAttribute != null)
			notMetEmailList = ServiceLevelAgreementUtilities
					.internalValidateString(this, sla, ATTR_NOT_MET_EMAILS,
							StringUtilities.stripVariable(notMetEmailListAttribute),
							false);

		// Even after validate passes, variables can resolve to empty lists, so this run-time check
		// repeats the rule and names the agreement in the error.
		if (StringUtilities.isEmpty(metEmailList)
				&& StringUtilities.isEmpty(notMetEmailList)) {
			String msg = MessageFormat
					.format(ServiceLevelAgreementRuntimeMessages
							.getSystemString("error.missingEmailList"), sla
							.getName());
			throw new ExecutionException(msg);
		}
	}

	public String getTagName() {
		return TAG_NAME;
	}

	public String getMetEmailListAttribute() {
		return metEmailListAttribute;
	}

	public void setMetEmailListAttribute(String metEmailListAttribute) {
		this.metEmailListAttribute = metEmailListAttribute;
	}

	public String getNotMetEmailListAttribute() {
		return notMetEmailListAttribute;
	}

	public void setNotMetEmailListAttribute(String notMetEmailListAttribute) {
		this.notMetEmailListAttribute = notMetEmailListAttribute;
	}	
}
