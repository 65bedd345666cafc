/*
 * Holds a name/value pair from a "variable" element inside an action. The raw attribute strings
 * come in through setters, validate checks that they are present before saving, and
 * internalValidate resolves them against the running agreement into name and value. execute has an
 * empty body, so the resolved pair has effect only through getName and getValue after
 * internalValidate has run.
 */
package com.evtenia.ga.core.sla.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.util.ArrayList;
import java.util.List;

public class CallProjectVariable extends ActionComponent {

	private static final long serialVersionUID = 5985866105968652265L;

	public static final String TAG_NAME = "variable";

	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";

	/**
	 * Raw attribute text as set from the definition. The description and original value are stored
	 * and returned, but neither validation nor resolution here reads them.
	 */
	private String nameAttribute = null;
	private String valueAttribute = null;
	private String descriptionAttribute = null;
	private String originalValueAttribute = null;

	/**
	 * Resolved results; these stay null until internalValidate runs.
	 */
	private String name = null;
	private Object value = null;
	/**
	 * Kept alongside the reference passed to super so the resolution helpers can be handed the
	 * owning action.
	 */
	private Action action = null;

	public CallProjectVariable(Action action) {
		super(action);
		this.action = action;
	}

	public String getTagName() {
		return TAG_NAME;
	}

	public String getNameAttribute() {
		return nameAttribute;
	}

	public void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

	public String getValueAttribute() {
		return valueAttribute;
	}

	public void setValueAttribute(String valueAttribute) {
		this.valueAttribute = valueAttribute;
	}

	public String getDescriptionAttribute() {
		return descriptionAttribute;
	}

	public void setDescriptionAttribute(String descriptionAttribute) {
		this.descriptionAttribute = descriptionAttribute;
	}

	public String getOriginalValueAttribute() {
		return originalValueAttribute;
	}

	public void setOriginalValueAttribute(String originalValueAttribute) {
		this.originalValueAttribute = originalValueAttribute;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void execute(ServiceLevelAgreementRunnable sla)
			throws ExecutionException {		
	}

	@Override
	public void internalValidate(ServiceLevelAgreementRunnable sla)
			throws ExecutionException {
		// stripVariable removes the variable markers from the name before it is resolved; the
		// false flag is passed through to the helper, whereas the plain-string value branch below
		// passes true.
		name = ServiceLevelAgreementUtilities.internalValidateString(action,
				sla, ATTR_NAME, StringUtilities.stripVariable(nameAttribute),
				false);
		// A value written wholly as one reference, e.g. "${total}", is resolved as an object so
		// its type is kept; anything else, such as "5" or "a ${x}", goes through string
		// resolution. valueAttribute must be non-null here or startsWith throws
		// NullPointerException.
		if (valueAttribute.startsWith("${") && valueAttribute.endsWith("}"))
			value = ServiceLevelAgreementUtilities.internalValidateObject(
					action, sla, ATTR_VALUE, valueAttribute);
		else
			value = ServiceLevelAgreementUtilities.internalValidateString(
					action, sla, ATTR_VALUE, valueAttribute, true);
	}

	@Override
	public void validate(ServiceLevelAgreementVO vo, UserSession userSession)
			throws ValidationException {
		// Errors are collected so that every problem is reported together in one
		// ValidationException.
		List<Message> messages = new ArrayList<Message>();

		// Blank attributes are turned into null first, so the required checks below see them as
		// absent.
		prepareAttributes();

		ServiceLevelAgreementUtilities.validateIdentifier("Variable Name",
				nameAttribute, true, messages);
		ServiceLevelAgreementUtilities.validateString("Variable Value",
				valueAttribute, true, true, messages);

		if (messages.size() > 0)
			throw new ValidationException(messages);
	}

	/**
	 * Changes the stored attributes in place, so after validate the getters return null for any
	 * attribute that was empty.
	 */
	private void prepareAttributes() {
		if (StringUtilities.isEmpty(nameAttribute))
			nameAttribute = null;
		if (StringUtilities.isEmpty(valueAttribute))
			valueAttribute = null;
	}
}
