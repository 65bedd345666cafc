/*
 * Backs the page that edits a stored PGP key, and acts as a SaveHandler so other navigation can
 * ask it to save first. save and saveRedirect both call saveKey, which persists the key with the
 * admin session and reports success as a boolean. A duplicate-data failure shows a specific
 * message; any other failure shows a generic error and is logged. save then goes to the stored
 * navigation target or the key list, while saveRedirect stays on this page and tells the client
 * whether to continue.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edit a KMS PGP Key.
 *
 */
public class EditPGPKeyForm extends AbstractPGPKeyForm implements SaveHandler {

    public static final String FORM_ID = "editKMSPGPKeyForm";
    public static final String PAGE_ID = "editKMSPGPKey";

    private static final Logger LOGGER = LoggerFactory.getLogger(EditPGPKeyForm.class);

    private KeyVaultVO vault = null;
    private PGPKeyVO key = null;
    private PGPKeyUI keyDisplay = null;

    private boolean changesMade = false;
    /**
     * Set through setNavigateTo and read only by save.
     */
    private String navigateTo = null;

    /**
     * This constructor leaves keyDisplay null, because the display is built only in the
     * two-argument constructor.
     */
    public EditPGPKeyForm() {
        this.vault = new KeyVaultVO();
        this.key = new PGPKeyVO();
    }

    public EditPGPKeyForm(KeyVaultVO vault, PGPKeyVO key) {
        this.vault = vault;
        this.key = key;
        this.keyDisplay = new PGPKeyUI(key, "com.evtenia.ga.ui.admin.kms.PGPKeys");
    }

    public String save() {
        if (saveKey()) {
            // For example, a target of "x" becomes SaveHandlerUtilities.getReturnPath("x"), while
            // null or empty falls back to the key list.
            if (!StringUtilities.isEmpty(navigateTo)) {
                return SaveHandlerUtilities.getReturnPath(navigateTo);
            } else {
                return "listKMSPGPKeys";
            }
        }
        return null;
    }

    public String cancel() {
        return "listKMSPGPKeys";
    }

    public boolean saveKey() {
        try {
            PGPKeyAPI.save(key, AdminClientUIUtilities.getAdminUserSession());

            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), key.getName()));

            return true;
        } catch (DataIntegrityException e) {
            UIUtilities.addError(getBundleString("error.duplicate"));
        } catch (Exception e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error saving PGP Key", e);
        }

        return false;
    }

    @Override
    public boolean isChangesMade() {
        return changesMade;
    }

    @Override
    public void changesMade() {
        // The flag is only ever set here and is never reset by this class.
        changesMade = true;
    }

    @Override
    public void setNavigateTo(String navigateTo) {
        this.navigateTo = navigateTo;
    }

    // Always null; the navigation target is only used internally by save().
    @Override
    public String getNavigateTo() {
        return null;
    }

    @Override
    public String saveRedirect() {

        boolean saveKey = saveKey();
        if (saveKey) {
            // On success the pending messages go to SaveHandlerUtilities. On failure the form is
            // updated by its id so the error is shown.
            SaveHandlerUtilities.addMessagesToSession();
        } else {
            UIUtilities.update(FORM_ID);
        }

        // continueNav is true only when saveKey succeeded, and the page id is returned either way.
        UIUtilities.addCallbackParam("continueNav", saveKey);
        return PAGE_ID;
    }

    public boolean isPublicKey() {
        return key.getKeyType() == KeyVaultKeyType.PUBLIC;
    }

    public PGPKeyVO getKey() {
        return key;
    }

    public void setKey(PGPKeyVO key) {
        this.key = key;
    }

    public PGPKeyUI getKeyDisplay() {
        return keyDisplay;
    }

    public KeyVaultVO getVault() {
        return vault;
    }

    public void setVault(KeyVaultVO vault) {
        this.vault = vault;
    }

}
