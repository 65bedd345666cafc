/*
 * Reads and writes a web user's extended attributes as a WebUserExtensionVO. It converts the VO to
 * and from a name-to-value map with ExtendedAttributeMapper and stores that map through
 * WebUserExtensionDAOImpl under entity type "web.user" and the given entity code. Reads mark both
 * AS2 key passwords as encrypted, since the stored values are in encrypted form. Insert and update
 * first encrypt any password whose flag is false, then build the map, so only encrypted values
 * reach storage; they also change the VO the caller passed in.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.extension.ExtendedAttributeMapper;
import com.evtenia.ga.data.db.extension.WebUserExtensionDAOImpl;

import java.sql.Connection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the extended attributes of a web user, including the encryption of AS2 key passwords
 * before they are stored; the underlying extended attribute DAO does not perform this encryption.
 *
 */
public class WebUserExtensionDAO {
    private static Logger LOGGER = LoggerFactory.getLogger(WebUserExtensionDAO.class);

    private static final String ENTITY_TYPE = "web.user";
    private static final ExtendedAttributeMapper<WebUserExtensionVO> mapper = new ExtendedAttributeMapper<>(WebUserExtensionVO.class);

    public static WebUserExtensionVO getDetails(final Connection conn, final int entityCode) throws DAOException {
        Map<String,Object> attributeMap = WebUserExtensionDAOImpl.getDetails(conn, entityCode, ENTITY_TYPE);
        try {
            // Reflective creation of the VO can fail with InstantiationException or
            // IllegalAccessException, which are rethrown as DAOException below.
            WebUserExtensionVO extensionVO = mapper.loadExtendedAttributeVO(attributeMap);
            // passwords are stored in an encrypted format
            extensionVO.setAs2MdnSignatureKeyPasswordIsEncrypted(true);
            extensionVO.setAs2DecryptionKeyPasswordIsEncrypted(true);

            return extensionVO;
        } catch (InstantiationException | IllegalAccessException ex) {
            throw new DAOException("Error instantiating entity.", ex);
        }
    }

    public static void insert(final Connection conn, final int entityCode, final WebUserExtensionVO entityExtensionVO) throws DAOException {
        // Must run before loadAttributeMap, otherwise the map would carry the plain passwords.
        encryptPasswords(entityExtensionVO);

        Map<String,Object> attributeMap = mapper.loadAttributeMap(entityExtensionVO);
        WebUserExtensionDAOImpl.insert(conn, entityCode, ENTITY_TYPE, attributeMap);
    }

    public static void update(final Connection conn, final int entityCode, final WebUserExtensionVO entityExtensionVO) throws DAOException {
        encryptPasswords(entityExtensionVO);

        Map<String,Object> attributeMap = mapper.loadAttributeMap(entityExtensionVO);
        WebUserExtensionDAOImpl.update(conn, entityCode, ENTITY_TYPE, attributeMap);
    }

    public static int delete(final Connection conn, final int entityCode) throws DAOException {
        return WebUserExtensionDAOImpl.delete(conn, entityCode, ENTITY_TYPE);
    }

    /**
     * A flag of false means the field holds plain text. The matching setEncrypted… method then
     * encrypts non-empty values and leaves null or empty values unchanged. New VOs start with both
     * flags set to true, so a caller who sets a plain password must also set its flag to false, or
     * the password is stored exactly as given.
     */
    private static void encryptPasswords(final WebUserExtensionVO entityExtensionVO) throws DAOException {
        try {
            // The flags are set to true after encrypting, so a second save of the same object
            // does not encrypt the stored value again.
            if (!entityExtensionVO.isAs2DecryptionKeyPasswordIsEncrypted()) {
                entityExtensionVO.setEncryptedAs2DecryptionKeyPassword(entityExtensionVO.getAs2DecryptionKeyPassword());
                entityExtensionVO.setAs2DecryptionKeyPasswordIsEncrypted(true);
            }
            if (!entityExtensionVO.isAs2MdnSignatureKeyPasswordIsEncrypted()) {
                entityExtensionVO.setEncryptedAs2MdnSignatureKeyPassword(entityExtensionVO.getAs2MdnSignatureKeyPassword());
                entityExtensionVO.setAs2MdnSignatureKeyPasswordIsEncrypted(true);
            }
        } catch (CryptoException ex) {
            // The failure is logged and also rethrown, so insert and update stop before anything
            // is written.
            LOGGER.error("Error encrypting AS2 key passwords.", ex);
            throw new DAOException("Error encrypting AS2 key passwords.", ex);
        }

    }

}
