/*
 * Backs the page that imports PGP keys into a vault, starting with source "pc" and the ASC format.
 * importKey runs validate first. In ASC format it sends the single ASC stream; otherwise it sends
 * the public and secret key ring streams, each time with the vault id and admin session. The
 * returned list goes to the message resolver for warnings, and the key list outcome is returned.
 * Failed validation or a failed import returns null.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.message.MessageExceptionResolver;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form for importing keys into the KMS
 *
 */
public class ImportPGPKeyForm extends AbstractPGPKeyImportForm {

    public static final String FORM_ID = "importKMSPGPKeyForm";
    public static final String PAGE_ID = "importKMSPGPKey";

    private static Logger LOGGER = LoggerFactory.getLogger(ImportPGPKeyForm.class);

    public ImportPGPKeyForm(KeyVaultVO vo) {
        super(vo);

        // source, fileFormat, vault and the input streams are fields inherited from the import
        // base class.
        this.source = "pc";
        this.fileFormat = "ASC";
    }

    public boolean isAscFileFormat() {
        // This is an exact, case-sensitive match, so a value such as "asc" takes the key ring
        // path.
        return "ASC".equals(fileFormat);
    }

    public String importKey() {

        if (validate()) {
            try {
                List list = null;

                if (isAscFileFormat()) {
                    list = PGPKeyAPI.importKeysAsc(vault.getId(), ascInputStream,
                            AdminClientUIUtilities.getAdminUserSession());
                } else {
                    list = PGPKeyAPI.importKeyRing(vault.getId(), publicKeyRingInputStream, secretKeyRingInputStream,
                            AdminClientUIUtilities.getAdminUserSession());
                }

                //Display warnings to user.
                MessageExceptionResolver.processForUI(list, AdminClientUIUtilities.getCurrentLanguage());

                return "listKMSPGPKeys";
            } catch (DAOException e) {
                // Data-layer errors are both shown to the user and logged, unlike the generic case
                // below.
                UIUtilities.addError(e);
                LOGGER.error("Error importing PGP key", e);
            } catch (Exception e) {
                AdminClientActions.handleUnexpectedError();
                LOGGER.error("Error importing PGP key", e);
            }
        }

        return null;
    }

    public String cancel() {
        return "listKMSPGPKeys";
    }

}
