/*
 * Backs the auto-blacklist page, which combines editable settings, a table of blacklisted
 * addresses and an address search. The constructor builds localized option lists from three enums
 * and loads a clone of the current settings for the page to bind. edit() takes a second clone as a
 * snapshot, save() validates the malicious user names and persists, and resetEditMode restores the
 * snapshot. Delete actions check the user's IAM delete action, call SystemBlacklistAPI with the
 * admin session, drop the address data model so it is rebuilt, and leave edit mode. search first
 * validates the text with InetAddress and then looks it up. searchClicked and searchResult
 * together choose which result panel the page shows.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.security.autoblacklist.AutoBlackListSettings;
import com.evtenia.dpa.security.autoblacklist.BFMSensitivity;
import com.evtenia.dpa.security.autoblacklist.BanType;
import com.evtenia.dpa.security.autoblacklist.DOSMSensitivity;
import com.evtenia.ga.core.system.blacklist.SystemBlacklistAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoBlackListForm implements Serializable
{
    private static final long serialVersionUID = 7971096905063312494L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AutoBlackListForm.class);
    
    /**
     * A clone of the stored auto-blacklist settings; the page edits this copy until save persists
     * it.
     */
    private AutoBlackListSettings settings = null;
    
    /**
     * Built once in the constructor, so option labels keep the language that was current at
     * construction.
     */
    private SelectItem[] bfmSensitivityOptions = null;
    private SelectItem[] dosmSensitivityOptions = null;
    private SelectItem[] banTypeOptions = null;
    
    //Blacklisted entries stuff
    private BlacklistedIPDataModel addresses = null;
    /**
     * The row picked by rowClicked, removed by deleteSelectedRow.
     */
    private SystemBlacklistVO selectedAddress = null;
    /**
     * The checked rows removed by deleteSelectedRows; null or empty means nothing is deleted.
     */
    private SystemBlacklistVO[] selectedAddresses = null;
    /**
     * Bound by the page; while null, refreshAddresses skips the paging reset.
     */
    private DataTable autoBlackListDataTable = null;
    
    //Edit mode
    private boolean editMode = false;
    /**
     * Snapshot taken by edit and restored by resetEditMode; null whenever the form is not editing.
     */
    private AutoBlackListSettings originalSettings = null;
    
    //search stuff.
    private String searchAddress = null;
    private SystemBlacklistVO searchResult = null;
    /**
     * Set when a search is attempted; combined with searchResult it decides which result panel
     * shows.
     */
    private boolean searchClicked = false;
    
    /**
     * Creates an instance of {@link AutoBlackListForm}
     */
    public AutoBlackListForm()
    {
        // Each option list needs the resource bundle, so an absent key makes construction fail
        // before the settings are loaded.
        loadBfmSensitivityOptions();
        loadDosmSensitivityOptions();
        loadBanTypeOptions();
        loadCurrentSettings();
    }
    
    public AutoBlackListSettings getSettings()
    {
        return settings;
    }

    private void loadBfmSensitivityOptions()
    {
        // Each constant becomes an option whose value is the constant itself. Its label key is
        // option.sensitivity. followed by the constant's string form.
        BFMSensitivity[] bfmSensitivity = BFMSensitivity.values();
        bfmSensitivityOptions = new SelectItem[bfmSensitivity.length];
        
        for(int ii = 0; ii < bfmSensitivity.length; ii++)
        {
            bfmSensitivityOptions[ii] = new SelectItem(bfmSensitivity[ii],
                    getBundleString("option.sensitivity." + bfmSensitivity[ii]));
        }
    }
    
    private void loadDosmSensitivityOptions()
    {
        // Shares the option.sensitivity. prefix with the BFM list.
        DOSMSensitivity[] dosmSensitivity = DOSMSensitivity.values();
        dosmSensitivityOptions = new SelectItem[dosmSensitivity.length];
        
        for(int ii = 0; ii < dosmSensitivity.length; ii++)
        {
            dosmSensitivityOptions[ii] = new SelectItem(dosmSensitivity[ii],
                    getBundleString("option.sensitivity." + dosmSensitivity[ii]));
        }
    }
    
    private void loadBanTypeOptions()
    {
        // Ban-type labels use the option.banType. prefix followed by the constant's string form.
        BanType[] banType = BanType.values();
        banTypeOptions = new SelectItem[banType.length];
        
        for(int ii = 0; ii < banType.length; ii++)
        {
            banTypeOptions[ii] = new SelectItem(banType[ii],
                    getBundleString("option.banType." + banType[ii]));
        }    
    }
    
    private void loadCurrentSettings()
    {
        // Cloning means form edits change a copy and not the object getCurrentSettings returns.
        this.settings = AutoBlackListSettings.getCurrentSettings().clone();
    }
    
    public SelectItem[] getBfmSensitivityOptions()
    {
        return bfmSensitivityOptions;
    }

    public SelectItem[] getDosmSensitivityOptions()
    {
        return dosmSensitivityOptions;
    }

    public SelectItem[] getBanTypeOptions()
    {
        return banTypeOptions;
    }
    
    public void rowClicked(ActionEvent event)
    {
        this.selectedAddress=(SystemBlacklistVO) TableUtilities.getSelectedRowObject(event);
    }
    
    public String save() 
    {
        // Checked first, so a user without the edit-settings action gets one error and nothing is
        // validated or saved.
        if(!isEditSettingsAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        try
        {
            boolean proceed = true; 
            
            // Every name in the comma-separated list must be non-empty. The first blank name adds
            // a single error and ends the loop.
            List<String> userNames = CollectionsUtilities.csvToList(settings.getMalUserNames(), true);
            for(String userName : userNames)
            {
                if(StringUtilities.isEmpty(userName))
                {
                    UIUtilities.addError(getBundleString("error.userNameBlank"));
                    proceed = false;
                    break;
                }   
            }
            
            if(proceed)
            {
                // Only a successful save leaves edit mode and drops the snapshot. After a
                // validation failure or an exception, both stay in place so the user can correct
                // the values or cancel.
                settings.save();
                UIUtilities.addInfo(getBundleString("info.update"));
                editMode=false;
                originalSettings = null; //Drop the original settings afterwards.
            }
        }
        catch(Throwable e)
        {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }
    
    public void resetEditMode()
    {
        // Without a snapshot the current settings are kept and only the edit flag is cleared.
        if(originalSettings != null)
        {
            settings = originalSettings;
            originalSettings = null;
        }
        editMode=false;
    }
    
    public void edit()
    {
        // Reloads first so editing starts from the stored values, then keeps a separate clone to
        // fall back on.
        loadCurrentSettings();
        originalSettings = settings.clone();
        editMode=true;
    }
    
    public String deleteSearchResult(ActionEvent event)
    {
        deleteSystemBlacklistEntry(this.searchResult);
        return null;
    }
    
    public String deleteSelectedRow()
    {
        deleteSystemBlacklistEntry(this.selectedAddress);
        return "autoBlackList";
    }
    
    private void deleteSystemBlacklistEntry(SystemBlacklistVO entry)
    {
        // Without the delete action the method returns here, before the delete and before edit
        // mode is reset.
        if(!isDeleteAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()), true);
            return;
        }
        
        try
        {
            int rowsDeleted = SystemBlacklistAPI.removeBlacklistEntry(entry, AdminClientUIUtilities.getAdminUserSession());
            // A positive count names the deleted address. A count of 0 reports 0 against an
            // expected 1 through info.rowsDeleted.
            if(rowsDeleted>0)
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.rowDeleted"),entry.getAddress()));
            else
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.rowsDeleted"),rowsDeleted, 1));    
            // Refreshes only when the API call returns; after an exception the table state is left
            // as it was.
            refreshAddresses();
        }
        catch(Throwable t)
        {
            UIUtilities.addError(t);
            t.printStackTrace();
        }
        // Reached after a success or a caught failure, so any pending edit is discarded in both
        // cases.
        resetEditMode();
    }
    
    public String deleteSelectedRows()
    {
        // With no selection nothing is deleted or reported, but edit mode is still reset.
        if(selectedAddresses !=null && selectedAddresses.length>0)
        {
            try
            {
                // The list and its size are passed together. {0} is the number removed and {1} the
                // number selected, so 5 removed out of 5 formats as 5 and 5.
                int rowsDeleted = SystemBlacklistAPI.removeBlacklistEntries(Arrays.asList(selectedAddresses), selectedAddresses.length, AdminClientUIUtilities.getAdminUserSession());
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.rowsDeleted"), rowsDeleted, selectedAddresses.length));
                refreshAddresses();
            }
            catch(Throwable t)
            {
                UIUtilities.addError(t);
                t.printStackTrace();
            }
        }
        resetEditMode();
        return null;
    }
    
    public String refresh()
    {
        // Discards any unsaved edit by reloading the settings and dropping the snapshot, rather
        // than restoring the snapshot.
        loadCurrentSettings();
        originalSettings = null;
        editMode = false;
        return refreshAddresses();
    }
    
    private String refreshAddresses()
    {
        selectedAddresses=null;
        selectedAddress=null;
        // With the model dropped, getAddresses builds a new BlacklistedIPDataModel on its next
        // call.
        addresses=null;
        if(autoBlackListDataTable != null)
        {
            autoBlackListDataTable.setFirst(0);
        }
        return null;
    }
    
    public String search()
    {
        try
        {
            // Set before validation; the error branches below clear it again.
            searchClicked = true;
            // Only validates the text: a literal IP is parsed, and a host name may be looked up.
            // The resolved address is discarded, and getEntry searches for the trimmed text
            // itself.
            InetAddress.getByName(searchAddress.trim());
            searchResult = SystemBlacklistAPI.getEntry(searchAddress.trim());
        } 
        catch (UnknownHostException e)
        {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.unknownHost"), searchAddress));
            searchClicked = false;
            searchResult = null;
        }
        catch (NoDataFoundException e)
        {
            // No entry found keeps searchClicked true, which makes the page show the no-results
            // panel.
            searchResult = null;
        }
        catch (DAOException e)
        {
            // A data access failure hides both result panels and shows a generic error, while the
            // full exception goes to the log.
            searchClicked = false;
            searchResult = null;
            UIUtilities.addError(getBundleString("error.unknownError"));
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }
    
    public void showSearchDialog()
    {
        // Clears every search field so the dialog opens empty, and abandons any edit in progress.
        searchAddress = null;
        searchResult = null;
        searchClicked = false;
        resetEditMode();
    }
    
    public String getPageSizes()
    {
        return AdminClientUIUtilities.getUserPreferences().getAutoBlackListPreferences().getAllowedPageSizesCommaSeparated();
    }
    
    public int getCurrentPageSize()
    {
        return AdminClientUIUtilities.getUserPreferences().getAutoBlackListPreferences().getPageSizeElement();
    }
    
    public boolean isShowSearchResultsFound()
    {
        // The two flags never hold together; both are false before a search and after an invalid
        // or failed one.
        return searchClicked && searchResult != null;
    }
    
    public boolean isShowNoSearchResultsFound()
    {
        return searchClicked && searchResult == null;
    }
    
    public BlacklistedIPDataModel getAddresses()
    {
        if(addresses==null)
        {
            // Created on first access and again after each refreshAddresses.
            addresses=new BlacklistedIPDataModel();
        }
        return addresses;
    }

    public void setAddresses(BlacklistedIPDataModel addresses)
    {
        this.addresses = addresses;
    }

    public String getSearchAddress()
    {
        return searchAddress;
    }

    public void setSearchAddress(String searchAddress)
    {
        this.searchAddress = searchAddress;
    }
    
    public String getSearchResultExpiresOnFormatted()
    {
        // Gives an empty string when there is no result, so the page can bind it without a null
        // check.
        if(searchResult == null) return "";
        return DPASettings.getCurrentSettings().getTimestampFormat().format(searchResult.getExpiresOn());
    }
    
    public String getSearchResultCreatedOnFormatted()
    {
        if(searchResult == null) return "";
        return DPASettings.getCurrentSettings().getTimestampFormat().format(searchResult.getCreatedOn());
    }

    public SystemBlacklistVO getSearchResult()
    {
        return searchResult;
    }

    public void setSearchResult(SystemBlacklistVO searchResult)
    {
        this.searchResult = searchResult;
    }
    
    public SystemBlacklistVO getSelectedAddress()
    {
        return selectedAddress;
    }

    public void setSelectedAddress(SystemBlacklistVO selectedAddress)
    {
        this.selectedAddress = selectedAddress;
    }

    public SystemBlacklistVO[] getSelectedAddresses()
    {
        return selectedAddresses;
    }

    public void setSelectedAddresses(SystemBlacklistVO[] selectedAddresses)
    {
        this.selectedAddresses = selectedAddresses;
    }

    public DataTable getAutoBlackListDataTable()
    {
        return autoBlackListDataTable;
    }

    public void setAutoBlackListDataTable(final DataTable autoBlackListDataTable)
    {
        this.autoBlackListDataTable=autoBlackListDataTable;
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public String getDisplayBFMBanType()
    {
        // Uses the same key scheme as the ban-type options, so the read-only view shows the same
        // label as the dropdown.
        return getBundleString("option.banType." + settings.getBfmBanType());
    }
    
    public String getDisplayDOSMBanType()
    {
        return getBundleString("option.banType." + settings.getDosmBanType());
    }
    
    public String getDisplayBFMSensitivity()
    {
        return getBundleString("option.sensitivity." + settings.getBfmSensitivity());
    }
    
    public String getDisplayDOSMSensitivity()
    {
        return getBundleString("option.sensitivity." + settings.getDosmSensitivity());
    }
    
    //Statics
    private static String getBundleString(String key)
    {
        // The bundle is loaded again per key in the current admin language; an absent key throws
        // MissingResourceException.
        return getBundle().getString(key);
    }
    
    private static ResourceBundle getBundle()
    {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.ipfilter.AutoBlackListMessages", AdminClientUIUtilities.getCurrentLanguage());    
    }
    
    public boolean isCheckboxDisabled()
    {
        // Row selection checkboxes are disabled for users without the delete action.
        return !isDeleteAllowed();
    }
    
    public boolean isViewExemptionsAllowed()
    {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.AUTOIPBLACKLIST_MANAGEEXEMPTIONS);
    }
    
    public boolean isEditSettingsAllowed()
    {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.AUTOIPBLACKLIST_EDITSETTINGS);
    }
    
    public boolean isDeleteAllowed()
    {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.AUTOIPBLACKLIST_DELETE);
    }
    
    public boolean isDeleteSearchResultAllowed()
    {
        // Deletion from the search dialog is offered only when a search found an entry and the
        // user may delete.
        return isShowSearchResultsFound() && isDeleteAllowed();
    }
}
