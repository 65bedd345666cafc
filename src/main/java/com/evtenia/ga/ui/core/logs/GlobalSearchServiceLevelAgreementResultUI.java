/*
 * Builds the title for service level agreement entries from a single message in this type's own
 * bundle.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchServiceLevelAgreementResultUI extends GlobalSearchResultUI
{
	private static final long serialVersionUID = 5075012963038445285L;

	public GlobalSearchServiceLevelAgreementResultUI(GlobalLogIndexVO vo, Locale locale)
	{
		super("com.evtenia.ga.ui.admin.logs.GlobalSearchServiceLevelAgreementResult", vo, locale);
	}
	
	@Override
	public String getTitle()
	{
		StringBuffer titlevo = new StringBuffer();
		// The message takes four arguments in order, as placeholders 0 to 3: SLA name, SLA source,
		// source name and event status.
		titlevo.append(MessageFormat.format(getBundleString("info.serviceLevelAgreement.invoked"),vo.getSlaName(), vo.getSlaSource(), vo.getSlaSourceName(), vo.getEventStatus()));
		return titlevo.toString();
	}
}
