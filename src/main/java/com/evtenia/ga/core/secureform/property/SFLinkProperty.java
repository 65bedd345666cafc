/*
 * Text property whose value must contain paired link markers. Validation collects the required,
 * length and link-tag errors into one list and throws them together in a single
 * ValidationException. It also carries a placeholder string, which is copied along with the value
 * and maximum length.
 */
package com.evtenia.ga.core.secureform.property;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.SecureFormsMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SFLinkProperty extends SFTextProperty {
	
	private String placeholder = null;
	
	/**
	 * Every check runs before anything is thrown, so one exception reports all the problems at
	 * once. Unlike the integer property, this validation runs whether or not the property is
	 * rendered.
	 */
	protected void validateProperty(Locale locale) throws ValidationException {
		List<Message> messages = new ArrayList<>();
		String value = this.getValue();
		int maxLength =this.getMaxLength();
		if (this.required && StringUtilities.isEmpty(value)) {
			String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueRequired", locale), key.getLabel(locale));
			messages.add(new Message(Message.Severity.ERROR, msg));
		}
		if (value != null) {
			if (value.length() > maxLength) {
				String msg = MessageFormat.format(SecureFormsMessages.getUIString("error.prop.valueLength", locale), key.getLabel(locale), maxLength);
				messages.add(new Message(Message.Severity.ERROR, msg));
			}
		}
		if (value != null) {
			messages = validateDropZoneText(messages, locale);
		}
		
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}

	public SFPropertyType getPropertyType() {
		return SFPropertyType.LINK;
	}
	
	/**
	 * Only the counts of the literal tags are compared, not their order or nesting. For example,
	 * "see <link>here</link> and <link>" gives 2 and 1, so only the mismatch error is added. Text
	 * with no tags at all gets the no-link error. An empty value returns early and adds nothing
	 * here.
	 */
	private List<Message> validateDropZoneText(List<Message> messages, Locale locale) {
		String propertyValue = this.getValue();
		if (StringUtilities.isEmpty(propertyValue)) {
			return messages;
		}
		int startLinkCount = StringUtils.countMatches(propertyValue, "<link>");
		int endLinkCount = StringUtils.countMatches(propertyValue, "</link>");
		if (startLinkCount == 0) {
			String msg = SecureFormsMessages.getUIString("error.prop.noLink", locale);
			messages.add(new Message(Message.Severity.ERROR, msg));
		}
		if (startLinkCount != endLinkCount) {
			String msg = SecureFormsMessages.getUIString("error.prop.matchingLink", locale);
			messages.add(new Message(Message.Severity.ERROR, msg));
		}
		return messages;
	}

	/**
	 * Returns an empty string instead of null when no placeholder has been set.
	 */
	public String getPlaceholder() {
		return placeholder == null ? "" : placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * Copies only the text value, the maximum length and the placeholder. The base copy() then
	 * adds key and required.
	 */
	@Override
	protected SFLinkProperty getCopy() {
		SFLinkProperty copy = new SFLinkProperty();
		copy.setValue(this.getValue());
		copy.setMaxLength(this.getMaxLength());
		copy.setPlaceholder(this.placeholder);
		return copy;
	}

}
