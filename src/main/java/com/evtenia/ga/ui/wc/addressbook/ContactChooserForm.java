/*
 * Backs a contact-picking dialog. On construction it loads the user's shared address books, adds
 * the personal one when the user may have it, picks the last-used or first book, and builds lazy
 * contact and group models for that book. The page binds selections and tables to its properties.
 * Changing the book or searching resets the models, and their getters then rebuild them from
 * selectedAddressBook and filterValue. selectContacts turns the chosen contacts, recent contacts
 * and group members into ContactInfo entries and closes the dialog with them, while cancelled
 * closes it with null. Sort and paging settings come from the user's preferences.
 */
package com.evtenia.ga.ui.wc.addressbook;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RecentContactDAO;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.AddressBookContactGroupAPI;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactChooserForm
implements Serializable
{
	private static final long serialVersionUID=7358175513735682821L;
	private static final Logger LOGGER=LoggerFactory.getLogger(ContactChooserForm.class);
	private static final String MESSAGE_FILE="com.evtenia.ga.webclient.securemail.AddressBook";
	private ContactGroupDataModel contactGroupDataModel=null;
	private DataTable contactDataTable=null;
	private DataTable contactGroupDataTable=null;
	private ContactDataModel contactDataModel=null;
	private RecentContactDataModel recentContactDataModel=null;
	private AddressBookContactGroupVO[] selectedGroups=null;
	private AddressBookContactVO[] selectedContacts=null;
	private RecentContactVO[] selectedRecentContacts=null;
	/**
	 * Shared books come first and the personal book last; the list stays null if loading the
	 * shared books failed.
	 */
	private List<AddressBookVO> availableAddressBooks=null;
	/**
	 * The book whose contacts and groups are shown; both lazy models are built from its id, and
	 * the id is saved as the last selection.
	 */
	private AddressBookVO selectedAddressBook=null;
	/**
	 * Captured once at construction and used later for the recent-contacts query.
	 */
	private int webUserId=0;	
	private WebUserPreferences preferences=null;
	/**
	 * Passed to ContactDataModel as its query, so it takes effect only when the contact model is
	 * rebuilt, which search() forces.
	 */
	private String filterValue=null;

	public ContactChooserForm()
	{
		
		webUserId=WebClientUIUtilities.getCurrentUser().getId();
		preferences=WebClientUIUtilities.getPreferences();

		if(availableAddressBooks==null)
		{
		    AddressBookVO addressBookVO=null;
		    		
			try
			{
				availableAddressBooks=AddressBookAPI.getSharedAddressBooks(WebClientUIUtilities.getCurrentUser());
				
				if(isPersonalAddressBookAllowed())
				{
					addressBookVO=AddressBookAPI.getPersonalAddressBook(WebClientUIUtilities.getCurrentUser());
					// The personal book's name is replaced by the localized label before it joins
					// the list.
					addressBookVO.setName(getLocalizedString("label.personalBookName"));
					availableAddressBooks.add(addressBookVO);
				}	
				
			} catch(DAOException e)
			{
				UIUtilities.addError(getLocalizedString("error.genericFail"));
				LOGGER.error(e.getMessage(),e);
				// On failure the error is shown and construction stops, leaving
				// selectedAddressBook and both data models null.
				return;
			}

			if(!availableAddressBooks.isEmpty())
			{
				String addressBookLastSelected=preferences.getAddressBookLastSelected();

				if(StringUtilities.isNotEmpty(addressBookLastSelected))
				{
					// The preference holds a book id as a string; if that id, say "12", is not
					// among the available books, the first book is used instead.
					final int addressBookId=Integer.valueOf(addressBookLastSelected);

					if(availableAddressBooks.stream().anyMatch(ab -> ab.getId()==addressBookId))
					{
						selectedAddressBook = availableAddressBooks.stream().filter(ab -> ab.getId() == addressBookId).findFirst().get();
					} else
					{
						selectedAddressBook=availableAddressBooks.get(0);
					}

					
				} else
				{
					selectedAddressBook=availableAddressBooks.get(0);
				}

				// Writing the choice back makes the preference name a book that exists, even when
				// the fallback was taken.
				preferences.setAddressBookLastSelected(String.valueOf(selectedAddressBook.getId()));
				this.contactDataModel=new ContactDataModel(selectedAddressBook.getId(),filterValue);
				this.contactGroupDataModel=new ContactGroupDataModel(selectedAddressBook.getId());
			}
		}
	}

	public void search()
	{
		// Dropping the model makes getContactDataModel build a new one with the current
		// filterValue; the old selection belonged to the previous result, so it is cleared too.
		this.contactDataModel=null;
		this.selectedContacts=null;

		if(this.contactDataTable!=null)
		{
			// Resets the table to its first page so the new result is not shown at an old offset.
			this.contactDataTable.setFirst(0);
		}	
	}
	
	public boolean isPersonalAddressBookAllowed()
	{
		return(WebClientUIUtilities.getCurrentUser().getConsolidatedAllowPersonalAddressBook());
	}	

	public boolean isMultipleAddressBooksAvailable()
	{
		boolean retValue=false;

		if(availableAddressBooks!=null)
		{
			// True only with two or more books; a null list or a single book gives false.
			retValue=availableAddressBooks.size()>1;
		}

		return(retValue);
	}	
	
	public boolean isItemsSelected()
	{
		// True when at least one of the three selection arrays is non-null and non-empty.
		boolean retValue=false;

		if(selectedContacts!=null && selectedContacts.length>0)
		{
			retValue=true;
		}

		if(selectedRecentContacts!=null && selectedRecentContacts.length>0)
		{
			retValue=true;
		}

		if(selectedGroups!=null && selectedGroups.length>0)
		{
			retValue=true;
		}

		return(retValue);
	}
	
	public void selectContacts(ActionEvent actionEvent)
	{
		// Items are collected in this order: address book contacts, recent contacts (email only),
		// then every member of each selected group. Entries that appear in more than one source
		// are kept each time.
		List<ContactInfo> items=new ArrayList<ContactInfo>(5);

		if(selectedContacts!=null && selectedContacts.length>0)
		{
			for(int i=0;i<selectedContacts.length;i++)
			{
				AddressBookContactVO addressBookContactVO=selectedContacts[i];
				items.add(new ContactInfo(addressBookContactVO.getName(),addressBookContactVO.getEmail()));
			}
		}
		
		if(selectedRecentContacts!=null && selectedRecentContacts.length>0)
		{
			for(int i=0;i<selectedRecentContacts.length;i++)
			{
				RecentContactVO recentContactVO=selectedRecentContacts[i];
				items.add(new ContactInfo(recentContactVO.getEmail()));
			}
		}

		if(selectedGroups!=null && selectedGroups.length>0)
		{
			for(int i=0;i<selectedGroups.length;i++)
			{
				AddressBookContactGroupVO addressBookContactGroup=selectedGroups[i];
				
				try
				{
					// Each group's details are loaded to get its members; if one group fails, an
					// error is shown and the loop goes on with the next group.
					for(AddressBookContactVO contact : AddressBookContactGroupAPI.getDetails(addressBookContactGroup.getId()).getContacts())
					{
						items.add(new ContactInfo(contact.getName(),contact.getEmail()));
					}

				} catch (DAOException e)
				{
					UIUtilities.addError(getLocalizedString("error.genericFail"),true);
					LOGGER.error(e.getMessage(),e);
				}

			}
		}

		// Both tables' state is cleared, then the dialog closes with a ContactSelection holding
		// the collected items.
		UIUtilities.clearTableState(this.contactDataTable);
		UIUtilities.clearTableState(this.contactGroupDataTable);
		UIUtilities.closeDialog(new ContactSelection(items));
	}

	public void cancelled(ActionEvent actionEvent)
	{
		UIUtilities.clearTableState(this.contactDataTable);
		UIUtilities.clearTableState(this.contactGroupDataTable);
		// Closes with a null result instead of a selection.
		UIUtilities.closeDialog(null);
	}
	

	public AddressBookContactGroupVO[] getSelectedGroups()
	{
		return selectedGroups;
	}

	public void setSelectedGroups(AddressBookContactGroupVO[] selectedGroups)
	{
		this.selectedGroups=selectedGroups;
	}
	
	
	public ContactGroupDataModel getContactGroupDataModel()
	{
		// Rebuilds the group model after it was reset, clearing the table state first; returns
		// null when no address book is selected.
		if(this.contactGroupDataModel==null && this.selectedAddressBook!=null)
		{
			UIUtilities.clearTableState(this.contactGroupDataTable);
			this.contactGroupDataModel=new ContactGroupDataModel(this.selectedAddressBook.getId());
	    }
		
		return(contactGroupDataModel);
	}

	public void setGroupDataModel(ContactGroupDataModel contactGroupDataModel)
	{
		this.contactGroupDataModel=contactGroupDataModel;
	}	
	
	public AddressBookContactVO[] getSelectedContacts()
	{
		return selectedContacts;
	}

	public void setSelectedContacts(AddressBookContactVO[] selectedContacts)
	{
		this.selectedContacts=selectedContacts;
	}
	
	public ContactDataModel getContactDataModel()
	{
		// The same lazy rebuild for contacts, which also passes the current filter text.
		if(this.contactDataModel==null && this.selectedAddressBook!=null)
		{	
			if(this.contactDataModel==null)
			{
				UIUtilities.clearTableState(this.contactDataTable);
				this.contactDataModel=new ContactDataModel(this.selectedAddressBook.getId(),this.filterValue);
			}
	    } 
		
		return(contactDataModel);
	}
	public void setContactDataModel(ContactDataModel contactDataModel)
	{
		this.contactDataModel=contactDataModel;
	}	
	
	public RecentContactVO[] getSelectedRecentContacts()
	{
		return selectedRecentContacts;
	}

	public void setSelectedRecentContacts(RecentContactVO[] selectedRecentContacts)
	{
		this.selectedRecentContacts=selectedRecentContacts;
	}
	
	public RecentContactDataModel getRecentContactDataModel()
	{
		// Built once from webUserId's recent contacts, sorted by the saved recent-sort
		// preferences. On DAOException an error is shown and null is returned, so the next call
		// tries again.
		if(this.recentContactDataModel==null)
		{
			DAOFactory daoFactory=DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
			
			try
			{
				RecentContactDAO recentContactDAO=daoFactory.getRecentContactDAO();
				this.recentContactDataModel=new RecentContactDataModel(recentContactDAO.getRecentlyUsed(this.webUserId,preferences.getAddressBookRecentSortBy(),preferences.getAddressBookRecentSortOrder()));
			
			} catch(DAOException e)
			{
				UIUtilities.addError(getLocalizedString("error.genericFail"));
				LOGGER.error(e.getMessage(),e);
			}
		}
	
		return(recentContactDataModel);
	}
	
	public void setRecentContactDataModel(RecentContactDataModel recentContactDataModel)
	{
		this.recentContactDataModel=recentContactDataModel;
	}
	
	private static String getLocalizedString(String key)
    {
    	// Reads the key from the AddressBook bundle for the browser's locale; a missing key makes
    	// ResourceBundle throw MissingResourceException.
    	return(ResourceBundle.getBundle(MESSAGE_FILE,WebClientUIUtilities.getBrowserLocale()).getString(key));
    }	
	
	public void onAddressBookChange()
	{
		// Runs after the selector has set selectedAddressBook. It saves the choice, rebuilds both
		// models for the new id and clears all three selections, recent contacts included.
		if(this.selectedAddressBook!=null)
		{
			preferences.setAddressBookLastSelected(String.valueOf(selectedAddressBook.getId()));
			UIUtilities.clearTableState(this.contactDataTable);
			UIUtilities.clearTableState(this.contactGroupDataTable);
			this.contactDataModel=new ContactDataModel(this.selectedAddressBook.getId(),this.filterValue);
			this.contactGroupDataModel=new ContactGroupDataModel(this.selectedAddressBook.getId());
			
			this.selectedContacts=null;
			this.selectedRecentContacts=null;
			this.selectedGroups=null;
		}
	}	

	public DataTable getContactDataTable()
	{
		return contactDataTable;
	}

	public void setContactDataTable(DataTable contactDataTable)
	{
		this.contactDataTable=contactDataTable;
	}

	public DataTable getContactGroupDataTable()
	{
		return contactGroupDataTable;
	}

	public void setContactGroupDataTable(DataTable contactGroupDataTable)
	{
		this.contactGroupDataTable=contactGroupDataTable;
	}
	
	public String getContactSortOrder()
	{		
		// The stored code "asc" maps to "ascending", and any other code, such as "desc", maps to
		// "descending".
		if(preferences.getAddressBookContactsSortOrder().equals("asc"))
		{
			return("ascending");
		} else
		{
			return("descending");
		}
	}

	public String getContactSortBy()
	{
		return(preferences.getAddressBookContactsSortBy());
	}

	public String getGroupSortOrder()
	{		
		// Applies the same "asc" to "ascending" mapping to the group table's saved order.
		if(preferences.getAddressBookGroupsSortOrder().equals("asc"))
		{
			return("ascending");
		} else
		{
			return("descending");
		}
	}

	public String getGroupSortBy()
	{
		return(preferences.getAddressBookGroupsSortBy());
	}	

	public int getNumberOfContactRows()
	{
		// This page size is the one ContactDataModel.load last saved, so the table reopens with
		// the last size used.
		return(preferences.getAddressBookContactsPerPage());
	}
	
	public int getNumberOfGroupRows()
	{
		// This page size is the one ContactGroupDataModel.load last saved.
		return(preferences.getAddressBookGroupsPerPage());
	}	
	
	public String getFilterValue()
	{
		return filterValue;
	}
	
	public void setFilterValue(String filterValue)
	{
		this.filterValue=filterValue;
	}	
	
	public AddressBookVO getSelectedAddressBook()
	{
		return selectedAddressBook;
	}
	
	public void setSelectedAddressBook(AddressBookVO selectedAddressBook)
	{
		this.selectedAddressBook=selectedAddressBook;
	}
	
	public List<AddressBookVO> getAvailableAddressBooks()
	{
		return availableAddressBooks;
	}
	
	public void setAvailableAddressBooks(List<AddressBookVO> availableAddressBooks)
	{
		this.availableAddressBooks=availableAddressBooks;
	}	
}
