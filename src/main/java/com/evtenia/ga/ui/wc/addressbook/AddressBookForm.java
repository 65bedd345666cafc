/*
 * Backs an address book page: it loads the user's shared address books and, when the user may have
 * one, the personal book, then picks the book last chosen in the user's preferences. For that book
 * it builds paged models of contacts and groups, plus a list of recently used contacts. Action
 * methods add, edit, save and delete contacts, groups and recent entries through the address book
 * APIs and the DAO layer, and report each outcome as a localized message. The selection fields and
 * edit flags are shared state: an add, edit or row-click method must fill them before the matching
 * save or delete runs. Most write paths end with refresh, which clears every selection and reloads
 * the recent list.
 */
package com.evtenia.ga.ui.wc.addressbook;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RecentContactDAO;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.addressbook.AddressBookContactGroupAPI;
import com.evtenia.ga.core.addressbook.BookType;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressBookForm implements Serializable
{
  private static final long serialVersionUID = 7358175513735682821L;
  private static final Logger LOGGER = LoggerFactory.getLogger(AddressBookForm.class);
  /**
   * Base name of the resource bundle that getLocalizedString and getEnglishString read their
   * message keys from.
   */
  private static final String MESSAGE_FILE = "com.evtenia.ga.webclient.securemail.AddressBook";

  /**
   * The book whose contacts and groups are shown. Saves stamp its id on the contact or group, and
   * the delete methods proceed only when it is a personal book whose id matches the item's book
   * id.
   */
  private AddressBookVO selectedAddressBook = null;
  /**
   * Loaded only while null, by refresh: the shared books first, with the personal book appended
   * last when allowed. getName and getDescription search it by id.
   */
  private List<AddressBookVO> availableAddressBooks = null;

  /**
   * Component bindings set by the page. They are transient, so after deserialization they stay
   * null until the page binds them again; search checks for that before touching the table.
   */
  private transient DataTable contactDataTable = null;
  private transient DataTable contactGroupDataTable = null;

  /**
   * Built lazily by the getters and rebuilt by onAddressBookChange. Setting contactDataModel to
   * null, as search does, makes the next getContactDataModel build a model with the current
   * filterValue.
   */
  private ContactGroupDataModel contactGroupDataModel = null;
  private ContactDataModel contactDataModel = null;
  private List<RecentContactVO> recentContacts = null;
  private RecentContactDataModel recentContactDataModel = null;

  private AddressBookContactGroupVO selectedGroup = null;
  /**
   * Multi-row selections read by the bulk delete methods; null or empty means there is nothing to
   * delete.
   */
  private AddressBookContactGroupVO[] selectedGroups = null;
  private AddressBookContactVO selectedContact = null;
  private AddressBookContactVO[] selectedContacts = null;
  private RecentContactVO selectedRecentContact = null;
  private RecentContactVO[] selectedRecentContacts = null;
  private TableRow selectedRow = null;

  private boolean valid = true;
  /**
   * Id of the current user, read once in the constructor; loadRecent uses it to fetch that user's
   * recent contacts.
   */
  private int webUserId = 0;
  /**
   * Chooses between the "updated" and "added" messages on save. editContact and editGroup set
   * these flags; addContact, addGroup and cancel clear them.
   */
  private boolean editContact = false;
  private boolean editGroup = false;
  /**
   * The last picker model built by getGroupContacts or posted back by the page. saveGroup stores
   * its target side as the group's members.
   */
  private DualListModel<AddressBookContactVO> groupContacts = null;
  private String contactDialogHeader = null;

  private int tabIndex = 0;
  private String filterValue = null;

  /**
   * Set by refresh only when personal books are allowed; getGroupContacts lists its contacts as
   * the picker's source.
   */
  private AddressBookVO personalAddressBook = null;

  private WebUserPreferences preferences = null;

  /**
   * countryCodes holds the codes with an empty entry first, countryCodeMap indexes them by country
   * name, and countries holds the select items built once from countryCodes.
   */
  private List<CountryCodeVO> countryCodes = null;
  private Map<String, CountryCodeVO> countryCodeMap = null;
  private CountryCodeVO selectedCountry = null;
  private List<SelectItem> countries = null;

  /**
   * Mobile number typed in the contact form, kept apart from the contact; saveContact copies it
   * in, and a country change clears it.
   */
  private String selectedMobilePhone = null;

  /**
   * The user id and preferences must be read before refresh, because refresh calls loadRecent,
   * which uses both.
   */
  public AddressBookForm()
  {
    webUserId = WebClientUIUtilities.getCurrentUser().getId();
    preferences = WebClientUIUtilities.getPreferences();
    refresh();
  }

  /**
   * Dropping the model makes getContactDataModel rebuild it with the current filterValue and clear
   * the table state on the next render. Moving the table to row 0 shows the first page of the new
   * results.
   */
  public void search()
  {
    contactDataModel = null;
    selectedContacts = null;

    if (contactDataTable != null)
    {
      contactDataTable.setFirst(0);
    }
  }

  public DataTable getContactDataTable()
  {
    return contactDataTable;
  }

  public void setContactDataTable(DataTable contactDataTable)
  {
    this.contactDataTable = contactDataTable;
  }

  public DataTable getContactGroupDataTable()
  {
    return contactGroupDataTable;
  }

  public void setContactGroupDataTable(DataTable contactGroupDataTable)
  {
    this.contactGroupDataTable = contactGroupDataTable;
  }

  public String getContactDialogHeader()
  {
    return contactDialogHeader;
  }

  public void setContactDialogHeader(String contactDialogHeader)
  {
    this.contactDialogHeader = contactDialogHeader;
  }

  /**
   * Loads the list on first access; later calls return the list that refresh last stored.
   */
  public List<RecentContactVO> getRecentContacts()
  {
    if (recentContacts == null)
    {
      recentContacts = loadRecent();
    }

    return recentContacts;
  }

  /**
   * Builds the member picker from scratch on each call. The target side holds the selected group's
   * members, reloaded from the store when the group has a nonzero id. The source side holds every
   * contact of the personal book that is not already a member. When personal books are not
   * allowed, it returns an empty model and loads nothing.
   */
  public DualListModel<AddressBookContactVO> getGroupContacts()
  {
    if (!isPersonalAddressBookAllowed())
    {
      return new DualListModel<AddressBookContactVO>();
    }

    List<AddressBookContactVO> source = null;
    List<AddressBookContactVO> target = new ArrayList<AddressBookContactVO>();

    // With no group, or a group whose id is 0, the target stays empty, so every contact starts on
    // the source side.
    if (selectedGroup != null && selectedGroup.getId() != 0)
    {
      try
      {
        // Replaces selectedGroup with a freshly loaded copy so the member list reflects the stored
        // state. If that load fails, the old object stays and its own contact list is used.
        selectedGroup = AddressBookContactGroupAPI.getDetails(selectedGroup.getId());
      }
      catch (DAOException e)
      {
        // keep the current group when its details cannot be loaded
      }

      target = selectedGroup.getContacts();
    }

    // all contacts of the personal address book
    try
    {
      source = AddressBookContactAPI.getAllContacts(personalAddressBook.getId());
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      LOGGER.error(e.getMessage(), e);

      // An empty list leaves the removal loop below with nothing to remove, so the picker still
      // renders, showing only the current members.
      source = Collections.emptyList();
    }

    // remove all target list item from source list
    for (AddressBookContactVO targetContact : target)
    {
      Iterator<AddressBookContactVO> sourceIt = source.iterator();

      while (sourceIt.hasNext())
      {
        AddressBookContactVO sourceContact = sourceIt.next();
        if (sourceContact.getId() == targetContact.getId())
        {
          sourceIt.remove();
        }
      }
    }

    groupContacts = new DualListModel<AddressBookContactVO>(source, target);
    return groupContacts;
  }

  public void setGroupContacts(DualListModel<AddressBookContactVO> groupContacts)
  {
    this.groupContacts = groupContacts;
  }

  /**
   * Add group is clicked by user
   */
  public void addGroup()
  {
    // A blank group. getGroupContacts loads members only for a nonzero id, so the picker can offer
    // every personal contact.
    selectedGroup = new AddressBookContactGroupVO();
    selectedGroups = null;

    editGroup = false;

    // Clears values that a previous dialog left in groupForm, so the new group starts empty.
    UIUtilities.resetInputs("groupForm");
  }

  /**
   * Adds contact
   */
  public void addContact()
  {
    // Resets the country, phone and edit flag so nothing from an earlier edit carries into the new
    // contact.
    selectedContact = new AddressBookContactVO();
    selectedCountry = null;
    editContact = false;
    selectedMobilePhone = null;
    contactDialogHeader = getLocalizedString("label.createContact");

    UIUtilities.resetInputs("contactForm");
  }

  /**
   * Adds selected recent contact
   */
  public void storeAsContact()
  {
    // Prefills a new contact from selectedRecentContact, which must be non-null; recentRowClicked
    // checks that before calling. The phone goes into both the contact and selectedMobilePhone
    // because saveContact copies the latter back in.
    AddressBookContactVO contact = new AddressBookContactVO();
    contact.setEmail(selectedRecentContact.getEmail());
    contact.setCountryName(selectedRecentContact.getCountryName());
    contact.setMobilePhone(selectedRecentContact.getMobilePhone());
    selectedMobilePhone = selectedRecentContact.getMobilePhone();

    try
    {
      // If the country lookup fails, the dialog opens with no country selected instead of failing.
      selectedCountry = CountryCodeAPI.getCountryCode(selectedRecentContact.getCountryName());
    }
    catch (DAOException e)
    {
      selectedCountry = null;
    }

    selectedContact = contact;
    // Id 0 and the current book's id make this a new contact in the book being shown, whatever the
    // recent entry held.
    selectedContact.setId(0);
    selectedContact.setBookId(selectedAddressBook.getId());

    contactDialogHeader = getLocalizedString("label.addContact");
    UIUtilities.resetInputs("contactForm");
  }

  public String getName(String bookIdString)
  {
    // Integer.valueOf throws NumberFormatException for non-numeric text. The search is linear and
    // returns "" when no book matches. Example: "7" with books 3 and 7 returns the name of book 7.
    int bookId = Integer.valueOf(bookIdString);

    for (AddressBookVO book : availableAddressBooks)
    {
      if (book.getId() == bookId)
      {
        return book.getName();
      }
    }

    return "";
  }

  public String getDescription(String bookIdString)
  {
    // Same lookup as getName, returning the description instead; "" when no book has the id.
    int bookId = Integer.valueOf(bookIdString);

    for (AddressBookVO book : availableAddressBooks)
    {
      if (book.getId() == bookId)
      {
        return book.getDescription();
      }
    }

    return "";
  }
  /**
   * Save contact
   */
  public void saveContact()
  {
    // validate and trim email and name
    String email = selectedContact.getEmail().trim();
    // The trimmed values, country, phone and book id are written into the contact before
    // validation, so a rejected save leaves the dialog showing the cleaned input.
    String name = selectedContact.getName().trim();

    selectedContact.setEmail(email);
    selectedContact.setName(name);
    // A missing selection stores no country name. loadCountryCodes puts an empty entry first so
    // that "no country" is still an object.
    selectedContact.setCountryName(selectedCountry != null ? selectedCountry.getCountryName() : null);
    selectedContact.setMobilePhone(selectedMobilePhone);

    selectedContact.setBookId(selectedAddressBook.getId());

    // Validation runs in order, and the first failure returns without refresh, so selectedContact
    // and the dialog state remain for correction.
    if (StringUtilities.isEmpty(email))
    {
      UIUtilities.addError(getLocalizedString("error.emailRequired"), true);
      return;
    }

    // The limit counts characters: a 512-character description passes and 513 is rejected.
    if (selectedContact.getDescription().length() > 512)
    {
      UIUtilities.addError(getLocalizedString("error.descriptionTooLong"), true);
      return;
    }

    // persist
    try
    {
      AddressBookContactAPI.save(WebClientUIUtilities.getWebUserSession(), selectedContact);

      // The saved email fills the first argument of the added or updated message pattern.
      Object[] args = {selectedContact.getEmail()};
      String msg = null;

      if (editContact)
      {
        msg = getLocalizedString("info.contact.updated");
      }
      else
      {
        msg = getLocalizedString("info.contact.added");
      }

      UIUtilities.addInfo(MessageFormat.format(msg, args));
    }
    catch (DataIntegrityException e)
    {
      // The duplicate message shows the trimmed email the user entered.
      UIUtilities.addError(MessageFormat.format(getLocalizedString("error.duplicateEmail"), email), true);
      return;
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"), true);
      LOGGER.error(e.getMessage(), e);
      return;
    }
    catch (ValidationException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"), true);
      LOGGER.error(e.getMessage(), e);
      return;
    }

    // Reached only after a successful save; refresh clears the selection and reloads the recent
    // list.
    refresh();
  }

  /**
   * Edit contact is clicked by user
   */
  public void editContact()
  {
    editContact = true;
    // selectedContact must already be set by a row click. The phone is copied into its own field,
    // and the country is looked up as an object so the dropdown can show it. A failed lookup
    // leaves no country selected.
    selectedMobilePhone = selectedContact.getMobilePhone();

    try
    {
      selectedCountry = CountryCodeAPI.getCountryCode(selectedContact.getCountryName());
    }
    catch (DAOException e)
    {
      selectedCountry = null;
    }

    contactDialogHeader = getLocalizedString("label.editContact");
    UIUtilities.resetInputs("contactForm");
  }

  /**
   * Edit group is clicked by user
   */
  public void editGroup()
  {
    // Only sets the flag; getGroupContacts loads the members later from selectedGroup.
    editGroup = true;

    UIUtilities.resetInputs("groupForm");
  }

  /**
   * Save group
   */
  public void saveGroup()
  {
    // validate and trim Name
    String groupName = selectedGroup.getName().trim();

    // groupContacts must have been built by getGroupContacts or posted by the page before this
    // runs, because its target list becomes the members. This method does not call refresh, so
    // selectedGroup stays set after the save.
    selectedGroup.setName(groupName);
    selectedGroup.setBookId(selectedAddressBook.getId());

    try
    {
      selectedGroup.setContacts(groupContacts.getTarget());
      AddressBookContactGroupAPI.save(WebClientUIUtilities.getWebUserSession(), selectedGroup);

      Object[] args = {selectedGroup.getName()};
      String msg = null;

      if (!editGroup)
      {
        msg = getLocalizedString("info.group.added");
      }
      else
      {
        msg = getLocalizedString("info.group.updated");
      }

      UIUtilities.addInfo(MessageFormat.format(msg, args));
    }
    catch (DataIntegrityException e)
    {
      UIUtilities.addError(MessageFormat.format(getLocalizedString("error.duplicateName"), groupName), true);
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"), true);
      LOGGER.error(e.getMessage(), e);
    }
    catch (ValidationException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"), true);
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * Delete recent emails is clicked by user
   */
  public void deleteRecentEmails()
  {
    // Nothing selected is a silent no-op, with no message.
    if (selectedRecentContacts == null || selectedRecentContacts.length == 0)
    {
      return;
    }

    DAOFactory daoF = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

    try
    {
      // Deletes all selected entries in one DAO call. The message reports how many were selected,
      // and refresh runs only on success to reload the recent list.
      daoF.getRecentContactDAO().delete(Arrays.asList(selectedRecentContacts));

      UIUtilities.addInfo(
          MessageFormat.format(getLocalizedString("info.recents.deleted"), Integer.valueOf(selectedRecentContacts.length)));

      refresh();
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.delete"));
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * Delete contacts is clicked by user
   */
  public void deleteContacts()
  {
    // An empty selection returns with no message.
    if (selectedContacts == null || selectedContacts.length == 0)
    {
      return;
    }

    // The guard compares the first selected contact's book id with the shown book and requires
    // that book to be personal; otherwise it shows a generic error and deletes nothing.
    if (selectedContacts[0].getBookId() != selectedAddressBook.getId() || !BookType.PERSONAL.equals(selectedAddressBook.getType()))
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      return;
    }

    try
    {
      AddressBookContactAPI.deleteMultiple(WebClientUIUtilities.getWebUserSession(), selectedContacts);
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.delete"));
      LOGGER.error(e.getMessage(), e);
    }

    // Runs whether or not the delete succeeded, clearing the selection either way.
    refresh();
  }

  /**
   * Delete groups is clicked by user
   */
  public void deleteGroups()
  {
    if (selectedGroups == null || selectedGroups.length == 0)
    {
      return;
    }

    // Same guard as deleteContacts, applied to the first selected group.
    if (selectedGroups[0].getBookId() != selectedAddressBook.getId() || !BookType.PERSONAL.equals(selectedAddressBook.getType()))
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      return;
    }

    try
    {
      // On success it reports the number of groups deleted, and refresh runs only on this path.
      AddressBookContactGroupAPI.deleteMultiple(WebClientUIUtilities.getWebUserSession(), selectedGroups);

      UIUtilities
          .addInfo(MessageFormat.format(getLocalizedString("info.groups.deleted"), Integer.valueOf(selectedGroups.length)));

      refresh();
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.delete"));
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * Delete recent is clicked by user
   */
  public void deleteRecent()
  {
    if (selectedContact == null)
    {
      return;
    }

    RecentContactDAO rcDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRecentContactDAO();
    try
    {
      // After the store delete, the cached list is edited; refresh at the end then reloads
      // recentContacts from the store, replacing that list.
      rcDAO.delete(selectedRecentContact);
      recentContacts.remove(selectedRow);
      UIUtilities.addInfo(getLocalizedString("info.recentDeleted"));
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      LOGGER.error(e.getMessage(), e);
    }

    refresh();
  }

  /**
   * Delete contact is clicked by user
   */
  public void deleteContact()
  {
    if (selectedContact == null)
    {
      return;
    }

    // Only a contact of the shown book, and only when that book is personal, may be deleted;
    // anything else gets a generic error.
    if (selectedContact.getBookId() != selectedAddressBook.getId() || !BookType.PERSONAL.equals(selectedAddressBook.getType()))
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      return;
    }

    try
    {
      AddressBookContactAPI.delete(WebClientUIUtilities.getWebUserSession(), selectedContact);
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      LOGGER.error(e.getMessage(), e);
    }

    // Runs after both success and failure, so the selection is cleared either way.
    refresh();
  }

  /**
   * Delete group is clicked by user
   */
  public void deleteGroup()
  {
    if (selectedGroup == null)
    {
      return;
    }

    // Same book and personal-type guard as deleteContact, applied to the selected group.
    if (selectedGroup.getBookId() != selectedAddressBook.getId() || !BookType.PERSONAL.equals(selectedAddressBook.getType()))
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      return;
    }

    try
    {
      AddressBookContactGroupAPI.delete(WebClientUIUtilities.getWebUserSession(), selectedGroup);

      UIUtilities.addInfo(getLocalizedString("info.groupDeleted"));
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      LOGGER.error(e.getMessage(), e);
    }

    refresh();
  }

  /**
   * Refreshes address book and groups
   */
  public void refresh()
  {
    // Each call clears all selections and the phone, then reloads the recent list and its model.
    // The book list and the two models are built only while availableAddressBooks is null, which
    // is the first call or a call after a failed load.
    selectedContact = null;
    selectedContacts = null;
    selectedGroup = null;
    selectedGroups = null;

    recentContacts = loadRecent();
    recentContactDataModel = new RecentContactDataModel(recentContacts);
    selectedRecentContact = null;
    selectedRecentContacts = null;

    selectedMobilePhone = null;

    if (availableAddressBooks == null)
    {
      try
      {
        // The personal book is appended to the list returned for shared books and renamed with the
        // localized label.
        availableAddressBooks = AddressBookAPI.getSharedAddressBooks(WebClientUIUtilities.getCurrentUser());

        if (isPersonalAddressBookAllowed())
        {
          personalAddressBook = AddressBookAPI.getPersonalAddressBook(WebClientUIUtilities.getCurrentUser());
          personalAddressBook.setName(getLocalizedString("label.personalBookName"));
          availableAddressBooks.add(personalAddressBook);
        }
      }
      catch (DAOException e)
      {
        UIUtilities.addError(getLocalizedString("error.genericFail"));
        LOGGER.error(e.getMessage(), e);
        // If the shared-book load failed, the field stays null and the next refresh retries. If
        // only the personal-book load failed, the shared list is kept, and no book is selected on
        // this call.
        return;
      }

      // Picks the preference's book if it is still in the list, otherwise the first book. Example:
      // preference "12" with books 4 and 12 selects 12; "99" or an empty preference selects 4. A
      // non-numeric preference throws in Integer.valueOf.
      if (!availableAddressBooks.isEmpty())
      {
        String lastSelectedBook = preferences.getAddressBookLastSelected();
        if (StringUtilities.isNotEmpty(lastSelectedBook))
        {
          int lastSelectedBookInt = Integer.valueOf(lastSelectedBook);
          // The lambdas need an effectively final int, hence the separate variable. anyMatch has
          // already found a match, so get below cannot fail.
          if (availableAddressBooks.stream().anyMatch(book -> book.getId() == lastSelectedBookInt))
          {
            selectedAddressBook = availableAddressBooks.stream().filter(book -> book.getId() == lastSelectedBookInt).findFirst()
                .get();
          }
          else
          {
            selectedAddressBook = availableAddressBooks.get(0);
          }
        }
        else
        {
          selectedAddressBook = availableAddressBooks.get(0);
        }

        // Writes the choice back, so the preference always names a book that is in the list.
        preferences.setAddressBookLastSelected(String.valueOf(selectedAddressBook.getId()));

        contactDataModel = new ContactDataModel(selectedAddressBook.getId(), filterValue);
        contactGroupDataModel = new ContactGroupDataModel(selectedAddressBook.getId());
      }
      else
      {
        // With no books at all, selectedAddressBook stays null, so the model getters return null
        // and isPersonalAddressBook is false.
        UIUtilities.addError(getLocalizedString("error.genericFail"));
      }
    }
  }

  /**
   * Loads recently used contacts
   * @return {@link List} of {@link RecentContactVO}
   */
  public List<RecentContactVO> loadRecent()
  {
    DAOFactory daoF = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

    try
    {
      // The sort field and order come from the user's preferences.
      return daoF.getRecentContactDAO().getRecentlyUsed(webUserId, preferences.getAddressBookRecentSortBy(),
          preferences.getAddressBookRecentSortOrder());
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      LOGGER.error(e.getMessage(), e);
      // On failure it returns an empty modifiable list, so callers can still add to it or remove
      // from it.
      return new ArrayList<RecentContactVO>();
    }
  }

  /**
   * loads all country codes
   */
  public void loadCountryCodes()
  {
    // If the lookup below throws, countryCodes stays this empty list and countryCodeMap stays
    // null. getCountries then builds an empty list and does not retry, since the field is no
    // longer null.
    countryCodes = new ArrayList<>();

    try
    {
      countryCodes = CountryCodeAPI.getCountryCodes();

      // add empty country code to the beginning of the CC list
      countryCodes.add(0, CountryCodeVO.getEmptyCountryCodeVO());

      countryCodeMap = new HashMap<>(countryCodes.size());
      for (CountryCodeVO code : countryCodes)
      {
        // Keyed by country name; if a name repeats, the later entry replaces the earlier one.
        countryCodeMap.put(code.getCountryName(), code);
      }
    }
    catch (DAOException e)
    {
      UIUtilities.addError(getLocalizedString("error.genericFail"));
      LOGGER.error(e.getMessage(), e);
    }
  }

  public boolean isValid()
  {
    return valid;
  }

  public boolean isEditContact()
  {
    return editContact;
  }

  public boolean isEditGroup()
  {
    return editGroup;
  }

  public void cancel()
  {
    // Clears only the edit flags and the phone; selections stay until the next refresh or row
    // click.
    editContact = false;
    editGroup = false;
    selectedMobilePhone = null;
  }

  public AddressBookContactGroupVO getSelectedGroup()
  {
    return selectedGroup;
  }

  public void setSelectedGroup(AddressBookContactGroupVO selectedGroup)
  {
    this.selectedGroup = selectedGroup;
  }

  /**
   * @return the selectedGroups
   */
  public AddressBookContactGroupVO[] getSelectedGroups()
  {
    return selectedGroups;
  }

  /**
   * @param selectedGroups the selectedGroups to set
   */
  public void setSelectedGroups(AddressBookContactGroupVO[] selectedGroups)
  {
    this.selectedGroups = selectedGroups;
  }

  public ContactGroupDataModel getContactGroupDataModel()
  {
    // Returns null while no book is selected. Before building a new model, it clears the bound
    // table's state so sort and page settings from the previous model do not carry over.
    if (contactGroupDataModel == null && selectedAddressBook != null)
    {
      // reset state of the table.
      UIUtilities.clearTableState(contactGroupDataTable);
      contactGroupDataModel = new ContactGroupDataModel(selectedAddressBook.getId());
    }

    return contactGroupDataModel;
  }

  public void setContactGroupDataModel(ContactGroupDataModel contactGroupDataModel)
  {
    this.contactGroupDataModel = contactGroupDataModel;
  }

  /**
   * The contact being added or edited; null when none is, so the contact form is not shown.
   */
  public AddressBookContactVO getSelectedContact()
  {
    return selectedContact;
  }

  public void setSelectedContact(AddressBookContactVO selectedContact)
  {
    this.selectedContact = selectedContact;
  }

  /**
   * @return the selectedContacts
   */
  public AddressBookContactVO[] getSelectedContacts()
  {
    return selectedContacts;
  }

  /**
   * @param selectedContacts the selectedContacts to set
   */
  public void setSelectedContacts(AddressBookContactVO[] selectedContacts)
  {
    this.selectedContacts = selectedContacts;
  }

  public ContactDataModel getContactDataModel()
  {
    // Same lazy rebuild as the group model. The current filterValue is passed in, which is how a
    // search takes effect.
    if (contactDataModel == null && selectedAddressBook != null)
    {
      // reset state of the table.
      UIUtilities.clearTableState(contactDataTable);
      contactDataModel = new ContactDataModel(selectedAddressBook.getId(), filterValue);
    }

    return contactDataModel;
  }

  public void setContactDataModel(ContactDataModel contactDataModel)
  {
    this.contactDataModel = contactDataModel;
  }

  public String getContactDisplay(AddressBookContactVO contact)
  {
    // Example: name "Ann" with email E gives "Ann <E>"; a null or empty name gives "<E>".
    if (contact.getName() == null || "".equals(contact.getName()))
    {
      return "<" + contact.getEmail() + ">";
    }
    else
    {
      return contact.getName() + " <" + contact.getEmail() + ">";
    }
  }

  public String getRowsPerPage()
  {
    // comma seperated values
    return "10,20,50,100";
  }

  public String getContactSortOrder()
  {
    // Maps the preference "asc" to "ascending" and any other value to "descending".
    if (preferences.getAddressBookContactsSortOrder().equals("asc"))
    {
      return "ascending";
    }
    else
    {
      return "descending";
    }
  }

  public String getContactSortBy()
  {
    return preferences.getAddressBookContactsSortBy();
  }

  public String getGroupSortOrder()
  {
    // Same mapping as getContactSortOrder, using the groups preference.
    if (preferences.getAddressBookGroupsSortOrder().equals("asc"))
    {
      return "ascending";
    }
    else
    {
      return "descending";
    }
  }

  public String getGroupSortBy()
  {
    return preferences.getAddressBookGroupsSortBy();
  }

  public int getNumberOfContactRows()
  {
    return preferences.getAddressBookContactsPerPage();
  }

  public int getNumberOfGroupRows()
  {
    return preferences.getAddressBookGroupsPerPage();
  }

  public boolean isPersonalAddressBook()
  {
    // False when no book is selected.
    if (selectedAddressBook != null)
    {
      return selectedAddressBook.getType().equals(BookType.PERSONAL);
    }

    return false;
  }

  public boolean isPersonalAddressBookAllowed()
  {
    // Read from the current user on each call rather than cached.
    return WebClientUIUtilities.getCurrentUser().getConsolidatedAllowPersonalAddressBook();
  }

  public boolean isMultipleAddressBooksAvailable()
  {
    if (availableAddressBooks != null)
    {
      // True only with two or more books; false before the list is loaded.
      return availableAddressBooks.size() > 1;
    }

    return false;
  }
  /**
   * Occurs when the address book changes
   */
  public void onAddressBookChange()
  {
    // Does nothing when no book is selected. Otherwise it stores the new id as last selected,
    // clears both tables' state and builds both models for the new book with the current filter.
    if (selectedAddressBook != null)
    {
      // reset state of the table.
      preferences.setAddressBookLastSelected(String.valueOf(selectedAddressBook.getId()));
      UIUtilities.clearTableState(contactDataTable);
      UIUtilities.clearTableState(contactGroupDataTable);
      contactDataModel = new ContactDataModel(selectedAddressBook.getId(), filterValue);
      contactGroupDataModel = new ContactGroupDataModel(selectedAddressBook.getId());
    }
  }

  /**
   * Event handler for data table row
   */
  public void contactRowClicked(ActionEvent event)
  {
    // Takes the row object from the event as a contact; a row of another type throws
    // ClassCastException.
    selectedContact = (AddressBookContactVO) TableUtilities.getSelectedRowObject(event);
  }

  /**
   * Event handler for data table row
   */
  public void groupRowClicked(ActionEvent event)
  {
    selectedGroup = (AddressBookContactGroupVO) TableUtilities.getSelectedRowObject(event);
  }

  public void recentRowClicked(RecentContactVO selectedContact)
  {
    this.selectedRecentContact = selectedContact;

    // A null row is ignored. Otherwise the contact dialog is prefilled from the recent entry by
    // storeAsContact.
    if (this.selectedRecentContact == null)
    {
      return;
    }

    storeAsContact();
  }

  public RecentContactVO getSelectedRecentContact()
  {
    // Never returns null. With no selection, each call returns a new empty object, so edits made
    // to it are not kept.
    if (selectedRecentContact != null)
    {
      return selectedRecentContact;
    }

    return new RecentContactVO();
  }

  public void setSelectedRecentContact(RecentContactVO selectedRecentContact)
  {
    this.selectedRecentContact = selectedRecentContact;
  }

  public RecentContactDataModel getRecentContactDataModel()
  {
    // Built on first access; refresh replaces it after each reload.
    if (recentContactDataModel == null)
    {
      recentContactDataModel = new RecentContactDataModel(getRecentContacts());
    }

    return recentContactDataModel;
  }

  /**
   * @return the selectedRecentContacts
   */
  public RecentContactVO[] getSelectedRecentContacts()
  {
    return selectedRecentContacts;
  }

  /**
   * @param selectedRecentContacts the selectedRecentContacts to set
   */
  public void setSelectedRecentContacts(RecentContactVO[] selectedRecentContacts)
  {
    this.selectedRecentContacts = selectedRecentContacts;
  }

  public void setRecentContactDataModel(RecentContactDataModel recentContactDataModel)
  {
    this.recentContactDataModel = recentContactDataModel;
  }

  public boolean isSecureMailEnabled()
  {
    return SecureMailSettings.getInstance().isEnabled();
  }

  public String getColumnClasses()
  {
    // Secure mail adds a left panel class, giving two column classes instead of one.
    if (isSecureMailEnabled())
    {
      return "WebDocsLeftPanel, WebDocsRightPanel";
    }

    return "WebDocsRightPanel";
  }

  public int getTabIndex()
  {
    return tabIndex;
  }

  public void setTabIndex(int tabIndex)
  {
    this.tabIndex = tabIndex;
  }

  public CountryCodeVO getSelectedCountry()
  {
    return selectedCountry;
  }

  public void setSelectedCountry(CountryCodeVO selectedCountry)
  {
    this.selectedCountry = selectedCountry;
  }

  public void countrySelected(AjaxBehaviorEvent event)
  {
    // Any country change clears the number, so a number typed under the previous country is not
    // carried over.
    selectedMobilePhone = null;
  }

  public boolean isMobilePhoneCountrySelected()
  {
    boolean isSelected = false;
    // True only when a country is selected and its mask is non-empty.
    if (selectedCountry != null && StringUtilities.isNotEmpty(selectedCountry.getMask()))
    {
      isSelected = true;
    }

    return isSelected;
  }

  public String getSelectedMobilePhone()
  {
    return selectedMobilePhone;
  }

  public void setSelectedMobilePhone(String selectedMobilePhone)
  {
    this.selectedMobilePhone = selectedMobilePhone;
  }

  public List<SelectItem> getCountries()
  {
    // Loads the codes on first call. The select items are built once, with the code object as the
    // value and its formatted code as the label; later changes to countryCodes do not reach this
    // list.
    if (countryCodes == null)
    {
      loadCountryCodes();
    }

    if (countries == null)
    {
      countries = new ArrayList<>(countryCodes.size());

      for (CountryCodeVO code : countryCodes)
      {
        countries.add(new SelectItem(code, code.getFormattedCountryCode()));
      }
    }

    return countries;
  }

  @SuppressWarnings("unused")
  private static String getEnglishString(String key)
  {
    // Same lookup as getLocalizedString, but in the admin interface locale instead of the
    // browser's.
    ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale());
    return bundle.getString(key);
  }

  private static String getLocalizedString(String key)
  {
    // Fetches the bundle on each call in the browser's locale; ResourceBundle.getString throws
    // MissingResourceException for an unknown key.
    ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_FILE, WebClientUIUtilities.getBrowserLocale());
    return bundle.getString(key);
  }

  public String getFilterValue()
  {
    return filterValue;
  }

  public void setFilterValue(String filterValue)
  {
    this.filterValue = filterValue;
  }

  public AddressBookVO getSelectedAddressBook()
  {
    return selectedAddressBook;
  }

  public void setSelectedAddressBook(AddressBookVO selectedAddressBook)
  {
    // Only stores the book. The models still belong to the previous book until onAddressBookChange
    // rebuilds them.
    this.selectedAddressBook = selectedAddressBook;
  }

  public List<AddressBookVO> getAvailableAddressBooks()
  {
    return availableAddressBooks;
  }

  public void setAvailableAddressBooks(List<AddressBookVO> availableAddressBooks)
  {
    this.availableAddressBooks = availableAddressBooks;
  }
}
