/*
 * Reports differences between a new and an old certificate key: the name and the description
 * through the inherited checkField, and the password only as a change in whether one is stored.
 * Remark texts come from a bundle named after this class, in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;

import java.util.List;
import java.util.ResourceBundle;

public class CertificateKeyComparator extends GenericComparator {
    
    private CertificateKeyVO oldCertificateKey = null;
    private CertificateKeyVO newCertificateKey = null;
    
    public CertificateKeyComparator( CertificateKeyVO newCertificateKey, CertificateKeyVO oldCertificateKey ) {
        super();
        this.newCertificateKey = newCertificateKey;
        this.oldCertificateKey = oldCertificateKey;
    }
    
    public List<DifferenceResult> compare() {
        checkField( "label.name", newCertificateKey.getName(), oldCertificateKey.getName() );
        checkField( "label.description", newCertificateKey.getDescription(), oldCertificateKey.getDescription() );
        // Only a change of the stored flag is reported; if both sides store a password, a
        // different encrypted password yields no entry here.
        if ( newCertificateKey.isPasswordStored() != oldCertificateKey.isPasswordStored() ) {
            // The remark follows the new state: old not stored and new stored gives
            // "remark.password.stored", the reverse gives "remark.password.removed".
            if ( newCertificateKey.isPasswordStored() == true ) {
                checkField( "label.password", newCertificateKey.getEncryptedPassword(), 
                    oldCertificateKey.getEncryptedPassword(), "remark.password.stored" );                
            }
            else {
                checkField( "label.password", newCertificateKey.getEncryptedPassword(), 
                    oldCertificateKey.getEncryptedPassword(), "remark.password.removed" );                                    
            }
        }
        return compareResults;
    }

    @Override
    public String getBundleString( String key ) {
        // A key missing from the bundle makes getString throw MissingResourceException.
        ResourceBundle rb = 
            ResourceBundle.getBundle( 
                "com.evtenia.ga.core.comparator.CertificateKeyComparator", 
                DPASettings.getCurrentSettings().getSystemLogLocale() );             
        return rb.getString( key );                
    } 

}
