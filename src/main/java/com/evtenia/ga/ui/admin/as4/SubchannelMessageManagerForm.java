/*
 * Backs the message manager page for a channel's subchannel entries. The first preRender on an
 * instance builds the filter form and resets the table. The form has text filters for subchannel
 * name, conversation id and web user, plus a status checkbox filter with ready, consumed and
 * confirmed. Later renders only clear cached table rows. Saved filter names are refreshed on every
 * render, and labels come from the SubchannelMessageManager bundle in the current language.
 */
package com.evtenia.ga.ui.admin.as4;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.as4.messagechannel.EntryStatus;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ResourceBundle;

public class SubchannelMessageManagerForm extends AbstractMessageManagerForm {

	public static final String NAVIGATION_ID = "subchannelMessageManager";
	public static final String FORM_ID = "subchannelMessageManagerForm";

	/**
	 * Per-instance flag, so a new form instance builds its filters and resets the table again.
	 */
	private boolean initialized = false;

	public SubchannelMessageManagerForm() {
		super();
	}

	public SubchannelMessageManagerForm(final MessageChannelVO messageChannel) {
		// Uses the subchannel page preference set, so its sort column and page size are kept apart
		// from the channel page.
		super(messageChannel, AdminClientUIUtilities.getUserPreferences().getSubchannelMessageManagerPreferences());
	}

	@Override
	public void preRender() {
		
		if (!initialized) {
			filterForm = new FilterForm(this, ':' + SubchannelMessageManagerForm.FORM_ID,
					AdminClientUIUtilities.getCurrentLanguage());
			filterForm.setPageId(FilterPageType.SUBCHANNEL_MESSAGE_MANAGER.getCode());

			// Only the subchannel name filter passes true as the fourth argument; the conversation
			// id, web user and status filters pass false.
			final TextFilter subchannelFilter = TextFilter.create(filterForm, getBundleString("column.subchannel"),
					"subc_name", true, "name");
			final TextFilter conversationIdFilter = TextFilter.create(filterForm,
					getBundleString("column.conversationId"), "conversation_id", false, "conversationId");
			final TextFilter webUserFilter = TextFilter.create(filterForm, getBundleString("column.webUser"),
					"user_name", false, "userName");

			final CheckboxFilter statusFilter = CheckboxFilter.create(filterForm, getBundleString("column.status"),
					"entry_status", false, "entryStatus");
			statusFilter.addOption(getBundleString("option.status.ready"), EntryStatus.READY.getCode());
			statusFilter.addOption(getBundleString("option.status.consumed"), EntryStatus.CONSUMED.getCode());
			statusFilter.addOption(getBundleString("option.status.confirmed"), EntryStatus.CONFIRMED.getCode());

			// Reset only on first setup, so a new form starts without table state left over from
			// earlier.
			UIUtilities.clearTableState(dataTable);
			
			initialized = true;
		} else {
			// Later renders only drop the cached rows, so the data is fetched again.
			UIUtilities.clearCachedTableStateRows();
		}

		if (filterForm != null) {
			UserFilterUtilities.setSavedFilterNames(filterForm);
		}

	}

	@Override
	public String getNavigationRule() {
		return NAVIGATION_ID;
	}

	private static String getBundleString(final String key) {
		// The bundle is read on each call in the current language; an absent key throws
		// MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.as4.SubchannelMessageManager",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
