/*
 * Backs the page that creates, edits or copies a shared address book. The constructor loads the
 * book's current users and groups into a user picker and a group picker. It also records whether
 * the save counts as an add (a new book or a copy) and whether the form starts with changes
 * pending. Both saveRedirect and save go through saveBook, which checks the manage permission in
 * the book's domain, copies the picker selections into the book, forces the SHARED type, saves it,
 * and then duplicates the source book's contents when copying.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.BookType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.webusers.WebUserPicker;
import com.evtenia.ga.ui.admin.webusers.groups.WebGroupPicker;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The backing form for configuring an address book entry.
 *
 */
public class ConfigureAddressBookForm implements SaveHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureAddressBookForm.class);

    /**
     * Returned as the outcome of saveRedirect, and used as the component id that is re-rendered
     * when a save fails.
     */
    public static final String FORM_ID = "configureAddressBook";

    /**
     * Set by changesMade(), or by the constructor when copying or when markChanged is true, and
     * cleared only by a successful saveBook.
     */
    private boolean changesMade = false; 
    /**
     * When non-empty, save() returns the return path built from this value instead of the list
     * page.
     */
    private String navigateTo = null;
    private AddressBookVO addressBook = null;
    /**
     * Chooses between the "info.saved" and "info.updated" messages and between the add and edit
     * page headings.
     */
    private boolean adding = false;
    private WebUserPicker webUserPicker = null;
    private WebGroupPicker webGroupPicker = null;
    
    // used when copying address book entries, the source entry we're copying contents from
    private AddressBookVO copySourceBook = null;
    
    /**
     * Constructor.
     * 
     * @param addressBook
     * @param newBook
     * @param copySourceBook
     * @param markChanged
     */
    public ConfigureAddressBookForm(AddressBookVO addressBook, boolean newBook, AddressBookVO copySourceBook, boolean markChanged)
    {
        this.addressBook = addressBook;
        
        this.copySourceBook = copySourceBook;
        
        // we're adding if the address book is new, or if we're copying an existing book
        this.adding = newBook || (copySourceBook != null);
        
        // get the user/group pickers
        webUserPicker = new WebUserPicker();
        // This DomainVO carries only the book's domain id and is passed to both pickers, while
        // getDomain fetches the full domain through DomainAPI.
        DomainVO domain = new DomainVO();
        domain.setId(addressBook.getDomainId());
        webUserPicker.loadSelectedMembers(addressBook.getUsers(), domain);
        
        webGroupPicker = new WebGroupPicker();
        webGroupPicker.loadSelectedMembers(addressBook.getGroups(), domain);
        
        // if we're copying or asked to, default to changes made
        if (copySourceBook != null || markChanged)
        {
            // A copy has not been stored yet, so the form starts with changes pending.
            changesMade();
        }
    }
    
    public boolean isChangesMade()
    {
        return changesMade;
    }
    
    public void changesMade()
    {
        changesMade = true;
    }
    
    public void setNavigateTo(String navigateTo)
    {
        this.navigateTo = navigateTo;
    }
    
    public String getNavigateTo()
    {
        // not used
        return null;
    }
    
    public String saveRedirect()
    {
        // On success the messages go to the session so they survive the redirect, and on failure
        // the form is re-rendered so its errors show; continueNav tells the client which case
        // occurred.
        boolean result = saveBook();
        
        if (result)
        {
            SaveHandlerUtilities.addMessagesToSession();
        }
        else
        {
            UIUtilities.update(FORM_ID);
        }
        
        UIUtilities.addCallbackParam("continueNav", result);
        
        return FORM_ID;
    }

    /**
     * Saves the address book entry.
     * 
     * @return
     */
    public String save()
    {
        // On success this returns either the navigateTo path or "listAddressBooks" from finish(),
        // while null keeps the user on the current page.
        if(saveBook())
        {
            if(!StringUtilities.isEmpty(navigateTo))
            {
                return SaveHandlerUtilities.getReturnPath(navigateTo);
            }
            return finish();
        }
        
        return null;
    }
    
    /**
     * Actually saves the book to the database.
     * 
     * @return
     */
    private boolean saveBook()
    {
        // verify user is authorized to manage address books
        if(!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_MANAGE, addressBook.getDomainId()))
        {
            // The permission check comes before anything else, so an unauthorized user leaves the
            // book and the flags untouched.
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return false;
        }

        try
        {
            if (!validate())
            {
                return false;
            }
            
            // get the picked users and groups into the address book entry
            addressBook.setUsers(webUserPicker.getSelectedMembers());
            // Picker selections overwrite the book's users and groups only at save time, so edits
            // made in the pickers have no effect until then.
            addressBook.setGroups(webGroupPicker.getSelectedMembers());
            
            // books configured here are always shared
            addressBook.setType(BookType.SHARED);
            
            // call api to save
            AddressBookAPI.save(AdminClientUIUtilities.getAdminUserSession(), addressBook);
            
            // if copying another book, copy those contents
            if(copySourceBook != null)
            {
                // Contents are duplicated only after the target book has been saved. If this call
                // throws a DAOException, the catch returns false and the adding and changesMade
                // flags keep their earlier values.
                AddressBookAPI.duplicateContents(AdminClientUIUtilities.getAdminUserSession(), copySourceBook, addressBook);
            }
            
            // add info message
            String infoMsg = null;
            if(adding)
                infoMsg = getBundleString("info.saved");
            else
                infoMsg = getBundleString("info.updated");
            // The book's name is passed as the first format argument of the bundle pattern.
            UIUtilities.addInfo(MessageFormat.format(infoMsg, addressBook.getName()));
            
            // Resetting the flags makes a later save on the same form report an update and show
            // the edit heading.
            adding = false;
            changesMade = false;
            return true;
        }
        catch (DataIntegrityException die)
        {
            // A DataIntegrityException is reported to the user as an already-existing book under
            // this name.
            UIUtilities.addError(MessageFormat.format(getBundleString("error.bookExists"), addressBook.getName()));
        }
        catch (DAOException de)
        {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(de.getMessage(), de);
        }
        catch (ValidationException ve)
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            LOGGER.error(ve.getMessage(), ve);
        }
        
        return false;
    }

    /**
     * Validate the form.
     * 
     * @return true if valid, false if not
     */
    private boolean validate()
    {
        boolean valid = true;

        return valid;
    }
    
    /**
     * Gets a string from the i18n bundle.
     * 
     * @param key
     * @return
     */
    private static String getBundleString(String key)
    {
        // The bundle is looked up in the current language on each call, and a missing key throws
        // MissingResourceException, which is not caught here.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addressbooks.ConfigureAddressBook", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
    
    public String getPageHeader()
    {
        // For example, the key becomes "page.heading.add" while adding and "page.heading.edit"
        // otherwise.
        String key = "page.heading.";
        if(adding)
            key += "add";
        else
            key += "edit";
        
        return getBundleString(key);
    }
    
    public boolean isAdding()
    {
        return adding;
    }
    
    public String finish()
    {
        return "listAddressBooks";
    }
    
    public DomainVO getDomain()
    {
        // Each call queries DomainAPI again rather than caching the domain.
        return DomainAPI.getDomain(addressBook.getDomainId());
    }
    
    public AddressBookVO getAddressBook()
    {
        return addressBook;
    }

    public void setAddressBook(AddressBookVO addressBook)
    {
        // Replacing the book does not reload the pickers, so the next save gives the new book the
        // members loaded by the constructor.
        this.addressBook = addressBook;
    }
    
    public WebUserPicker getWebUserPicker()
    {
        return webUserPicker;
    }
    
    public WebGroupPicker getWebGroupPicker()
    {
        return webGroupPicker;
    }
}
