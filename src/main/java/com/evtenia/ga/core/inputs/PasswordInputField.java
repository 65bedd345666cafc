/*
 * Adapts a stored, encrypted password to an editable ManagePasswordModel: setValue decrypts the
 * stored string into the model, and getValue encrypts the model's current password back for
 * storage. Empty input maps to an empty model and an empty model to an empty string, so blank
 * values pass through without any crypto call.
 */
package com.evtenia.ga.core.inputs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 
 *         A field that contains a password to be edited
 * 
 */
public class PasswordInputField extends InputField
{
    private static final Logger LOGGER = LoggerFactory
            .getLogger(PasswordInputField.class);
    /**
     * Stays null until setValue or setPassword runs; getValue relies on it being set.
     */
    private ManagePasswordModel password = null;
    private String cancelLabel = null;
    private String changeLabel = null;

    public ManagePasswordModel getPassword()
    {
        return password;
    }

    public void setPassword(ManagePasswordModel password)
    {
        this.password = password;
    }

    public String getCancelLabel()
    {
        return cancelLabel;
    }

    public void setCancelLabel(String cancelLabel)
    {
        this.cancelLabel = cancelLabel;
    }

    public String getChangeLabel()
    {
        return changeLabel;
    }

    public void setChangeLabel(String changeLabel)
    {
        this.changeLabel = changeLabel;
    }

    @Override
    public void setValue(Object value)
    {
        if (value == null || StringUtilities.isEmpty(value.toString()))
            password = new ManagePasswordModel();
        else
        {
            try
            {
                String pwd = EncryptionTool.decryptPassword(value.toString());
                password = new ManagePasswordModel(pwd);
            }
            catch (CryptoException e)
            {
                LOGGER.error(e.getMessage(), e);
                // When decryption fails, the raw stored string is kept in the model with two
                // flags, rather than leaving the model null.
                password = new ManagePasswordModel(value.toString(), false,
                        true);
            }

        }
    }

    @Override
    public Object getValue()
    {
        if (StringUtilities.isEmpty(password.getPassword()))
            return "";
        try
        {
            return EncryptionTool.encryptPassword(password.getPassword());
        }
        catch (CryptoException e)
        {
            LOGGER.error(e.getMessage(), e);
        }
        // Null here, unlike the empty string above, marks a failed encryption that was only
        // logged.
        return null;
    }
}
