/*
 * Imports a batch of web users from a decoded list codec into the command's target domain.
 * validate walks every entry in order and checks it: name, duplicates within the batch, domain
 * access and create permission, profile, login method, groups, key locations, secure forms, file
 * system, CIDR syntax, fingerprints and hash algorithm. Along the way it rewrites the entry in
 * place, setting the domain, login method id, full group and form records and default key
 * locations. execute then saves those same objects, inserting users that are not found and
 * replacing found ones only when replaceWebuser is set, and creates their folders.
 * loginMethodExists and webGroupsExist return their lookups through the targetLoginMethodId and
 * targetWebGroups fields, which validate reads right after each call.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.WebUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebUserVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.WebUserDAOImpl;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Classe che rappresenta il container del comando IMPORTWEBUSER.
 * </p>
 *
 * <p>
 * Implementa l'interfaccia generica per l'esecuzione di comandi da interfaccia GA.
 * </p>
 */
public class ImportWebUserAction extends AbstractXMLBean implements BaseActionInterface {
	
	protected static Logger LOGGER = LoggerFactory.getLogger(ImportWebUserAction.class);
	
	/* Nome del tag XML relativo al comando */
	private static final String TAG_NAME = "command";
	/**
	 * Domain name given once for the whole command; every entry in the batch is placed in this
	 * domain, whatever domain the file itself carried.
	 */
	private String domain = null;
	/**
	 * When false, validate rejects any entry whose name already exists; when true, execute
	 * overwrites the stored user but keeps its identity and login history.
	 */
	private boolean replaceWebuser;
	protected WebUserVOListCodec webUserList;
	/**
	 * Scratch results filled by webGroupsExist and loginMethodExists and consumed immediately by
	 * validate; they are overwritten for each entry.
	 */
	private List<WebGroupVO> targetWebGroups;
	private int targetLoginMethodId;
	
	public ImportWebUserAction() {
		super();
		replaceWebuser = false;
	}
	
	@Override
	public void validate(DefaultPrincipal principal, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		
		// Names and emails are stored lowercased, so "Alice" and "alice" in the same file count as
		// duplicates.
		List<String> userNames = new ArrayList<String>();
		List<String> emails = new ArrayList<String>();
		
		WebUserSecuritySettings webUserSecuritySettings = WebUserSecuritySettings.getCurrentSettings();
		
		// One-based position of the entry in the file, used only to point at an entry that has no
		// name.
		int currentLine = 0;
		
		for (WebUserVOCodec xmlWebUserVo : webUserList.getWrappedObject()) {
			currentLine++;
			
			WebUserVO webUserVO = xmlWebUserVo.getWrappedObject();
			
			if (StringUtilities.isEmpty(webUserVO.getName())) {
				 String message = MessageFormat
									.format(getBundleString(
											"error.usernameRequired"), currentLine);
				throw new CommandValidationException(message);
			}
			
			// Checked before the name is added further down, so each entry is compared only with
			// the entries before it.
			if (userNames.contains(webUserVO.getName().toLowerCase())) {
				String message = MessageFormat
									.format(getBundleString(
											"error.userNameAlreadyInFile"),
											webUserVO.getName());
				throw new CommandValidationException(message);
			}
			
			// controllo l'esistenza del dominio e validità
			DomainVO targetDomain = 
					CommandCenterUtilities.validateDomain(principal, domain,
							MessageFormat.format(getBundleString("error.domainAccessDenied"), 
							principal.getName(), domain));
			
			// The resolved domain is set on the entry here because validateSecureForms and the
			// save in execute both read it from the entry.
			webUserVO.setDomain(targetDomain);
			
			// controllo che l'utente possa creare web users nel dominio di destinazione
			if (!AuthorizationAPI.isActionAllowedInDomain(
					IAMAction.WEBUSERS_CREATE, targetDomain, 
					new AuthorizationContext(principal.getId()))) {
				// Any single entry failing this check aborts the whole batch.
				throw new CommandAuthorizationException();
			}
			
			userNames.add(webUserVO.getName().toLowerCase());
			
			// Emails are only tracked when uniqueness is required, and empty emails are never
			// recorded, so several users without an email pass.
			if (webUserSecuritySettings.isEmailUnique()) {
				if (!StringUtilities.isEmpty(webUserVO.getEmail()) && 
						emails.contains(webUserVO.getEmail().toLowerCase())) {
					
					String message = MessageFormat
										.format(getBundleString(
												"error.emailAlreadyInFile"),
												webUserVO.getEmail());
					throw new CommandValidationException(message);
				}
				if (!StringUtilities.isEmpty(webUserVO.getEmail())) {
					emails.add(webUserVO.getEmail().toLowerCase());
				}
			}
			
			//validazione del profilo
			try {
				WebUserValidationUtils.validateProfile(webUserVO, 
						SystemInfo.getAdminInterfaceLocale());
			} catch (WebUserValidationException e) {
				// Only the first validation message is reported.
				throw new CommandValidationException(e.getMessages()
						.get(0).toString());
			}
		
			//se è stato indicato il metodo di login controllo che esista
			if (webUserVO.getLoginMethod() != 0) {
				// se esiste aggiorno il loginMethod con l'id dello stesso nell'istanza target
				
				if (!loginMethodExists(webUserVO.getLoginMethodName())) {
					String message = MessageFormat.format(getBundleString(
							"error.loginMethodNotExist"), 
							webUserVO.getLoginMethodName(), webUserVO.getName());
					
					throw new CommandValidationException(message);
				}
				// A non-zero id marks a login method as set. The id from the file is replaced by
				// the one found by name on this instance, which loginMethodExists just stored in
				// targetLoginMethodId.
				webUserVO.setLoginMethod(targetLoginMethodId);
			}
			
			
			//controllo che i gruppi indicati per l'associazione esistano
			if (!webGroupsExist(webUserVO.getGroups())) {
				String message = MessageFormat.format(getBundleString(
						"error.groupsNotExist"), 
						webUserVO.getName());
				
				throw new CommandValidationException(message);
			}
			
			// targetWebGroups was just filled by webGroupsExist, so the name-only groups from the
			// file are swapped for the stored group records.
			webUserVO.setGroups(targetWebGroups);
			
			// controllo che l'utente rispetti le policy di nomenclatura
			try {
				WebUserValidationUtils.validateUsername(webUserVO.getName(), SystemInfo.getAdminInterfaceLocale());
			} catch (WebUserValidationException e) {
				// The policy exception's own text is dropped in favour of a generic message naming
				// the user.
				String message = MessageFormat.format(getBundleString(
						"error.usernamePolicyRestricted"), webUserVO
						.getName());
				
				throw new CommandValidationException(message);
			}
			
			if (webUserVO.getHomeDirectory() == null) {
				String message = MessageFormat.format(getBundleString(
						"error.homeDirectoryRequired"), webUserVO.getName());
				throw new CommandValidationException(message);
			}
			
			if (webUserVO.getCertificateKeyLocation() == null) {
				// Both key locations default to FILE before the file-based-keys check below, so
				// that check sees a concrete value.
				webUserVO.setCertificateKeyLocation(KeyLocation.FILE);
			}
			
			if (webUserVO.getAs2SignatureKeyLocation() == null) {
				webUserVO.setAs2SignatureKeyLocation(KeyLocation.FILE);
			}
			
			// A domain that disallows file-based keys rejects the whole import as soon as one
			// entry uses them.
			if (webUserVO.isFileBasedKeysConfigured() && !targetDomain.isFileBasedKeysAllowed()) {
				String message = getBundleString("error.fileBasedKeysNotAllowed");
				throw new CommandValidationException(message);
			}
			
			// Each key-vault reference must name a vault that exists in the target domain.
			if (webUserVO.getCertificateKeyLocation() == KeyLocation.KEY_VAULT) {
				CommandCenterUtilities.
					validateKeyVaultExists(targetDomain.getId(), 
							webUserVO.getCertificateKeyVaultName());
			}
			if (webUserVO.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT) {
				CommandCenterUtilities.
					validateKeyVaultExists(targetDomain.getId(), 
							webUserVO.getAs2SignatureKeyVaultName());
			}

			// Replaces the entry's forms with the stored forms of the same name; forms belonging
			// to another domain are dropped without an error.
			validateSecureForms(webUserVO);
			
			try {
				WebUserCreationUtilities.validateWebUserFileSystem(webUserVO, principal);
			} catch (WebUserCreationException e) {
				throw new CommandValidationException(e.getMessage(), e);
			}
			
			// valida l'utente
			try {
				// Runs the DAO's own field validation; only the summary of its first message is
				// reported.
				com.evtenia.dpa.dao.rdbms.WebUserDAOImpl.getInstance()
						.validate(webUserVO, false);
			} catch (ValidationException e) {
				String message = e.getMessages().get(0).getSummary();
				throw new CommandValidationException(message, e);
			}
			// fine validazione
			
			WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance()
					.getWebUserDAO();
			WebUserVO existingWebuserVO = null;
			//controllo che l'utente non esista già
			try {
				// A missing user shows up as NoDataFoundException and is treated as "not found".
				// Any other DAO failure stops validation.
				existingWebuserVO = webUserDAO.findWebUser(
						webUserVO.getName(), false);
			} catch (NoDataFoundException e) {
				existingWebuserVO = null;
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				
				String message = MessageFormat.format(getBundleString(
						"error.unexpectedErrorDuringValidation"), webUserVO
						.getName(), e.getMessage());
				
				throw new CommandValidationException(message, e);
			}
			
			//testa la sintassi dei cidrs
			try {
				// The CIDRs are parsed here only to reject bad syntax; execute computes them again
				// before saving.
				WebUserCreationUtilities
						.calculateCidrs(webUserVO.getIpFilterEntries());
			} catch (WebUserCreationException e) {
				String message = MessageFormat.format(getBundleString(
						"error.ipFilterValidation"), webUserVO.getName(), e
						.getMessage());
				
				throw new CommandValidationException(message, e);
			}
			
			// An existing name is accepted only when replacement was requested.
			if (existingWebuserVO != null && !replaceWebuser) {
				String message = MessageFormat.format(getBundleString(
						"error.webUserAlreadyExists"), webUserVO.getName());
				
				throw new CommandValidationException(message);
			}
			
			// fingerprints
			try {
				// The five fingerprints are processed in order, and the first failure stops
				// validation with that failure's message.
				WebUserCreationUtilities.setHttpsFingerPrint(webUserVO, webUserVO.getHttpsFingerprint());
				WebUserCreationUtilities.setAs2FingerPrint(webUserVO, webUserVO.getAs2Fingerprint());
				WebUserCreationUtilities.setAs4FingerPrint(webUserVO, webUserVO.getAs4Fingerprint());
				WebUserCreationUtilities.setFtpsFingerPrint(webUserVO, webUserVO.getFtpsFingerprint());
				WebUserCreationUtilities.setFtpesFingerPrint(webUserVO, webUserVO.getFtpesFingerprint());
			}catch (WebUserCreationException e) {
				throw new CommandValidationException(e.getMessage(), e);
			}
			
			
			// check hash algorithm
			if (webUserVO.isPasswordIsEncrypted() && webUserVO.getPasswordHashAlgorithm() == null) {
					String message = MessageFormat.format(getBundleString(
							"error.passwordHashAlgorithmRequired"), webUserVO
							.getName());
					
					throw new CommandValidationException(message);
			}
			
		}
	}
	
	@Override
	public String execute(DefaultPrincipal principal, UserSession session)
			throws ExecutionException {
		
		RDBMSDAOFactory factory = RDBMSDAOFactory.getInstance();
		String msg = "";
		// totalInsertedOrReplaced counts every entry that was handled, including an existing user
		// skipped because replacement is off; the other two counters split real saves.
		int totalInsertedOrReplaced = 0;
		int totalInserted = 0;
		int totalReplaced = 0;
		
		WebUserDAO webUserDAO = factory.getWebUserDAO();
		
		WebUserVO webUserVO = null;
		
		try {
			for (WebUserVOCodec xmlWebUserVo : webUserList.getWrappedObject()) {
				
				webUserVO = xmlWebUserVo.getWrappedObject();
				
				WebUserVO existingWebuserVO = null;
				
				try {
					// Only NoDataFoundException is treated as "not found"; any other lookup
					// failure falls to the Throwable handler below and ends the batch.
					existingWebuserVO = webUserDAO.findWebUser(webUserVO.getName(), false);
				} catch (NoDataFoundException e) {
					existingWebuserVO = null;
				}
				
				if (existingWebuserVO == null) {
					//inserimento
					
					webUserVO.setApprovedBy(principal.getName());
					// Audit and login-history fields from the file are reset so that a new user
					// starts with no invitation, no last login and zero attempts.
					webUserVO.setModifiedBy(principal.getName());
					webUserVO.setCreatedBy(principal.getName());
					webUserVO.setInvitedBy(null);
					webUserVO.setInvitedOn(null);
					webUserVO.setLastLoginDate(null);
					webUserVO.setLoginAttempts(0);
					webUserVO.setPwdExpSentOn(null);
					
					// set cidr
					Set cidrs = WebUserCreationUtilities.calculateCidrs(webUserVO.getIpFilterEntries());
					if (cidrs != null) {
						webUserVO.setCidrs(cidrs);
					}
					
					// The virtual files are expanded before the save and passed to
					// createWebUserFolders after it, so the folders are only created for users
					// that were stored.
					List<VirtualFileVO> vFiles = WebUserCreationUtilities.expandWebUserFileSystem(webUserVO, principal);

					WebUserAPI.save(session, webUserVO);
					msg = MessageFormat.format(getBundleString(
							"info.webUserAdded"), webUserVO.getName());
					
					this.createWebUserFolders(webUserVO, vFiles, principal);
					
					totalInserted++;
				} else if (replaceWebuser) {
					//modifica
					
					// replacing user, copia dati sensibili dal vecchio a nuovo
					webUserVO.setId(existingWebuserVO.getId());
					webUserVO.setApproved(existingWebuserVO.isApproved());
					webUserVO.setApprovedBy(existingWebuserVO.getApprovedBy());
					webUserVO.setApprovedOn(existingWebuserVO.getApprovedOn());
					webUserVO.setCreatedBy(existingWebuserVO.getCreatedBy());
					webUserVO.setCreatedOn(existingWebuserVO.getCreatedOn());

					webUserVO.setEnabled(existingWebuserVO.isEnabled());
					webUserVO.setPwdExpSentOn(existingWebuserVO.getPwdExpSentOn());
					webUserVO.setPassword(existingWebuserVO.getPassword());
					webUserVO.setPasswordChangedOn(existingWebuserVO.getPasswordChangedOn());
					webUserVO.setLastLoginDate(existingWebuserVO.getLastLoginDate());
					webUserVO.setLoginAttempts(existingWebuserVO.getLoginAttempts());
					webUserVO.setInvitedBy(existingWebuserVO.getInvitedBy());
					webUserVO.setInvitedOn(existingWebuserVO.getInvitedOn());
					// address books do not travel with the user and the save clears a missing
					// list; an empty one keeps the admin log's comparison from failing
					webUserVO.setAddressBooks(new ArrayList<>());
					
					webUserVO.setModifiedBy(principal.getName());
					
					Set cidrs = WebUserCreationUtilities
							.calculateCidrs(webUserVO.getIpFilterEntries());
					
					if (cidrs != null) {
						webUserVO.setCidrs(cidrs);
					}
					
					List<VirtualFileVO> vFiles =
							WebUserCreationUtilities.expandWebUserFileSystem(webUserVO, principal);

					// Same save as the insert path but with the extra flag set to false.
					WebUserAPI.save(session, webUserVO,false);
					
					msg = MessageFormat.format(getBundleString(
							"info.webUserReplaced"), webUserVO.getName());
					
					this.createWebUserFolders(webUserVO, vFiles, principal);
					
					totalReplaced++;
				}
				// Reached by every entry, including an existing user that is skipped because
				// replaceWebuser is false.
				totalInsertedOrReplaced++;
			}
		} catch (Throwable e) {
			// Any failure stops the loop. Users saved before it stay saved, and the message names
			// the entry that was being processed.
			String logMsg;
			// Zero handled entries means the first entry failed, so a single-user message is used;
			// otherwise the counts tell how far the batch got.
			if (totalInsertedOrReplaced <= 0) {
				logMsg = MessageFormat.format(getBundleString(
						"log.error.webUserAdded"), webUserVO.getName(), 
						principal, e.getMessage());
			
				msg = MessageFormat.format(getBundleString(
						"error.webUserAdded"), webUserVO.getName(), e.getMessage());
			} else {
				logMsg = MessageFormat.format(getBundleString(
						"log.error.webUsersAddedOrReplaced"), Integer.valueOf(totalInserted), Integer.valueOf(totalReplaced), webUserVO.getName(), 
						principal, e.getMessage());
			
				msg = MessageFormat.format(getBundleString(
						"error.webUsersAddedOrReplaced"), Integer.valueOf(totalInserted), Integer.valueOf(totalReplaced), webUserVO.getName(), e.getMessage());
			
			}
			
			LOGGER.error(logMsg);
			throw new ExecutionException(msg, e);
		}
		
		// With one entry msg keeps that user's added or replaced message; with none it stays
		// empty. For example, 3 entries with 2 new and 1 replaced yield the summary with 2 and 1.
		if (totalInsertedOrReplaced > 1) {
			msg = MessageFormat.format(getBundleString(
					"info.webUsersAddedOrReplaced"), Integer.valueOf(totalInserted), Integer.valueOf(totalReplaced));
		} 
		
		return msg;
	}
	
	/**
	 * Controlla che un metodo di login con il nome passato esista e
	 * in caso di successo, ne memorizza l'id in 
	 * <code>targetLoginMethodId</code>.
	 * @param loginMethodName
	 * @return
	 */
	public boolean loginMethodExists(String loginMethodName) {
		// On a DAO failure this returns false and targetLoginMethodId keeps the value from the
		// previous call.
		boolean ret = false;
		try {
			targetLoginMethodId = LoginMethodAPI.getLoginMethodId(loginMethodName);
			ret = true;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		return ret;
	}
	
	/**
	 * Controlla che i gruppi passati esistano e in caso di successo memorizza
	 * il riferimento COMPLETO dei gruppi in <code>targetWebGroups</code>.
	 * @param webGroups
	 * @return
	 */
	public boolean webGroupsExist(List<WebGroupVO> webGroups) {
		boolean ret = false;
		WebGroupDAO webGroupDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebGroupDAO();
		// Reset on every call. An empty input list returns true with an empty list, and a DAO
		// failure returns false with only the groups found so far.
		this.targetWebGroups = new ArrayList<WebGroupVO>();
		WebGroupVO targetWebGroup = null;
				
		try {
			for (WebGroupVO webGroupVO : webGroups) {
				targetWebGroup = new WebGroupVO();
				targetWebGroup = webGroupDAO.findWebGroup(webGroupVO.getName());
				this.targetWebGroups.add(targetWebGroup);
			}
			
			ret = true;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		return ret;
	}
	
	/**
	 * Looks up each form by name and keeps it only if its domain id equals the entry's domain,
	 * which validate has already set. A missing form becomes a validation error. Other DAO
	 * failures are logged, return false and leave the forms unchanged.
	 */
	private boolean validateSecureForms(WebUserVO webUserVO) throws CommandValidationException {
		
		try {
			List<SecureFormVO> secureForms = new ArrayList<SecureFormVO>();
			
			for (SecureFormVO secureForm : webUserVO.getForms()){
				SecureFormVO targetForm = SecureFormAPI.getFormByName(secureForm.getName());
				if(targetForm.getDomain().getId() == webUserVO.getDomain().getId()) {
					secureForms.add(targetForm);	
				}
			}
			
			webUserVO.setForms(secureForms);
			
			return true;
		}catch (NoDataFoundException e) {
			String message = MessageFormat.format(getBundleString(
					"error.formNotExist"), webUserVO.getName());
			
			throw new CommandValidationException(message);
			
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
		
	}
	
	public String getReplaceWebUserElement() {
        return String.valueOf(replaceWebuser);
    }

    /**
     * Setter per l'attributo opzionale di sostituzione.
     * <p>
     * Indica se sovrascrivere o meno gli utenti esistenti.
     *
     * @param txt
     *            Il valore specificato per la sostituzione.
     */
    public void setReplaceWebUserElement(String txt) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or
        // null, turns replacement off.
        this.replaceWebuser = Boolean.parseBoolean(txt);
    }
	
	public WebUserVOListCodec createWebUsersElement() {
		// Created once and then reused, so repeated calls hand back the same list.
		if (this.webUserList == null) {
			this.webUserList = new WebUserVOListCodec();
		}
		
		return this.webUserList;
	}

	@Override
	public String getTagName() {
		return ImportWebUserAction.TAG_NAME;
	}
	
	public WebUserVOListCodec getWebUserList() {
		return webUserList;
	}

	public void setWebUserList(WebUserVOListCodec webUserList) {
		this.webUserList = webUserList;
		// Besides storing the list, registers it as a child of this XML bean.
		addChild(webUserList);
	}
	
    public boolean isReplaceWebUser() {
		return replaceWebuser;
	}

	public void setReplaceWebUser(boolean replaceWebUser) {
		this.replaceWebuser = replaceWebUser;
	}
	
	public String getDomainElement() {
		return domain;
	}

	public void setDomainElement(String domain) {
		this.domain = domain;
	}
	
	
	/**
	 * Group folder lookup failures are only logged. Home-directory and subfolder errors are logged
	 * rather than thrown, so a saved user is not rolled back when its folders fail. vFiles must be
	 * mutable because group files are appended to it.
	 */
	private void createWebUserFolders(WebUserVO webUserVO, List<VirtualFileVO> vFiles, DefaultPrincipal principal) 
			throws WebUserCreationException {
		
		ServiceFile wDir = WebUserCreationUtilities
							.resolveHomeDirectory(webUserVO, principal);
		
		WebGroupDAO webGroupDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebGroupDAO();
		
		//devo creare le cartelle dei gruppi
		try {
			vFiles.addAll(webGroupDAO.getGroupVirtualFilesForCreation(webUserVO));
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		//creo la home dell'utente
		List<Message> msgs = new ArrayList<Message>();
		
		WebUserCreationUtilities.createHomeDirectory(webUserVO, wDir, false, msgs);
		
		boolean homeOK = true;
		
		if (msgs.size() > 0) {
			for (Message msg : msgs) {
				if (msg.getSeverity().equals(Message.Severity.ERROR)) {
					homeOK = false;
					String logMsg = MessageFormat
							.format(getBundleString("log.error.folderCreationFailed"), webUserVO.getName(), msg.getSummary());
					
					LOGGER.error(logMsg);
				}
			}
		}
		
		// Subfolders are attempted only if creating the home produced no ERROR-severity message.
		if (homeOK) {//solo se la home è ok provo a creare le sottocartelle
			List<Message> virtualFileMsgs = new ArrayList<Message>();
			
			WebUserCreationUtilities.createWebUserDirectoriesFromFiles(webUserVO,
					wDir, vFiles, principal, virtualFileMsgs);
			
			if (virtualFileMsgs.size() > 0) {
				for (Message msg : virtualFileMsgs) {
					if (msg.getSeverity().equals(Message.Severity.ERROR)) {
						String logMsg = MessageFormat
						.format(getBundleString("log.error.folderCreationFailed"), webUserVO.getName(), msg.getSummary());
						
						LOGGER.error(logMsg);
					}
				}
			}
		}
	}
	
	protected static String getBundleString(String key) {
        
		// Loaded in the system log locale on each call; a missing key makes
		// ResourceBundle.getString throw MissingResourceException.
		ResourceBundle bundle =  ResourceBundle
				.getBundle("com.evtenia.dpa.commandcenter.action.ImportWebUserActionMessages",DPASettings.getCurrentSettings().getSystemLogLocale());

        return bundle.getString(key);
    }

	@Override
	public Map<String, String> getResponseProperties() {
		return new HashMap<String, String>();
	}
}
