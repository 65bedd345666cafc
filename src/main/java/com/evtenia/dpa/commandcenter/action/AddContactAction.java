/*
 * Validates and runs a command that adds a contact to a named address book, or with replace
 * overwrites an existing one matched by email. validate checks the required names, finds the book,
 * and requires both the manage permission in the book's domain and access to that domain. It then
 * looks up the contact and reconciles the country name and mobile number against the country's
 * phone mask. validate leaves the book, the contact and the normalized countryName and mobilePhone
 * in fields, and execute reads them to fill in the contact and save it. A run where validate did
 * not set book cannot complete execute.
 */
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
import com.evtenia.ga.core.sms.SMSUtils;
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

public class AddContactAction extends AbstractXMLBean implements ExternalActionInterface
{
	/**
	 * Name under which the command is registered in the command definition.
	 */
	private static String COMMAND_NAME = "addContact";
	private static final String TAG_NAME = "command";
	private static Logger LOGGER = LoggerFactory.getLogger(AddContactAction.class);

	private String email = null;
	private String name = null;
	private String organization = null;
	private String officePhone = null;
	private String countryName = null;
	private String mobilePhone = null;
	private String description = null;
	private String addressBookName = null;
	/**
	 * Parsed with Boolean.parseBoolean, so only "true" in any case permits replacing an existing
	 * contact.
	 */
	private String replace = null;
	/**
	 * Set by validate to the stored contact when one exists, otherwise to a fresh
	 * AddressBookContactVO; execute fills in and saves this object.
	 */
	private AddressBookContactVO contact = null;
	/**
	 * Found by name in validate; its id scopes the contact lookup and is written onto the saved
	 * contact.
	 */
	private AddressBookVO book = null;
	
	private CommandDefinition commandDefinition = null;
	
	/**
	 * Only addressBookName and email are required; the other seven parameters are optional
	 * strings.
	 */
	public AddContactAction()
	{
		List<CommandParameter> params = new ArrayList<CommandParameter>();
		params.add(new CommandParameter("addressBookName", true, CommandParameterType.STRING, getBundleString("description.addcontact.bookName")));
		params.add(new CommandParameter("email", true, CommandParameterType.STRING, getBundleString("description.addcontact.email")));
		params.add(new CommandParameter("name", false, CommandParameterType.STRING, getBundleString("description.addcontact.name")));
		params.add(new CommandParameter("organization", false, CommandParameterType.STRING, getBundleString("description.addcontact.organization")));
		params.add(new CommandParameter("officePhone", false, CommandParameterType.STRING, getBundleString("description.addcontact.officePhone")));
		params.add(new CommandParameter("countryName", false, CommandParameterType.STRING, getBundleString("description.addcontact.countryName")));
		params.add(new CommandParameter("mobilePhone", false, CommandParameterType.STRING, getBundleString("description.addcontact.mobilePhone")));
		params.add(new CommandParameter("description", false, CommandParameterType.STRING, getBundleString("description.addcontact.description")));
		params.add(new CommandParameter("replace", false, CommandParameterType.STRING, getBundleString("description.addcontact.replace")));
		
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.addcontact"), params);
	}
		
	/**
	 * Besides checking, this method resolves state that execute relies on: the book, the contact,
	 * and the canonical countryName and mobilePhone.
	 */
	@Override
	public void validate(DefaultPrincipal principal, UserSession userSession) throws CommandValidationException, CommandAuthorizationException
	{
		String error = null;
		
		if (StringUtilities.isEmpty(addressBookName))
		{
			error = getBundleString("error.bookNameRequired");
			
			throw new CommandValidationException(error);
		}
		
		if (StringUtilities.isEmpty(email))
		{
			error = getBundleString("error.emailRequired");
			
			throw new CommandValidationException(error);
		}

		
		try
		{
			book = AddressBookAPI.find(addressBookName);
		}
		catch (DAOException e)
		{
			// A failed book lookup is logged and reported as an authorization failure carrying the
			// not-found message.
			error = getBundleString("error.bookNotFound", addressBookName);
			
			LOGGER.error(error);
			
			throw new CommandAuthorizationException(error, e);
		}
		
		// Both conditions must hold: the manage permission in the book's domain and the user's
		// access to that domain.
		boolean allowed = AuthorizationAPI.isActionAllowedInDomain(IAMAction.ADDRESSBOOKS_MANAGE, 
				DomainAPI.getDomain(book.getDomainId()), 
				new AuthorizationContext(userSession.getUserId()));
		
		try
		{
			allowed = allowed && DomainAPI.isAccessToDomainAllowed(userSession.getUserId(), book.getDomainId());	
		}
		catch (DAOException e)
		{
			throw new CommandAuthorizationException(e);
		}
		
		
		if (!allowed)
			throw new CommandAuthorizationException();
		
		boolean exists = false;
		// A missing contact raises NoDataFoundException, so this fresh object remains and later
		// takes the update branch like an existing contact.
		contact = new AddressBookContactVO();
		
		try
		{
			contact = AddressBookContactAPI.find(book.getId(), email);
			exists = true;
		}
		catch (NoDataFoundException e)
		{
			exists = false;
		}
		catch (DAOException e)
		{
			error = getBundleString("error.unknown");
			
			LOGGER.error(error);
			
			throw new CommandValidationException(error, e);
		}
		
		CountryCodeVO code = null;
		CountryCodeVO oldCountry = null;
		boolean replaceContact = Boolean.parseBoolean(replace);
		
		// An existing contact without replace="true" is rejected. With replace, contact holds the
		// stored record and execute overwrites only the fields that were supplied.
		if (exists && !replaceContact)
		{
			error = getBundleString("error.contactExists", email, addressBookName);
			
			throw new CommandValidationException(error);
		}		
		
		
		// Entered only when find returns null instead of throwing.
		if (contact == null)
		{
			if (!StringUtilities.isEmpty(countryName))
			{
				try
				{
					code = CountryCodeAPI.getCountryCode(countryName);
					// The supplied name is replaced by the name stored on the country code record.
					countryName = code.getCountryName();
				}	
				catch (NoDataFoundException e)
				{
					error = getBundleString("error.noCountryCode", countryName);
					
					throw new CommandValidationException(error);
				}	
				catch (DAOException e)
				{
					error = getBundleString("error.unknown");
					
					LOGGER.error(error);
					
					throw new CommandValidationException(error, e);	
				}	
			}
			
			// A mobile number can only be checked against a country mask, so a number without a
			// country is rejected.
			if (code != null && !StringUtilities.isEmpty(mobilePhone))
			{
				if (!SMSUtils.validateMask(code.getMask(), mobilePhone))
				{
					error = getBundleString("error.badMaskMatch", mobilePhone, code.getMask(), countryName);
					
					throw new CommandValidationException(error);
				}	
			}
			else if (code == null && !StringUtilities.isEmpty(mobilePhone))
			{
				error = getBundleString("error.needCountry");
				
				LOGGER.error(error);
				
				throw new CommandValidationException(error);
			}	
		}	
		else
		{
			// The contact's stored country name, used as a fallback when the request gives no
			// country.
			String oldCountryCode = contact.getCountryName();
			
			if (!StringUtilities.isEmpty(countryName))
			{
				try
				{
					code = CountryCodeAPI.getCountryCode(countryName);
					countryName = code.getCountryName();
				}	
				catch (NoDataFoundException e)
				{
					error = getBundleString("error.noCountryCode", countryName);
					
					throw new CommandValidationException(error);
				}	
				catch (DAOException e)
				{
					error = getBundleString("error.unknown");
					
					LOGGER.error(error);
					
					throw new CommandValidationException(error, e);	
				}	
			}
			else if (countryName != null && StringUtilities.isEmpty(countryName) && !StringUtilities.isEmpty(mobilePhone))
			{
				error = getBundleString("error.needCountry");
				
				LOGGER.error(error);
				
				throw new CommandValidationException(error);
			}	
			else if (countryName != null && StringUtilities.isEmpty(countryName))
			{
				countryName = CountryCodeVO.getEmptyCountryCodeVO().getCountryName();
				mobilePhone = "";
			}	
			else if (!StringUtilities.isEmpty(oldCountryCode))
			{
				try
				{
					oldCountry = CountryCodeAPI.getCountryCode(oldCountryCode);
					oldCountryCode = oldCountry.getCountryName();
				}	
				catch (NoDataFoundException e)
				{
					error = getBundleString("error.noOldCountryCode", oldCountryCode);
					
					throw new CommandValidationException(error);
				}	
				catch (DAOException e)
				{
					error = getBundleString("error.unknown");
					
					LOGGER.error(error);
					
					throw new CommandValidationException(error, e);	
				}	
			}	
			
			// The mask of a newly supplied country takes precedence; the stored country's mask is
			// used only when no new country was given.
			if (code != null && !StringUtilities.isEmpty(mobilePhone))
			{
				if (!SMSUtils.validateMask(code.getMask(), mobilePhone))
				{
					error = getBundleString("error.badMaskMatch", mobilePhone, code.getMask(), countryName);
					
					throw new CommandValidationException(error);
				}	
			}
			else if (oldCountry != null && !StringUtilities.isEmpty(mobilePhone))
			{
				if (!SMSUtils.validateMask(oldCountry.getMask(), mobilePhone))
				{
					error = getBundleString("error.badMaskMatch", mobilePhone, oldCountry.getMask(), oldCountryCode);
					
					throw new CommandValidationException(error);
				}	
			}
			else
			{
				// The number has no country from either the request or the stored contact, so it
				// cannot be validated.
				if (code == null && oldCountry == null && !StringUtilities.isEmpty(mobilePhone))
				{
					error = getBundleString("error.needCountry");
					
					throw new CommandValidationException(error);
				}
				
				// Turns a null mobilePhone into "", so execute writes an empty number when only a
				// country was supplied.
				if (code != null && StringUtilities.isEmpty(mobilePhone))
				{
					mobilePhone = "";
				}
			}	
		}	
	}

	/**
	 * Null fields leave the contact's current values in place, so an update keeps unspecified
	 * data. Email and book id are always written before saving.
	 */
	@Override
	public String execute(DefaultPrincipal principal, UserSession userSession) throws Throwable
	{
		String message = "";
		
		try
		{
			if (name != null)
			{
				contact.setName(name);
			}
			
			if (organization != null)
			{
				contact.setOrganization(organization);
			}
			
			if (officePhone != null)
			{
				contact.setPhone(officePhone);
			}
			
			if (countryName != null)
			{
				contact.setCountryName(countryName);
			}
			
			if (mobilePhone != null)
			{
				contact.setMobilePhone(mobilePhone);
			}
			
			if (description != null)
			{
				contact.setDescription(description);
			}
			
			contact.setEmail(email);
			contact.setBookId(book.getId());
			AddressBookContactAPI.save(userSession, contact);					

			// The success message names the email and the book's stored name.
			message = getBundleString("info.contactAdded", email, book.getName());
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			
			throw new ExecutionException(e.getMessage(), e);
		}
		
		return message;
	}

	/**
	 * Returns a new empty map on every call; this command reports no properties.
	 */
	@Override
	public Map<String, String> getResponseProperties()
	{
		return new HashMap<String, String>();
	}
	
	@Override
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	/**
	 * Formats the bundle text with MessageFormat, so for "error.contactExists" the email fills {0}
	 * and the book name fills {1}.
	 */
	private static String getBundleString(String key, String ... args)
	{
		return MessageFormat.format(getBundleString(key), (Object[])args);
	}
	
	/**
	 * Loads the bundle on each call in the system log locale; an unknown key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.AddContactActionMessages", 
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
	
	public String getEmailElement()
	{
		return email;
	}
	
	public void setEmailElement(String email)
	{
		this.email = email;
	}
	
	public String getNameElement()
	{
		return name;
	}
	
	public void setNameElement(String name)
	{
		this.name = name;
	}
	
	public String getOrganizationElement()
	{
		return organization;
	}
	
	public void setOrganizationElement(String organization)
	{
		this.organization = organization;
	}
	
	public String getOfficePhoneElement()
	{
		return officePhone;
	}
	
	public void setOfficePhoneElement(String officePhone)
	{
		this.officePhone = officePhone;
	}
	
	public String getCountryNameElement()
	{
		return countryName;
	}
	
	public void setCountryNameElement(String countryName)
	{
		this.countryName = countryName;
	}
	
	public String getMobilePhoneElement()
	{
		return mobilePhone;
	}
	
	public void setMobilePhoneElement(String mobilePhone)
	{
		this.mobilePhone = mobilePhone;
	}
	
	public String getDescriptionElement()
	{
		return description;
	}
	
	public void setDescriptionElement(String description)
	{
		this.description = description;
	}
	
	public AddressBookContactVO getContactElement()
	{
		return contact;
	}
	
	/**
	 * validate replaces any contact set here with the looked-up or fresh one.
	 */
	public void setContactElement(AddressBookContactVO contact)
	{
		this.contact = contact;
	}
	
	public AddressBookVO getBookElement()
	{
		return book;
	}
	
	/**
	 * validate replaces any book set here with the one it finds by addressBookName.
	 */
	public void setBookElement(AddressBookVO book)
	{
		this.book = book;
	}
	
	public String getAddressBookNameElement()
	{
		return addressBookName;
	}
	
	/**
	 * Sets the name used to look up the book; empty or null fails validation first.
	 */
	public void setAddressBookNameElement(String addressBook)
	{
		this.addressBookName = addressBook;
	}
	
	public String getReplaceElement()
	{
		return replace;
	}
	
	/**
	 * Holds the raw text; validate parses it each time it runs.
	 */
	public void setReplaceElement(String replace)
	{
		this.replace = replace;
	}
}
