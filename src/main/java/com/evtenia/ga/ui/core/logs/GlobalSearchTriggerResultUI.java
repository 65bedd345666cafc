/*
 * Builds the title for trigger entries from one message filled with the trigger's event name and
 * service name.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchTriggerResultUI extends GlobalSearchResultUI
{
	private static final long serialVersionUID = -1584353678192445411L;

	public GlobalSearchTriggerResultUI(GlobalLogIndexVO vo, Locale locale)
	{
		super("com.evtenia.ga.ui.admin.logs.GlobalSearchTriggerResult", vo, locale);
	}
	
	@Override
	public String getTitle()
	{
		StringBuffer titlevo = new StringBuffer();
		// The event name fills placeholder 0 of info.trigger.invoked and the service name fills
		// placeholder 1.
		titlevo.append(MessageFormat.format(getBundleString("info.trigger.invoked"), vo.getTriggerEventName(), vo.getTriggerServiceName()));
		return titlevo.toString();
	}
}
