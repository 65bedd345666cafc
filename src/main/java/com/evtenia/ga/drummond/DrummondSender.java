/*
 * Builds and runs an AS2 send project for one originator test case, as a Runnable. run loads the
 * project template for the recipient, names it after the test case id and fills the first as2 task
 * element from the test case configuration. It then authenticates a fixed local user, imports the
 * template into a dated folder and runs it as a batch job. Import must come before execution,
 * because the run path is the import folder plus the name written into the template. Any failure,
 * including a missing template, is caught in run and only printed.
 */
package com.evtenia.ga.drummond;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.action.ImportProjectAction;
import com.evtenia.dpa.commandcenter.action.RunProjectAction;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.FileManagerUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.user.UserCredentialResponse;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.drummond.project.AS2ProjectTemplateFactory;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DrummondSender implements Runnable {
	private static final Logger LOGGER = LoggerFactory.getLogger(DrummondSender.class);
	private static final String USERNAME = "InSitu";
	private static final String PASSWORD = "<PASSWORD>";
	
	/**
	 * Supplies both the configuration and the test case id, which serves as project name and temp
	 * file suffix.
	 */
	private OriginatorTestCase testCase = null;

	public DrummondSender(OriginatorTestCase testCase) {
		this.testCase = testCase;
	}
	
	@Override
	public void run() {
		AS2ProjectTemplateFactory factory = new AS2ProjectTemplateFactory();
		try {
			TestCaseConfiguration testCaseConfiguration = testCase.getTestCaseConfiguration();
			String recipientID = testCaseConfiguration.getRecipientID();
			Document template = factory.getProjectTemplateXMLDocument(recipientID);
			if (template != null) {
				String projectFolder = getProjectFolder(recipientID);
				String projectName = testCase.getTestCaseID();
				template.getDocumentElement().setAttribute("name", projectName);
				// Only the first as2 element in the template is configured.
				Element as2TaskElement = (Element)template.getElementsByTagName("as2").item(0);
				configureTaskElement(template, as2TaskElement, testCaseConfiguration);
				UserSession systemSession = new SystemSession();
				DefaultPrincipal principal = getDefaultPrincipal(USERNAME, PASSWORD);
				importProject(principal, systemSession, template, projectFolder);
				executeProject(principal, systemSession, projectFolder, projectName);
			} else {
				// Caught by the handler below, so the caller of run never sees it.
				throw new Exception("No template found for participant id '"+recipientID+"'");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Groups projects by day and recipient; for example, id "R1" yields /drummond/<current
	 * yyyy-MM-dd in the default time zone>/R1. The same recipient on the same day reuses one
	 * folder.
	 */
	private String getProjectFolder(String id) {
		String folder = null;
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateFormatted = dateFormat.format(date);
		folder = "/drummond/"+dateFormatted+"/"+id;
		return folder;
	}

	/**
	 * Queues the imported project as a batch job on the named queue, with validate run before
	 * execute on the same principal and session.
	 */
	private void executeProject(DefaultPrincipal principal, UserSession session,
			String projectFolder, String projectName) throws Throwable {
		RunProjectAction action = new RunProjectAction();
		action.setJobNameElement("Drummond Test Case");
		action.setJobQueueElement("InSituQ");
		action.setModeElement("batch");
		action.setProjectElement(projectFolder+"/"+projectName);
		action.validate(principal, session);
		action.execute(principal, session);
	}

	/**
	 * Writes the template in UTF-8 to a temp file whose name starts with "drummond-" and ends with
	 * the test case id, then imports it. The import replaces any project of the same name, creates
	 * the folder if needed and fails on compile errors. The temp file is then deleted or, if that
	 * fails, deleted at JVM exit.
	 */
	private void importProject(DefaultPrincipal principal, UserSession session, Document template, String projectFolder) throws Exception {
		File tempFile = File.createTempFile("drummond-", testCase.getTestCaseID());
		XMLUtilities.saveXML(tempFile, template, "UTF-8");
		ImportProjectAction action = new ImportProjectAction();
		action.setProjectFile(tempFile);
		action.setTargetFolder(projectFolder);
		action.setReplaceProject(true);
		action.setIgnoreCompileErrors(false);
		action.setCreateTargetFolder(true);
		action.validate(principal, session);
		String ok = action.execute(principal, session);
		LOGGER.info(ok);
		if (!tempFile.delete())
			tempFile.deleteOnExit();
	}
	
	/**
	 * Translates the configuration into as2 task attributes. Each payload becomes a fileset on its
	 * base directory with a wildcard include of its filename, and keys are taken from the key
	 * vault.
	 */
	private void configureTaskElement(Document template, Element element, TestCaseConfiguration testCase) {
		element.setAttribute("url", testCase.getUrl());
		element.setAttribute("fromId", testCase.getFromID());
		element.setAttribute("toId", testCase.getToID());
		Iterator<PayloadConfiguration> it = testCase.getMessagePayloads().iterator();
		while (it.hasNext()) {
			PayloadConfiguration payload = it.next();
			Element fileSetElement = template.createElement("fileset");
			fileSetElement.setAttribute("dir", payload.getBaseDirectory());
			element.appendChild(fileSetElement);
			Element filterElement = template.createElement("wildcardFilter");
			fileSetElement.appendChild(filterElement);
			Element includeElement = template.createElement("include");
			filterElement.appendChild(includeElement);
			includeElement.setAttribute("pattern", payload.getFilename());
		}
		element.setAttribute("keyLocation", KeyLocation.KEY_VAULT.getName());
		if (testCase.isMessageEncrypted()) {
			element.setAttribute("encrypt", "true");
			// Names containing DES map to TRIPLE-DES, and all others lose their hyphens, so
			// AES-128 becomes AES128. The check is case-sensitive.
			String algorithm = testCase.getMessageEncryptionAlgorithm();
			if (!algorithm.contains("DES"))
				algorithm = algorithm.replaceAll("-", "");
			else
				algorithm = "TRIPLE-DES";
			element.setAttribute("encryptionAlgorithm", algorithm);
			// Encryption uses the recipient's key, whose alias is the recipient id plus -encrypt,
			// lowercased; R1 gives r1-encrypt.
			element.setAttribute("encryptionKeyName", getEncryptionKeyAlias(testCase.getRecipientID()).toLowerCase());
		}
		if (testCase.isMessageCompressed()) {
			element.setAttribute("compress", "true");
		}
		if (testCase.isMessageSigned()) {
			element.setAttribute("sign", "true");
			// Signing uses the originator's key alias; originator O1 gives o1-sign.
			element.setAttribute("signatureKeyName", getSignatureKeyAlias(testCase.getOriginatorID()).toLowerCase());
		}
		// The signature algorithm is set whenever one is configured, even when signing is off.
		// parse turns the configured text into the label written to the task.
		if (!StringUtilities.isEmpty(testCase.getMessageSignatureAlgorithm())) {
			element.setAttribute("signatureAlgorithm", SignatureAlgorithm.parse(testCase.getMessageSignatureAlgorithm()).getLabel());
		}
		// The receipt request is one of signed, unsigned or none, and a signed receipt also names
		// the recipient's signing key.
		if (testCase.isMdnRequested()) {
			if (testCase.isMdnSigned()) {
				element.setAttribute("requestReceipt", "signed");
				element.setAttribute("receiptKeyName", getSignatureKeyAlias(testCase.getRecipientID().toLowerCase()));
			} else {
				element.setAttribute("requestReceipt", "unsigned");
			}
		} else {
			element.setAttribute("requestReceipt", "none");		
		}
		if (testCase.isMdnRequested()) {
			// A synchronous MDN goes to the job log, which DrummondEventMonitor counts as
			// synchronous. An asynchronous MDN is sent to the configured response URL.
			if (testCase.isMdnSync()) {
				element.setAttribute("receiptDestination", "joblog");			
			} else {
				element.setAttribute("receiptDestination", "url");
				element.setAttribute("receiptURL", testCase.getMdnResponseUrl());			
			}
		}
		element.setAttribute("useChunkedEncoding", String.valueOf(testCase.isChunkedEncoding()));		
	}
	
	private String getSignatureKeyAlias(String organizationID) {
		return organizationID+"-sign";
	}

	private String getEncryptionKeyAlias(String organizationID) {
		return organizationID+"-encrypt";
	}
	
	/**
	 * Authenticates userID against stored credentials: the password is hashed with the stored
	 * algorithm and must equal the stored hash exactly. When that algorithm needs a salt, the
	 * stored hash is passed as the second argument to the hash call. On success the user is loaded
	 * and copied into a principal that holds the plain password and the home directory. Lookup and
	 * data-access failures are rethrown as plain Exceptions carrying the original message and
	 * cause.
	 */
	private DefaultPrincipal getDefaultPrincipal(String userID, String password) throws Exception {
		try {
            UserCredentialResponse response = UserAPI.getUserCredentials(userID);
            String realPassword = response.getHashedPassword();
            String saltString = "";
            PasswordHash hash = PasswordHashFactory.getPasswordHash(response.getPasswordHashAlgorithm(), SystemInfo.getProviderName());
            String hashedPassword;
            if (hash.requiresSalt()) {
                hashedPassword = hash.hash(password, realPassword);
            } else {
                hashedPassword = hash.hash(password);
            }
            if (!hashedPassword.contentEquals(realPassword)) {
                throw new NoDataFoundException("Invalid user and/or password");
            }
            UserVO user = UserAPI.findUser(new SystemSession(), userID, hashedPassword, true);
            DefaultUserPrincipal dup = new DefaultUserPrincipal();
            dup.setId(user.getId());
            dup.setName(user.getName());
            dup.setPassword(password);
            dup.setDescription(user.getDescription());
            dup.setEmail(user.getEmail());
            dup.setLastLoginDate(user.getLastLoginDate());
            dup.setRestrictedToHomeDir(user.isRestrictedToHomeDir());
            dup.setFilePermissions(user.getFilePermissions());
            dup.setHomeDirectory(FileManagerUtilities.getHomeDirectory(user));
            return dup;
		} catch (NoDataFoundException nde) {
			throw new Exception(nde.getMessage(), nde);
		} catch (DAOException e) {
			throw new Exception(e.getMessage(), e);
		}
	}	
}
