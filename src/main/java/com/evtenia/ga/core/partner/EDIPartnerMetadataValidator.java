/*
 * Checks four EDI identifier lengths and returns every violation found, one localized message
 * each.
 */
package com.evtenia.ga.core.partner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EDIPartnerMetadataValidator extends AbstractMetadataValidator
{
	public List<String> validate(PartnerMetadata baseMetadata, Locale locale)
	{
		// Any other metadata type fails this cast with ClassCastException.
		EDIPartnerMetadata metadata = (EDIPartnerMetadata) baseMetadata;
		List<String> errorList = new ArrayList<String>(1);
		
		// Limits are 10 characters for the auth and security ids and 15 for the trading and
		// internal partner ids.
		validateMaxLength("label.authInfo", metadata.getAuthInfoId(), 10, locale, errorList);
		validateMaxLength("label.securityInfo", metadata.getSecurityInfoId(), 10, locale, errorList);
		validateMaxLength("label.tradingPartnerId", metadata.getTradingPartnerId(), 15, locale, errorList);
		validateMaxLength("label.internalPartnerId", metadata.getInternalPartnerId(), 15, locale, errorList);
		
		return errorList;
	}
}
