/*
 * Backs the message manager page for one message channel. The first preRender on an instance
 * builds the filter form, with a conversation id text filter and a status checkbox filter offering
 * ready, consumed and confirmed. It also resets the table state. Later renders only clear cached
 * table rows. Saved filter names are refreshed on every render, and labels come from the
 * MessageChannelMessageManager bundle in the current language.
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

public class MessageChannelMessageManagerForm extends AbstractMessageManagerForm {

	public static final String NAVIGATION_ID = "messageChannelMessageManager";
	public static final String FORM_ID = "messageChannelMessageManagerForm";

	/**
	 * Per-instance guard so filter setup and the table reset happen only on the first render.
	 */
	private boolean initialized = false;

	public MessageChannelMessageManagerForm() {
		super();
	}

	public MessageChannelMessageManagerForm(final MessageChannelVO messageChannel) {
		// Takes this page's own preference set from the current user's preferences, so its sort
		// and page size are stored apart from other pages.
		super(messageChannel, AdminClientUIUtilities.getUserPreferences().getMessageChannelMessageManagerPreferences());
	}

	@Override
	public void preRender() {

		if (!initialized) {
			filterForm = new FilterForm(this, ':' + MessageChannelMessageManagerForm.FORM_ID,
					AdminClientUIUtilities.getCurrentLanguage());
			filterForm.setPageId(FilterPageType.MESSAGE_CHANNEL_MESSAGE_MANAGER.getCode());

			final TextFilter conversationIdFilter = TextFilter.create(filterForm,
					getBundleString("column.conversationId"), "conversation_id", true, "conversationId");

			final CheckboxFilter statusFilter = CheckboxFilter.create(filterForm, getBundleString("column.status"),
					"entry_status", false, "entryStatus");
			// Each option pairs a localized label with an EntryStatus code.
			statusFilter.addOption(getBundleString("option.status.ready"), EntryStatus.READY.getCode());
			statusFilter.addOption(getBundleString("option.status.consumed"), EntryStatus.CONSUMED.getCode());
			statusFilter.addOption(getBundleString("option.status.confirmed"), EntryStatus.CONFIRMED.getCode());

			// Reset only on first setup, so a newly built form does not start with sort or paging
			// left over from an earlier table.
			UIUtilities.clearTableState(dataTable);

			initialized = true;
		} else {
			// On later renders only the cached rows are dropped, so the data is fetched again.
			UIUtilities.clearCachedTableStateRows();
		}

		if (filterForm != null) {
			// Runs on every render, not just the first, so the list of saved filter names stays
			// current.
			UserFilterUtilities.setSavedFilterNames(filterForm);
		}

	}

	@Override
	public String getNavigationRule() {
		return NAVIGATION_ID;
	}

	private static String getBundleString(final String key) {
		// The bundle is looked up on every call using the current language; a missing key makes
		// getString throw MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.as4.MessageChannelMessageManager",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
