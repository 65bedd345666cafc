/*
 * Backs the page that shows and replaces the agent server certificate. The constructor calls init,
 * which loads the current agent certificates and parses the server certificate into the
 * CertificateInfo that the validity, usage and alternative-name getters read. Replacing takes two
 * steps. replace enters replace mode only when no agent service is started. save then checks the
 * caller's rights, resolves the chosen key pair from the key store, checks its password and that
 * it is self-issued, and stores it. It then leaves replace mode and calls init again so the page
 * shows the new certificate. cancel only leaves replace mode.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentServerCertificates;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureAgentCertificateForm {

	private static Logger LOGGER = LoggerFactory.getLogger(ConfigureAgentCertificateForm.class);
	/**
	 * Assigned by init only when the certificates load and parse; otherwise it keeps its previous
	 * value.
	 */
	private CertificateInfo info;
	private Formatter timestampFormater = new Formatter();
	/**
	 * True while the page shows the replacement inputs. replace sets it; a successful save, an
	 * unauthorized save and cancel clear it.
	 */
	private boolean replaceMode = false;
	
	/**
	 * The key picked through completeKeyName. A successful save resets it to null.
	 */
	private CertificateKeyVO key = null;
	private String keyPassword = null;
	private AgentServerCertificates agentCertificates = null;
	
	public ConfigureAgentCertificateForm() {
		init();
	}
	
	/**
	 * Errors are printed and not rethrown, so building the form never fails here.
	 */
	private void init() {
		try {
			agentCertificates = AgentAPI.getAgentServerCertificates();
			info = new CertificateInfo(agentCertificates.getServerCertificate());
		}catch(Throwable th) {
			th.printStackTrace();
		}
	}
	
	public boolean isNotYetValid() {
		// Compares the current epoch milliseconds with the certificate's start time.
		return System.currentTimeMillis() < info.getValidFrom().getTime();
	}
	
	public boolean isExpired() {
		// Uses a strict comparison, so the exact expiry instant still counts as valid.
		return System.currentTimeMillis() > info.getValidUntil().getTime();
	}
	
	public String getValidFrom() {
		String value = null;
		
		// Returns null when the certificate has no such date.
		if(info.getValidFrom() != null) {
			value = timestampFormater.formatDate(info.getValidFrom());			
		}
		
		return value;
	}
	
	public String getValidUntil() {
		String value = null;
		
		if(info.getValidUntil() != null) {
			value = timestampFormater.formatDate(info.getValidUntil());
		}
		
		return value;		
	}	
	
	/**
	 * Fetches the certificates again on each call instead of reading agentCertificates; any
	 * failure yields null.
	 */
	public String getCaCertPemFormat() {
		try {
			return X509Utilities.getPEMFormat(AgentAPI.getAgentServerCertificates().getCertificateAuthorityCertificate());
		}catch(Throwable th) {
			th.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Stores the selected key pair as the agent server certificate
	 */
	public void save() {
		// An unauthorized attempt also drops out of replace mode.
		if(!AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICES_EDIT)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			replaceMode = false;
			return;
		}		

		try {			
			boolean errors = false;
			String msg = null;
			Message message = null;
			
			// Returns at once, because the lookup below needs the name.
			if(key == null || StringUtilities.isEmpty(key.getName())) {
				msg = ServiceConfigMessages.getUIString("error.keyNameRequired", AdminClientUIUtilities.getCurrentLanguage());
				message = new Message(Message.Severity.ERROR, msg);
				UIUtilities.addMessage(message);
				errors = true;
				return;
			}			
			
			// Looks the name up as a key pair under a fixed key-store identifier.
			CertificateKeyVO keyVO = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", key.getName(), KeyVaultKeyType.KEY_PAIR);			
			
			//We allow this to be saved if there is a key password saved within the KMS
			if(!keyVO.isPasswordStored()) {
				// A password is asked for and checked only when the key store holds none for this
				// key.
				if(StringUtilities.isEmpty(keyPassword)) {
					msg = ServiceConfigMessages.getUIString("error.keyPasswordRequired", AdminClientUIUtilities.getCurrentLanguage());
					message = new Message(Message.Severity.ERROR, msg);
					UIUtilities.addMessage(message);
					errors = true;
				} else if(!CertificateKeyAPI.isPasswordValid(keyVO.getId(), keyPassword)) {
					msg = ServiceConfigMessages.getUIString("error.keyPasswordInvalid", AdminClientUIUtilities.getCurrentLanguage());
					message = new Message(Message.Severity.ERROR, msg);
					UIUtilities.addMessage(message);
					errors = true;
				}							
			}	
			
			// The checks add to a shared flag, so all their messages show together before the
			// single return below.
			if(!CertificateKeyUtilities.isSelfIssued(keyVO)) {
				msg = getBundleString("error.notSelfSigned");
				message = new Message(Message.Severity.ERROR, msg);
				UIUtilities.addMessage(message);
				errors = true;
			}
			
			if(errors) {
				return;
			}			
			
			// With a stored password the one-argument save is used; otherwise the typed password
			// goes with the key.
			if(keyVO.isPasswordStored()) {
				AgentAPI.saveAgentServerCertificate(keyVO);
			}else {
				AgentAPI.saveAgentServerCertificate(keyVO, keyPassword);
			}			
			
			// Leaves replace mode and reloads the certificate before clearing the key, so the page
			// shows the new certificate data.
			replaceMode = false;
			
			//Force load of new certificate
			init();
			
			key = null;
		}catch (Throwable th) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(th.getMessage(), th);
		} 
	}	
	
	/**
	 * Start replace process
	 */
	public void replace() {
		// Counts started instances of the agent service; replacing is allowed only at zero.
		int agentServiceRunning = 0;
		try {
			// 64 identifies the agent service
			agentServiceRunning = SystemAPI.getServiceStartedCount(AdminClientUIUtilities.getAdminUserSession(), 64);
		} catch (Exception e) {
			// If the count can't be read, the error is shown and replace mode is left unchanged.
			UIUtilities.addError(e);
			return;
		}
		
		if(agentServiceRunning == 0) {			
			replaceMode = true;
		}else {
			Message message = new Message(Message.Severity.ERROR, getBundleString("error.serviceRunning"));
			UIUtilities.addMessage(message);
		}
	}
	
	/**
	 * Exits the replace mode and restores the initial state of the UI
	 */
	public void cancel() {
		replaceMode = false;
	}
	
	/**
	 * Suggests key pairs matching the typed text under the same identifier that save uses; returns
	 * null after reporting a failure.
	 */
	public List<CertificateKeyVO> completeKeyName(String keyName){
		try {
			return CertificateKeyAPI.findKeys("7ad62dc6-56e4-57bb-218f-349ed1097ad9", keyName, KeyVaultKeyType.KEY_PAIR);
		} catch(Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error looking up Key Name Key(Certificate Key Pair) in KMS", e);
			return null;
		}		
	}
	
	public CertificateInfo getInfo() {
		return info;
	}
	
	public void setInfo(CertificateInfo info) {
		this.info = info;
	}	

	public boolean isReplaceMode() {
		return replaceMode;
	}

	public void setReplaceMode(boolean replaceMode) {
		this.replaceMode = replaceMode;
	}

	public CertificateKeyVO getKey() {
		return key;
	}

	public void setKey(CertificateKeyVO key) {
		this.key = key;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public AgentServerCertificates getAgentCertificates() {
		return agentCertificates;
	}

	public void setAgentCertificates(AgentServerCertificates agentCertificates) {
		this.agentCertificates = agentCertificates;
	}
	
	public boolean renderSubjectAltNames() {
		// Subject alternative names come from an X.509 version 3 extension, so the section is
		// hidden for older certificates or when no certificate was parsed.
		if(info != null && info.getVersion() == 3) {
			return true;
		}
		return false;
	}
	
	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.services.AgentSettings", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
	
	/**
	 * A certificate allowing server and client authentication gives the two matching labels joined
	 * into one comma-separated string; with no such flags the list is empty.
	 */
	public String getExtendedUsage() {
		List<String> usages = new ArrayList<String>();
		if(info.isServerAuthentication()) {
			usages.add(getBundleString("label.extendedKey.server"));
		}
		if(info.isClientAuthentication()) {
			usages.add(getBundleString("label.extendedKey.client"));
		}
		if(info.isEmailProtection()) {
			usages.add(getBundleString("label.extendedKey.email"));
		}		
		
		return CollectionsUtilities.listToCSV(usages, true);
	}
	
}
