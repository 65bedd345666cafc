/*
 * Backs the page that changes a PGP key's passphrase. The constructor builds a change request tied
 * to the displayed key's id and a two-entry list of store-passphrase choices, and preselects the
 * one holding true. The request and the selected choice are exposed through accessors. save copies
 * the chosen Boolean onto the request, submits it with the admin session, and returns the key list
 * outcome on success or null on failure so the page stays. cancel returns to the list without
 * submitting anything.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyChangePassphraseRequest;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.ComplexUIOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form for changing the passphrase for a PGP Key
 *
 */
public class ChangePassphraseForm extends AbstractPGPKeyForm {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChangePassphraseForm.class);
    public static final String FORM_ID = "changeKMSPGPPassphraseForm";
    public static final String PAGE_ID = "changeKMSPGPPassphrase";

    private KeyVaultVO vault = null;
    private PGPKeyUI keyDisplay = null;

    private ComplexUIOption selectedStorePassphraseOption = null;
    private List<ComplexUIOption> storePassphraseOptions = null;

    /**
     * Created once in the constructor with the key id set. A request installed through setRequest
     * does not get that id from this class.
     */
    private PGPKeyChangePassphraseRequest request = null;

    public ChangePassphraseForm(KeyVaultVO vault, PGPKeyUI keyDisplay) {
        this.vault = vault;
        this.keyDisplay = keyDisplay;
        this.request = new PGPKeyChangePassphraseRequest();
        request.setKeyId(keyDisplay.getKeyId());

        storePassphraseOptions = new ArrayList<>(2);
        // The true choice doubles as the initial selection, so saving without touching the choice
        // asks for the passphrase to be stored.
        selectedStorePassphraseOption = new ComplexUIOption(getBundleString("option.storepassphrase.true"),
                getBundleString("option.storepassphrasetrue.desc"), true);
        storePassphraseOptions.add(selectedStorePassphraseOption);
        storePassphraseOptions.add(new ComplexUIOption(getBundleString("option.storepassphrase.false"),
                getBundleString("option.storepassphrasefalse.desc"), false));
    }

    public String save() {
        try {
            // The cast relies on the selected option wrapping a Boolean, as both constructor-built
            // options do (true and false).
            Boolean value = (Boolean) selectedStorePassphraseOption.getValue();
            request.setStorePassphrase(value);

            PGPKeyAPI.changePassphrase(request, AdminClientUIUtilities.getAdminUserSession());

            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changed"), keyDisplay.getName()));

            return "listKMSPGPKeys";
        } catch (DAOException e) {
            UIUtilities.addError(e.getMessage());
        } catch (Exception e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error changing pgp pass phrase", e);
        }

        return null;
    }

    public String cancel() {
        return "listKMSPGPKeys";
    }

    public KeyVaultVO getVault() {
        return vault;
    }

    public PGPKeyUI getKeyDisplay() {
        return keyDisplay;
    }

    public PGPKeyChangePassphraseRequest getRequest() {
        return request;
    }

    public void setRequest(PGPKeyChangePassphraseRequest request) {
        this.request = request;
    }

    public ComplexUIOption getSelectedStorePassphraseOption() {
        return selectedStorePassphraseOption;
    }

    public void setSelectedStorePassphraseOption(ComplexUIOption selectedStorePassphraseOption) {
        this.selectedStorePassphraseOption = selectedStorePassphraseOption;
    }

    public List<ComplexUIOption> getStorePassphraseOptions() {
        return storePassphraseOptions;
    }

    public void setStorePassphraseOptions(List<ComplexUIOption> storePassphraseOptions) {
        this.storePassphraseOptions = storePassphraseOptions;
    }

}
