package com.evtenia.ga.data.db.webuser;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.ga.data.db.extension.ExtendedAttribute;

/**
 * This is an extensible bean, with @ExtendedAttribute-based annotations to enable loading the bean,
 * and getting/setting some of its attributes, from generic extended entity attributes.
 *
 */
public class WebUserExtensionVO {

    // AS2 message decryption key
    private KeyLocation as2MessageDecryptionKeyLocation = null;
    private String as2DecryptionKeyVaultName = null;
    private String as2DecryptionKeyName = null;
    private String as2DecryptionKeyPassword = null;
    /**
     * This starts as true, so a password set through the plain setter is taken as already
     * encrypted unless the flag is cleared first.
     */
    private boolean as2DecryptionKeyPasswordIsEncrypted = true;
    private String as2DecryptionCertificateAlias = null;

    // AS2 MDN signature key
    private KeyLocation as2MdnSignatureKeyLocation = null;
    private String as2MdnSignatureKeyVaultName = null;
    private String as2MdnSignatureKeyName = null;
    private String as2MdnSignatureKeyPassword = null;
    /**
     * Defaults to true in the same way as the decryption key flag above.
     */
    private boolean as2MdnSignatureKeyPasswordIsEncrypted = true;
    private String as2MdnSignatureCertificateAlias = null;

    // AS4 authentication type
    private String gas4AuthType = null;

    // SAN/DN validation
    private String userSanDnValidationCode = null;



    // AS2 message decryption key

    /**
     * @return the as2MessageDecryptionKeyLocation
     */
    public KeyLocation getAs2DecryptionKeyLocation() {
        return as2MessageDecryptionKeyLocation;
    }

    /**
     * @param as2MessageDecryptionKeyLocation the as2MessageDecryptionKeyLocation to set
     */
    public void setAs2DecryptionKeyLocation(KeyLocation as2MessageDecryptionKeyLocation) {
        this.as2MessageDecryptionKeyLocation = as2MessageDecryptionKeyLocation;
    }

    /**
     * @return the as2MessageDecryptionKeyLocationCode
     */
    @ExtendedAttribute(keyName="as2.decryption.keyLocation")
    public String getAs2DecryptionKeyLocationCode() {
        if (as2MessageDecryptionKeyLocation == null) {
            return null;
        }
        return as2MessageDecryptionKeyLocation.getCode();
    }

    /**
     * @param as2MessageDecryptionKeyLocationCode the as2MessageDecryptionKeyLocationCode to set
     */
    @ExtendedAttribute(keyName="as2.decryption.keyLocation")
    public void setAs2DecryptionKeyLocationCode(String as2MessageDecryptionKeyLocationCode) {
        // A null code leaves the current location unchanged instead of clearing it, so loading an
        // attribute map that lacks this key keeps any earlier value.
        if(as2MessageDecryptionKeyLocationCode!=null) {
            this.as2MessageDecryptionKeyLocation = KeyLocation.parseByCode(as2MessageDecryptionKeyLocationCode);
        }
    }

    /**
     * @return the as2DecryptionKeyVaultName
     */
    @ExtendedAttribute(keyName="as2.decryption.keyVaultName")
    public String getAs2DecryptionKeyVaultName() {
        return as2DecryptionKeyVaultName;
    }

    /**
     * @param as2DecryptionKeyVaultName the as2DecryptionKeyVaultName to set
     */
    @ExtendedAttribute(keyName="as2.decryption.keyVaultName")
    public void setAs2DecryptionKeyVaultName(String as2DecryptionKeyVaultName) {
        this.as2DecryptionKeyVaultName = as2DecryptionKeyVaultName;
    }

    /**
     * @return the as2DecryptionKeyName
     */
    @ExtendedAttribute(keyName="as2.decryption.keyName")
    public String getAs2DecryptionKeyName() {
        return as2DecryptionKeyName;
    }

    /**
     * @param as2DecryptionKeyName the as2DecryptionKeyName to set
     */
    @ExtendedAttribute(keyName="as2.decryption.keyName")
    public void setAs2DecryptionKeyName(String as2DecryptionKeyName) {
        this.as2DecryptionKeyName = as2DecryptionKeyName;
    }

    /**
     * @return the decryptionKeyPassword
     */
    @ExtendedAttribute(keyName="as2.decryption.keyPassword")
    public String getAs2DecryptionKeyPassword() {
        return as2DecryptionKeyPassword;
    }

    /**
     * @param decryptionKeyPassword the decryptionKeyPassword to set
     */
    @ExtendedAttribute(keyName="as2.decryption.keyPassword")
    public void setAs2DecryptionKeyPassword(String decryptionKeyPassword) {
        this.as2DecryptionKeyPassword = decryptionKeyPassword;
    }

    /**
     * @return the as2DecryptionKeyPasswordIsEncrypted
     */
    public boolean isAs2DecryptionKeyPasswordIsEncrypted() {
        return as2DecryptionKeyPasswordIsEncrypted;
    }

    /**
     * @param as2DecryptionKeyPasswordIsEncrypted the as2DecryptionKeyPasswordIsEncrypted to set
     */
    public void setAs2DecryptionKeyPasswordIsEncrypted(boolean as2DecryptionKeyPasswordIsEncrypted) {
        this.as2DecryptionKeyPasswordIsEncrypted = as2DecryptionKeyPasswordIsEncrypted;
    }

    /**
     * @return the decrypted decryptionKeyPassword
     */
    public String getDecryptedAs2DecryptionKeyPassword() throws CryptoException {
        // An empty or null password is returned unchanged, since it is never encrypted when saved.
        if(StringUtilities.isNotEmpty(as2DecryptionKeyPassword)) {
            return EncryptionTool.decryptPassword(as2DecryptionKeyPassword);
        }
        return as2DecryptionKeyPassword;
    }

    /**
     * @param decryptionKeyPassword the plain decryptionKeyPassword to encrypt and set
     */
    public void setEncryptedAs2DecryptionKeyPassword(String decryptionKeyPassword) throws CryptoException {
        // Empty or null values are stored as they are, so decrypting them later will not fail.
        if(StringUtilities.isNotEmpty(decryptionKeyPassword)) {
            this.as2DecryptionKeyPassword = EncryptionTool.encryptPassword(decryptionKeyPassword);
        }  else {
            this.as2DecryptionKeyPassword = decryptionKeyPassword;
        }
    }

    /**
     * @return the as2DecryptionCertificateAlias
     */
    @ExtendedAttribute(keyName="as2.decryption.certificateAlias")
    public String getAs2DecryptionCertificateAlias() {
        return as2DecryptionCertificateAlias;
    }

    /**
     * @param as2DecryptionCertificateAlias the as2DecryptionCertificateAlias to set
     */
    @ExtendedAttribute(keyName="as2.decryption.certificateAlias")
    public void setAs2DecryptionCertificateAlias(String as2DecryptionCertificateAlias) {
        this.as2DecryptionCertificateAlias = as2DecryptionCertificateAlias;
    }

    // AS2 MDN signature key

    /**
     * @return the as2MdnSignatureKeyLocation
     */
    public KeyLocation getAs2MdnSignatureKeyLocation() {
        return as2MdnSignatureKeyLocation;
    }

    /**
     * @param as2MdnSignatureKeyLocation the as2MdnSignatureKeyLocation to set
     */
    public void setAs2MdnSignatureKeyLocation(KeyLocation as2MdnSignatureKeyLocation) {
        this.as2MdnSignatureKeyLocation = as2MdnSignatureKeyLocation;
    }

    /**
     * @return the as2MdnSignatureKeyLocationCode
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.keyLocation")
    public String getAs2MdnSignatureKeyLocationCode() {
        if (as2MdnSignatureKeyLocation == null) {
            return null;
        }
        return as2MdnSignatureKeyLocation.getCode();
    }

    /**
     * @param as2MdnSignatureKeyLocationCode the as2MdnSignatureKeyLocationCode to set
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.keyLocation")
    public void setAs2MdnSignatureKeyLocationCode(String as2MdnSignatureKeyLocationCode) {
        // A null code leaves the current location in place, as with the decryption key location.
        if(as2MdnSignatureKeyLocationCode!=null) {
            this.as2MdnSignatureKeyLocation = KeyLocation.parseByCode(as2MdnSignatureKeyLocationCode);
        }
    }

    /**
     * @return the as2MdnSignatureKeyVaultName
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.keyVaultName")
    public String getAs2MdnSignatureKeyVaultName() {
        return as2MdnSignatureKeyVaultName;
    }

    /**
     * @param as2MdnSignatureKeyVaultName the as2MdnSignatureKeyVaultName to set
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.keyVaultName")
    public void setAs2MdnSignatureKeyVaultName(String as2MdnSignatureKeyVaultName) {
        this.as2MdnSignatureKeyVaultName = as2MdnSignatureKeyVaultName;
    }

    /**
     * @return the as2MdnSignatureKeyName
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.keyName")
    public String getAs2MdnSignatureKeyName() {
        return as2MdnSignatureKeyName;
    }

    /**
     * @param as2MdnSignatureKeyName the as2MdnSignatureKeyName to set
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.keyName")
    public void setAs2MdnSignatureKeyName(String as2MdnSignatureKeyName) {
        this.as2MdnSignatureKeyName = as2MdnSignatureKeyName;
    }

    /**
     * @return the mdnSignatureKeyPassword
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.keyPassword")
    public String getAs2MdnSignatureKeyPassword() {
        return as2MdnSignatureKeyPassword;
    }

    /**
     * @param mdnSignatureKeyPassword the mdnSignatureKeyPassword to set
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.keyPassword")
    public void setAs2MdnSignatureKeyPassword(String mdnSignatureKeyPassword) {
        this.as2MdnSignatureKeyPassword = mdnSignatureKeyPassword;
    }

    /**
     * @return the as2MdnSignatureKeyPasswordIsEncrypted
     */
    public boolean isAs2MdnSignatureKeyPasswordIsEncrypted() {
        return as2MdnSignatureKeyPasswordIsEncrypted;
    }

    /**
     * @param as2MdnSignatureKeyPasswordIsEncrypted the as2MdnSignatureKeyPasswordIsEncrypted to set
     */
    public void setAs2MdnSignatureKeyPasswordIsEncrypted(boolean as2MdnSignatureKeyPasswordIsEncrypted) {
        this.as2MdnSignatureKeyPasswordIsEncrypted = as2MdnSignatureKeyPasswordIsEncrypted;
    }

    /**
     * @return the decrypted mdnSignatureKeyPassword
     */
    public String getDecryptedAs2MdnSignatureKeyPassword() throws CryptoException {
        // Empty or null values skip decryption and are returned as they are.
        if(StringUtilities.isNotEmpty(as2MdnSignatureKeyPassword)) {
            return EncryptionTool.decryptPassword(as2MdnSignatureKeyPassword);
        }
        return as2MdnSignatureKeyPassword;
    }

    /**
     * @param mdnSignatureKeyPassword the plain mdnSignatureKeyPassword to encrypt and set
     */
    public void setEncryptedAs2MdnSignatureKeyPassword(String mdnSignatureKeyPassword) throws CryptoException {
        // Empty or null values are stored without encryption, which matches the check in the
        // decrypting getter.
        if(StringUtilities.isNotEmpty(mdnSignatureKeyPassword)) {
            this.as2MdnSignatureKeyPassword = EncryptionTool.encryptPassword(mdnSignatureKeyPassword);
        }  else {
            this.as2MdnSignatureKeyPassword = mdnSignatureKeyPassword;
        }
    }

    /**
     * @return the as2MdnSignatureCertificateAlias
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.certificateAlias")
    public String getAs2MdnSignatureCertificateAlias() {
        return as2MdnSignatureCertificateAlias;
    }

    /**
     * @param as2MdnSignatureCertificateAlias the as2MdnSignatureCertificateAlias to set
     */
    @ExtendedAttribute(keyName="as2.mdnSignature.certificateAlias")
    public void setAs2MdnSignatureCertificateAlias(String as2MdnSignatureCertificateAlias) {
        this.as2MdnSignatureCertificateAlias = as2MdnSignatureCertificateAlias;
    }

    /**
     * @return the gas4AuthType
     */
    @ExtendedAttribute(keyName="as4.authType")
    public String getGas4AuthType() {
        return gas4AuthType;
    }

    /**
     * @param gas4AuthType the gas4AuthType to set
     */
    @ExtendedAttribute(keyName="as4.authType")
    public void setGas4AuthType(String gas4AuthType) {
        this.gas4AuthType = gas4AuthType;
    }

    /**
     * @return the userSanDnValidationCode
     */
    @ExtendedAttribute(keyName="san.dn.validation")
    public String getUserSanDnValidationCode() {
        return userSanDnValidationCode;
    }

    /**
     * @param userSanDnValidationCode the userSanDnValidationCode to set
     */
    @ExtendedAttribute(keyName="san.dn.validation")
    public void setUserSanDnValidationCode(String userSanDnValidationCode) {
        this.userSanDnValidationCode = userSanDnValidationCode;
    }



}
