/*
 * Holds one login-method setting as a name and a string value, with helpers that store or read the
 * value AES-encrypted through AESEncryptor's shared instance. setEncryptedAttributeValue and
 * getDecryptedAttributeValue work as a pair: non-empty plain text is encrypted on the way in and
 * decrypted on the way out, and empty input becomes null in both directions.
 */
package com.evtenia.ga.data.db.loginmethod;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;

import java.io.Serializable;

public class LoginMethodSettingVO implements Serializable, Cloneable {
    
    private static final long serialVersionUID = -6600409156110154721L;
    private String attributeName = null;
    private String attributeValue = null;

    public LoginMethodSettingVO() {
	
    }
    
    public LoginMethodSettingVO(String attributeName, String attributeValue){
	this.attributeName = attributeName;
	this.attributeValue = attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
    
    public String getDecryptedAttributeValue() throws CryptoException{
	if(!StringUtilities.isEmpty(attributeValue)){
	    return AESEncryptor.getInstance().decrypt(attributeValue);
	} 
	else{
	    return null;
	}
    }    

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
    
    public void setEncryptedAttributeValue(String attributeValue) throws CryptoException{
	if(!StringUtilities.isEmpty(attributeValue)){
	    this.attributeValue = AESEncryptor.getInstance().encrypt(attributeValue);
	} else{
	    this.attributeValue = null;
	}
    }

    /**
     * Builds a new instance that holds the same name and value references, instead of calling
     * super.clone.
     */
    @Override
    public Object clone() {
	LoginMethodSettingVO loginMethodSettingVO = new LoginMethodSettingVO();
	loginMethodSettingVO.setAttributeName(attributeName);
	loginMethodSettingVO.setAttributeValue(attributeValue);
        return loginMethodSettingVO;
    }

    public String getStringValue() {
	return attributeValue.trim();
    }
    
    public boolean getBooleanValue() {
	return StringUtilities.parseBoolean(attributeValue);
    }
}
