/*
 * Form for adding or editing one contact of an address book, with a mobile phone field tied to a
 * country chooser. The constructor turns the contact's stored country name into a CountryCodeVO
 * and copies the phone number. getCountries loads the country list the first time it is needed.
 * saveContact checks the manage right in the book's domain, writes the chosen country name and
 * phone back onto the contact, saves through AddressBookContactAPI and posts a localized message.
 * save and saveRedirect wrap saveContact for normal and Ajax navigation, and finish returns to the
 * book's contact list.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureAddressBookContactsForm implements SaveHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureAddressBookContactsForm.class);
	public static final String FORM_ID = "configureAddressBookContacts";
	private AddressBookContactVO contact = null;
	private boolean changesMade = false;
	private String navigateTo = null;
	private boolean adding = false;
	/**
	 * Edited by the page and copied onto the contact only when it is saved.
	 */
	private String selectedMobilePhone = null;
	private CountryCodeVO selectedCountry = null;
	/**
	 * Maps each country name to its code entry; it is filled by loadCountryCodes.
	 */
	private Map<String, CountryCodeVO> countryCodeMap = null;
	/**
	 * Cached select items, built once from countryCodes by getCountries.
	 */
	private List<SelectItem> countries = null;
	private List<CountryCodeVO> countryCodes = null;

	public String finish() {
		AddressBookVO book = null;
		try {
			book = AddressBookAPI.getDetails(contact.getBookId());
		}
		catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(), e);
		}
		// If the book lookup fails, the error is reported and the list form is built with a null
		// book.
		final ListAddressBookContactsForm listAddressBookContactsForm = new ListAddressBookContactsForm(book);
		UIUtilities.getRequest().setAttribute("listAddressBookContactsForm", listAddressBookContactsForm);
		return "listAddressBookContacts";
	}

	public ConfigureAddressBookContactsForm(AddressBookContactVO contact, boolean adding, boolean refreshFromDB) {
		this.contact = contact;
		// refreshFromDB forces add mode and marks the form as changed, as in the group form.
		this.adding = adding || refreshFromDB;
		// Leaves selectedCountry null when the contact has no country name.
		loadSelectedCountry();
		selectedMobilePhone = contact.getMobilePhone();
		if (refreshFromDB) {
			changesMade();
		}
	}

	public String getPageHeader() {
		final String key;
		final String prefix = "page.heading.";
		if (adding) {
			key = prefix + "add";
		}
		else {
			key = prefix + "edit";
		}
		return getBundleString(key);
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}

	public AddressBookContactVO getContact() {
		return contact;
	}

	public void setContact(AddressBookContactVO contact) {
		this.contact = contact;
	}

	@Override
	public String saveRedirect() {
		boolean success = saveContact();
		if (success) {
			SaveHandlerUtilities.addMessagesToSession();
		}
		else {
			UIUtilities.update(FORM_ID);
		}
		UIUtilities.addCallbackParam("continueNav", success);
		return FORM_ID;
	}

	public boolean isAdding() {
		return adding;
	}

	public String save() {
		String ret = null;
		if (saveContact()) {
			if(StringUtilities.isEmpty(navigateTo)) {
				ret = finish();
			}
			else {
				ret = SaveHandlerUtilities.getReturnPath(navigateTo);
			}
		}
		return ret;
	}

	/**
	 *
	 * @return true if the changes were saved successfully; false otherwise
	 */
	public boolean saveContact() {
		AddressBookVO book = null;
		try {
			book = AddressBookAPI.getDetails(contact.getBookId());
			// A failed book lookup shows the same unauthorized message as a missing right.
			if (!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_MANAGE, book.getDomainId())) {
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
				return false;
			}
		}
		catch (DAOException e1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			LOGGER.error(e1.getMessage(), e1);
			return false;
		}

		boolean success = false;
		try {
			if (validate()) {
				// The contact keeps its own country name if no country was ever chosen, because selectedCountry is then null.
				if (selectedCountry != null)
					contact.setCountryName(selectedCountry.getCountryName());
				contact.setMobilePhone(selectedMobilePhone);
				AddressBookContactAPI.save(AdminClientUIUtilities.getAdminUserSession(), contact);
				final String key;
				if (adding) {
					key = getBundleString("info.saved");
				}
				else {
					key = getBundleString("info.updated");
				}
				// After a successful save the form switches to edit mode and clears its changed
				// flag. Saving a new contact twice therefore shows info.saved first and
				// info.updated second.
				adding = false;
				changesMade = false;
				// The success message uses the contact's email address as {0}.
				final String msg = MessageFormat.format(key, this.contact.getEmail());
				UIUtilities.addInfo(msg);
				success = true;
			}
		}
		catch (DataIntegrityException ex) {
			// A DataIntegrityException is reported as an existing contact with that email.
			final String msg = MessageFormat.format(getBundleString("error.contactExists"), this.contact.getEmail());
			UIUtilities.addError(msg);
		}
		catch (DAOException ex) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(ex.getMessage(), ex);
		}
		catch (ValidationException e) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			LOGGER.error(e.getMessage(), e);
		}

		return success;
	}

	private boolean validate() {
		boolean success = true;
		return success;
	}

	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addressbooks.ConfigureAddressBookContacts", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	private void loadSelectedCountry() {
		// If the country lookup fails, the empty CountryCodeVO is used, so selectedCountry is not
		// null.
		if (!StringUtilities.isEmpty(contact.getCountryName())) {
			try {
				selectedCountry = CountryCodeAPI.getCountryCode(contact.getCountryName());
			}
			catch (DAOException e) {
				// Not a fatal error
				selectedCountry = CountryCodeVO.getEmptyCountryCodeVO();
			}
		}
	}

	public void countrySelected(AjaxBehaviorEvent event) {
		// Changing the country clears the phone number, so a number typed under the earlier choice
		// is not kept.
		selectedMobilePhone = null;
	}

	public boolean isMobilePhoneCountrySelected() {
		boolean isSelected = false;
		// True only when a country is chosen and it has a non-empty mask.
		if (selectedCountry != null && StringUtilities.isNotEmpty(selectedCountry.getMask())) {
			isSelected = true;
		}
		return isSelected;
	}

	public void loadCountryCodes() {
		// If getCountryCodes throws, this empty list is kept and countryCodeMap stays null, so
		// getCountries then yields no items.
		countryCodes = new ArrayList<CountryCodeVO>();
		try {
			countryCodes = CountryCodeAPI.getCountryCodes();
			// An empty entry is put first, so the first choice in the list is blank.
			countryCodes.add(0, CountryCodeVO.getEmptyCountryCodeVO());
			countryCodeMap = new HashMap<String, CountryCodeVO>(countryCodes.size());
			for (CountryCodeVO ccvo : countryCodes) {
				// If two entries share a country name, the later one replaces the earlier one in
				// the map.
				countryCodeMap.put(ccvo.getCountryName(), ccvo);
			}
		}
		catch (DAOException deve) {
			UIUtilities.addError(getBundleString("error.genericFail"));
			LOGGER.error(deve.getMessage(), deve);
		}
	}

	public List<SelectItem> getCountries() {
		// Loads on the first call only; the select items are then built once and reused, so later
		// calls do not refresh them.
		if (countryCodes == null) {
			loadCountryCodes();
		}

		if (countries == null) {
			countries = new ArrayList<SelectItem>(countryCodes.size());
			for (CountryCodeVO ccvo : countryCodes) {
				// Each item's value is the CountryCodeVO itself, and its label is the formatted
				// country code.
				countries.add(new SelectItem(ccvo, ccvo.getFormattedCountryCode()));
			}
		}
		return countries;
	}

	public String getSelectedMobilePhone() {
		return selectedMobilePhone;
	}

	public void setSelectedMobilePhone(String selectedMobilePhone) {
		this.selectedMobilePhone = selectedMobilePhone;
	}

	public CountryCodeVO getSelectedCountry() {
		return selectedCountry;
	}

	public void setSelectedCountry(CountryCodeVO selectedCountry) {
		this.selectedCountry = selectedCountry;
	}

	/**
	 * Fetches the book on every call; if the fetch fails, an error is added and an empty name is
	 * returned.
	 */
	public String getAddressBook() {
		AddressBookVO vo = null;
		try {
			vo = AddressBookAPI.getDetails(contact.getBookId());
		}
		catch (DAOException e) {
			UIUtilities.addError(getBundleString("error.genericFail"), true);
			LOGGER.error(e.getMessage(), e);
			return "";
		}
		return vo.getName();
	}

}
