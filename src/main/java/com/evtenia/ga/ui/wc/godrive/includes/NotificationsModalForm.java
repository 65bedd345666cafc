/*
 * Backs a dialog where the current user picks which email notification events to subscribe to for
 * one GoDrive item. The constructor loads the user's existing subscriptions through GoDriveAPI
 * into selectedNotificationEvents, which the selection control is bound to and which save sends
 * back. The options are built on first use from every EmailNotificationType.
 */
package com.evtenia.ga.ui.wc.godrive.includes;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.comm.request.GetSubscriptionRequest;
import com.evtenia.ga.core.godrive.comm.request.UpdateSubscriptionRequest;
import com.evtenia.ga.core.godrive.comm.response.BasicAPIResponse;
import com.evtenia.ga.core.godrive.comm.response.GetSubscriptionResponse;
import com.evtenia.ga.core.godrive.email.EmailNotificationType;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

public class NotificationsModalForm {
	
	private List<SelectItem> availableNotificationEvents = null;
	private List<String> selectedNotificationEvents = null;
	private GoDriveItemVO item = null;
	private WebUserSession session = null;
	
	/**
	 * Constructor
	 * 
	 * @param session
	 * @param item
	 */
	public NotificationsModalForm(WebUserSession session, GoDriveItemVO item) {
		this.session = session;
		this.item = item;
		
		// get existing subscriptions for user and file/folder
		GetSubscriptionResponse response = GoDriveAPI.getSubscription(new GetSubscriptionRequest(session, session.getUser().getId(), item));
		// A failed lookup is not reported to the user; the form starts with an empty selection.
		if (response.isSuccessful()) {
			selectedNotificationEvents = response.getSubscriptionList();
		} else {
			// ignore errors, start with empty list
			selectedNotificationEvents = new ArrayList<String>();
		}
	}

	public List<String> getSelectedNotificationEvents() {
		return selectedNotificationEvents;
	}

	public void setSelectedNotificationEvents(List<String> selectedNotificationEvents) {
		this.selectedNotificationEvents = selectedNotificationEvents;
	}
	
	/**
	 * Return all available notification events
	 * 
	 * @return
	 */
	public List<SelectItem> getAvailableNotificationEvents() {
		// Built once per form instance, so labels keep the browser locale in effect at the first
		// call; each option's value is the type's number and its label is localized.
		if (availableNotificationEvents == null) {
			availableNotificationEvents = new ArrayList<SelectItem>();
			for (EmailNotificationType et : EmailNotificationType.values()) {
				SelectItem item = new SelectItem(et.getNumber(), et.getLabel(WebClientUIUtilities.getBrowserLocale()));
				availableNotificationEvents.add(item);
			}
		}
		
		return availableNotificationEvents;
	}
	
	/**
	 * Save the selected subscriptions
	 * 
	 */
	public void save() {
		// store selected subscriptions for user and file/folder
		BasicAPIResponse response = GoDriveAPI.saveSubscription(new UpdateSubscriptionRequest(session, session.getUser().getId(), item, this.selectedNotificationEvents));
		// Success adds an info message; on failure, the exception message from the response is
		// placed into the error template as {0}.
		if (response.isSuccessful()) {
			UIUtilities.addInfo(getBundleString("info.update"));
		} else {
			// set error
			UIUtilities.addError(MessageFormat.format(getBundleString("error.update"), response.getException().getMessage()));
		}
	}

	/**
	 * Get the named string from the resource bundle
	 * 
	 * @param key
	 * @return
	 */
	public static String getBundleString(String key) {
        // The bundle is looked up on every call for the browser locale, and a missing key throws
        // MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.ga.webclient.godrive.includes.NotificationsModal", WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
}
