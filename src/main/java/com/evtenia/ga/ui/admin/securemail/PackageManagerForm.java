package com.evtenia.ga.ui.admin.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.prefs.PackageManagerPreferences;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the backing bean class for the package manager page.
 */
public class PackageManagerForm implements Serializable
{
	private static final long serialVersionUID = -3384864204863428551L;

	// Logger
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageManagerForm.class);

    /**
     * These are the fields in the search filter. Their defaults are set in setDefaults().
     */
    private PackageStatus[] statuses 			= null;
    private List<String> columns 				= null;
    private String webUser 						= null;

    private Date fromDateForModifiedOn 		= null;
    private Date toDateForModifiedOn 		= null;
    private Date fromDateForSentOn 			= null;
    private Date toDateForSentOn 			= null;
    
    private PackageManagerPreferences preferences;

    private PackageDataModel packages 			= null;
    private PackageVO selectedPackage 			= null;
    private PackageVO[] selectedPackages 		= null;

    // The data table containing the package list.
    private DataTable packageManagerDataTable = null;

    // This model is used for the panel that allows the user to
    // rearrange the columns.
    private DualListModel<SelectItem> columnsModel = null;
    
    private List<DomainVO> domains;

    /**
     * Default constructor. The actual values are set in setDefaults()
     */
    public PackageManagerForm()
    {
        preferences = AdminClientUIUtilities.getUserPreferences().getPackageManagerPreferences();
        // Defaults are applied before the request parameters are read, so the u and m parameters
        // override the default web user and the default seven-day modified-on range rather than
        // being overwritten by them.
        setDefaults();

        // If the u parameter is present, use it as the web user filter.
        String webUser = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("u");
        // An absent or empty u parameter leaves the web user filter at its default of null.
        if (!StringUtilities.isEmpty(webUser))
        {
            this.webUser = webUser;
        }

        // If the m parameter is present, use the modified on to set modified on filters. Add a min
        // to the to date to ensure that the package is in the data set
        String modifiedOn = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("m");
        if (!StringUtilities.isEmpty(modifiedOn))
        {
        	// The m parameter is read as epoch milliseconds; a value that is not a whole number
        	// makes Long.valueOf throw a NumberFormatException and the bean is not built.
        	long date = Long.valueOf(modifiedOn);
            fromDateForModifiedOn = new Date(date);
            // The upper bound is pushed one minute past the given instant so a package whose
            // modified-on time equals that instant still falls inside the range; for example
            // m=1700000000000 gives a range ending at 1700000060000.
            toDateForModifiedOn = new Date(date + (60*1000));
        }
        
        // The domain list is captured once per bean instance and passed to every data model built
        // later by getPackages().
        domains = AdminClientUIUtilities.getSelectedDomains();
    }

    /**
     * This sets various class fields with their default values.
     */
    private void setDefaults()
    {
        packages = null;
        selectedPackage = null;
        selectedPackages = null;
        
        // Statuses and columns start from the user's saved preferences; the date range starts as
        // the last seven days and the sent-on range stays open.
        statuses = preferences.getSelectedStatusesElementAsList();
        columns = preferences.getColumnsElementAsList();

        webUser = null;

        DateRange dateRange = new DateRange(DateRangeType.LAST_7_DAYS);
        fromDateForModifiedOn = dateRange.getStartDate();
        toDateForModifiedOn = dateRange.getEndDate();
        fromDateForSentOn = null;
        toDateForSentOn = null;
    }
    
    /**
     * Get statuses
     * 
     * @return statuses
     */
    public String[] getStatuses()
    {
    	// Status objects are turned into their string codes for the page; setStatuses turns them
    	// back with PackageStatus.parse, so the two must stay inverse.
    	ArrayList<String> statusList = new ArrayList<String>(statuses.length);
    	for (PackageStatus status : statuses)
    	{
    		statusList.add(status.getCode());
    	}
    	
    	return statusList.toArray(new String[statusList.size()]);
    }
    
    /**
     * Set statuses
     * 
     * @param statuses
     */
    public void setStatuses(String[] statuses)
    {
    	// A null array makes this throw; an empty array leaves no status selected.
    	ArrayList<PackageStatus> statusList = new ArrayList<PackageStatus>(statuses.length);
    	for (String status : statuses)
    	{
    		statusList.add(PackageStatus.parse(status));
    	}
    	
    	// The array is rebuilt each time so the field never shares storage with the caller's
    	// input.
    	this.statuses = new PackageStatus[statusList.size()];
    	this.statuses = statusList.toArray(this.statuses);
    }
    
    /**
     * Get sort order
     * 
     * @return the sort order
     */
    public String getSortOrder()
    {
        // The stored sort order is converted to the long form the table component expects.
        return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
    }

    /**
     * Get sort column
     * 
     * @return the sort column
     */
    public String getSortColumn()
    {
        return preferences.getSortColumnElement();
    }

    /**
     * Get page sizes
     * 
     * @return the page sizes
     */
    public String getPageSizes()
    {
        return preferences.getAllowedPageSizesCommaSeparated();
    }

    /**
     * Get current page size
     * 
     * @return current page size
     */
    public int getCurrentPageSize()
    {
        return preferences.getPageSizeElement();
    }

    /**
     * Get columns.
     * 
     * @return a list of user selected columns 
     */
    public List<String> getColumns()
	{
		return columns;
	}

    /**
     * Set columns.
     * 
     * @param columns a list of user selected columns
     */
	public void setColumns(List<String> columns)
	{
		this.columns = columns;
	}
	
	/**
     * Get web user
     * 
     * @return web user
     */
	public String getWebUser()
	{
		return webUser;
	}

	/**
	 * Set web user
	 * 
	 * @param webUser
	 */
	public void setWebUser(String webUser)
	{
		this.webUser = webUser;
	}
	
	/**
     * View an existing package detail action. This is called from a command button in the package manager page.
     * 
     * @return a navigation result
     */
    public String viewPackage()
    {
        AdminViewPackageDetailsForm adminViewPackageDetailsForm = null;
        PackageVO packageVO = null;

        // Get the package details
        try
        {
            // The second argument asks for full details; on a database error the user sees a
            // generic error and stays on the current page.
            packageVO = SecureMailAPI.getPackageDetails(this.selectedPackage.getId(), true);
        }
        catch (DAOException daoe)
        {
        	LOGGER.error(daoe.getMessage(), daoe);
            UIUtilities.addError(getBundleString("error.unknownError"));
            return null;
        }

        adminViewPackageDetailsForm = new AdminViewPackageDetailsForm();
        adminViewPackageDetailsForm.setPkg(packageVO);
        // The details page uses this value to return to the package manager.
        adminViewPackageDetailsForm.setPreviousPage("packageManager");

        //put details form in request scope
        UIUtilities.getRequest().setAttribute("adminViewPackageDetailsForm", adminViewPackageDetailsForm);

        // Selections are cleared so that coming back to the list does not leave the viewed package
        // selected.
        resetSelections();

        return "adminViewPackageDetails";
    }

	/**
     * Delete an existing package.
     * This is called from a command button in the package manager page. 
     * 
     * @return null
     */
	public String deletePackage()
    {
		// Check user action authorization
		if (!isDeletePackageAllowed(this.selectedPackage))
		{
			// The authorization check comes first, before the list is dropped or anything is
			// deleted, so a refused request changes nothing.
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

    	// Reset package list
		this.packages = null;
        
		// Moving the table back to its first row makes the paginator reload from the database
		// rather than reuse the page offset of a list that no longer matches.
		if (packageManagerDataTable != null)
        {
            // Ensure the current page of data is refreshed from the db.
            packageManagerDataTable.setFirst(0);
        }
        
        int numPkgsDeleted = 0; 
        // The delete call reports its own problems through the callback, which adds each one to
        // the page messages; the count stays 0 when it returns false.
        if (PackageUtilities.deletePackage(this.selectedPackage, true, (message) -> {UIUtilities.addMessage(message);}, UIUtilities.getRequest()))
        {
        	++numPkgsDeleted;
        }
        
        String user = AdminClientUIUtilities.getCurrentUser();
        // The audit log entry is written whether or not the delete succeeded.
        String logString = MessageFormat.format(getBundleString("log.info.packageDelete"), user, this.selectedPackage.getId());
		LOGGER.info(logString);
        // The count shown to the user is 0 or 1 depending on the delete result.
        String associatedMessage = MessageFormat.format(getBundleString("info.packageDeleted"), numPkgsDeleted);
	    Message m = new Message(Message.Severity.INFO, associatedMessage);
		UIUtilities.addMessage(m);
    	
    	// Reset selections
		resetSelections();
        return null;
    }

    /**
     * Delete selected packages.
     * This is called from a command button in the package manager page.
     * 
     * @return null
     */
    public String deletePackages()
    {
		// Check user action authorization
		if (!isDeletePackagesAllowed())
		{
			// The authorization check comes first, so a refused bulk request deletes nothing and
			// keeps the current list and selection.
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

    	// Reset package list
		this.packages = null;
        
        if (this.packageManagerDataTable != null)
        {
            // Ensure the current page of data is refreshed from the db.
            this.packageManagerDataTable.setFirst(0);
        }
        
        int numPkgsDeleted = 0;
        String user = AdminClientUIUtilities.getCurrentUser();
        // Each package is deleted independently, so a failure on one does not stop the rest; only
        // successful deletes are logged and counted.
        for (PackageVO pkg : this.selectedPackages)
        {
        	// Delete package
	        if (PackageUtilities.deletePackage(pkg, true, (message) -> {UIUtilities.addMessage(message);}, UIUtilities.getRequest()))
	        {
	            String logString = MessageFormat.format(getBundleString("log.info.packageDelete"), user, pkg.getId());
	    		LOGGER.info(logString);
	    		++numPkgsDeleted;
	        }
        }
               
        // Write status message to user 
        String associatedMessage = MessageFormat.format(getBundleString("info.packagesDeleted"), numPkgsDeleted, this.selectedPackages.length);
        UIUtilities.addInfo(associatedMessage);
    	
    	// Reset selections
		resetSelections();
    	return null;
    }
    
	/**
     * Whenever the user clicks "search", the package data model is nullified. This way the
     * data model will pick up the new search criteria. When nullified, the getPackages() method will
     * return a new data model; based on the new search parameters.
     * 
     * @return null
     */
    public String search()
    {
    	// A range is rejected only when both ends are set and the start is after the end; an open
    	// range with one or both ends null passes.
    	if (!validateDatePair(this.fromDateForModifiedOn, this.toDateForModifiedOn)
    			|| !validateDatePair(this.fromDateForSentOn, this.toDateForSentOn))
    	{
    		UIUtilities.addError(getBundleString("error.date"));
    		return null;
    	}
    	// The chosen statuses are saved to the user's preferences only after the dates validate,
    	// so a rejected search leaves the stored statuses unchanged.
    	preferences.setSelectedStatusesElementFromList(this.statuses);
        this.packages = null;
        // Selections are cleared because the rows they referred to may not exist in the new result
        // set.
        resetSelections();

        if (packageManagerDataTable != null)
        {
            // Ensure the current page of data is refreshed from the db.
            packageManagerDataTable.setFirst(0);
        }
        return null;
    }
		
	/**
	 * Get the number of rows being displayed
	 * 
	 * @return the number of rows being displayed
	 */
	public int getRowCount()
	{
		int numRows = 0;
		
		// Before the data model has been built the row count is 0 instead of forcing a query.
		if (this.packages != null)
		{
			numRows = this.packages.getRowCount();
		}
		return (numRows);
	}

    /**
     * Check that two date are in chronological order.
     * 
     * @return true if fromDate is not after toDate or either is null
     */
    private static boolean validateDatePair(Date fromDate, Date toDate)
    {
    	boolean success = true;
    	
        if ((fromDate != null)
        		&& (toDate != null))
        {
        	// Equal start and end times are accepted, so a zero-length range is valid.
        	success = (fromDate.getTime() <= toDate.getTime());
        }
        return (success);
    }
    
    /**
     * Sets the currently selected package in the table, so when a command button is clicked, it'll know
     * which row the user clicked on.
     * 
     * @param actionEvent action event
     */
    public void rowClicked(ActionEvent actionEvent)
    {
        // The clicked row is recorded so that view and delete actions act on that package.
        this.selectedPackage = (PackageVO)TableUtilities.getSelectedRowObject(actionEvent);
    }

    /**
     * Gets the start date that the package was modified on. This will be used as the beginning of the 
     * search range.
     * 
     * @return Returns the fromDateForModifiedOn.
     */
    public Date getFromDateForModifiedOn()
    {
        return this.fromDateForModifiedOn;
    }

    /**
     * Sets the start date that the package was modified on. This will be used as the beginning of the 
     * search range.
     * 
     * @param fromDateForModifiedOn The fromDateForModifiedOn to set.
     */
    public void setFromDateForModifiedOn(Date fromDateForModifiedOn)
    {
        this.fromDateForModifiedOn = fromDateForModifiedOn;
    }

    /**
     * Gets the end date that the package was modified on.
     * This will be used as the end of the search range.
     * 
     * @return Returns the toDateForModifiedOn.
     */
    public Date getToDateForModifiedOn()
    {
        return this.toDateForModifiedOn;
    }

    /**
     * Sets the end date that the package was modified on.
     * This will be used as the end of the search range.
     * 
     * @param toDateForModifiedOn The toDateForModifiedOn to set.
     */
    public void setToDateForModifiedOn(Date toDateForModifiedOn)
    {
        this.toDateForModifiedOn = toDateForModifiedOn;
    }

    /**
     * Gets the start date that the package was sent on. This will be used as the beginning of the 
     * search range.
     * 
     * @return Returns the fromDateForSentOn.
     */
    public Date getFromDateForSentOn()
    {
        return this.fromDateForSentOn;
    }

    /**
     * Sets the start date that the package was sent on. This will be used as the beginning of the 
     * search range.
     * 
     * @param fromDateForSentOn The fromDateForSentOn to set.
     */
    public void setFromDateForSentOn(Date fromDateForSentOn)
    {
        this.fromDateForSentOn = fromDateForSentOn;
    }

    /**
     * Gets the end date that the package was sent on.
     * This will be used as the end of the search range.
     * 
     * @return Returns the toDateForSentOn.
     */
    public Date getToDateForSentOn()
    {
        return this.toDateForSentOn;
    }

    /**
     * Sets the end date that the package was sent on.
     * This will be used as the end of the search range.
     * 
     * @param toDateForSentOn The toDateForSentOn to set.
     */
    public void setToDateForSentOn(Date toDateForSentOn)
    {
        this.toDateForSentOn = toDateForSentOn;
    }
    
    /**
     * Checks whether the 'package id' column should be displayed in the data table.
     * 
     * @return true if the 'package id' column should be displayed
     */
    public boolean isPackageIdRendered()
    {
        return (columns.contains("package_id"));
    }
    
    /**
     * Checks whether the 'from address' column should be displayed in the data table.
     * 
     * @return true if the 'from address' column should be displayed
     */
    public boolean isFromAddressRendered()
    {
        return (columns.contains("from_address"));
    }
    
    /**
     * Checks whether the 'protection level' column should be displayed in the data table.
     * 
     * @return true if the 'protection level' column should be displayed
     */
    public boolean isProtectionLevelRendered()
    {
        return (columns.contains("protection_level"));
    }
    
    /**
     * Checks whether the 'max downloads' column should be displayed in the data table.
     * 
     * @return true if the 'max downloads' column should be displayed
     */
    public boolean isMaxDownloadsRendered()
    {
        return (columns.contains("max_downloads"));
    }
    
    /**
     * Checks whether the 'created by' column should be displayed in the data table.
     * 
     * @return true if the 'created by' column should be displayed
     */
    public boolean isCreatedByRendered()
    {
        return (columns.contains("created_by"));
    }
    
    /**
     * Checks whether the 'subject' column should be displayed in the data table.
     * 
     * @return true if the 'subject' column should be displayed
     */
    public boolean isSubjectRendered()
    {
        return (columns.contains("subject"));
    }
    
    /**
     * Checks whether the 'to addresses' column should be displayed in the data table.
     * 
     * @return true if the 'to addresses' column should be displayed
     */
    public boolean isToAddressAbbrRendered()
    {
        return (columns.contains("to_address_abbr"));
    }
    
    /**
     * Checks whether the 'cc addresses' column should be displayed in the data table.
     * 
     * @return true if the 'cc addresses' column should be displayed
     */
    public boolean isCcAddressAbbrRendered()
    {
        return (columns.contains("cc_address_abbr"));
    }
    
    /**
     * Checks whether the 'bcc addresses' column should be displayed in the data table.
     * 
     * @return true if the 'bcc addresses' column should be displayed
     */
    public boolean isBccAddressAbbrRendered()
    {
        return (columns.contains("bcc_address_abbr"));
    }

    /**
     * Checks whether the 'status' column should be displayed in the data table.
     * 
     * @return true if the 'status' column should be displayed
     */
    public boolean isStatusRendered()
    {
        return (columns.contains("package_status"));
    }

    /**
     * Checks whether the 'send status' column should be displayed in the data table.
     * 
     * @return true if the 'send status' column should be displayed
     */
    public boolean isSendStatusRendered()
    {
        return (columns.contains("send_status"));
    }

    /**
     * Checks whether the 'send password' column should be displayed in the data table.
     * 
     * @return true if the 'send password' column should be displayed
     */
    public boolean isSendPasswordRendered()
    {
        return (columns.contains("send_password"));
    }

    /**
     * Checks whether the 'notify when read' column should be displayed in the data table.
     * 
     * @return true if the 'notify when read' column should be displayed
     */
    public boolean isNotifyWhenReadRendered()
    {
        return (columns.contains("notify_when_read"));
    }

    /**
     * Checks whether the 'created on' column should be displayed in the data table.
     * 
     * @return true if the 'created on' column should be displayed
     */
    public boolean isCreatedOnRendered()
    {
        return (columns.contains("created_on"));
    }

    /**
     * Checks whether the 'sent on' column should be displayed in the data table.
     * 
     * @return true if the 'sent on' column should be displayed
     */
    public boolean isSentOnRendered()
    {
        return (columns.contains("sent_on"));
    }

    /**
     * Checks whether the 'expires on' column should be displayed in the data table.
     * 
     * @return true if the 'expires on' column should be displayed
     */
    public boolean isExpiresOnRendered()
    {
        return (columns.contains("expires_on"));
    }

    /**
     * Checks whether the 'modified on' column should be displayed in the data table.
     * 
     * @return true if the 'modified on' column should be displayed
     */
    public boolean isModifiedOnRendered()
    {
        return (columns.contains("modified_on"));
    }

    /**
     * Checks whether the 'files purged' column should be displayed in the data table.
     * 
     * @return true if the 'files purged' column should be displayed
     */
    public boolean isFilesPurgedRendered()
    {
        return (columns.contains("files_purged"));
    }

    /**
     * Checks whether the 'inactivated on' column should be displayed in the data table.
     * 
     * @return true if the 'inactivated on' column should be displayed
     */
    public boolean isInactivatedOnRendered()
    {
        return (columns.contains("inactivated_on"));
    }
    
    /**
     * Checks whether the 'package size' column should be displayed in the data table.
     * 
     * @return true if the 'package size' column should be displayed
     */
    public boolean isPackageSizeRendered()
    {
        return (columns.contains("package_size"));
    }
    
    /**
     * Checks whether the 'reply allowed' column should be displayed in the data table.
     * 
     * @return true if the 'reply allowed' column should be displayed
     */
    public boolean isReplyAllowedRendered()
    {
        return (columns.contains("reply_allowed"));
    }
    
    /**
     * Checks whether the 'domain' column should be displayed in the data table.
     * 
     * @return true if the 'domain' column should be displayed
     */
    public boolean isDomainRendered()
    {
    	// The domain column shows only in a multi-domain environment, even when the user's saved
    	// columns include it.
    	return (DomainAPI.isMultiDomainEnvironment() && columns.contains("domain_id"));
    }
    
    /**
     * Checks whether the 'template name' column should be displayed in the data table.
     * 
     * @return true if the 'template name' column should be displayed
     */
    public boolean isTemplateNameRendered()
    {
        return (columns.contains("template_name"));
    }
    
	/**
	 * Refresh column model (revert to previously saved state)
	 */
	public void resetColumns()
	{
	    // Clearing the model discards unsaved changes to the dual list; the next read rebuilds it
	    // from the saved preferences.
	    this.columnsModel = null;
	}

    /**
     * Preserves the columns the user selected to display.
     */
    public void adjustColumns()
    {
        // At least one column must remain displayed; with an empty target list the error is shown
        // and the saved columns are left untouched.
        if(this.columnsModel.getTarget().size() < 1)
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
            return;
        }
        
    	// The target list of the dual list, will contain only those columns the user picks.
        List<String> userSelected = new ArrayList<String>(this.columnsModel.getTarget().size());
        if (this.columnsModel.getTarget() != null)
        {
            for (SelectItem selectItem : this.columnsModel.getTarget())
            {
            	// The stored value is each item's column key, not its display label, matching the
            	// keys tested by the is...Rendered methods.
            	userSelected.add(selectItem.getValue().toString());
            }
        }
        
        this.columns = userSelected;
    	// The new column list is both applied at once and saved to the user's preferences.
    	this.preferences.setColumnsElementFromList(userSelected);
        // Clearing the model makes getColumnsModel() rebuild it from the saved preferences on its
        // next call.
        this.columnsModel = null;
    }

    /**
	 * Restore to default columns
	 */
	public void defaultColumns()
	{
    	// Preferences are reset first so the columns read back on the following line are the
    	// defaults.
    	this.preferences.setColumnsAsDefault();
        this.columnsModel = null;
        this.columns = this.preferences.getColumnsElementAsList();
	}

    /**
     * Gets the data model of found packages.
     * 
     * @return data model of found packages.
     */
    public PackageDataModel getPackages()
    {
        if (this.packages == null)
        {
        	// The model is built lazily from the filter values current at this moment; later
        	// filter changes take effect only after the field is nulled again.
        	this.packages = new PackageDataModel(this.statuses, 
            		this.webUser, 
            		this.fromDateForModifiedOn, this.toDateForModifiedOn,
            		this.fromDateForSentOn, this.toDateForSentOn,
            		this.domains);
        }
        
        return this.packages;
    }
    
    /**
     * Sets the data model of packages.
     * 
     * @param packages The data model of found packages
     */
    public void setPackages(PackageDataModel packages)
    {
        this.packages = packages;
    }

    /**
     * Gets the currently selected package.
     * 
     * @return package currently selected in the package list.
     */
    public PackageVO getSelectedPackage()
    {
        return this.selectedPackage;
    }

    /**
     * Sets the currently selected package.
     * 
     * @param selectedPackage
     */
    public void setSelectedPackage(PackageVO selectedPackage)
    {
        this.selectedPackage = selectedPackage;
    }

    /**
     * Returns the array of packages currently selected in the Package Manager list. 
     * 
     * @return array of selected packages, or null if none
     */
    public PackageVO[] getSelectedPackages()
    {
        return selectedPackages;
    }

    /**
     * Sets the array of selected packages
     * 
     * @param selectedPackages
     */
    public void setSelectedPackages(PackageVO[] selectedPackages)
    {
        this.selectedPackages = selectedPackages;
    }

    /**
     * Gets the datatable used by the package list.
     * 
     * @return DataTable The datatable used by the package list.
     */
    public DataTable getPackageManagerDataTable()
    {
        return this.packageManagerDataTable;
    }

    /**
     * Sets the datatable used by the package list.
     * 
     * @param packageManagerDataTable The datatable used by the package list.
     */
    public void setPackageManagerDataTable(DataTable packageManagerDataTable)
    {
        this.packageManagerDataTable = packageManagerDataTable;
    }
    
    /**
     * Gets the model used by the dual list component.
     * 
     * @return DualListModel Used to initialize the dual list component.
     */
    public DualListModel<SelectItem> getColumnsModel()
    {
        if (this.columnsModel == null)
        {
        	// This is the "source" list of the dual list. It contains columns that the user
        	// can choose to display or not.
	        List<SelectItem> sourceList = new ArrayList<SelectItem>();
	        
	    	// This is the "target" list of the dual list. It contains the columns that the user
	        // has selected for display.
	        List<SelectItem> targetList = new ArrayList<SelectItem>();
	        
	        List<SelectItem> selectItemsList = getColumnsList();
        	// Columns come from the saved preferences, not the in-memory list, so the dual list
        	// shows the last saved choice.
        	List<String> user_selected = this.preferences.getColumnsElementAsList();
        	for (SelectItem selectItem : selectItemsList)
        	{
        		// A saved column key with no matching item, such as domain_id outside a
        		// multi-domain environment, appears in neither list.
        		if (user_selected.contains(selectItem.getValue()) == true)
        		{
        			targetList.add(selectItem);
        		}
        		else
        		{
        			sourceList.add(selectItem);
        		}
        	}
        	
            this.columnsModel = new DualListModel<SelectItem>(sourceList, targetList);
        }
        
        return this.columnsModel;
    }
    
    /**
     * Get list of columns as select items
     * 
     * @return list of columns as select items
     */
    private List<SelectItem> getColumnsList()
    {
        // The order of this list is the order the available columns are shown in the dual list.
        List<SelectItem> columnsList = new ArrayList<SelectItem>();
    	
    	columnsList.add(new SelectItem("created_by", getBundleString("label.createdBy")));
    	// The domain column is offered only in a multi-domain environment, matching
    	// isDomainRendered().
    	if (DomainAPI.isMultiDomainEnvironment())
    	{
    		columnsList.add(new SelectItem("domain_id", getBundleString("label.domain")));
    	}
    	columnsList.add(new SelectItem("from_address", getBundleString("label.fromAddress")));
    	columnsList.add(new SelectItem("to_address_abbr", getBundleString("label.toAddresses")));
    	columnsList.add(new SelectItem("cc_address_abbr", getBundleString("label.ccAddresses")));
    	columnsList.add(new SelectItem("bcc_address_abbr", getBundleString("label.bccAddresses")));
    	columnsList.add(new SelectItem("package_status", getBundleString("label.status")));
    	columnsList.add(new SelectItem("sent_on", getBundleString("label.sentOn")));
    	columnsList.add(new SelectItem("protection_level", getBundleString("label.protectionLevel")));
    	columnsList.add(new SelectItem("subject", getBundleString("label.subject")));
    	columnsList.add(new SelectItem("send_password", getBundleString("label.sendPassword")));
    	columnsList.add(new SelectItem("max_downloads", getBundleString("label.maxDownloads")));
    	columnsList.add(new SelectItem("notify_when_read", getBundleString("label.notifyWhenRead")));
    	columnsList.add(new SelectItem("reply_allowed", getBundleString("label.replyAllowed")));
    	columnsList.add(new SelectItem("expires_on", getBundleString("label.expiresOn")));
    	columnsList.add(new SelectItem("package_size", getBundleString("label.packageSize")));
    	columnsList.add(new SelectItem("send_status", getBundleString("label.sendStatus")));
    	columnsList.add(new SelectItem("files_purged", getBundleString("label.filesPurged")));
    	columnsList.add(new SelectItem("inactivated_on", getBundleString("label.inactivatedOn")));
    	columnsList.add(new SelectItem("package_id", getBundleString("label.packageId")));
    	columnsList.add(new SelectItem("template_name", getBundleString("label.templateName")));
    	columnsList.add(new SelectItem("created_on", getBundleString("label.createdOn")));
    	columnsList.add(new SelectItem("modified_on", getBundleString("label.modifiedOn")));
    
    	return (columnsList);
    }

    /**
     * Setter for bean property columnsModel, the model used by the dual list component.
     */
    public void setColumnsModel(DualListModel<SelectItem> columnsModel)
    {
        this.columnsModel = columnsModel;
    }

    /**
     * Reset selections - called after viewing, deleting or searching so that selections are
     * not associated with the wrong packages afterwards.
     */
    private void resetSelections()
    {
    	// Both the single row and the bulk selection are cleared together so neither outlives the
    	// list it came from.
    	this.selectedPackage = null;
    	this.selectedPackages = null;
    }
    
    /**
     * Get UI message from package manager resource bundle.
     * 
     * @param messageName message name (key)
     * @return message from package manager resource bundle
     */
    private static String getBundleString(String messageName)
    {
        // The bundle is looked up in the current user's language on each call; a missing key
        // throws a MissingResourceException.
        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.securemail.PackageManager", AdminClientUIUtilities.getCurrentLanguage());
        return resourceBundle.getString(messageName);
    }
    
    /**
     * Check whether user is authorized to view the given package
     * 
     * @param pkg package
     * @return true if user is authorized to view the given package
     */
    public boolean isViewPackageAllowed(PackageVO pkg)
    {
    	boolean authorized = false;
    	// A null package is never viewable.
    	if (pkg != null)
    	{
    		// Check user action authorization for the package's domain
    		authorized = AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.SECUREMAIL_VIEW, pkg.getDomain());
    	}
    	return (authorized);
    }
    
    /**
     * Check whether user is authorized to delete the given package
     * 
     * @param pkg package
     * @return true if user is authorized to delete the given package
     */
    public boolean isDeletePackageAllowed(PackageVO pkg)
    {
    	boolean authorized = false;
    	
    	if (pkg != null)
    	{
	    	// A package whose files were purged can never be deleted here, whatever its status or
	    	// the user's rights.
	    	if (pkg.isFilesPurged())
	    	{
	    		authorized = false;
	    	}
	    	else if (!pkg.getStatus().equals(PackageStatus.ACTIVE)
	    			|| (pkg.getStatus().equals(PackageStatus.ACTIVE)
	    					&& !(pkg.getSendStatus().equals(PackageSendStatus.NOT_SENT)
	    							|| pkg.getSendStatus().equals(PackageSendStatus.PENDING)
	    							|| pkg.getSendStatus().equals(PackageSendStatus.SENDING))))
	    	{
	    		// Check user action authorization for the package's domain
	    		authorized = AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.SECUREMAIL_DELETE, pkg.getDomain());
	    	}	
    	}
    	return (authorized);
    }
    
    /**
     * Check whether the package is selectable
     * 
     * @param pkg package
     * @return true if package is disabled for selection
     */
    public boolean isCheckboxDisabled(PackageVO pkg)
    {
    	boolean disabled = false;
    	
    	if (pkg != null)
    	{
	    	// A row's checkbox is disabled exactly when the package could not be deleted, which
	    	// keeps undeletable packages out of the bulk selection; a null package leaves the
	    	// checkbox enabled.
	    	if (!isDeletePackageAllowed(pkg))
	    	{
	    		disabled = true;
	    	}
    	}
    	return (disabled);
    }

	/**
	 * Checks whether user is authorized to delete all the selected packages
	 * 
	 * @return true if user is authorized to delete all the selected packages
	 */
	public boolean isDeletePackagesAllowed()
	{
		boolean authorized = false;
		// A null or empty selection counts as not authorized, so a bulk delete with nothing
		// selected is refused with the unauthorized error.
		if ((this.selectedPackages != null)
				&& (this.selectedPackages.length > 0))
		{
			for (PackageVO selectedPackage : this.selectedPackages)
			{
				// A single package that fails the check denies the whole batch; no package is
				// deleted unless every selected one passes.
				if (!isDeletePackageAllowed(selectedPackage))
				{
					// Get out when selected packages is not authorized
					return (false);
				}
			}
			
			// All selected packages are authorized
			authorized = true;
		}
        return (authorized);
    }
	
    /**
     * Get the UI/beans friendly label for the given package status
     * 
     * @param pkgStatus a package status enum
     * @return the UI/beans friendly label for the given package status
     */
    public String getPackageStatusLabel(PackageStatus pkgStatus)
    {
    	// Each label method maps an enum to its translated text in the current user's language; a
    	// null argument throws a NullPointerException.
    	return (SecureMailMessages.getString(pkgStatus.getLabel(), AdminClientUIUtilities.getCurrentLanguage()));
    }
    
    /**
     * Get the UI/beans friendly label for the given package protection level
     * 
     * @param protLevel protection level enum
     * @return the UI/beans friendly label for the given package protection level
     */
    public String getProtectionLevelLabel(ProtectionLevel protLevel)
    {
    	return (SecureMailMessages.getString(protLevel.getLabel(), AdminClientUIUtilities.getCurrentLanguage()));
    }

    /**
     * Get the UI/beans friendly label for the given package send status
     * 
     * @param sendStatus package send status enum
     * @return the UI/beans friendly label for the given package send status
     */
    public String getPackageSendStatusLabel(PackageSendStatus sendStatus)
    {
    	return (SecureMailMessages.getString(sendStatus.getLabel(), AdminClientUIUtilities.getCurrentLanguage()));
    }
    
    /**
     * Get the UI/beans friendly label for the given package password notification option
     * 
     * @param notifyOption package password notification option
     * @return the UI/beans friendly label for the given package password notification option
     */
    public String getPasswordNotificationLabel(PasswordNotificationOptions notifyOption)
    {
    	return (SecureMailMessages.getString(notifyOption.getLabel(), AdminClientUIUtilities.getCurrentLanguage()));
    }
}
