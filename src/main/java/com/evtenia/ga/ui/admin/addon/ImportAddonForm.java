/*
 * Imports addons from an XML file uploaded from the user's PC or read from a server path within
 * the selected domains. deriveType reads the file into addonXml and tries to parse it into an
 * addon list. When parsing succeeds, the type comes from the parsed entries and importAddon runs
 * at once. Otherwise displayTypeDialog is raised so a type can be chosen before importAddon runs
 * on the same XML. importAddon hands the XML and options to ImportAddonAction, which validates and
 * then executes; cancel resets the shared state.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.util.DomainRestrictionIOException;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.action.ImportAddonAction;
import com.evtenia.dpa.commandcenter.codec.AddonVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.addon.AddonMessages;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ImportAddonForm implements Serializable  {
	private static final long serialVersionUID = 7253857866520223508L;

	private static final Logger LOGGER=LoggerFactory.getLogger(ImportAddonForm.class);

	/**
	 * "pc" means an uploaded file; any other value means a server-side path in serverFile.
	 */
	private String source="pc";
	private UploadedFile connectorFile=null;
	private String serverFile=null;
	private boolean ignoreCompileErrors=false;
	private boolean replaceConnector=false;
	private AddonType addonType=null;
	private boolean displayTypeDialog=false;
	/**
	 * XML text read by deriveType and reused by importAddon.
	 */
	private String addonXml=null;

	public ImportAddonForm() {
	}

	public boolean isSourcePc() {
		return "pc".equals(source);
	}
	
	public boolean isDisplayTypeDialog() {
		return displayTypeDialog;
	}

	public void setDisplayTypeDialog(boolean displayTypeDialog) {
		this.displayTypeDialog = displayTypeDialog;
	}

	public boolean showTypeDialog() {
		return displayTypeDialog;
	}
	
	public String getSelectedDomains() {
		return AdminClientUIUtilities.getSelectedDomainsCSV();
	}
	
	/**
	 * Clears the read XML and hides the type dialog, staying on the page.
	 */
	public String cancel() {
		addonXml= null;
		setDisplayTypeDialog(false);
		return null;
	}

	/**
	 * Returns null to stay on the page, except after an immediate import attempt, which returns
	 * importAddon's outcome.
	 */
	public String deriveType() {
		InputStream stream=null;

		// A server path is checked by ResourcePathUtilities before any file is opened. A failed
		// check shows the resourceDir error with that path.
		if (!StringUtilities.isEmpty(serverFile) && !isSourcePc()) {
			if (!ResourcePathUtilities.validateFilePath("serverFile", serverFile)) {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), serverFile));
				return null;
			}
		}
		
		try {
			stream=getFileInputStream();
			if (stream !=null) {
				addonXml=FileUtilities.readInputStream(stream, "UTF-8");
			} else {
				UIUtilities.addError(getBundleString("error.inputFile.required"), true);
				return null;
			}
		} catch (Throwable e) {
			String logMsg = MessageFormat.format(AddonMessages.getSystemString("error.logXmlImport"), AdminClientUIUtilities.getCurrentUser(), e.getMessage());
			LOGGER.error(logMsg);		
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportFileIssue"), e.getMessage()));
			return null;
		}

		AddonVOListCodec addonCodecList = AddonAPI.getAddonlist(addonXml);
		
		// A null result from getAddonlist sends the user to the type dialog instead of importing
		// now.
		if (addonCodecList != null) {
			List<AddonBE> addonList = AddonAPI.mapToBEList(addonCodecList);
			try {
				// Each parsed addon overwrites addonType, so with several addons the last one's
				// type is used. An IllegalArgumentException from getType aborts with an error
				// naming that addon.
				for (AddonBE addon : addonList) {
					try {
						setAddonType(addon.getType());
					} catch (IllegalArgumentException ie) {
						UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidType"), addon.getName()));
						LOGGER.error(ie.getMessage(), ie);
						return null;
					}
				}
				return importAddon();
			} catch (ParserConfigurationException | SAXException | DecodingException | DAOException e) {
				UIUtilities.addError(e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
		} else {
			setDisplayTypeDialog(true);
		}

		return null;
	}
	
	public String importAddon() throws ParserConfigurationException, SAXException, DecodingException, DAOException {
		boolean isAddonValidated = true;

		// If the type dialog was showing, the XML gave no parsed list, so the codec list stays
		// unset and the action relies on the chosen addonType. The dialog is closed either way.
		if (isDisplayTypeDialog()) isAddonValidated = false;
		setDisplayTypeDialog(false);
		
		try {
			ImportAddonAction action=new ImportAddonAction();
			action.setAddonXML(addonXml);
			action.setIgnoreCompileErrors(ignoreCompileErrors);
			action.setReplaceConnector(replaceConnector);
			action.setAddonType(addonType);
			if (isAddonValidated) {
				AddonVOListCodec list = AddonAPI.getAddonlist(addonXml);
				action.setAddonCodecList(list);
			}
			
			// validate runs before execute. execute's returned message is shown, and the list page
			// outcome is returned.
			action.validate(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession());
			String infoMsg=action.execute(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(infoMsg);
			return "listAddons";
		}catch(CommandValidationException | CommandAuthorizationException | ExecutionException | ParseException ce) {
			UIUtilities.addError(ce.getMessage(),true);
			LOGGER.error(ce.getMessage(), ce);
		}
		
		return null;
	}
	
	/**
	 * Returns null when the upload is empty or no server path is given, which deriveType reports
	 * as a missing input file. Domain-access failures become DomainRestrictionIOException, and
	 * other file-system failures become IOException.
	 */
	private InputStream getFileInputStream() throws IOException {
		InputStream stream=null;
		try {
			if (isSourcePc()) {
				if (connectorFile.getSize()==0)
					return null;
				stream=connectorFile.getInputstream();
			}
			else {
				if (StringUtilities.isEmpty(serverFile))
					return null;
				return FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), serverFile).getInputStream();
			}
		} catch (DomainAccessFileSystemException de) {
			throw new DomainRestrictionIOException(de.getMessage(), de);
		} catch (FileSystemException fe) {
			throw new IOException(fe.getMessage(), fe);
		}
		return stream;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public UploadedFile getConnectorFile() {
		return connectorFile;
	}

	public void setConnectorFile(UploadedFile connectorFile) {
		this.connectorFile = connectorFile;
	}

	public String getServerFile() {
		return serverFile;
	}

	public void setServerFile(String serverFile) {
		this.serverFile=serverFile;
	}

	public boolean isIgnoreCompileErrors() {
		return ignoreCompileErrors;
	}

	public void setIgnoreCompileErrors(boolean ignoreCompileErrors) {
		this.ignoreCompileErrors = ignoreCompileErrors;
	}

	public boolean isReplaceConnector() {
		return replaceConnector;
	}

	public void setReplaceConnector(boolean replaceConnector) {
		this.replaceConnector = replaceConnector;
	}

	public String getSelectedDomainIds() {
		return AdminClientUIUtilities.getSelectedDomainsCSV();
	}
	
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addon.AddonMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	public AddonType getAddonType() {
		return addonType;
	}

	public void setAddonType(AddonType addonType) {
		this.addonType = addonType;
	}
}
