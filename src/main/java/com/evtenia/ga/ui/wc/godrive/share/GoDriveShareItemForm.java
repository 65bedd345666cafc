package com.evtenia.ga.ui.wc.godrive.share;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.comm.request.GetSubscriptionRequest;
import com.evtenia.ga.core.godrive.comm.response.GetSubscriptionResponse;
import com.evtenia.ga.core.godrive.email.EmailNotificationType;
import com.evtenia.ga.core.godrive.exceptions.InvalidDelegatedRoleException;
import com.evtenia.ga.core.godrive.exceptions.ItemAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.ItemChildAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PendingItemAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemContainsSharedChildrenException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemInSharedFolderException;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.message.APIExceptionResolver;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.addressbook.ContactInfo;
import com.evtenia.ga.ui.wc.addressbook.ContactSelection;
import com.evtenia.ga.ui.wc.godrive.GoDriveMenuForm;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean to share a GoDrive file or folder.
 */
public class GoDriveShareItemForm implements Serializable {
	private static final long serialVersionUID = -174237490560275521L;
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveShareItemForm.class);
	
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.godrive.ShareItem";
	
	private List<String> toAddressList = null;
	private String subject = null;
	private String message = null;
	private GoDriveItemUI item = null;
	private List<SelectItem> availableNotificationEvents = null;
	private List<String> selectedNotificationEvents = null;
	private List<GoDriveRoleVO> delegationRoles = null;
	private GoDriveRoleVO selectedDelegationRole = null;
	private ReturnFormInterface returnForm = null;
	
	/**
	 * Constructs a new form.
	 */
	public GoDriveShareItemForm() {		
	}
	
	/**
	 * Constructs a new form.
	 * @param item The item to share.
	 * @param returnForm The backing form to return to after sharing.
	 */
	public GoDriveShareItemForm(GoDriveItemUI item, ReturnFormInterface returnForm) {
		this.item = item;

		//get current notification flags
		WebUserSession wus = WebClientUIUtilities.getWebUserSession();
		GetSubscriptionResponse rsp = GoDriveAPI.getSubscription(new GetSubscriptionRequest(wus, wus.getUser().getId(), item.getVo()));
		// A failed lookup leaves no events selected, while a successful lookup with no stored list
		// selects every notification type by default.
		if (rsp.isSuccessful())
		{
			selectedNotificationEvents = rsp.getSubscriptionList();
			// A null list means no subscription has been saved yet; it is not treated as an empty
			// selection.
			if (selectedNotificationEvents == null)
			{
				selectedNotificationEvents = new ArrayList<String>();
				for (EmailNotificationType nt : EmailNotificationType.values())
					selectedNotificationEvents.add(nt.getNumber());
			}
		}
		else
			selectedNotificationEvents = new ArrayList<String>();
			
		this.returnForm = returnForm;
	}
	
	/**
	 * Constructs a new form.
	 * @param itemId The item to share.
	 * @param userId The current user.
	 * @param returnForm The backing form to return to after sharing.
	 */
	public GoDriveShareItemForm(final int itemId, int userId, ReturnFormInterface returnForm) {
		
		// Any failure while loading the item is only logged, so item and the notification list can
		// stay null; isWorkspace and getDelegationRoles check item for null, but share does not.
		try {
			WebUserSession wus = WebClientUIUtilities.getWebUserSession();
			GoDriveItemVO vo = GoDriveAPI.getItemByUser(wus, itemId, userId, true, true, GoDriveLockCheckType.NONE);
			item = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(), vo, wus.getUser());

			//get current notification flags
			GetSubscriptionResponse rsp = GoDriveAPI.getSubscription(new GetSubscriptionRequest(wus, wus.getUser().getId(), item.getVo()));
			if (rsp.isSuccessful())
			{
				selectedNotificationEvents = rsp.getSubscriptionList();
				if (selectedNotificationEvents == null)
				{
					selectedNotificationEvents = new ArrayList<String>();
					for (EmailNotificationType nt : EmailNotificationType.values())
						selectedNotificationEvents.add(nt.getNumber());
				}
			}
			else
				selectedNotificationEvents = new ArrayList<String>();
			
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Set after the try block so that cancel and share can still return to the caller when
		// loading fails.
		this.returnForm = returnForm;
	}

	/**
	 * Determines if the item is a workspace.
	 * @return <code>true</code> if the item is a workspace.
	 */
	public boolean isWorkspace() {
		if (item != null)
			return item.isWorkspace();
		return false;
	}

	/**
	 * Retrieves the item to share.
	 * @return The item.
	 */
	public GoDriveItemUI getItem() {
		return item;
	}
	
	/**
	 * Sets the item to share.
	 * @param item The item.
	 */
	public void setItem(GoDriveItemUI item) {
		this.item = item;
	}
	
	/**
	 * Retrieves the list of email addresses for the shared users.
	 * @return The email addresses as a <code>List</code> of <code>String</code>.
	 */
	public List<String> getToAddressList() {
		return toAddressList;
	}
	
	/**
	 * Sets the list of email addresses for the shared users.
	 * @param toAddressList The email addresses as a <code>List</code> of <code>String</code>.
	 */
	public void setToAddressList(List<String> toAddressList) {
		this.toAddressList = toAddressList;
	}
	
	/**
	 * Retrieves the subject of the email.
	 * @return The subject of the email.
	 */
	public String getSubject() {
		return subject;
	}
	
	/**
	 * Sets the subject of the email.
	 * @param subject The subject of the email.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	/**
	 * Retrieves the message to send to the shared users.
	 * @return The message.
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Sets the message to send to the shared users.
	 * @param message The message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Calls the contact chooser.
	 * @param event The current action event.
	 */
	public void chooseContacts(ActionEvent event) {		
		DialogUtils.showContactChooser();
	}
	
	/**
	 * Processes the selected contacts.
	 * @param event The current select event.
	 */
	public void contactsChosen(SelectEvent event) {

		// The chooser dialog's result arrives as the event object; a null selection or contact
		// list leaves the address list unchanged.
		ContactSelection contacts = (ContactSelection) event.getObject();
		if (contacts != null && contacts.getContacts() != null) {
			if (toAddressList == null)
				toAddressList = new ArrayList<String>(5);
			for (ContactInfo contact : contacts.getContacts()) {
				//format name
				String email = "";
				if (!StringUtilities.isEmpty(contact.getName()))
					email += contact.getName() + " <";
				email += contact.getEmailAddress();
				if (!StringUtilities.isEmpty(contact.getName()))
					email += ">";
				toAddressList.add(email);
			}
		}
	}
	
	/**
	 * Shares the item.
	 * @return The navigation outcome or <code>null</code> if not successful.
	 */
	public String share() {

		try {
			//validate that shared addresses are in shared address book
			long tokenExpiration = System.currentTimeMillis();

			// Address book checks run only when the user's consolidated settings restrict sharing
			// to the shared address book.
			if (WebClientUIUtilities.getCurrentUser().getConsolidatedRestrictToSharedAddressBook())
			{
				InternetAddress[] addresses = null;
				try	{					
					// The list is joined into one comma-separated string so the addresses parse in
					// a single call.
					addresses = InternetAddress.parse(StringUtilities.stringArrayToCSV(toAddressList.toArray(new String[0])));
				}
				catch (AddressException e)
				{
					// A parse failure only queues an error and does not return, so
					// validateAddresses is still called, with addresses left null.
					UIUtilities.addError(getLocalizedString("error.genericFail"));
				}

				try {
					PackageUtilities.validateAddresses(
						addresses, 
						WebClientUIUtilities.getCurrentUser().getId(),
						WebClientUIUtilities.getBrowserLocale(),
						UIUtilities.getRequest(),
						null,
						tokenExpiration);
				}
				catch (ValidationException e)
				{
					UIUtilities.addError(e.getMessage(), true);
					// A validation failure stops the share before anything is sent.
					return null;
				}
			}
			
			String localizedMessage;
			// Sharing needs a chosen delegation role; selectedDelegationRole has no default here.
			// The returned token id is shown in the confirmation message.
			int tokenId = GoDriveAPI.shareItem(item.getVo(), selectedDelegationRole.getId(), toAddressList, subject, message,selectedNotificationEvents, WebClientUIUtilities.getWebUserSession());
			
			//notify user
			Object item1 = null;
			if (item.isFile())
				localizedMessage = getLocalizedString("info.fileShared");
			else
				localizedMessage = getLocalizedString("info.folderShared");

			// The message receives the item name as {0} and the token id as {1}.
			UIUtilities.addInfo(MessageFormat.format(localizedMessage,
				item.getName(),
				tokenId));

			//refresh menu form if sharing a workspace
			if (item.isWorkspace())
			{
				// Workspaces appear in the menu form, so it is reloaded when it exists in the
				// session.
				GoDriveMenuForm menuForm = WebClientUIUtilities.getGoDriveMenuForm();
				if (menuForm != null)
					menuForm.refresh();
			}
			
			//return to call form
			returnForm.refreshForm();
			// The calling form is refreshed before its outcome is returned, so the shared item
			// shows up on return.
			return returnForm.getNavigationReturnOutcome();
		}
		catch (NoAccessException e)
		{
			UIUtilities.addError(getLocalizedString("error.noaccess"), true);
			return null;
		}
		catch (PermissionDeniedException e)
		{
			UIUtilities.addError(getLocalizedString("error.permission.denied"), true);
			return null;
		}
		catch (InvalidDelegatedRoleException e)
		{
			UIUtilities.addError(getLocalizedString("error.delegatedrole"), true);
			return null;
		}
		catch (PendingItemAccessAlreadyExistsException e)
		{
			// Each specific exception is caught before the general APIException, so it gets its
			// own message; if the order changes, the later catches can no longer be reached.
			UIUtilities.addError(MessageFormat.format(getLocalizedString("error.pendingUserAlreadyHasAccess"), e.getEmailAddress()), true);
			return null;
		}
		catch (ItemAccessAlreadyExistsException e)
		{
			// The exception holds only the user id; the address shown comes from the profile
			// cache.
			WebUserProfileCache cache = WebUserProfileCache.getInstance();
			WebUserProfile profile = cache.getProfile(e.getUserId());
			UIUtilities.addError(MessageFormat.format(getLocalizedString("error.userAlreadyHasAccess"), profile.getEmail()), true);
			return null;
		}
		catch (ItemChildAccessAlreadyExistsException e)
		{
			WebUserProfileCache cache = WebUserProfileCache.getInstance();
			WebUserProfile profile = cache.getProfile(e.getUserId());
			UIUtilities.addError(MessageFormat.format(getLocalizedString("error.userAlreadyHasChildAccess"), profile.getEmail(), e.getName()), true);
			return null;
		}
		catch (SharedItemContainsSharedChildrenException e)
		{
			UIUtilities.addError(getLocalizedString("error.shareFolderContainsSharedFolders"), true);
			return null;
		}
		catch (SharedItemInSharedFolderException e)
		{
			UIUtilities.addError(getLocalizedString("error.shareFolderInSharedFolder"), true);
			return null;
		}
		catch (APIException e)
		{
			// Other API errors are passed to the shared resolver to produce the UI message.
			APIExceptionResolver.processForUI(e, false, WebClientUIUtilities.getBrowserLocale());
			return null;
		}
		catch (Throwable e)
		{
			// The user sees the browser locale text, but the log uses the admin interface locale
			// so entries stay readable for administrators.
			final String localizedMessage = MessageFormat.format(getLocalizedString("error.shareFile"), item.getName());
			UIUtilities.addError(localizedMessage);
			final String englishMessage = MessageFormat.format(getEnglishString("error.shareFile"), item.getName());			
			LOGGER.error(englishMessage, e);
			return null;
		}
	}
	
	/**
	 * Cancels the share.
	 * @return The navigation outcome.
	 */
	public String cancel() {
		return returnForm.getNavigationReturnOutcome();
	}
	
	/**
	 * Provides auto-completion for contacts.
	 * @param completionInput The current input string.
	 * @return The matching contacts.
	 */
	public List<String> completeContact(String completionInput) {
		
		try {
			WebUserVO currentUser = getCurrentUser();
			return AddressBookContactAPI.completeContact(completionInput, currentUser.getId(), currentUser.getConsolidatedAllowPersonalAddressBook());
		}
		catch (DAOException e) {
			LOGGER.error("Error searching for contacts", e);
		}
		// A lookup failure gives an empty suggestion list instead of an error.
		return Collections.emptyList();
	}
	
	/**
	 * Retrieves the current list of selected email notifications.
	 * @return The current notification list
	 */
	public List<String> getSelectedNotificationEvents() {
		return selectedNotificationEvents;
	}
	
	/**
	 * Sets the current list of selected email notifications.
	 * @param selectedNotificationEvents The current notification list.
	 */
	public void setSelectedNotificationEvents(List<String> selectedNotificationEvents) {
		this.selectedNotificationEvents = selectedNotificationEvents;
	}
	
	/**
	 * Retrieves the list of available email notifications.
	 * @return The available email notification list.
	 */
	public List<SelectItem> getAvailableNotificationEvents() {
		// Built once and cached; labels use the browser locale at the time of the first call.
		if (availableNotificationEvents == null)
		{
			availableNotificationEvents = new ArrayList<SelectItem>();
			for (EmailNotificationType et : EmailNotificationType.values())
			{
				SelectItem item = new SelectItem(et.getNumber(),et.getLabel(WebClientUIUtilities.getBrowserLocale()));			
				availableNotificationEvents.add(item);
			}
		}			
		return availableNotificationEvents;
	}
	
	/**
	 * Retrieves the list of delegated roles for the shared item.
	 * @return The delegated roles.
	 */
	public List<GoDriveRoleVO> getDelegationRoles() {
		// Roles come from the role this user holds on the item, so the user can grant only roles
		// delegated from their own; the result is cached on first access.
		if (delegationRoles == null && item != null)
			delegationRoles = item.getRole().getDelegatedRoles();
		return delegationRoles;
	}
	
	/**
	 * Retrieves the current user.
	 * @return The current user
	 */
	public WebUserVO getCurrentUser() {
		return WebClientUIUtilities.getCurrentUser();
	}
	
	/**
	 * Retrieves the current delegated role.
	 * @return The current delegated role.
	 */
	public GoDriveRoleVO getSelectedDelegationRole() {
		return selectedDelegationRole;
	}
	
	/**
	 * Sets the current delegated role.
	 * @param selectedDelegationRole The current delegated role.
	 */
	public void setSelectedDelegationRole(GoDriveRoleVO selectedDelegationRole) {
		this.selectedDelegationRole = selectedDelegationRole;
	}
	
	/**
	 * Retrieves the status of the email notification feature.
	 * @return <code>true</code> if the email notification feature is enabled.
	 */
	public boolean isEmailNotificationsEnabled() {
		return GoDriveSettings.getInstance().isEmailNotificationsEnabled();
	}
	
	/**
	 * Retrieves a string for a specified identifier in the admin interface locale.
	 * @param identifier The identifier.
	 * @return The version of the specified <code>identifier</code> for the
	 * admin interface locale.
	 */
	private static String getEnglishString(String identifier) {
		// Uses the admin interface locale instead of the browser locale; its output is meant for
		// log entries.
		ResourceBundle resources = ResourceBundle.getBundle(MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale());
		return resources.getString(identifier);
	}
	
	/**
	 * Retrieves a localized string for a specified identifier.
	 * @param identifier The identifier.
	 * @return The localized version of the <code>identifier</code>.
	 */
	private static String getLocalizedString(String identifier){
		ResourceBundle resources = ResourceBundle.getBundle(MESSAGE_FILE, WebClientUIUtilities.getBrowserLocale());
		return 	resources.getString(identifier);
	}
}
