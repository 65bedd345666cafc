package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command action that edits one contact, found by its current email in a named address book. A
 * null field means "leave unchanged". validate() also normalizes the country and mobile fields
 * that execute() writes.
 */
public class UpdateContactAction extends AbstractXMLBean implements
		ExternalActionInterface {

	private static String				COMMAND_NAME		= "updateContact";

	private static final String			TAG_NAME			= "command";

	private static Logger		LOGGER				= LoggerFactory
															.getLogger(UpdateContactAction.class);

	// sub nodes
	private String						currentEmail		= null;

	private String						newEmail			= null;

	private String						newName				= null;

	private String						newOrganization		= null;

	private String						newOfficePhone		= null;

	private String						newCountryName		= null;

	private String						newMobilePhone		= null;

	private String						newDescription		= null;

	private String						addressBookName		= null;

	/**
	 * contact and book are set only by validate() and read by execute().
	 */
	private AddressBookContactVO contact				= null;

	private AddressBookVO book					= null;

	private CommandDefinition	commandDefinition	= null;

	/**
	 * no arg constructor
	 */
	public UpdateContactAction() {
		List<CommandParameter> commandParameters = new ArrayList<CommandParameter>();
		commandParameters.add(new CommandParameter("addressBookName", // Parameter
																	// Name
				true, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.bookName") // Parameter
																		// description
		));

		commandParameters.add(new CommandParameter("currentEmail", // Parameter
																	// Name
				true, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.currentEmail") // Parameter
																			// description
		));
		commandParameters.add(new CommandParameter("newEmail", // Name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.newEmail") // Description
		));
		commandParameters.add(new CommandParameter("newName", // Name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.newName") // Description
		));
		commandParameters.add(new CommandParameter("newOrganization", // Name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.newOrganization") // Description
		));
		commandParameters.add(new CommandParameter("newOfficePhone", // Name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.newOfficePhone") // Description
		));
		commandParameters.add(new CommandParameter("newCountryName", // Name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.newCountryName") // Description
		));
		commandParameters.add(new CommandParameter("newMobilePhone", // Name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.newMobilePhone") // Description
		));

		commandParameters.add(new CommandParameter("newDescription", // Name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.updatecontact.newDescription") // Description
		));

		commandDefinition = new CommandDefinition(COMMAND_NAME, // Action name
				getBundleString("description.updatecontact"), // Action
																// description
				commandParameters);
	}

	/**
	 * Validates requests based on the attributes and sub nodes set in this
	 * object. This is a mandatory method that has to be implemented by the
	 * <code>ExternalActionInterface</code> interface.
	 * 
	 * @param principal
	 *            contains principal information.
	 * @param userSession
	 *            user session object associated to this request.
	 * @exception CommandValidationException
	 *                thrown if request is invalid.
	 * @exception CommandAuthorizationException
	 *                thrown if the address book is not found or this
	 *                particular action is not allowed to be executed by the
	 *                requestor.
	 */
	@Override
	public void validate(DefaultPrincipal principal, UserSession userSession)
			throws CommandValidationException, CommandAuthorizationException {

		// Book name and current email are required. Both are checked before any lookup so that an
		// empty name never reaches the DAO.
		if (StringUtilities.isEmpty(addressBookName)) {
			String tmpString = getBundleString("error.bookNameRequired");
			throw new CommandValidationException(tmpString);
		}

		if (StringUtilities.isEmpty(currentEmail)) {
			String tmpString = getBundleString("error.currentEmailRequired");
			throw new CommandValidationException(tmpString);
		}

		try {
			book = AddressBookAPI.find(addressBookName);
		} catch (DAOException e) {
			String tmpString = getBundleString("error.bookNotFound",
					addressBookName);
			LOGGER.error(tmpString);
			throw new CommandAuthorizationException(tmpString, e);
		}

		// Two checks are needed: the manage permission in the book's domain and access to the
		// domain itself. Both must pass.
		boolean isAllowed = AuthorizationAPI
				.isActionAllowedInDomain(IAMAction.ADDRESSBOOKS_MANAGE,
						DomainAPI.getDomain(book.getDomainId()),
						new AuthorizationContext(userSession.getUserId()));

		boolean isAllowedInDomain;
		try {
			isAllowedInDomain = (isAllowed
					&& DomainAPI.isAccessToDomainAllowed(userSession.getUserId(), book.getDomainId()) ? true
					: false);
		} catch (DAOException e) {
			throw new CommandAuthorizationException(e);
		}
		if (!isAllowedInDomain) {
			throw new CommandAuthorizationException();
		}

		// A missing contact is a validation error here, unlike a missing book, which is reported
		// as an authorization error.
		try {
			contact = AddressBookContactAPI.find(book.getId(), currentEmail);

		} catch (NoDataFoundException e) {
			String tmpString = getBundleString("error.contactNotFound",
					currentEmail);
			LOGGER.error(tmpString);
			throw new CommandValidationException(tmpString, e);
		} catch (DAOException e) {
			String tmpString = getBundleString("error.unknown");
			LOGGER.error(tmpString);
			throw new CommandValidationException(tmpString, e);
		}

		// A new non-empty email must not already belong to another contact in the same book. A
		// successful find means it is taken.
		if ((!StringUtilities.isEmpty(newEmail) && (newEmail != null))) {

			boolean ifExist = true;
			try {
				AddressBookContactAPI.find(book.getId(), newEmail);
			} catch (NoDataFoundException e) {
				ifExist = false;

			} catch (DAOException e) {
				String tmpString = getBundleString("error.unknown");
				LOGGER.error(tmpString);
				throw new CommandValidationException(tmpString, e);
			}

			if (ifExist) {
				String tmpString = getBundleString("error.contactExists",
						newEmail);
				LOGGER.error(tmpString);
				throw new CommandValidationException(tmpString);

			}
			// if given but empty - reject
		} else if (StringUtilities.isEmpty(newEmail) && (newEmail != null)) {
			String tmpString = getBundleString("error.emailRequired");
			LOGGER.error(tmpString);
			throw new CommandValidationException(tmpString);
		}

		CountryCodeVO newCountryCodeVO = null;
		CountryCodeVO oldCountryCodeVO = null;
		String oldCountry = contact.getCountryName();
		// A given country is resolved to its code record, and the name is replaced by the stored
		// canonical form. The record's mask is used below to check the mobile number.
		if (!StringUtilities.isEmpty(newCountryName)) {
			try {
				newCountryCodeVO = CountryCodeAPI
						.getCountryCode(newCountryName);
				newCountryName = newCountryCodeVO.getCountryName();

			} catch (NoDataFoundException e) {
				String tmpString = getBundleString("error.noCountryCode",
						newCountryName);
				throw new CommandValidationException(tmpString);
			} catch (DAOException e) {
				String tmpString = getBundleString("error.unknown");
				LOGGER.error(tmpString);
				throw new CommandValidationException(tmpString, e);
			}
		} else {

			// An explicitly blank country together with a mobile number is rejected, because the
			// number then has no mask to check against.
			if (newCountryName != null && StringUtilities.isEmpty(newCountryName)
					&& !StringUtilities.isEmpty(newMobilePhone)) {
				String tmpString = getBundleString("error.needCountry");
				LOGGER.error(tmpString);
				throw new CommandValidationException(tmpString);
			}

			// An explicitly blank country clears the country and also blanks the mobile number,
			// which cannot stand without one.
			if (newCountryName != null && StringUtilities.isEmpty(newCountryName)) {

				newCountryName = CountryCodeVO.getEmptyCountryCodeVO()
						.getCountryName();
				newMobilePhone = "";

			} else {

				// With no new country given, the contact's stored country supplies the mask. If
				// that country is no longer known, validation fails.
				if (!StringUtilities.isEmpty(oldCountry)) {

					try {
						oldCountryCodeVO = CountryCodeAPI
								.getCountryCode(oldCountry);
						oldCountry = oldCountryCodeVO.getCountryName();
					} catch (NoDataFoundException e) {
						String tmpString = getBundleString(
								"error.noOldCountryCode", oldCountry);
						throw new CommandValidationException(tmpString);
					} catch (DAOException e) {
						String tmpString = getBundleString("error.unknown");
						LOGGER.error(tmpString);
						throw new CommandValidationException(tmpString, e);
					}

				}
			}
		}

		// The mask check prefers the new country and falls back to the stored one. A mobile number
		// with neither is rejected below.
		if (newCountryCodeVO != null && !StringUtilities.isEmpty(newMobilePhone)) {

			if (!validateMask(newCountryCodeVO.getMask(), newMobilePhone)) {
				String tmpString = getBundleString("error.badMaskMatch",
						newMobilePhone, newCountryCodeVO.getMask(),
						newCountryName);
				throw new CommandValidationException(tmpString);
			}

		} else if (oldCountryCodeVO != null && !StringUtilities.isEmpty(newMobilePhone)) {

			if (!validateMask(oldCountryCodeVO.getMask(), newMobilePhone)) {
				String tmpString = getBundleString("error.badMaskMatch",
						newMobilePhone, oldCountryCodeVO.getMask(),
						oldCountry);
				throw new CommandValidationException(tmpString);
			}

		} else {

			if (newCountryCodeVO == null && oldCountryCodeVO == null
					&& !StringUtilities.isEmpty(newMobilePhone)) {

				String tmpString = getBundleString("error.needCountry");
				throw new CommandValidationException(tmpString);

			} else {
				// A new country with a null mobile number sets the number to "", so execute()
				// clears the old number, which may not fit the new mask.
				if (newCountryCodeVO != null && StringUtilities.isEmpty(newMobilePhone)) {
					newMobilePhone = "";
				}
			}

		}

		// At least one update field must be given, even if only as an empty string. All nulls
		// means nothing to change.
		if (newEmail == null && newName == null && newOrganization == null
				&& newOfficePhone == null && newCountryName == null
				&& newMobilePhone == null && newDescription == null) {
			String tmpString = getBundleString("error.noUpdates");
			throw new CommandValidationException(tmpString);
		}

	}

	/**
	 * Converts a country mask into a regex and matches the value. Mask digits match any digit,
	 * letters match any letter, and * matches either. The "?" marker is dropped. If the value is
	 * at least as long as the "?" position and no longer than the mask, the mask is cut to the
	 * value's length. For example, mask "555?-1234" with value "5551" is cut to "5551" and becomes
	 * [0-9][0-9][0-9][0-9], which matches.
	 */
	private boolean validateMask(String mask, String val) {
		int lastIndex = 0;
		int questionMarkIndex = mask.indexOf("?");
		String maskIncMarks = mask;
		maskIncMarks = maskIncMarks.replace("?", "");

		if (val.length() >= questionMarkIndex
				&& val.length() <= maskIncMarks.length()) {
			maskIncMarks = maskIncMarks.substring(0, val.length());
		}

		String regex = escapeMaskCharacters(maskIncMarks);
		regex = regex.replaceAll("[0-9]", "[0-9]");
		regex = regex.replaceAll("[A-Za-z]", "[A-Za-z]");
		regex = regex.replace("*", "[A-Za-z0-9]");

		if (val.matches(regex)) {
			return true;
		}

		return false;

	}

	/**
	 * Escapes bracket characters and "-" so they are matched literally in the regex built from the
	 * mask.
	 */
	private String escapeMaskCharacters(String mask) {
		String[] charsToEscape = new String[] { "{", "}", "(", ")", "[", "]",
				"-" };
		for (int i = 0; i < charsToEscape.length; i++) {
			if (mask.contains(charsToEscape[i])) {
				mask = mask.replace(charsToEscape[i], "\\" + charsToEscape[i]);
			}
		}

		return mask;

	}

	/**
	 * Processes the request and returns a response based on the attributes and
	 * sub nodes set in this object. This is a mandatory method that has to be
	 * implemented by the <code>ExternalActionInterface</code> interface.
	 * 
	 * @param principal
	 *            contains principal information.
	 * @param userSession
	 *            user session object associated to this request.
	 * @exception Throwable
	 *                if any exception occurs proceesing this request.
	 */
	@Override
	public String execute(DefaultPrincipal principal, UserSession userSession)
			throws Throwable {

		String result = "";

		try {
			String updatedEmail = currentEmail;

			// An empty or null new email keeps the current one. The other fields are applied
			// whenever they are non-null, so "" clears them.
			if (!StringUtilities.isEmpty(newEmail)) {
				contact.setEmail(newEmail);
				updatedEmail = newEmail;
			}

			if (newName != null) {
				contact.setName(newName);
			}

			if (newOrganization != null) {
				contact.setOrganization(newOrganization);
			}

			if (newOfficePhone != null) {
				contact.setPhone(newOfficePhone);
			}

			if (newCountryName != null) {
				contact.setCountryName(newCountryName);
			}

			if (newMobilePhone != null) {
				contact.setMobilePhone(newMobilePhone);
			}

			if (newDescription != null) {
				contact.setDescription(newDescription);
			}

			// All changes are saved together in one save call. The result message names the email
			// the contact now has.
			AddressBookContactAPI.save(userSession, contact);

			result = getBundleString("info.contactUpdated", updatedEmail,
					book.getName());

		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			throw new ExecutionException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Returns the response properties specific for the command.
	 * 
	 * @return the property map.
	 */
	@Override
	public Map<String, String> getResponseProperties() {

		return new HashMap<String, String>();
	}

	/**
	 * Returns the command definition for this command action.
	 * 
	 * @return the command definition isntance.
	 */
	@Override
	public CommandDefinition getCommandDefinition() {

		return commandDefinition;
	}

	/**
	 * Must return the xml element tag name for this object.
	 * <p>
	 * Example:
	 * 
	 * <pre>
	 * public class AccountList extends AbstractXMLBean implements CollectionInterface
	 * {
	 * 	List list = null;
	 * 	...
	 * 	&lt;list&gt;
	 * 		&lt;Account&gt;...&lt;/Account&gt;
	 * 		&lt;Account&gt;...&lt;/Account&gt;
	 * 		.
	 * 		.
	 * 		.
	 * 	&lt;/list&gt;
	 *  ...
	 *
	 *   public String getTagName()
	 *   {
	 *      return(Account.TAG);
	 *   }
	 * }
	 * </pre>
	 * 
	 * @return a non-empty String.
	 */
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Formats the bundle text with MessageFormat. A single quote in a message is therefore
	 * special, and placeholders are numbered from {0}.
	 */
	private static String getBundleString(String key, String... params) {
		return MessageFormat.format(getBundleString(key),
				(Object[]) params);
	}

	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle
				.getBundle(
						"com.evtenia.dpa.commandcenter.action.UpdateContactActionMessages",
						DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);

	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getCurrentEmailElement() {
		return currentEmail;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param email
	 *            String
	 */
	public void setCurrentEmailElement(String email) {
		this.currentEmail = email;
	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getNewEmailElement() {
		return newEmail;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param email
	 *            String
	 */
	public void setNewEmailElement(String email) {
		this.newEmail = email;
	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getNewOrganizationElement() {
		return newOrganization;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param organization
	 *            String
	 */
	public void setNewOrganizationElement(String organization) {
		this.newOrganization = organization;
	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getNewOfficePhoneElement() {
		return newOfficePhone;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param officePhone
	 *            String
	 */
	public void setNewOfficePhoneElement(String officePhone) {
		this.newOfficePhone = officePhone;
	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getNewMobilePhoneElement() {
		return newMobilePhone;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param mobilePhone
	 *            String
	 */
	public void setNewMobilePhoneElement(String mobilePhone) {
		this.newMobilePhone = mobilePhone;
	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getNewDescriptionElement() {
		return newDescription;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param description
	 *            String
	 */
	public void setNewDescriptionElement(String description) {
		this.newDescription = description;
	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getAddressBookNameElement() {
		return addressBookName;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param name
	 *            String
	 */
	public void setAddressBookNameElement(String name) {
		this.addressBookName = name;
	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getNewNameElement() {
		return newName;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param name
	 *            String
	 */
	public void setNewNameElement(String name) {
		this.newName = name;
	}

	/**
	 * gets the value of sub element
	 * 
	 * @return String
	 */
	public String getNewCountryNameElement() {
		return newCountryName;
	}

	/**
	 * sets the value of sub element
	 * 
	 * @param countryName
	 *            String
	 */
	public void setNewCountryNameElement(String countryName) {
		this.newCountryName = countryName;
	}

}
