/*
 * Backs a dialog that lists the plain files of one directory and lets the user pick one, upload a
 * new file into it or delete the selected one. The constructor reads the directory and an optional
 * extension policy from the request parameters, resolves the directory and calls loadRows.
 * loadRows rebuilds the table model and clears the current selection, so upload and delete call it
 * after changing the directory. User messages are looked up in a resource bundle for the current
 * language.
 */
package com.evtenia.ga.ui.admin.tools;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.fileextension.FileExtensionPolicyAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.tools.s3.BaseFileComparator;
import com.evtenia.ga.ui.admin.tools.s3.BaseFileDataModel;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CustomDirectoryFileChooserForm Class for choosing, uploading and deleting
 * files in a given directory
 */
public class CustomDirectoryFileChooserForm {
	private static final Logger LOGGER = LoggerFactory.getLogger(CustomDirectoryFileChooserForm.class);

	public static final String PARAM_DIRECTORY = "directory";
	public static final String PARAM_FILE_EXTENSION_POLICY = "FileExtensionPolicy";
	/**
	 * Name handed back by select(); set by rowClicked or after a successful upload, and reset to
	 * null by every loadRows.
	 */
	private String name = null;
	private BaseFileDataModel dataModel = null;
	private BaseFile selectedFile = null;
	/**
	 * Only loadRows reads these, and the class has no setter for them, so rows are always sorted
	 * by name in ascending order.
	 */
	private SortColumn sortColumn = SortColumn.NAME;
	private SortOrder sortOrder = SortOrder.ASCENDING;
	/**
	 * Stays null when the path cannot be resolved; loadRows then builds an empty model.
	 */
	private BaseFile workingDirectory = null;
	private UploadedFile pcFile = null;// File to upload
	/**
	 * Null when the request carries no policy parameter, in which case fileUpload skips the
	 * extension and directory checks.
	 */
	private FileExtensionPolicy filePolicy = null;

	/**
	 * Constructor
	 */
	public CustomDirectoryFileChooserForm() {
		Map<String, String> params = FacesContext.getCurrentInstance()
				.getExternalContext().getRequestParameterMap();
		String path = params.get(PARAM_DIRECTORY);

		String s = params.get(PARAM_FILE_EXTENSION_POLICY);
		if (StringUtilities.isNotEmpty(s))
			filePolicy = FileExtensionPolicy.parse(s);

		try {
			// On failure the error is logged and shown, but loadRows still runs, so the page gets
			// an empty table instead of a null model.
			workingDirectory = FileSystemUtilities.resolveLocalFile(-1, path);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		loadRows();
	}

	public BaseFile getWorkingDirectory() {
		return workingDirectory;
	}

	/**
	 * Gets the selected item from dataModel and saves it to a field
	 *
	 * @param evt
	 *            ActionEvent
	 */
	public void rowClicked(ActionEvent evt) {
		selectedFile = (BaseFile) TableUtilities.getSelectedRowObject(evt);
		name = selectedFile.getName();
	}

	/**
	 * Loads the files of the working directory so they can be selected
	 */
	public void loadRows() {
		List<BaseFile> files = new ArrayList<BaseFile>(0);
		try {
			// Both a missing working directory and a null listing leave the file list empty.
			BaseFile[] list = workingDirectory != null ? workingDirectory.listFiles() : null;
			if (list != null)
			for (BaseFile file : list) {
				// Subdirectories are left out, so only files can be chosen.
				if (!file.isDirectory())
					files.add(file);
			}
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}

		if (!files.isEmpty()) {
			Collections.sort(files, new BaseFileComparator(sortColumn,
					sortOrder));
		}
		dataModel = new BaseFileDataModel(files);

		// set selectedFile and name to null when there is a refresh
		selectedFile = null;
		name = null;
	}

	/**
	 * Returns 0 when no model has been built yet.
	 */
	public int getFileCount() {
		int count = 0;
		if (dataModel != null)
			count = dataModel.getRowCount();

		return count;
	}

	public BaseFileDataModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(BaseFileDataModel model) {
		dataModel = model;
	}

	public BaseFile getSelectedFile() {
		return selectedFile;
	}

	public void setSelectedFile(BaseFile file) {
		selectedFile = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UploadedFile getPcFile() {
		return pcFile;
	}

	public void setPcFile(UploadedFile pcFile) {
		this.pcFile = pcFile;
	}

	/**
	 * Selection is made, closes the dialog returning the selected name.
	 */
	public void select() {
		// name may be null if no row was clicked since the last refresh.
		UIUtilities.closeDialog(name);
	}

	/**
	 * What to do when file-upload is selected.
	 */
	public void fileUpload() {
		// An empty upload is rejected before any path is built.
		if (pcFile.getSize() == 0) {
			UIUtilities.addError(getBundleString("error.noFileSelected",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}

		// Drops any client-side folder path, so the file always lands directly in the working
		// directory.
		String fileName = baseName(pcFile.getFileName());
		// Rejects names that would point at the working directory itself or its parent.
		if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
			UIUtilities.addError(getBundleString("error.invalidDirectory",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}

		File tempFile = new File(workingDirectory.getAbsolutePath(),
				fileName);

		// Both checks get the full target path; the extension error message lists the policy's
		// allowed extensions.
		if (filePolicy != null) {
			if (!FileExtensionPolicyAPI
					.validateExtension(filePolicy, tempFile.getAbsolutePath())) {
				UIUtilities
						.addError(MessageFormat.format(
								getBundleString("error.invalidExtension",
										AdminClientUIUtilities
												.getCurrentLanguage()),
								new Object[] { filePolicy
										.getFileTypeExtension()
										.getAllowedExtensions() }));
				return;
			}

			if (!FileExtensionPolicyAPI
					.validateDirectory(filePolicy, tempFile.getAbsolutePath())) {
				UIUtilities.addError(getBundleString("error.invalidDirectory",
						AdminClientUIUtilities.getCurrentLanguage()));
				return;
			}
		}

		// Existing files are never overwritten; the user gets an error instead.
		if (tempFile.exists()) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.fileExists",
							AdminClientUIUtilities.getCurrentLanguage()),
					new Object[] { fileName }));
			return;
		}

		try {
			// pcFile has the inputStream and fileName
			// Pass the stream and the target file to saveBytesToFile(InputStream,
			// File)
			FileUtilities.saveBytesToFile(pcFile.getInputstream(), tempFile);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.uploadFailed",
							AdminClientUIUtilities.getCurrentLanguage()),
					new Object[] { e.getMessage() }));
			return;
		}

		UIUtilities.addInfo(MessageFormat.format(
				getBundleString("info.uploadSuccessful",
						AdminClientUIUtilities.getCurrentLanguage()),
				new Object[] { fileName }));

		// loadRows clears name, so it is set again afterwards to make the uploaded file the value
		// select() returns.
		loadRows();

		name = tempFile.getName();
	}

	/**
	 * What to do when a file deletion is selected.
	 */
	public void deleteFile() {
		// With nothing selected, the call only refreshes the table.
		if (selectedFile != null) {
			try {
				FileSystemUtilities.delete(selectedFile, false);

				UIUtilities.addInfo(MessageFormat.format(
						getBundleString("info.deleteSuccessful",
								AdminClientUIUtilities.getCurrentLanguage()),
						new Object[] { selectedFile.getName() }));
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.deleteFailed",
								AdminClientUIUtilities.getCurrentLanguage()),
						new Object[] { selectedFile.getName() }));
			}
		}

		// Runs whether or not the delete worked, which also clears the selection.
		loadRows();
	}

	/**
	 * Keeps the text after the last '/' or '\'; for example, "C:\docs\a.txt" gives idx 7 and
	 * returns "a.txt", while a name with neither separator gives idx -1 and is returned whole.
	 */
	private static String baseName(String fileName) {
		if (fileName == null)
			return "";
		int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(idx + 1);
	}

	/**
	 * Loads the bundle on each call for the given locale; a missing key makes getString throw
	 * MissingResourceException.
	 */
	private static String getBundleString(String s, Locale locale) {
		ResourceBundle resourcebundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.tools.CustomDirectoryFileChooser",
				locale);
		return resourcebundle.getString(s);
	}
}
