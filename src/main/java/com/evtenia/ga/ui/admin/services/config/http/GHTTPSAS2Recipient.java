/*
 * Edits one AS2 recipient record inside the shared GHTTPS settings as a deletable child of the AS2
 * node. Key names and the two key passwords live in helper objects bound to the page. loadConfig
 * fills them from the record at construction, the key setters write names back at once, and update
 * writes the passwords back into the record. validate checks the To ID and, for key vault keys,
 * that each named key pair exists and has an accepted password when the vault stores none. The
 * other members are page bindings that read and write the record directly.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as.WhenFileExists;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GHTTPSAS2Recipient extends AbstractPreferencesComponent {
    private static Logger LOGGER;
    private AS2RecipientVO recipient = null;
    private GHTTPSSettings settings = null;
    private ServerComponent parent = null;
    /**
     * Holds only the key name taken from the record; the constructor creates it before loadConfig
     * fills the name.
     */
    protected CertificateKeyVO decryptionKey = null;
    /**
     * Page-side password holder; update copies its password into the record.
     */
    protected ManagePasswordModel decryptionKeyPasswordModel = null;
    protected CertificateKeyVO signatureKey = null;
    protected ManagePasswordModel signatureKeyPasswordModel = null;
    private List<SelectItem> whenFileExistsTypes = null;

    public GHTTPSAS2Recipient(ServerComponent parent, GHTTPSSettings settings, AS2RecipientVO recipient) {
        this.parent = parent;
        this.recipient = recipient;
        this.settings = settings;
        decryptionKey = new CertificateKeyVO();
        signatureKey = new CertificateKeyVO();
        loadConfig();
    }

    @Override
    public String getDisplayString() {
        // Shows the To ID when it is set, as "Recipient: " followed by the ID; otherwise just
        // "Recipient".
        if (!StringUtilities.isEmpty(recipient.getAs2ToId()))
            return "Recipient: " + recipient.getAs2ToId();
        return "Recipient";
    }

    @Override
    public String getLabel() {
        return "Recipient";
    }

    @Override
    public boolean isDeleteAllowed() {
        return true;
    }

    @Override
    public void delete() {
        // Only the settings list changes here; the parent's getChildren prunes this node
        // afterward.
        settings.getAs2Recipients().remove(recipient);
    }

    @Override
    public ServerComponent getParent() {
        return parent;
    }

    @Override
    public boolean createChildAsFirstSibling() {
        return true;
    }

    @Override
    public void loadConfig() {
        decryptionKey.setName(recipient.getDecryptionKeyName());
        signatureKey.setName(recipient.getSignatureKeyName());
        // If decrypting either stored password fails, the error is logged and a model not yet
        // built stays empty. If the first one fails, the second is never built.
        decryptionKeyPasswordModel = new ManagePasswordModel();
        signatureKeyPasswordModel = new ManagePasswordModel();
        try {
            decryptionKeyPasswordModel = new ManagePasswordModel(recipient.getUnencryptedDecryptionKeyPassword());
            signatureKeyPasswordModel = new ManagePasswordModel(recipient.getUnencryptedSignatureKeyPassword());
        } catch (Exception e) {
            LOGGER.error("Error decrypting AS2 Key Passwords", e);
        }
    }

    @Override
    public void update() {
        try {
            // A password is written only for a key vault key that has a name; for other locations
            // or a blank name the record keeps its passwords. A CryptoException on the first write
            // stops the second from happening.
            if (recipient.getDecryptionKeyLocation() == KeyLocation.KEY_VAULT &&
                    !StringUtilities.isEmpty(recipient.getDecryptionKeyName()))
                recipient.setUnencryptedDecryptionKeyPassword(decryptionKeyPasswordModel.getPassword());
            if (recipient.getSignatureKeyLocation() == KeyLocation.KEY_VAULT &&
                    !StringUtilities.isEmpty(recipient.getSignatureKeyName()))
                recipient.setUnencryptedSignatureKeyPassword(signatureKeyPasswordModel.getPassword());
        } catch (CryptoException e) {
            LOGGER.error("Error setting AS2 Key Passwords", e);
        }
    }

    @Override
    public void validate() throws ValidationException {
        List<Message> messages = new ArrayList<>();
        // Nothing is checked while AS2 is off, so a disabled service accepts incomplete
        // recipients.
        if (!settings.isAs2Enabled())
            return;
        if (StringUtilities.isEmpty(recipient.getAs2ToId())) {
            String msg = GHTTPSSettingsMessages.getUIString("error.as2AttributeRequired",
                    AdminClientUIUtilities.getCurrentLanguage());
            messages.add(new Message(Message.Severity.ERROR, msg));
        }
        // The key pair is looked up by name. When the vault stores no password for it, the record
        // must hold an encrypted password, and the decrypted one must pass the vault's check for
        // that key's ID. When the vault stores one, no password check happens.
        if (recipient.getDecryptionKeyLocation() == KeyLocation.KEY_VAULT && !StringUtilities.isEmpty(recipient.getDecryptionKeyName())) {
            try {
                CertificateKeyVO k = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9",
                        recipient.getDecryptionKeyName(), KeyVaultKeyType.KEY_PAIR);
                if (!k.isPasswordStored()) {
                    if (StringUtilities.isEmpty(recipient.getEncryptedDecryptionKeyPassword())) {
                        String msg = GHTTPSSettingsMessages.getUIString("error.decryptionkeypassmissing",
                                AdminClientUIUtilities.getCurrentLanguage());
                        messages.add(new Message(Message.Severity.ERROR, msg));
                    } else if (!CertificateKeyAPI.isPasswordValid(k.getId(), recipient.getUnencryptedDecryptionKeyPassword())) {
                        String msg = GHTTPSSettingsMessages.getUIString("error.decryptionkeypassinvalid",
                                AdminClientUIUtilities.getCurrentLanguage());
                        messages.add(new Message(Message.Severity.ERROR, msg));
                    }
                }
            } catch (NoDataFoundException e) {
                // An unknown name is put into the message through MessageFormat; DAO and crypto
                // failures pass on their own message text and are logged.
                String msg = GHTTPSSettingsMessages.getUIString("error.decryptionkeyinvalid",
                        AdminClientUIUtilities.getCurrentLanguage());
                msg = MessageFormat.format(msg, new Object[]{recipient.getDecryptionKeyName()});
                messages.add(new Message(Message.Severity.ERROR, msg));
            } catch (DAOException e) {
                messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
                LOGGER.error("Error validating AS2 Decryption Key Name", e);
            } catch (CryptoException e) {
                messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
                LOGGER.error("Error validating AS2 Decryption Key Name", e);
            }
        }
        // Same checks for the signature key with its own message keys; both blocks run, so errors
        // for both keys are reported together.
        if (recipient.getSignatureKeyLocation() == KeyLocation.KEY_VAULT && !StringUtilities.isEmpty(recipient.getSignatureKeyName())) {
            try {
                CertificateKeyVO k = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9",
                        recipient.getSignatureKeyName(), KeyVaultKeyType.KEY_PAIR);
                if (!k.isPasswordStored()) {
                    if (StringUtilities.isEmpty(recipient.getEncryptedSignatureKeyPassword())) {
                        String msg = GHTTPSSettingsMessages.getUIString("error.signaturekeypassmissing",
                                AdminClientUIUtilities.getCurrentLanguage());
                        messages.add(new Message(Message.Severity.ERROR, msg));
                    } else if (!CertificateKeyAPI.isPasswordValid(k.getId(), recipient.getUnencryptedSignatureKeyPassword())) {
                        String msg = GHTTPSSettingsMessages.getUIString("error.signaturekeypassinvalid",
                                AdminClientUIUtilities.getCurrentLanguage());
                        messages.add(new Message(Message.Severity.ERROR, msg));
                    }
                }
            } catch (NoDataFoundException e) {
                String msg = GHTTPSSettingsMessages.getUIString("error.signaturekeyinvalid",
                        AdminClientUIUtilities.getCurrentLanguage());
                msg = MessageFormat.format(msg, new Object[]{recipient.getSignatureKeyName()});
                messages.add(new Message(Message.Severity.ERROR, msg));
            } catch (DAOException e) {
                messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
                LOGGER.error("Error validating AS2 MDN Signature Key Name", e);
            } catch (CryptoException e) {
                messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
                LOGGER.error("Error validating AS2 MDN Signature Key Name", e);
            }
        }
        // All collected messages are thrown at once; an empty list means the recipient is
        // accepted.
        if (messages.size() > 0)
            throw new ValidationException(messages);
    }

    @Override
    public String getComponentType() {
        return "ghttpsAS2RecipientSettings";
    }

    public List<CertificateKeyVO> completeKeyNameKey(String query) {
        // Autocomplete source for key pair names matching the typed query, using the same first
        // argument and key type as validate's lookups by name.
        try {
            return CertificateKeyAPI.findKeys("7ad62dc6-56e4-57bb-218f-349ed1097ad9", query, KeyVaultKeyType.KEY_PAIR);
        } catch (Exception e) {
            // On any failure the UI is told of an unexpected error and null is returned instead of
            // a list.
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error looking up Private Keys in KMS", e);
            return null;
        }
    }

    public boolean isDecryptionKeyLocationFile() {
        return recipient.getDecryptionKeyLocation() == KeyLocation.FILE;
    }

    public boolean isSignatureKeyLocationFile() {
        return recipient.getSignatureKeyLocation() == KeyLocation.FILE;
    }

    /**
     * Only a non-empty selection replaces the alias, so an empty selection keeps the previous
     * alias.
     */
    public void as2DecryptionKeystoreEntryChosen(SelectEvent event) {
        String s = (String) event.getObject();
        if (!StringUtilities.isEmpty(s))
            recipient.setDecryptionAlias(s);
    }

    public void as2MdnSignatureKeystoreEntryChosen(SelectEvent event) {
        String s = (String) event.getObject();
        if (!StringUtilities.isEmpty(s))
            recipient.setSignatureAlias(s);
    }

    public String getDecryptionKeyLocationCode() {
        // The record holds the location as an enum; the page works with its string code, which the
        // setter parses back with KeyLocation.parseByCode.
        return recipient.getDecryptionKeyLocation().getCode();
    }

    public void setDecryptionKeyLocationCode(String decryptionKeyLocationCode) {
        recipient.setDecryptionKeyLocation(KeyLocation.parseByCode(decryptionKeyLocationCode));
    }

    public String getSignatureKeyLocationCode() {
        return recipient.getSignatureKeyLocation().getCode();
    }

    public void setSignatureKeyLocationCode(String signatureKeyLocationCode) {
        recipient.setSignatureKeyLocation(KeyLocation.parseByCode(signatureKeyLocationCode));
    }

    public CertificateKeyVO getDecryptionKey() {
        return decryptionKey;
    }

    /**
     * Also writes the chosen key's name into the record, or null when the selection is cleared, so
     * validate and update see the new name at once.
     */
    public void setDecryptionKey(CertificateKeyVO decryptionKey) {
        this.decryptionKey = decryptionKey;
        if (decryptionKey != null)
            recipient.setDecryptionKeyName(decryptionKey.getName());
        else
            recipient.setDecryptionKeyName(null);
    }

    public ManagePasswordModel getDecryptionKeyPasswordModel() {
        return decryptionKeyPasswordModel;
    }

    public void setDecryptionKeyPasswordModel(ManagePasswordModel decryptionKeyPasswordModel) {
        this.decryptionKeyPasswordModel = decryptionKeyPasswordModel;
    }

    public CertificateKeyVO getSignatureKey() {
        return signatureKey;
    }

    /**
     * Mirrors setDecryptionKey for the signature key name.
     */
    public void setSignatureKey(CertificateKeyVO signatureKey) {
        this.signatureKey = signatureKey;
        if (signatureKey != null)
            recipient.setSignatureKeyName(signatureKey.getName());
        else
            recipient.setSignatureKeyName(null);
    }

    public ManagePasswordModel getSignatureKeyPasswordModel() {
        return signatureKeyPasswordModel;
    }

    public void setSignatureKeyPasswordModel(ManagePasswordModel signatureKeyPasswordModel) {
        this.signatureKeyPasswordModel = signatureKeyPasswordModel;
    }

    public AS2RecipientVO getRecipient() {
        return recipient;
    }

    /**
     * Replaces only the edited record; the key and password holders keep the values loaded from
     * the former record until loadConfig runs again.
     */
    public void setRecipient(AS2RecipientVO recipient) {
        this.recipient = recipient;
    }

    public boolean isDecryptionKeyLocationRendered() {
        // Both location choosers are hidden in restricted mode.
        return !SystemInfo.isRestrictedMode();
    }

    public boolean isSignatureKeyLocationRendered() {
        return !SystemInfo.isRestrictedMode();
    }

    public void setWhenFileExistsTypeCode(int type) {
        // Stored as the integer code of a WhenFileExists value.
        recipient.setWhenFileExists(type);
    }

    public int getWhenFileExistsTypeCode() {
        return recipient.getWhenFileExists();
    }

    public List<SelectItem> getAvailableWhenFileExistsTypes() {
        // Built once and then reused; NOTSPECIFIED is left out, so it can't be chosen. Each label
        // comes from the message key "option." plus the lower-cased enum name, and each item's
        // value is the enum's integer code, matching getWhenFileExistsTypeCode.
        if (CollectionsUtilities.isEmpty(whenFileExistsTypes)) {
            whenFileExistsTypes = new ArrayList<>((WhenFileExists.values()).length);
            for (WhenFileExists w : WhenFileExists.values()) {
                if (w == WhenFileExists.NOTSPECIFIED)
                    continue;
                String msg = GHTTPSSettingsMessages.getUIString("option." + w.toString().toLowerCase(),
                        AdminClientUIUtilities.getCurrentLanguage());
                SelectItem item = new SelectItem(Integer.valueOf(w.getCode()), msg);
                whenFileExistsTypes.add(item);
            }
        }
        return whenFileExistsTypes;
    }


    static {
        LOGGER = LoggerFactory.getLogger(GHTTPSAS2Recipient.class);
    }
}
