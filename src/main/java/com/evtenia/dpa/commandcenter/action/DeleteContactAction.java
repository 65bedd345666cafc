/*
 * Deletes one contact, identified by email, from a named address book as a command-center command.
 * validate resolves the book and checks that the session user may manage address books in the
 * book's domain and may access that domain. It then looks up the contact and stores book and
 * contact in fields for execute. The optional noFail flag turns a missing contact into a reported
 * message instead of an error: validate swallows the lookup failure, and execute returns the
 * not-found text without deleting anything.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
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
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteContactAction extends AbstractXMLBean implements ExternalActionInterface {
	private static String COMMAND_NAME = "deleteContact"; //$NON-NLS-1$
	private static final String TAG_NAME = "command";
	private static Logger LOGGER = LoggerFactory.getLogger(DeleteContactAction.class);
	
	private String addressBookName = null;
	private String currentEmail = null;
	
	/**
	 * Raw text of the noFail parameter; validate parses it into noFailure, which is the field
	 * execute reads.
	 */
	private String noFail = null;
	private boolean noFailure = false;
	/**
	 * Stays null when the contact lookup fails under noFailure; execute checks for that before
	 * deleting.
	 */
	private AddressBookContactVO contact = null;
	private AddressBookVO book = null;
	private CommandDefinition commandDefinition = null;
	
	public DeleteContactAction() {
		List<CommandParameter> parms = new ArrayList<CommandParameter>();
		
		parms.add(new CommandParameter("addressBookName", true,
				CommandParameterType.STRING,
				getBundleString("description.deletecontact.bookName")));
		
		parms.add(new CommandParameter("currentEmail", true,
				CommandParameterType.STRING,
				getBundleString("description.deletecontact.currentEmail")));
		parms.add(new CommandParameter("noFail", false,
				CommandParameterType.STRING,
				getBundleString("description.deletecontact.noFail")));
		
		commandDefinition = new CommandDefinition(COMMAND_NAME,
				getBundleString("description.deletecontact"), parms);
	}

	public void validate(DefaultPrincipal currentUser, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		// Both required parameters are checked before any lookup.
		if (StringUtilities.isEmpty(addressBookName)){
			String msg = getBundleString("error.bookNameRequired");
			throw new CommandValidationException(msg);
		}
		if (StringUtilities.isEmpty(currentEmail)){
			String msg = getBundleString("error.currentEmailRequired");
			throw new CommandValidationException(msg);
		}		
		try{
			book = AddressBookAPI.find(addressBookName);
		}catch(DAOException e){
			// A failed book lookup is logged and reported as an authorization error rather than a
			// validation error.
			String msg = getBundleString("error.bookNotFound", addressBookName);
			LOGGER.error(msg);
			throw new CommandAuthorizationException(msg,e);
		}
		
		// Both domain checks use the session's user id, not currentUser.
		boolean flag = AuthorizationAPI.isActionAllowedInDomain(
				IAMAction.ADDRESSBOOKS_MANAGE, DomainAPI.getDomain(book.getDomainId()), 
					new AuthorizationContext(session.getUserId()));
		try{
			// Because of &&, the domain-access query runs only when the manage permission was
			// granted; its DAOException becomes an authorization error.
			flag =  flag && DomainAPI.isAccessToDomainAllowed(session.getUserId(), book.getDomainId());
		}catch(DAOException e){
			throw new CommandAuthorizationException(e);
		}
		if (!flag)		
			throw new CommandAuthorizationException();
		
		// noFail is parsed only when non-empty; Boolean.parseBoolean makes anything but "true" in
		// any case false, so "yes" leaves noFailure false.
		if(!StringUtilities.isEmpty(noFail)){
			noFailure = Boolean.parseBoolean(noFail);
		}
		try{
			contact = AddressBookContactAPI.find(book.getId(), currentEmail);
		}catch(DAOException e){
			// When noFailure is true, the error is logged and swallowed, leaving contact null for
			// execute.
			String msg = getBundleString("error.contactNotFound", currentEmail);
			LOGGER.error(msg);
			if(!noFailure){
				throw new CommandValidationException(msg, e);
			}
		}
	}

	public String execute(DefaultPrincipal currentUser, UserSession session)
			throws Throwable {
		String rs = "";
		// With noFail set and no contact found, the not-found text is returned as a normal result
		// and nothing is deleted.
		if(noFailure && contact == null)
			return getBundleString("error.contactNotFound", currentEmail);
		try{
			AddressBookContactAPI.delete(session, contact);
			// {0} is filled with the email and {1} with the book name.
			rs = getBundleString("info.contactDeleted", currentEmail, book.getName());
		}catch(DAOException e){
			LOGGER.error(e.getMessage(),e);
			throw new ExecutionException(e.getMessage(), e);
		}		
		return rs;
	}

	public Map<String, String> getResponseProperties() {
		return new HashMap();
	}

	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Formats the bundle text using the arguments as MessageFormat parameters; the String array is
	 * passed as the Object varargs array, so args[0] fills {0}. A call with only a key resolves to
	 * the single-argument overload below, because Java prefers non-varargs methods.
	 */
	private static String getBundleString(String key, String ... args) {
		return MessageFormat.format(getBundleString(key), args);
	}
	
	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.dpa.commandcenter.action.DeleteContactActionMessages", //$NON-NLS-1$
				DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
	public String getAddressBookNameElement() {
		return addressBookName;
	}
	
	public void setAddressBookNameElement(String addressBookName) {
		this.addressBookName = addressBookName;
	}

	public String getCurrentEmailElement() {
		return this.currentEmail;
	}

	public void setCurrentEmailElement(String currentEmail) {
		this.currentEmail = currentEmail;
	}

	public String getNoFailElement() {
		return noFail;
	}

	public void setNoFailElement(String dontfail) {
		this.noFail = dontfail;
	}
}
