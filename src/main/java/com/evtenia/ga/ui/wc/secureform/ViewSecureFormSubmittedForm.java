package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SecureFormDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadOptionVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.secureform.PayloadUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that contains data of a Form Interface selected to view the
 * submitted form for it.
 */
public class ViewSecureFormSubmittedForm implements Serializable
{
	// Constants ---------------------------------------------------------------

	private static final long serialVersionUID = -8678989455720785452L;

	/**
	 * Logging support.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(ViewSecureFormSubmittedForm.class);

	// Instance variables ------------------------------------------------------

	/**
	 * Payload which submitted form is being viewed.
	 */
	private PayloadUI payload = null;

	/**
	 * List of PayloadVariableVO objects loaded from the DB.
	 */
	private List<PayloadVariableVO> variables = null;

	/**
	 * List of PayloadFileVO objects loaded from the DB, which are the output files.
	 */
	private List<PayloadFileVO> outputFiles = null;

	/**
	 * Selected file.
	 */
	private PayloadFileVO selectedFile = null;

	// Constructors ------------------------------------------------------------

	/**
	 * Constructor.
	 * 
	 * @param payload Payload which submitted data is being viewed.
	 */
	public ViewSecureFormSubmittedForm(PayloadUI payload)
	{
		super();
		this.payload = payload;
		// Loading runs once here, so the variables and output files reflect the payload passed in;
		// setPayload later does not reload them.
		loadVariables();
	}

	// Methods -----------------------------------------------------------------

	/**
	 * Loads the variables and output files of the payload selected to view the
	 * submitted form for it.
	 */
	private void loadVariables()
	{
		try
		{
			// The false flag is passed through to the API unchanged; its meaning is decided there.
			this.variables = SecureFormAPI.getPayloadVariables(this.payload.getId(), false);
			this.outputFiles = SecureFormAPI.getOutputFiles(this.payload.getId());
		}
		catch (DAOException e)
		{
			// On a DAO failure both lists stay null (or only variables is set if the second call
			// fails), so table getters can return null.
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"), true);
		}
	}

	/**
	 * @return the payload
	 */
	public PayloadUI getPayload()
	{
		return payload;
	}

	/**
	 * @param payload the payload to set
	 */
	public void setPayload(PayloadUI payload)
	{
		this.payload = payload;
	}

	/**
	 * @return the variables
	 */
	public List<PayloadVariableVO> getVariables()
	{
		return variables;
	}

	/**
	 * @param variables the variables to set
	 */
	public void setVariables(List<PayloadVariableVO> variables)
	{
		this.variables = variables;
	}

	/**
	 * Returns a formatted value to display in the variable table depending on the
	 * variable type.
	 * 
	 * @param vo Variable to get formatted value.
	 * 
	 * @return Formatted value.
	 */
	public String formattedValue(PayloadVariableVO vo)
	{
		String retVal = null;
		// Options take precedence over files, and both over the raw value, so a variable with
		// options shows only the option labels.
		if (vo.getOptions() != null && vo.getOptions().size() > 0)
		{
			List<String> options = new ArrayList<String>(vo.getOptions().size());
			for (PayloadOptionVO option : vo.getOptions())
				options.add(option.getOptionLabel());
			// Option labels are joined into one comma separated string for a single table cell.
			retVal = CollectionsUtilities.listToCSV(options, true);
		}
		else if (vo.getFiles() != null && vo.getFiles().size() > 0)
		{
			List<String> files = new ArrayList<String>(vo.getFiles().size());
			for (PayloadFileVO file : vo.getFiles())
				files.add(file.getFileName());
			retVal = CollectionsUtilities.listToCSV(files, true);
		}
		else
			retVal = vo.getVariableValue();
		return retVal;
	}

	/**
	 * @return the outputFiles
	 */
	public List<PayloadFileVO> getOutputFiles()
	{
		return outputFiles;
	}

	/**
	 * Places a download request for the selected file in session and redirects
	 * to the form file download servlet.
	 */
	public void downloadFile()
	{
		// The request is stamped at creation time so the download servlet receives when it was
		// placed.
		long timeStamp = System.currentTimeMillis();
		// Output files sit under the payload's "/output/" folder; the file name is appended
		// unaltered.
		String filePath = "/output/" + this.selectedFile.getFileName();
		try
		{
			ServiceFile serviceFs = SecureFormAPI.getPayloadDirectory(this.payload.getVO());
			ServiceFile serviceFile = serviceFs.resolve(filePath);
			SecureFormDownloadRequest fileDownloadRequest = new SecureFormDownloadRequest(
					serviceFile, this.payload.getVO().getEncryptionInfo(), this.payload.getVO(),
					timeStamp);
			// The servlet reads the request from the session under this key, so it must be stored
			// before redirecting.
			UIUtilities.getSession().setAttribute(
					SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey(),
					fileDownloadRequest);
			// Marking the response complete stops JSF from rendering its own page over the
			// redirect.
			FacesContext.getCurrentInstance().responseComplete();
			HttpServletResponse response = (HttpServletResponse)FacesContext.getCurrentInstance()
					.getExternalContext().getResponse();
			String contextPath = UIUtilities.getRequest().getContextPath();
			response.sendRedirect(contextPath + "/webclient/formFileDownload");
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			// Any failure, including path resolution or redirect errors, is reported with the file
			// name filled into the localized message.
			UIUtilities.addError(MessageFormat.format(getBundleString("error.download"),
					this.selectedFile.getFileName()));
		}
	}

	/**
	 * Catches the selected PayloadFileVO from the table row.
	 * 
	 * @param event ActionEvent.
	 */
	public void selectFile(ActionEvent event)
	{
		// Must run before downloadFile, which reads selectedFile without a null check.
		this.selectedFile = (PayloadFileVO)TableUtilities.getSelectedRowObject(event);
	}

	// Private methods ---------------------------------------------------------------------------

	/**
	 * @return the localized string from resource bundle.
	 */
	private static String getBundleString(String key)
	{
		// The bundle is chosen by the browser locale, not the admin locale.
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.ViewSecureFormSubmitted",
				WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
}
