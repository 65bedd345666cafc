/*
 * Lists what changed between two SSH keys: name and description, plus a passphrase entry only when
 * the key switched between storing and not storing its passphrase. The constructor takes the new
 * key before the old, and labels come from a bundle in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;

import java.util.List;
import java.util.ResourceBundle;

public class SSHKeyComparator extends GenericComparator
{

    private SSHKeyVO oldSSHKey = null;
    private SSHKeyVO newSSHKey = null;

    public SSHKeyComparator(SSHKeyVO newSSHKey, SSHKeyVO oldSSHKey)
    {
        super();
        this.newSSHKey = newSSHKey;
        this.oldSSHKey = oldSSHKey;
    }

    @Override
    public List<DifferenceResult> compare()
    {

        checkField("label.name", newSSHKey.getName(), oldSSHKey.getName());
        checkField("label.description", newSSHKey.getDescription(), oldSSHKey.getDescription());

        // When both keys store a passphrase, or neither does, the encrypted passphrases are not
        // compared at all. Replacing one stored passphrase with another therefore adds no result.
        if(newSSHKey.isPassphraseStored() != oldSSHKey.isPassphraseStored())
        {
            // Being stored on the new key means the passphrase was added, so the remark is chosen
            // from the new key's state alone.
            if(newSSHKey.isPassphraseStored())
            {// Password stored
                checkField("label.password", newSSHKey.getEncryptedPassphrase(), oldSSHKey.getEncryptedPassphrase(), "remark.password.stored");
            }
            else
            {
                checkField("label.password", newSSHKey.getEncryptedPassphrase(), oldSSHKey.getEncryptedPassphrase(), "remark.password.removed");
            }

        }

        return compareResults;

    }

    @Override
    public String getBundleString(String key)
    {
        ResourceBundle rb = ResourceBundle.getBundle(
                "com.evtenia.ga.core.comparator.SSHKeyComparator",
                DPASettings.getCurrentSettings().getSystemLogLocale());

        return rb.getString(key);
    }

}
