/*
 * Backs the admin form that imports web users from a CSV file in two steps. validateWebUsers opens
 * an uploaded or server-side file, maps the header row to supported columns, loads the chosen
 * template, and turns each data row into a WebUserVO, recording info, warning and error messages
 * per row. importWebUsers then saves the validated users, sends their account notices and creates
 * their home directories. The reader, column map, user list and the name, email and fingerprint
 * lists are form state shared between these steps, so importWebUsers works on whatever the last
 * validation produced. downloadImportLog writes the import messages back out as CSV, and
 * cancelImport clears the results.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.WebUserNewAccountEmail;
import com.evtenia.dpa.email.mailers.WebUserNewAccountPasswordEmail;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportWebUsersForm implements Serializable
{
	private static final long serialVersionUID = -2730861661929345249L;
	private static Logger LOGGER = LoggerFactory.getLogger(ImportWebUsersForm.class);
	
	/**
	 * Matches a ${...} placeholder whose name starts with a letter and continues with letters,
	 * digits, dots or underscores, for example ${user.first_name}.
	 */
	public static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}",Pattern.CASE_INSENSITIVE);
	/**
	 * The characters that force a value written to the log CSV to be wrapped in quotes; qualify
	 * looks each character up here by binary search.
	 */
	private static char[] SPECIAL_CSV_CHARS = { '\r','\n','"',',' };
	
	static {
		// Arrays.binarySearch in qualify only gives defined results on a sorted array, so the list
		// is sorted once when the class loads.
		Arrays.sort(SPECIAL_CSV_CHARS);
	}
	
	// input form fields
	protected String source = "pc"; 
	/**
	 * The file uploaded from the browser, read when source is "pc"; any other source value means
	 * serverFile is used instead.
	 */
	protected UploadedFile pcFile = null;
	/**
	 * Path of an import file on the server, checked against the allowed resource paths and
	 * resolved against the selected domains.
	 */
	protected String serverFile = null;
	/**
	 * Id of the template chosen in the form; loadGlobalTemplate loads it, and every row whose
	 * webusertemplate cell is absent or blank uses it.
	 */
	private int selectedTemplateId = 0;
	private WebUserTemplateVO globalTemplate = null;
	/**
	 * Set by loadGlobalTemplate when the global template's login method, or the default web user
	 * login method when the template has none, is of internal type; the password flag is set only
	 * when the template also does not generate passwords.
	 */
	private boolean globalTemplatePasswordRequired = false;
	private boolean globalTemplateInternalLoginMethod = false;
	
	// dto fields
	private List<SelectItem> webUserTemplates = null;
	/**
	 * Parsing settings handed to the CSVDataReader; the constructor sets comma, CRLF and no text
	 * qualifier.
	 */
	private FieldDelimiter fieldDelimiter = null;
	private TextQualifier textQualifier = null;
	private RecordDelimiter recordDelimiter = null; 
	/**
	 * Maps each supported lowercase column name to its index in the header row, or -1 when the
	 * file lacks that column; rebuilt on each validation.
	 */
	private HashMap<String,Integer> columns = null;
	/**
	 * Number of cells in the header row; every data row must have exactly this many to be
	 * validated.
	 */
	private int columnCount = 0;
	/**
	 * Reader for the current file, opened in validateWebUsers and closed in its finally block;
	 * loadColumnHeadings and then loadWebUsers read from it in turn.
	 */
	private CSVDataReader reader = null;
	/**
	 * Counts users processed by importWebUsers; the row number reported for a user is this count
	 * plus one.
	 */
	private int importedUserCount = 0;
	/**
	 * Users that passed validation, in file order; importWebUsers saves exactly this list.
	 */
	private List<WebUserVO> webUsers = null;
	/**
	 * Lowercased names, lowercased emails and raw HTTPS fingerprints seen so far in the current
	 * file, used to reject repeats within the file before the database is checked.
	 */
	private List<String> webUserNames = null;
	private List<String> webUserEmails = null;
	private List<String> httpsFingerprints = null;
	/**
	 * Set true before rows are read and cleared by any row error, so it stays true only when every
	 * row passed.
	 */
	private boolean validationSuccess = false;
	private boolean showValidationResults = false;
	/**
	 * Combined outcome of the last validation pass: the flag, the messages and the exception that
	 * stopped reading, if any.
	 */
	private ImportResult validationResult = null;
	private List<ImportMessage> validationMessages = null;
	private boolean importSuccess = false;
	private boolean showImportResults = false;
	private ImportResult importResult = null;
	private List<ImportMessage> importMessages = null;
	/**
	 * Domains selected when the form was created; they limit the offered templates and decide
	 * which row templates a row may name.
	 */
	private List<DomainVO> domains = null;
	
	/**
	 * Starts with an uploaded file as source, comma, CRLF and no text qualifier, and all result
	 * state cleared; the selected domains are captured once here.
	 */
	public ImportWebUsersForm() 
	{
		source = "pc";
		fieldDelimiter = FieldDelimiter.COMMA;
		recordDelimiter = RecordDelimiter.CRLF;
		textQualifier = TextQualifier.NONE;
		importedUserCount = 0;
		showValidationResults = false;
		validationSuccess = false;
		validationResult = null;
		validationMessages = null;
		showImportResults = false;
		importSuccess = false;
		importResult = null;
		importMessages = null;
		webUsers = null;
		webUserNames = null;
		webUserEmails = null;
		httpsFingerprints = null;
		globalTemplateInternalLoginMethod = false;
		globalTemplatePasswordRequired = false;
		domains = AdminClientUIUtilities.getSelectedDomains();
	}

	public String getSource() 
	{
		return source;
	}

	public void setSource(String source) 
	{
		this.source = source;
	}
	
	public UploadedFile getPcFile() 
	{
		return pcFile;
	}

	public void setPcFile(UploadedFile pcFile) 
	{
		this.pcFile = pcFile;
	}

	public String getServerFile() 
	{
		return serverFile;
	}

	public void setServerFile(String serverFile) 
	{
		this.serverFile = serverFile;
	}

	public void setSelectedTemplateId(int selectedTemplateId) 
	{
		this.selectedTemplateId = selectedTemplateId;
	}

	public int getSelectedTemplateId() 
	{
		return selectedTemplateId;
	}

	/**
	 * Loads the template list on first use; if loading fails the field stays null and the next
	 * call tries again.
	 */
	public List<SelectItem> getWebUserTemplates() 
	{
		if(webUserTemplates == null) this.loadWebUserTemplates();		
		return webUserTemplates;
	}

	public void setWebUsers(List<WebUserVO> webUsers) 
	{
		this.webUsers = webUsers;
	}

	public List<WebUserVO> getWebUsers() 
	{
		return webUsers;
	}

	public void setValidationSuccess(boolean validationSuccess) 
	{
		this.validationSuccess = validationSuccess;
	}

	public boolean isValidationSuccess() 
	{
		return validationSuccess;
	}

	public void setShowValidationResults(boolean showValidationResults) 
	{
		this.showValidationResults = showValidationResults;
	}

	public boolean isShowValidationResults() 
	{
		return showValidationResults;
	}

	public void setValidationResult(ImportResult validationResult) 
	{
		this.validationResult = validationResult;
	}

	public ImportResult getValidationResult() 
	{
		return validationResult;
	}

	public void setImportSuccess(boolean importSuccess) 
	{
		this.importSuccess = importSuccess;
	}

	public boolean isImportSuccess() 
	{
		return importSuccess;
	}

	public void setShowImportResults(boolean showImportResults) 
	{
		this.showImportResults = showImportResults;
	}

	public boolean isShowImportResults() 
	{
		return showImportResults;
	}

	public void setImportResult(ImportResult importResult) 
	{
		this.importResult = importResult;
	}

	public ImportResult getImportResult() 
	{
		return importResult;
	}
	
	/**
	 * Read from the admin UI on each call, not from the domains captured at construction.
	 */
	public String getSelectedDomainIds()
	{
		return AdminClientUIUtilities.getSelectedDomainsCSV();
	}

	/* ===== controller methods ===== */
	
	private void loadWebUserTemplates()
	{
		// Builds the template drop-down: fetches the templates for the captured domains, keeps
		// only those whose domain grants the current admin the web user create action, and sorts
		// them with SelectItemComparator. Each item's value is the template id, which comes back
		// as selectedTemplateId.
		List<WebUserTemplateVO> webUserTemplateList = null;
		List<SelectItem> itemList = null;
		WebUserTemplateDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserTemplateDAO();
		
		try{
			webUserTemplateList = dao.getWebUserTemplates(domains);
			itemList = new ArrayList<SelectItem>(webUserTemplateList.size());
			String name = null;
			int id = 0;
			for(WebUserTemplateVO template: webUserTemplateList){
				if(!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERS_CREATE, template.getDomain())) continue;
				id = template.getTemplateId();
				name = template.getName();
				itemList.add(new SelectItem(id, name));
			}
			Collections.sort(itemList,new SelectItemComparator());
			webUserTemplates = itemList;
		} catch(DAOException de){
			// On a database failure the error is shown and logged, and webUserTemplates is left
			// unset.
			UIUtilities.addError(de);
			LOGGER.error(de.getMessage(), de);
		}
	}
	
	/**
	 * Runs the validation pass and returns null so JSF stays on the same view. The in-file
	 * duplicate lists are reset first, so each run judges the file on its own. Any throwable, from
	 * opening the file through reading rows, is logged and shown, and the reader and then the
	 * stream are closed in the finally block.
	 */
	public String validateWebUsers()
	{
		importedUserCount = 0;
		validationSuccess = false;
		showValidationResults = false;
		webUsers = new ArrayList<WebUserVO>();
		webUserNames = new ArrayList<String>();
		webUserEmails = new ArrayList<String>();
		httpsFingerprints = new ArrayList<String>();
		
		InputStream importFile = null;
		LocalFile serviceFile = null;
		
		try{
			// get a handle to the import csv file
			if(source.equals("pc")){
				// An upload with zero bytes counts as no file chosen.
				if(pcFile.getSize() == 0){
					UIUtilities.addError(this.getString("error.inputFile.required"));
					return null;
				}
				importFile = new BufferedInputStream(pcFile.getInputstream());
			} else {
				if(StringUtilities.isEmpty(serverFile)){
					UIUtilities.addError(this.getString("error.inputFile.required"));
					return null;
				}
				// The path is checked before it is resolved; a rejected path shows the resource
				// directory message with the path filled in.
				if(!ResourcePathUtilities.validateFilePath("serverFile",serverFile)){
					UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",AdminClientUIUtilities.getCurrentLanguage()),serverFile));
					return null;
				}
				
				// Resolved against the admin's selected domain ids, then opened for reading.
				serviceFile = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(),serverFile);
				importFile = serviceFile.getInputStream();
				validationSuccess = false;
			}
			
			// initialize reader
			reader = new CSVDataReader(fieldDelimiter,recordDelimiter,textQualifier,false,null);
			// The reader is built with the form's delimiter, record delimiter and qualifier
			// settings before the stream is opened.
			reader.open(importFile);
			
			// load column headings
			this.loadColumnHeadings();
			
			// load global web user template 
			this.loadGlobalTemplate();
			
			// validation result
			showValidationResults = true;
			// The results panel is enabled only after the header and global template load; a
			// failure there jumps to the catch and no dialog is shown. The success flag starts
			// true here and loadWebUsers clears it on the first row error.
			validationSuccess = true;
			
			// load and validate web users
			this.loadWebUsers();
			
			// Opens the client-side dialog through the PrimeFaces widget named
			// ValidateWebUsersModal.
			UIUtilities.executeScript("PF('ValidateWebUsersModal').show()");
			return null;
		} catch(Throwable t){
			LOGGER.error(t.getMessage(), t);
			UIUtilities.addError(t);
			return null;
		} finally {
			// Close failures are shown to the admin rather than thrown, so they cannot replace an
			// error already reported.
			if(reader != null)
				try{ reader.close(); } catch(ImportWebUserException iwue){ UIUtilities.addError(iwue); }
			if(importFile != null)
				try{ importFile.close(); } catch(IOException ioe){ UIUtilities.addError(ioe); }
		}
	}
	
	/**
	 * Reads the first record as the header and stores each heading's position in columns. Headings
	 * are trimmed and matched without regard to case; a heading not among the supported names
	 * stops validation with an error naming it. A repeated heading passes the check and its last
	 * position wins. Example: a header of " UserName ,Email" maps username to 0 and email to 1,
	 * leaving every other column at -1.
	 */
	private void loadColumnHeadings() throws ImportWebUserException
	{
		initializeSupportedColumns();
		
		List<String> firstRow = this.getFirstRow(reader);
		// A file with no records has no header, so there is nothing to import.
		if(firstRow == null) throw new ImportWebUserException("No valid record(s) found in the file");
		columnCount = firstRow.size();
		
		String[] columnHeadings = this.getColumnNames(true,firstRow);
		String heading = null;
		String message = null;
		for(int i = 0; i < columnCount; i++){
			heading = columnHeadings[i].trim();
			if(!columns.containsKey(heading.toLowerCase())){
				message = MessageFormat.format(this.getString("error.columnNotSupported"),heading);
				throw new ImportWebUserException(message);
			}
			columns.put(heading.toLowerCase(), i);
		}
		
		// check required column(s)
		if(columns.get("username") == -1){
			message = MessageFormat.format(this.getString("error.columnRequired"),"username");
			throw new ImportWebUserException(message);
		}
	}
	
	/**
	 * Loads the full details of the selected template and works out whether users made from it
	 * need a password from the file. A template login method of 0 means the web user default login
	 * method applies. Only an internal login method takes passwords, and then one is needed unless
	 * the template generates it.
	 */
	private void loadGlobalTemplate() throws ImportWebUserException
	{
		globalTemplate = new WebUserTemplateVO();
		String message = null;
		
		try{
			// load template
			globalTemplate.setTemplateId(selectedTemplateId);
			globalTemplate = WebUserAPI.getTemplateDetails(globalTemplate,true,true);
			
			// check if the password is required for the global template...
			int loginMethodId = globalTemplate.getLoginMethod();
			if(loginMethodId == 0) loginMethodId = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
			if(LoginMethodAPI.getDetails(loginMethodId).getType() == LoginMethodType.INTERNAL){
				globalTemplateInternalLoginMethod = true;
				if(!globalTemplate.isGeneratePassword()) globalTemplatePasswordRequired = true;
			}
		} catch (DAOException de){
			// The same text serves the template named in a row, so it is given the template id
			// as its only value.
			message = MessageFormat.format(
					this.getString("error.templateNotFound"),
					String.valueOf(selectedTemplateId));
			throw new ImportWebUserException(message);
		}
	}
	
	/**
	 * Reads each data row after the header and validates it, collecting messages per row. A row's
	 * own errors are recorded against its number and reading goes on; an exception from the reader
	 * itself ends the loop, is recorded against the row being read and is kept as the result's
	 * exception.
	 */
	private void loadWebUsers()
	{
		ImportWebUserException lastException = null;
		// Starts at 1 for the header and is incremented before each read, so the first data row is
		// reported as row 2.
		int rowNumber = 1;
		
		String []values = null;
		List<String> row = null;
		
		// initialize messages list
		validationMessages = new ArrayList<ImportMessage>(0);
		
		try{
			while(reader.hasMoreRows()){
				rowNumber++;
				row = reader.getNextRow();
				// A null row from the reader is reported as an empty row and not validated.
				if(row == null){
					validationSuccess = false;
					validationMessages.add(new ImportMessage(
							rowNumber,
							MessageType.ERROR, 
							this.getString("error.emptyRow")
					));
					continue;
				}
				// Example: with a three-column header, a row with two cells is reported with the
				// counts 3 and 2 and skipped.
				if(row.size() != columnCount){
					validationSuccess = false;
					validationMessages.add(new ImportMessage(
							rowNumber,
							MessageType.ERROR,
							MessageFormat.format(this.getString("error.columnNumberMismatch"),columnCount,row.size())
					));
					continue;
				}
				
				// move values into array
				values = new String[columnCount];
				for(int n = 0; n < columnCount; n++){
					values[n] = row.get(n);
				}
				
				// validate web users
				try{
					this.validateWebUser(rowNumber,values);
				} catch (ImportWebUserException iwue){
					validationMessages.add(new ImportMessage(rowNumber,MessageType.ERROR,iwue.getMessage()));
					validationSuccess = false;
				}
			}
		} catch (ImportWebUserException iwue){
			validationMessages.add(new ImportMessage(
					rowNumber,
					MessageType.ERROR, 
					iwue.getMessage()
			));
			lastException = iwue;
			validationSuccess = false;
		}
		
		// build the result object
		validationResult = new ImportResult(validationSuccess,validationMessages,lastException);
	}
	
	/**
	 * Builds one WebUserVO from a row: starts from default user settings, applies the row template
	 * or the global template, then checks the username, protocol fingerprints, password, profile
	 * fields, email, home directory and IP filter, and adds the user and an info message only if
	 * every check passes. Failures are thrown as ImportWebUserException, which loadWebUsers
	 * records against rowNumber; warnings for ignored values go straight into validationMessages.
	 */
	@SuppressWarnings("unused")
	private void validateWebUser(int rowNumber, String []values) throws ImportWebUserException
	{
		// create new web user instance using the default settings
		WebUserVO webUser = WebUserCreationUtilities.getDefaultWebUser();
		boolean usingRowTemplate = false;
		boolean passwordRequired = false;
		boolean usingInternalLoginMethod = false;
		WebUserTemplateVO template = null;
		// Read once per row; only its email uniqueness setting is used below.
		WebUserSecuritySettings settings = WebUserSecuritySettings.getCurrentSettings();
		
		// check template
		if(columns.get("webusertemplate") != -1){
			String rowTemplateName = values[columns.get("webusertemplate")].trim();
			if(!StringUtilities.isEmpty(rowTemplateName)){
				template = new WebUserTemplateVO();
				
				try{
					// load the wut
					template = WebUserAPI.findTemplate(rowTemplateName);
					
					// verify template is accessible through user's etc domain
					boolean accessible = false;
					// The template is usable only if its domain id matches one of the domains
					// captured when the form was created.
					for(DomainVO domain: domains){
						if(template.getDomain().getId() == domain.getId()){ accessible = true; break; }
					}
					if(!accessible){
						throw new ImportWebUserException(MessageFormat.format(
								this.getString("error.templateAccess"),rowTemplateName));
					}
					
					// set flag
					usingRowTemplate = true;
					
					// check if the password is required for the wut...
					int loginMethodId = template.getLoginMethod();
					// Same rule as loadGlobalTemplate: 0 means the default web user login method,
					// and a password from the file is needed only for an internal method that does
					// not generate passwords.
					if(loginMethodId == 0) loginMethodId = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
					if(LoginMethodAPI.getDetails(loginMethodId).getType() == LoginMethodType.INTERNAL){
						usingInternalLoginMethod = true;
						if(!template.isGeneratePassword()) passwordRequired = true;
					}
				} catch (DAOException de){
					throw new ImportWebUserException(MessageFormat.format(
							this.getString("error.templateNotFound"),rowTemplateName));
				}
			}
		}
		
		// if using global template (default), load template vo instance
		if(!usingRowTemplate){
			// Without a row template the flags worked out once by loadGlobalTemplate are reused
			// for this row.
			template = globalTemplate;
			passwordRequired = globalTemplatePasswordRequired;
			usingInternalLoginMethod = globalTemplateInternalLoginMethod;
		}
		
		// check account expiration settings
		if(template.getExpiresAfter() > 0){
			DateTime expirationDate = (new DateTime(System.currentTimeMillis())).plusDays(template.getExpiresAfter());
			webUser.setAccountExpiresOn(new Timestamp(expirationDate.getMillis()));
		}
		
		// set etc domain
		webUser.setDomain(template.getDomain());
		
		// apply settings from web user template to new web user
		webUser.setCertificateKeyLocation(template.getCertificateKeyLocation());
		// From here the user copies the template's protocol auth types, permissions, groups, IP
		// filter, limits, drive and AS2 settings; the checks further down read these copied
		// values.
		webUser.setCertificateKeyVaultName(template.getCertificateKeyVaultName());
		webUser.setGhttpsAuthType(template.getGhttpsAuthType());
		webUser.setGhttpsTwoFactorAuthTypeCode(template.getGhttpsTwoFactorAuthTypeCode());
		webUser.setGas2AuthType(template.getGas2AuthType());
		webUser.setGas4AuthType(template.getGas4AuthType());
		webUser.setGftpesAuthType(template.getGftpesAuthType());
		webUser.setGftpsAuthType(template.getGftpsAuthType());
		webUser.setGsftpAuthType(template.getGsftpAuthType());
		webUser.setGoFastAuthType(template.getGoFastAuthType());
		webUser.setPesitAuthType(template.getPesitAuthType());
		webUser.setServicePermissions(template.getServicePermissions());
		webUser.setSecureMailPermissions(template.getSecureMailPermissions());
		webUser.setInviteUserPermission(template.getInviteUserPermission());
		webUser.setChangePasswordPermission(template.getChangePasswordPermission()); 
		// The groups go into a new list, so this user does not hold the template's own list
		// object, which other rows share.
		webUser.setGroups(new ArrayList<>(template.getGroups()));
		webUser.setIpFilterEnabled(template.isIpFilterEnabled());
		webUser.setIpFilterEntries(template.getIpFilterEntries());
		webUser.setIpFilterType(template.getIpFilterType());
		// An IP filter that is on, of type "A", and has no entries is rejected for every row using
		// that template.
		if(webUser.isIpFilterEnabled() && 
		   webUser.getIpFilterType().equals("A") && 
		   webUser.getIpFilterEntries().size() == 0){
			String msg = this.getString("error.ipFilterEntryRequired");
			throw new ImportWebUserException(msg);
		}
		
		webUser.setLoginMethod(template.getLoginMethod());
		webUser.setInactiveDays(template.getInactiveDays());
		webUser.setMaxSessions(template.getMaxSessions());
		webUser.setLimitDays(template.getLimitDays());
		webUser.setLimitDaysOfWeek(template.getLimitDaysOfWeek());
		webUser.setLimitTime(template.getLimitTime());
		webUser.setLimitTimeEnd(template.getLimitTimeEnd());
		webUser.setLimitTimeStart(template.getLimitTimeStart());
		webUser.setViewActivityPermission(template.getViewActivityPermission()); 
		webUser.setGoDrivePermission(template.isGoDrivePermission());
		webUser.setGoDriveAccessType(template.getGoDriveAccessType());
		webUser.setUserGoDriveDiskQuotaOption(template.getGoDriveDiskQuotaOption());
		webUser.setUserGoDriveDiskSpace(template.getGoDriveDiskSpace());
		webUser.setUserGoDriveDiskSpaceUnit(template.getGoDriveDiskSpaceUnit());
		
		webUser.setSecureFolderPermission(template.getSecureFolderPermission());
		webUser.setSecureFormPermission(template.getSecureFormPermission());
		webUser.setGoDriveLinkPermission(template.getGoDriveLinkPermission());
		webUser.setAs2SignatureKeyLocation(template.getAs2SignatureKeyLocation());
		webUser.setAs2SignatureKeyVaultName(template.getAs2SignatureKeyVaultName());
		webUser.setAs2MdnApprovalAutomatic(template.getAs2MdnApprovalAutomatic());
		webUser.setAs2MDNSignatureAlgorithmFormatCode(template.getAs2MDNSignatureAlgorithmFormatCode());
		webUser.setAs2RequireEncryption(template.getAs2RequireEncryption());
		webUser.setAs2RequireSignature(template.getAs2RequireSignature());
		webUser.setAs2RequireAuthentication(template.getAs2RequireAuthentication());
		// Null, empty and other upload directory values are each passed through unchanged.
		if(template.getAs2UploadDir() == null){
			webUser.setAs2UploadDir(null); 
		} else if(template.getAs2UploadDir().equals("")){
			webUser.setAs2UploadDir(""); 
		} else {
			webUser.setAs2UploadDir(template.getAs2UploadDir());
		}
		webUser.setAs2WhenFileExist(template.getAs2WhenFileExist());
		webUser.setAs2DecryptionKeyLocation(template.getAs2DecryptionKeyLocation());
		webUser.setAs2DecryptionKeyVaultName(template.getAs2DecryptionKeyVaultName());
		webUser.setAs2MdnSignatureKeyLocation(template.getAs2MdnSignatureKeyLocation());
		webUser.setAs2MdnSignatureKeyLocationCode(template.getAs2MdnSignatureKeyLocationCode());
		webUser.setAs2MdnSignatureKeyVaultName(template.getAs2MdnSignatureKeyVaultName());
		
		webUser.setGas4AuthType(template.getGas4AuthType());
		webUser.setAllowPersonalAddressBook(template.isAllowPersonalAddressBook());
		webUser.setRestrictToSharedAddressBook(template.isRestrictToSharedAddressBook());
		
		// check username
		String username = values[columns.get("username")].trim();
		// Names are trimmed, must be non-empty and at most 64 characters, and must then pass the
		// username policy for the admin interface locale.
		int maxLength = 64;
		if(StringUtilities.isEmpty(username)){
			String msg = this.getString("error.userNameEmpty");
			throw new ImportWebUserException(msg);
		} else if (username.length() > maxLength) {
			String msg = MessageFormat.format(this.getString("error.userNameExceedsLength"),maxLength);
			throw new ImportWebUserException(msg);
		}
		
		try {
			WebUserValidationUtils.validateUsername(username, SystemInfo.getAdminInterfaceLocale());
		} catch (WebUserValidationException v) {
			throw new ImportWebUserException(MessageFormat.format(this.getString("error.usernamePolicy"),username),v);
		}
		
		webUser.setName(username);
		// Names are compared in lowercase, so "Alice" and "alice" in one file clash; the name is
		// recorded before the database check, so a later row repeating a name that already exists
		// is reported as already imported.
		if(webUserNames.contains(username.toLowerCase())){
			String msg = MessageFormat.format(this.getString("error.userNameAlreadyImported"),webUser.getName());
			throw new ImportWebUserException(msg);
		}
		webUserNames.add(username.toLowerCase());
		
		DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		try{
			// A successful lookup means the name is taken; only NoDataFoundException lets
			// validation go on, inside that catch clause.
			factory.getWebUserDAO().findWebUser(username);
			String msg = MessageFormat.format(this.getString("error.userNameAlreadyExists"),webUser.getName());
			throw new ImportWebUserException(msg);
		} catch (NoDataFoundException ndfe){
			
			// httpsFingerprint check
			if(!webUser.getGhttpsAuthType().equals("P")){
				
				// For any HTTPS auth type other than "P" a fingerprint is required, read from the
				// httpsfingerprint or sha1fingerprint column.
				if(columns.get("httpsfingerprint") == -1 &&
				   columns.get("sha1fingerprint") == -1){
					String msg = MessageFormat.format(this.getString("error.httpsFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				}
				
				// check both potential httpsFingerprint columns
				String httpsFingerprint = null;
				// When both columns are present the sha1fingerprint value is read last and wins,
				// even if that cell is blank.
				if(columns.get("httpsfingerprint") != -1) httpsFingerprint = values[columns.get("httpsfingerprint")].trim();
				if(columns.get("sha1fingerprint") != -1) httpsFingerprint = values[columns.get("sha1fingerprint")].trim();
				
				if(StringUtilities.isEmpty(httpsFingerprint)){
					String msg = MessageFormat.format(this.getString("error.httpsFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				} else if(!WebUserValidationUtils.validateSha1FingerprintPattern(httpsFingerprint)){
					String msg = MessageFormat.format(
							this.getString("error.httpsFingerprintValidation"),
							webUser.getName(),
							WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString()
					);
					throw new ImportWebUserException(msg);
				} else if(httpsFingerprints.contains(httpsFingerprint)){
					String msg = MessageFormat.format(this.getString("error.httpsFingerprintAlreadyImported"),httpsFingerprint);
					throw new ImportWebUserException(msg);
				} else {
					// The fingerprint is recorded as used in the file before the database lookup.
					httpsFingerprints.add(httpsFingerprint);
					
					// look up in db
					try{
						// The ImportWebUserException thrown when a user already has this
						// fingerprint is caught by the Throwable clause below and wrapped again;
						// only NoDataFoundException lets the fingerprint be set.
						WebUserAPI.findWebUserByHttpsFingerprint(httpsFingerprint);
						String msg = MessageFormat.format(
								this.getString("error.httpsFingerprintAlreadyExists"),
								httpsFingerprint,
								webUser.getName()
						);
						throw new ImportWebUserException(msg);
					} catch (NoDataFoundException nde){
						webUser.setHttpsFingerprint(httpsFingerprint);
					} catch (Throwable ex){
						throw new ImportWebUserException(ex);
					}
					
				}
				
			} else {
				// With auth type "P" a fingerprint in either column is not stored and only adds a
				// warning.
				if(columns.get("httpsfingerprint") != -1 ||
				   columns.get("sha1fingerprint") != -1){
					String httpsFingerprint = null;
					if(columns.get("httpsfingerprint") != -1) httpsFingerprint = values[columns.get("httpsfingerprint")].trim();
					if(columns.get("sha1fingerprint") != -1) httpsFingerprint = values[columns.get("sha1fingerprint")].trim();
					if(!StringUtilities.isEmpty(httpsFingerprint)) {
						String warning = this.getString("warn.httpsFingerprintIgnored");
						validationMessages.add(new ImportMessage(rowNumber,MessageType.WARN,warning));
					}
				}
				
			}
			
			// as2Fingerprint check
			if(!webUser.getGas2AuthType().equals("P")){
				
				// The AS2, AS4, FTPES, FTPS, GoFast and PeSIT checks follow one pattern: for an
				// auth type other than "P" the column must exist and the trimmed value must be
				// non-empty and match the SHA-1 fingerprint pattern, shown in the error; for "P" a
				// non-empty value only adds a warning. Unlike the HTTPS check, these values are
				// not compared with other rows or the database.
				if(columns.get("as2fingerprint") == -1){
					String msg = MessageFormat.format(this.getString("error.as2FingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				}
				String as2Fingerprint = values[columns.get("as2fingerprint")].trim();
				
				if(StringUtilities.isEmpty(as2Fingerprint)){
					String msg = MessageFormat.format(this.getString("error.as2FingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				} else if(!WebUserValidationUtils.validateSha1FingerprintPattern(as2Fingerprint)){
					String msg = MessageFormat.format(
							this.getString("error.as2FingerprintValidation"),
							webUser.getName(),
							WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString()
					);
					throw new ImportWebUserException(msg);
				}
				
				// set the fingerprint...
				webUser.setAs2Fingerprint(as2Fingerprint);
				
			} else {
				if(columns.get("as2fingerprint") != -1 &&
				   !StringUtilities.isEmpty(values[columns.get("as2fingerprint")].trim())){
					String warning = this.getString("warn.as2FingerprintIgnored");
					validationMessages.add(new ImportMessage(rowNumber,MessageType.WARN,warning));
				}
			}
			
			// as4Fingerprint check
			if(!webUser.getGas4AuthType().equals("P")){
				
				if(columns.get("as4fingerprint") == -1){
					String msg = MessageFormat.format(this.getString("error.as4FingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				}
				
				String as4Fingerprint = values[columns.get("as4fingerprint")].trim();
				if(StringUtilities.isEmpty(as4Fingerprint)){
					String msg = MessageFormat.format(this.getString("error.as4FingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				} else if(!WebUserValidationUtils.validateSha1FingerprintPattern(as4Fingerprint)){
					String msg = MessageFormat.format(
							this.getString("error.as4FingerprintValidation"),
							webUser.getName(),
							WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString()
					);
					throw new ImportWebUserException(msg);
				}
				
				// set the fingerprint...
				webUser.setAs4Fingerprint(as4Fingerprint);
				
			} else {
				if(columns.get("as4fingerprint") != -1 &&
				   !StringUtilities.isEmpty(values[columns.get("as4fingerprint")].trim())){
					String warning = this.getString("warn.as4FingerprintIgnored");
					validationMessages.add(new ImportMessage(rowNumber,MessageType.WARN,warning));
				}
			}
			
			// ftpesFingerprint check
			if(!webUser.getGftpesAuthType().equals("P")){
				
				if(columns.get("ftpesfingerprint") == -1){
					String msg = MessageFormat.format(this.getString("error.ftpesFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				}
				
				String ftpesFingerprint = values[columns.get("ftpesfingerprint")].trim();
				if(StringUtilities.isEmpty(ftpesFingerprint)){
					String msg = MessageFormat.format(this.getString("error.ftpesFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				} else if(!WebUserValidationUtils.validateSha1FingerprintPattern(ftpesFingerprint)){
					String msg = MessageFormat.format(
							this.getString("error.ftpesFingerprintValidation"),
							webUser.getName(),
							WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString()
					);
					throw new ImportWebUserException(msg);
				}
				
				// set the fingerprint...
				webUser.setFtpesFingerprint(ftpesFingerprint);
				
			} else {
				if(columns.get("ftpesfingerprint") != -1 &&
				   !StringUtilities.isEmpty(values[columns.get("ftpesfingerprint")].trim())){
					String warning = this.getString("warn.ftpesFingerprintIgnored");
					validationMessages.add(new ImportMessage(rowNumber,MessageType.WARN,warning));
				}
			}
			
			// ftpsFingerprint check
			if(!webUser.getGftpsAuthType().equals("P")){
				
				if(columns.get("ftpsfingerprint") == -1){
					String msg = MessageFormat.format(this.getString("error.ftpsFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				}
				
				String ftpsFingerprint = values[columns.get("ftpsfingerprint")].trim();
				if(StringUtilities.isEmpty(ftpsFingerprint)){
					String msg = MessageFormat.format(this.getString("error.ftpsFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				} else if(!WebUserValidationUtils.validateSha1FingerprintPattern(ftpsFingerprint)){
					String msg = MessageFormat.format(
							this.getString("error.ftpsFingerprintValidation"),
							webUser.getName(),
							WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString()
					);
					throw new ImportWebUserException(msg);
				}
				
				// set the fingerprint...
				webUser.setFtpsFingerprint(ftpsFingerprint);
				
			} else {
				if(columns.get("ftpsfingerprint") != -1 &&
				   !StringUtilities.isEmpty(values[columns.get("ftpsfingerprint")].trim())){
					String warning = this.getString("warn.ftpsFingerprintIgnored");
					validationMessages.add(new ImportMessage(rowNumber,MessageType.WARN,warning));
				}
			}
			
			// goFastFingerprint check
			if(!webUser.getGoFastAuthType().equals("P")){
				
				if(columns.get("gofastfingerprint") == -1){
					String msg = MessageFormat.format(this.getString("error.gofastFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				}
				
				String gofastFingerprint = values[columns.get("gofastfingerprint")].trim();
				if(StringUtilities.isEmpty(gofastFingerprint)){
					String msg = MessageFormat.format(this.getString("error.gofastFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				} else if(!WebUserValidationUtils.validateSha1FingerprintPattern(gofastFingerprint)){
					String msg = MessageFormat.format(
							this.getString("error.gofastFingerprintValidation"),
							webUser.getName(),
							WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString()
					);
					throw new ImportWebUserException(msg);
				}
				
				// set the fingerprint...
				webUser.setGoFastFingerprint(gofastFingerprint);
				
			} else {
				if(columns.get("gofastfingerprint") != -1 &&
				   !StringUtilities.isEmpty(values[columns.get("gofastfingerprint")].trim())){
					String warning = this.getString("warn.gofastFingerprintIgnored");
					validationMessages.add(new ImportMessage(rowNumber,MessageType.WARN,warning));
				}
			}
			
			// pesitFingerprint check
			if(!webUser.getPesitAuthType().equals("P")){
				
				if(columns.get("pesitfingerprint") == -1){
					String msg = MessageFormat.format(this.getString("error.pesitFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				}
				String pesitFingerprint = values[columns.get("pesitfingerprint")].trim();
				
				if(StringUtilities.isEmpty(pesitFingerprint)){
					String msg = MessageFormat.format(this.getString("error.pesitFingerprintRequired"),webUser.getName());
					throw new ImportWebUserException(msg);
				} else if(!WebUserValidationUtils.validateSha1FingerprintPattern(pesitFingerprint)){
					String msg = MessageFormat.format(
							this.getString("error.pesitFingerprintValidation"),
							webUser.getName(),
							WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString()
					);
					throw new ImportWebUserException(msg);
				}
				
				// set the fingerprint...
				webUser.setPesitFingerprint(pesitFingerprint);
				
			} else {
				
				if(columns.get("pesitfingerprint") != -1 &&
				   !StringUtilities.isEmpty(values[columns.get("pesitfingerprint")].trim())){
					String warning = this.getString("warn.pesitFingerprintIgnored");
					validationMessages.add(new ImportMessage(rowNumber,MessageType.WARN,warning));
				}
			}
			
			// check password
			if (usingInternalLoginMethod)
			{	
				// Password settings are copied only for internal login methods; generatePassword
				// is stored as 1 or 0.
				webUser.setForcePasswordChange(template.isForcePasswordChange());
				webUser.setPasswordExpirationInterval(template.getPasswordExpirationInterval());
				webUser.setEmailPassword(template.isEmailPassword());
				webUser.setDisplayPassword(template.isDisplayPassword());
				if (template.isGeneratePassword())
					webUser.setGeneratePassword(1);
				else
					webUser.setGeneratePassword(0);
				
				// A non-empty password cell turns generation off; passwordRequired only matters
				// when the cell is blank or the column is absent.
				if(columns.get("password") != -1){
					
					// The password cell is not trimmed, so spaces are part of the value.
					String password = values[columns.get("password")];	
					if (!StringUtilities.isEmpty(password)){
						String algorithm = null;
						if (columns.get("passwordalgorithm") != -1)
							algorithm = values[columns.get("passwordalgorithm")];
						
						// Without an algorithm the value must meet the password policy; with an
						// algorithm named, the policy check is skipped and the name is parsed with
						// PasswordHashAlgorithm.parse, whose failure becomes the row's error.
						if (StringUtilities.isEmpty(algorithm)){
							try {
								WebUserValidationUtils.validatePassword(password, false, SystemInfo.getAdminInterfaceLocale());
							} catch (WebUserValidationException v) {
								// When the policy reports more than one problem a general message
								// naming the user is shown; otherwise that one problem's own text
								// is used.
								throw new ImportWebUserException((v.size() > 1) ? 
										MessageFormat.format(this.getString("error.passwordPolicy"),webUser.getName()) : 
										v.getMessage(),v);
							}
						}
											
						webUser.setPassword(password);
						webUser.setGeneratePassword(0);
						if (!StringUtilities.isEmpty(algorithm)){
							try {
								webUser.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(algorithm));
							} catch (IllegalArgumentException e) {
								throw new ImportWebUserException(e.getMessage());
							}
						}
					} else if(passwordRequired){
						String msg = MessageFormat.format(this.getString("error.passwordValueRequired"),template.getName());
						throw new ImportWebUserException(msg);
					}
					
				} else if(passwordRequired){
					String msg = MessageFormat.format(this.getString("error.passwordValueRequired"),template.getName());
					throw new ImportWebUserException(msg);
				}
				
			} else {
				
				// Non-internal login methods keep no password, so a supplied value only adds a
				// warning and all password options are turned off.
				if(columns.get("password") != -1 &&
				   !StringUtilities.isEmpty(values[columns.get("password")])){
					String warning = this.getString("warn.passwordValueIgnored");
					validationMessages.add(new ImportMessage(rowNumber,MessageType.WARN,warning));
				}
				
				webUser.setEmailPassword(false);
				webUser.setDisplayPassword(false);
				webUser.setPasswordExpirationInterval(-1);
				webUser.setForcePasswordChange(false);
				webUser.setGeneratePassword(0);
				
			}
			
			// first name
			if(columns.get("firstname") != -1){
				// Name, description, organization and phone cells are stored as read, without
				// trimming.
				webUser.setFirstName(values[columns.get("firstname")]);
			}
			
			// last name
			if(columns.get("lastname") != -1){
				webUser.setLastName(values[columns.get("lastname")]);
			}
			
			// description
			if(columns.get("description") != -1){
				webUser.setDescription(values[columns.get("description")]);
			}
			
			// organization
			if(columns.get("organization") != -1){
				webUser.setOrganization(values[columns.get("organization")]);
			}
			
			// check e-mail address
			String email = "";
			if(columns.get("email") != -1){
				email = values[columns.get("email")];
			}
			// An email address is required whenever the template emails the password, since
			// sendAccountInfo sends account emails for such users.
			if(StringUtilities.isEmpty(email) && webUser.isEmailPassword()){
				String msg = MessageFormat.format(this.getString("error.emailRequired"),template.getName());
				throw new ImportWebUserException(msg);
			}
			webUser.setEmail(email);
			
			// Emails are checked for repeats, in lowercase, only when the security settings
			// require unique emails, and only against earlier rows of this file.
			if(settings.isEmailUnique() && !StringUtilities.isEmpty(email)){
				if(webUserEmails.contains(email.toLowerCase())){
					String msg = MessageFormat.format(this.getString("error.emailAlreadyImported"),webUser.getEmail());
					throw new ImportWebUserException(msg);
				} else {
					webUserEmails.add(email.toLowerCase());
				}
			}
			
			// check phone number
			if(columns.get("phone") != -1){
				webUser.setPhone(values[columns.get("phone")]);
			}
			
			// Profile fields are validated together once they are all set.
			try{
				// validate the profile fields
				WebUserValidationUtils.validateProfile(webUser,SystemInfo.getAdminInterfaceLocale());
			} catch (WebUserValidationException v){
				throw new ImportWebUserException(v.getMessage());
			}
			
			// check home directory
			webUser.setHomeDirectory(template.getHomeDirectory().clone());
			// The template's home directory was cloned onto the user just above, so a path from
			// the row changes only this user's copy; a blank cell keeps the template path.
			if(columns.get("homedirectory") != -1){
				String homeDirectory = values[columns.get("homedirectory")].trim();
				if(!StringUtilities.isEmpty(homeDirectory)) webUser.getHomeDirectory().setPath(homeDirectory);
			}
			
			// check the file system settings....
			try{
				// The file system settings are checked against the current admin principal;
				// expansion and creation happen later in importWebUsers.
				WebUserCreationUtilities.validateWebUserFileSystem(webUser,AdminClientUIUtilities.getCurrentPrincipal());
			} catch(WebUserCreationException wuce){
				throw new ImportWebUserException(wuce.getMessage());
			}
			
			// set the 'created by' and 'modified by' attributes
			String currentUser = AdminClientUIUtilities.getCurrentUser();
			// Both fields get the current admin's name.
			webUser.setCreatedBy(currentUser);
			webUser.setModifiedBy(currentUser);

			// calculate the cidrs
			try {
				// CIDRs are derived from the IP filter entries copied from the template; a failure
				// is logged with its detail but the row shows only a general message.
				webUser.setCidrs(WebUserCreationUtilities.calculateCidrs(webUser.getIpFilterEntries()));
			} catch (WebUserCreationException e) {
				LOGGER.error(e.getMessage(), e);
				String msg = this.getString("error.cidr");
				throw new ImportWebUserException(msg);
			}
					
			// set enabled and approved
			webUser.setEnabled(true);
			webUser.setApproved(true);
			
			// add web user to collection
			webUsers.add(webUser);
			
			// set info message
			String message = MessageFormat.format(this.getString("info.valid"),webUser.getName());
			// The info message is added last, after any warnings for the same row.
			validationMessages.add(new ImportMessage(rowNumber,MessageType.INFO,message));
			
		} catch(Throwable t){
			throw new ImportWebUserException(t);
		}
	}
	
	/* =========================================== helper methods ============================================== */
	
	private List<String> getFirstRow(CSVDataReader reader) throws ImportWebUserException
	{
		// Returns null when the file has no records; otherwise the first record, which
		// loadColumnHeadings treats as the header.
		if(!reader.hasMoreRows()) return null;
		return reader.getNextRow();
	}
	
	/**
	 * Copies the first columnCount cells of the row into an array; columnCount must already be set
	 * from this row.
	 */
	private String []getColumnNames(boolean firstRowContainsHeadings, List<String> firstRow)
	{
		String []names = new String[columnCount];
		for(int i = 0; i < columnCount; i++){
			names[i] = firstRow.get(i);
		}
		return names;
	}
	
	/**
	 * Resets the map to every supported column at -1, so headings from an earlier file never carry
	 * over; the keys are the lowercase names headings are matched against.
	 */
	private void initializeSupportedColumns()
	{
		columns = new HashMap<String,Integer>(16);
		columns.put("webusertemplate",-1);
		columns.put("username",-1);
		columns.put("password",-1);
		columns.put("firstname",-1);
		columns.put("lastname",-1);
		columns.put("description",-1);
		columns.put("organization",-1);
		columns.put("email",-1);
		columns.put("phone",-1);
		columns.put("homedirectory",-1);
		columns.put("sha1fingerprint",-1);
		columns.put("httpsfingerprint",-1);
		columns.put("as2fingerprint",-1);
		columns.put("as4fingerprint",-1);
		columns.put("ftpesfingerprint",-1);
		columns.put("ftpsfingerprint",-1);
		columns.put("gofastfingerprint",-1);
		columns.put("pesitfingerprint",-1);
		columns.put("passwordalgorithm",-1);
	}
	
	/* =========================================== action methods ============================================== */
	
	public String cancelImport()
	{
		// Drops the validated users and results so a new file can be validated; returns null so
		// JSF keeps the same view.
		webUsers = null;
		webUserNames = null;
		webUserEmails = null;
		httpsFingerprints = null;
		validationResult = null;
		importResult = null;
		showImportResults = false;
		showValidationResults = false;
		return null;
	}
	
	/**
	 * Saves each user built by the last validation, in order: expands the file system, saves the
	 * user, sends account info, then creates the home directory and the directories from the
	 * user's and groups' virtual files. A WebUserCreationException raised while creating
	 * directories is recorded and the loop goes on; any other exception, or one raised before that
	 * stage, ends the loop.
	 */
	public void importWebUsers()
	{
		importedUserCount = 0;
		importMessages = new ArrayList<ImportMessage>(0);
		importSuccess = false;
		showImportResults = true;
		showValidationResults = false;
		String webUserName = null;
		Throwable lastException = null;
		DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		ServiceFile root = null;
		
		try{
			// Users whose generatePassword flag is 1 get a new password just before saving, so the
			// saved user, the displayed password and the emails share one value.
			for(WebUserVO webUser: webUsers){
				
				webUserName = webUser.getName();
				// The count is raised first, so messages for the n-th user use row n + 1; the
				// first user is reported as row 2.
				importedUserCount++;

				// generate the password if necessary
				if(webUser.getGeneratePassword() == 1) webUser.setPassword(WebUserCreationUtilities.generatePassword());
	
				// expand the file system
				List<VirtualFileVO> virtualFiles = WebUserCreationUtilities.expandWebUserFileSystem(webUser,AdminClientUIUtilities.getCurrentPrincipal());
				
				// save user
				WebUserAPI.save(AdminClientUIUtilities.getAdminUserSession(),webUser);
				// Built here but added after sendAccountInfo's messages, so for each user the
				// password and email notes come before the added note.
				String message = MessageFormat.format(this.getString("info.add"),webUser.getName());
				
				// check to see if we also should notify user
				this.sendAccountInfo(webUser);
				
				importMessages.add(new ImportMessage(importedUserCount+1, MessageType.INFO, message));
				message = MessageFormat.format(this.getString("log.info.import"), 
						AdminClientUIUtilities.getCurrentUser(), 
						webUser.getName());
				LOGGER.info(message);
				
				try{
					// get a complete list of the virtual files
					virtualFiles.addAll(factory.getWebGroupDAO().getGroupVirtualFilesForCreation(webUser));
					
					// create user directory
					root = WebUserCreationUtilities.resolveHomeDirectory(webUser, AdminClientUIUtilities.getCurrentPrincipal());
					// The home directory is created first; each message it returns is mapped by
					// severity, INFO and WARN kept as such and any other severity counted as an
					// error.
					List<Message> messages = new ArrayList<Message>();
					WebUserCreationUtilities.createHomeDirectory(webUser,root,true,messages);
					boolean successful = true;
					if(messages.size() > 0){
						Message msg = null;
						MessageType type = null;
						for(Message $m: messages){
							msg = $m;
							type = null;
							if(msg.getSeverity().equals(Message.Severity.INFO)){
								type = MessageType.INFO;
							} else if(msg.getSeverity().equals(Message.Severity.WARN)){
								type = MessageType.WARN;
							} else {
								successful = false;
								type = MessageType.ERROR;
							}
							importMessages.add(new ImportMessage(importedUserCount+1, type, msg.getSummary()));
						}
					}
					
					// create select dirs and files
					if(successful){
						// Directories from the virtual files are created only when home directory
						// creation reported no error.
						messages = new ArrayList<Message>();
						WebUserCreationUtilities.createWebUserDirectoriesFromFiles(webUser,root,virtualFiles,AdminClientUIUtilities.getCurrentPrincipal(),messages);
						if(messages.size() > 0){
							Message msg = null;
							MessageType type = null;
							for(Message $m: messages){
								msg = $m;
								type = null;
								if(msg.getSeverity().equals(Message.Severity.INFO)){
									type = MessageType.INFO;
								} else if(msg.getSeverity().equals(Message.Severity.WARN)){
									type = MessageType.WARN;
								} else {
									successful = false;
									type = MessageType.ERROR;
								}
								importMessages.add(new ImportMessage(importedUserCount+1, type, msg.getSummary()));
							}
						}
					}
					
				} catch(WebUserCreationException wuce){
					// A failure here is recorded for this user and the next user is processed.
					importMessages.add(new ImportMessage(importedUserCount+1, MessageType.ERROR, wuce.getMessage()));
				}
				
			}
			// Reached only when the loop ends normally, even if some users had directory or email
			// errors.
			importSuccess = true;
		} catch(DataIntegrityException die){
			// A data integrity failure is reported but not kept as the result's exception; any
			// other throwable is kept.
			importMessages.add(new ImportMessage(importedUserCount+1, MessageType.ERROR, (die.getMessage())));
		} catch(Throwable t){
			lastException = t;
			importMessages.add(new ImportMessage(importedUserCount+1, MessageType.ERROR, (t.getMessage())));
		} 
		
		importResult = new ImportResult(importSuccess,importMessages,lastException);
	}
	
	/**
	 * Adds the plain password to the import messages when the template displays it, and sends the
	 * account email and then the password email when the template emails it, each followed by an
	 * info message. A failure in either email adds one error message and does not stop the import;
	 * if the first email fails the second is not sent.
	 */
	protected void sendAccountInfo(WebUserVO webUser)
	{
		String message = null;
		
		if(webUser.isDisplayPassword()){
			message = MessageFormat.format(this.getString("info.password"), webUser.getPassword());
			importMessages.add(new ImportMessage(importedUserCount+1,MessageType.INFO,message));
		}
		
		if(webUser.isEmailPassword()){
			try{
				// The site URL of the user's domain is passed to the account email.
				Site site = new Site(webUser.getDomain().getSiteUrl());
				WebUserNewAccountEmail accountEmail = new WebUserNewAccountEmail(webUser,site);
				accountEmail.send();
				message = this.getString("info.emailWebUserAccountInfo");
				importMessages.add(new ImportMessage(importedUserCount+1,MessageType.INFO,message));
				
				WebUserNewAccountPasswordEmail passwordEmail = new WebUserNewAccountPasswordEmail(webUser);
				passwordEmail.send();
				message = this.getString("info.emailWebUserPasswordInfo");
				importMessages.add(new ImportMessage(importedUserCount+1,MessageType.INFO,message));
			} catch (Throwable t) {
				message = MessageFormat.format(this.getString("error.emailNotification"),t.getMessage());
				importMessages.add(new ImportMessage(importedUserCount+1,MessageType.ERROR, message));
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Streams the import messages as a CSV attachment named WebUserImportLog followed by today's
	 * date as yyyyMMdd. Each line holds the row number and the message, each quoted by qualify
	 * when needed; responseComplete tells JSF the response is already written so no page is
	 * rendered after it.
	 */
	public void downloadImportLog()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String fileName = "WebUserImportLog" + dateFormat.format(System.currentTimeMillis()) + ".csv";
		ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
		HttpServletRequest request = (HttpServletRequest)context.getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getResponse();
		response.setHeader("Content-Type","application/force-download");
		response.setHeader("Content-Disposition",
				   JSFUtilities.getBrowserContentDisposition(request.getHeader("User-Agent"),"attachment",fileName)
		);
		// The response charset follows the JVM file.encoding property.
		response.setCharacterEncoding(System.getProperty("file.encoding"));
		
		PrintWriter writer = null;
		try{
			
			writer = response.getWriter();
			
			// header
			writer.write("Input Row,Import Message\n");
			// The fixed header line is written as is; each message line is flushed as soon as it
			// is written.
			for(ImportMessage msg: importMessages){
				writeBytes(writer,Integer.toString(msg.getRow()));
				writer.write(",");
				writeBytes(writer,msg.getMessage());
				writer.write("\n");
				writer.flush();
			}
			
			FacesContext.getCurrentInstance().responseComplete();
			
		} catch(Throwable t){
			UIUtilities.addError(t);
			t.printStackTrace();
		} finally{
			if(writer != null)
				try{ writer.close(); } catch(Throwable t){}
			writer = null;
		}
	}
	
	/**
	 * Null text writes nothing, leaving an empty field between the separators.
	 */
	private void writeBytes(PrintWriter writer,String txt) throws IOException
	{
		if(txt == null) return;
		
		// write to the http response
		writer.write(qualify(txt));
	}
	
	/**
	 * Escapes text for one CSV field: every double quote is doubled, then the whole field is
	 * wrapped in quotes if it holds a comma, quote, CR or LF. Examples: a"b becomes "a""b" and x,y
	 * becomes "x,y", while abc is returned unchanged.
	 */
	private String qualify(String txt){
		if(txt == null) return "";
		
		txt = txt.replaceAll("\"","\"\"");
		char[] chars = txt.toCharArray();
		
		// check for need to qualify the fields
		boolean qualifiers = false;
		for(char c: chars){
			if(Arrays.binarySearch(SPECIAL_CSV_CHARS,c) >= 0){
				qualifiers = true;
				break;
			}
		}
		
		if(qualifiers){
			StringBuilder buffer = new StringBuilder();
			buffer.append('"');
			buffer.append(chars);
			buffer.append('"');
			return buffer.toString();
		}
		
		return String.valueOf(chars);
	}
	
	/* =========================================== resource bundle stuff ============================================== */
	
	private static String getString(String key)
	{
		// Looks up the message bundle for the admin's current language on every call; a missing
		// key raises MissingResourceException.
		ResourceBundle rb =  ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.security.WebUserMessages",
				AdminClientUIUtilities.getCurrentLanguage());
		return rb.getString(key);
	}

}
