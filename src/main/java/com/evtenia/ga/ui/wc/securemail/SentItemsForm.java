package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This form instance is used to control the Sent Items view in the Secure Mail
 * interface
 * 
 */
public class SentItemsForm implements Serializable
{
	private static final long serialVersionUID = -8823240143144022649L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SentItemsForm.class);
	private SentItemsDataModel sentItemsDataModel = null;
	private PackageVO selectedPackage = null;
	private PackageVO[] selectedRows = null;
	private int rowCount = 0;
	private DataTable sentItemsDataTable = null;
	private WebUserPreferences preferences = null;
	private boolean initialized = false;
	/**
	 * This no-arg constructor is required for JSF form classes.
	 */
	public SentItemsForm ()
	{
		super();
		preferences = WebClientUIUtilities.getPreferences();
		// Building the form records Secure Mail as the last visited feature for the user.
		preferences.setLastVisitedFeature("securemail");
	}

	public void preRender()
	{
		// The first render loads fresh data; later renders only clear cached row state so the
		// current data model is kept.
		if (! initialized)
		{
			initialized = true;
			refresh();
		}
		else
		{
			UIUtilities.clearCachedTableStateRows();
		}
	}

	/**
	 * @return the currently selected Package<P>
	 */
	public PackageVO getSelectedPackage ()
	{
		return selectedPackage;
	}
	/**
	 * Takes the user to the View PAckage Details view for the selected
	 * Package.<P>
	 * 
	 * @return The navigation outcome
	 */
	public String view ()
	{
		PackageVO pkg = new PackageVO();
		try
		{
			// Details are fetched again by id rather than using the table row object directly.
			pkg = SecureMailAPI.getPackageDetails(this.selectedPackage.getId(), true);
		}
		catch (DAOException e1)
		{
			LOGGER.error(e1.getMessage(), e1);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			return null;
		}
		ViewPackageDetailsForm vpdForm = new ViewPackageDetailsForm();
		vpdForm.setPkg(pkg);
		vpdForm.setPreviousPage("sentItems");
		// The details form is passed through the request, so it lasts only for this navigation.
		UIUtilities.getRequest().setAttribute("viewPackageDetailsForm", vpdForm);
		resetSelections();
		return "viewPackageDetails";
	}
	/**
	 * Takes the user to the Compose view with the selected Package so that
	 * it can be forwarded.
	 * 
	 * @return The navigation outcome
	 */
	public String forward ()
	{
		HttpServletRequest request = UIUtilities.getRequest();
		WebUserSession webUserSession = WebClientUIUtilities.getWebUserSession();
		ServiceFile packageFolder = null;
		try
		{
			packageFolder = selectedPackage.getPackageFolder();
			// if a package file is ignored do not include it in the forwarded Package
			List<PackageFileVO> filesToDelete = new ArrayList<PackageFileVO>(selectedPackage.getFileCount());
			for (PackageFileVO file: selectedPackage.getFiles())
			{
				if (SecureMailAPI.isPackageFileIgnored(packageFolder.resolve(file.getFileName()), selectedPackage))
				{
					filesToDelete.add(file);
				}
			}
			// This changes the selected package's own file list, so its file count below no longer
			// includes ignored files.
			selectedPackage.getFiles().removeAll(filesToDelete);
		}
		catch (FileSystemException fse)
		{
			LOGGER.error(fse.getMessage(), fse);
			UIUtilities.addError(fse.getMessage());
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
			return null;
		}
		// Confirm that forwarded package does not exceed the allowed number of files
		int fileLimit = SecureMailSettings.getInstance().getFileLimitPerPackage(); 
		// A limit of zero or less means there is no per-package file limit.
		if (fileLimit > 0)
		{
			int packageFileCount = selectedPackage.getFileCount();
			if (packageFileCount > fileLimit)
			{
				UIUtilities.addError(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.attachLimitExceeded"), fileLimit));
				return null;
			}
		}
		List<Message> feedback = new ArrayList<Message>();
		PackageVO pkgCopy = PackageUtilities.createPackageForForwarding(request, WebClientUIUtilities.getCurrentUser(), selectedPackage, feedback);
		// Any feedback from creating the copy stops the forward, and the table is refreshed.
		if (feedback.size() > 0)
		{
			UIUtilities.addMessages(feedback);
			refresh();
			return null;
		}
		feedback = new ArrayList<Message>();
		// Feedback from copying files is shown but does not stop navigation to Compose.
		PackageUtilities.copyPackageFilesForForwarding(webUserSession, selectedPackage, pkgCopy, packageFolder, feedback);
		if (feedback.size() > 0)
		{
			UIUtilities.addMessages(feedback);
		}
		// The session is checked without creating one; if it is gone the user goes to login
		// instead.
		if (UIUtilities.getSession(false) != null)
		{
			ComposeForm cpForm = new ComposeForm();
			cpForm.setPkg(pkgCopy);
			UIUtilities.getRequest().setAttribute("composeForm", cpForm);
			refresh();
			return "compose";
		}
		return "login";
	}
	/**
	 * Deletes the selected Package
	 * @return null to stay on the current view
	 */
	public String deletePackage ()
	{
		int numDeleted = 0;
		// The message reports 0 or 1 depending on whether the delete succeeded; individual
		// failures are reported through the callback.
		if (PackageUtilities.deletePackage(selectedPackage, false, message -> UIUtilities.addMessage(message), UIUtilities.getRequest()))
		{
			numDeleted = numDeleted + 1;
		}
		UIUtilities.addInfo(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packageDeleted"), numDeleted));
		refresh();
		return null;
	}
	/**
	 * Deletes all of the selected Packages
	 * 
	 * @return The navigation outcome
	 */
	public String deletePackages ()
	{
		if ((this.selectedRows == null) || (this.selectedRows.length == 0))
		{
			return null;
		}
		int numDeleted = 0;
		for (PackageVO pkg: selectedRows)
		{
			if (PackageUtilities.deletePackage(pkg, false, message -> UIUtilities.addMessage(message), UIUtilities.getRequest()))
			{
				numDeleted = numDeleted + 1;
			}
		}
		// Add the feedback message
		UIUtilities.addInfo(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packagesDeleted"), numDeleted, selectedRows.length));
		refresh();
		return null;
	}
	/**
	 * Revokes the selected Package
	 * 
	 * @return The navigation outcome
	 */
	public String revokePackage ()
	{
		int numRevoked = 0;
		// Set the Domain for the VO object so that you can look it up by
		// domain/name.
		WebUserVO user = WebClientUIUtilities.getCurrentUser();
		selectedPackage.setDomain(user.getDomain());
		if (PackageUtilities.revokePackage(selectedPackage, message -> UIUtilities.addMessage(message), UIUtilities.getRequest()))
		{
			numRevoked++;
		}
		UIUtilities.addInfo(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packageRevoked"), numRevoked));
		refresh();
		return null;
	}
	/**
	 * Revokes all of the selected Packages
	 * 
	 * @return The navigation outcome
	 */
	public String revokePackages ()
	{
		if ((this.selectedRows == null) || (this.selectedRows.length == 0))
		{
			return null;
		}
		int numRevoked = 0;
		// Set the Domain of each of the VOs so that we can properly look them
		// up by domain/file ID
		WebUserVO user = WebClientUIUtilities.getCurrentUser();
		for (PackageVO pkg: selectedRows)
		{
			// Only active, unexpired packages are attempted, but the message still counts every
			// selected row, so skipped ones show up as not revoked.
			if ((pkg.isActive()) && (! pkg.isExpired()))
			{
				pkg.setDomain(user.getDomain());
				if (PackageUtilities.revokePackage(pkg, message -> UIUtilities.addMessage(message), UIUtilities.getRequest()))
				{
					numRevoked = numRevoked + 1;
				}
			}
		}
		UIUtilities.addInfo(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packagesRevoked"), numRevoked, selectedRows.length));
		refresh();
		return null;
	}
	/**
	 * @return A DataModel implementation that represents the data displayed in
	 *         a DataTable
	 */
	public SentItemsDataModel getSentItemsDataModel ()
	{
		// The model is created lazily; refresh nulls it so the next table access reloads from the
		// database.
		if (sentItemsDataModel == null)
		{
			sentItemsDataModel = new SentItemsDataModel();
		}
		return sentItemsDataModel;
	}
	/**
	 * @return The number of rows in the data set
	 */
	public int getRowCount ()
	{
		return rowCount;
	}
	/**
	 * Refreshes the data of the Sent Items table<P>
	 * 
	 * @return null to stay on the present view
	 */
	public String refresh ()
	{
		sentItemsDataModel = null;
		selectedRows = null;
		selectedPackage = null;
		// Clearing the table state goes with dropping the model so old paging and selection are
		// not reused.
		UIUtilities.clearTableState(sentItemsDataTable);
		return null;
	}
	/**
	 * Resets the properties used for keeping track of currently selected Package
	 * instances
	 */
	private void resetSelections ()
	{
		this.selectedRows = null;
		this.selectedPackage = null;
	}
	/**
	 * Event listener called when a row is clicked in the data table
	 * 
	 * @param event
	 */
	public void rowClicked (ActionEvent event)
	{
		this.selectedPackage = (PackageVO) TableUtilities.getSelectedRowObject(event);
	}
	/**
	 * Setter method
	 */
	public void setSelectedRows (PackageVO[] selectedRows)
	{
		this.selectedRows = selectedRows;
	}
	/**
	 * Getter method
	 */
	public PackageVO[] getSelectedRows ()
	{
		return selectedRows;
	}
	// -----------------------------------------------------------------------
	// Configurable properties
	// -----------------------------------------------------------------------
	/**
	 * @return The UI component for this table
	 */
	public DataTable getSentItemsDataTable ()
	{
		return sentItemsDataTable;
	}
	/**
	 * @param sentItemsDataTable
	 */
	public void setSentItemsDataTable (DataTable sentItemsDataTable)
	{
		this.sentItemsDataTable = sentItemsDataTable;
	}
	/**
	 * @return The number of packages to view per page of the Sent Items list as
	 *         specified in the User Preferences
	 */
	public int getRowsPerPage ()
	{
		return this.preferences.getSecureMailSentItemsRows();
	}

	public String getSortOrder()
	{
		// Stored values other than "asc" are treated as descending.
		if (this.preferences.getSecureMailSentItemsSortOrder().equals("asc"))
		{
			return "ascending";
		}
		else
		{
			return "descending";
		}
	}

	public String getSortBy()
	{
		return this.preferences.getSecureMailSentItemsSortBy();
	}
}
