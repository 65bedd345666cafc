/*
 * Base for partner metadata validators: subclasses collect localized error messages into a
 * caller-supplied list, using the shared length check and bundle lookup here.
 */
package com.evtenia.ga.core.partner;

import com.evtenia.ga.ui.admin.common.CommonAdminMessages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractMetadataValidator {
	public abstract List<String> validate(PartnerMetadata metadata, Locale locale);
	
	/**
	 * Adds an error only when the value is longer than maxLength, so exactly maxLength characters
	 * passes; value must not be null.
	 */
	protected void validateMaxLength(String labelKey, String value, int maxLength, Locale locale, List<String> errorList) {
		if( value.length() > maxLength )
			errorList.add(MessageFormat.format(CommonAdminMessages.getUIString("error.valueMaxLength", locale), getBundleString(labelKey, locale), maxLength));
	}
	
	protected static String getBundleString(String key, Locale locale)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.partner.PartnerMessages", locale);
		return bundle.getString(key);
	}
}
