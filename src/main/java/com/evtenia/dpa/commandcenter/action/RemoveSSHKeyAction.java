/*
 * Implements the removeSSHKey command, which either detaches a public SSH key from a web user or
 * deletes public and/or private SSH keys from a key vault. Parameters arrive through the setters.
 * validate then resolves the web user, the key vault and the SSHKeyVO objects, checks the
 * principal's permissions and stores the results in instance fields. execute acts only on those
 * stored objects, so validate must run first on the same instance. With a userName only the user's
 * public key association is removed; without one, keys are deleted from the vault named by
 * keyVault or from the domain's default vault.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds both the raw command parameters and the objects validate resolves from them, so each
 * instance serves one command run.
 */
public class RemoveSSHKeyAction extends AbstractXMLBean implements ExternalActionInterface {

    /**
     * Accepted keyType values, compared ignoring case, so "PUBLIC" or "Private" also pass
     * validation.
     */
    private static String COMMAND_NAME = "removeSSHKey";
    private static String KEY_TYPE_PUBLIC = "public";
    private static String KEY_TYPE_PRIVATE = "private";

    private static final String TAG_NAME = "command";
    private static Logger LOGGER = LoggerFactory.getLogger(RemoveSSHKeyAction.class);

    /**
     * Raw command parameters, set through the setters before validate runs; keyName is the only
     * mandatory one.
     */
    private String keyName = null;
    private String userName = null;
    private String keyType = null;
    /**
     * Set by validate: webUserVo only when userName is given, and publicSSHKey and privateSSHKey
     * for the keys to act on. execute picks its branch from which of the key fields are non-null.
     */
    private WebUserVO webUserVo = null;
    private String keyVault = null;
    private String domain = null;
    private SSHKeyVO publicSSHKey = null;
    private SSHKeyVO privateSSHKey = null;

    private CommandDefinition commandDefinition = null;

    /**
     * Vault resolved by validate in both branches; it decides which permission check applies and
     * where keys are looked up.
     */
    private KeyVaultVO keyVaultVO = null;


    //CONSTRUCTOR
    public RemoveSSHKeyAction() {
        // keyName is mandatory, while keyType, userName, keyVault and domain are optional; each
        // description is read from the message bundle here, at construction.
        List<CommandParameter> list = new ArrayList<CommandParameter>(3);
        list.add(new CommandParameter("keyName", true, CommandParameterType.STRING, getBundleString("description.removesshkey.keyname")));
        list.add(new CommandParameter("keyType", false, CommandParameterType.STRING, getBundleString("description.removesshkey.keytype")));
        list.add(new CommandParameter("userName", false, CommandParameterType.STRING, getBundleString("description.removesshkey.username")));
        list.add(new CommandParameter("keyVault", false, CommandParameterType.STRING, getBundleString("description.removesshkey.keyVault")));
        list.add(new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("description.removesshkey.domain")));
        commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.removesshkey"), list);
    }

    /**
     * The Element accessors and the plain accessors read and write the same keyName field; the
     * same holds for the keyType and userName pairs below.
     */
    public String getKeyNameElement() {
        return keyName;
    }

    public void setKeyNameElement(String name) {
        keyName = name;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String name) {
        keyName = name;
    }

    public String getKeyTypeElement() {
        return keyType;
    }

    public void setKeyTypeElement(String name) {
        keyType = name;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String name) {
        keyType = name;
    }

    public String getUserNameElement() {
        return userName;
    }

    public void setUserNameElement(String username) {
        userName = username;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String username) {
        userName = username;
    }

    /**
     * @see ExternalActionInterface#validate(DefaultPrincipal, UserSession)
     */
    @Override
    public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException {
        // The factory is used only for the web user lookup in the user branch.
        RDBMSDAOFactory factory = RDBMSDAOFactory.getInstance();
        String message = "";

        // keyName is checked first because every later lookup, by user association or by vault, is
        // done by this name.
        if (StringUtilities.isEmpty(keyName)) {
            message = getBundleString("error.keyName.required");
            throw new CommandValidationException(message);
        }

        // An empty keyType means both kinds. Otherwise only public or private pass, so "rsa" is
        // rejected here while "Public" is accepted.
        if (!StringUtilities.isEmpty(keyType) && !keyType.equalsIgnoreCase(KEY_TYPE_PUBLIC) && !keyType.equalsIgnoreCase(KEY_TYPE_PRIVATE)) {
            message = MessageFormat.format(getBundleString("error.invalidKeyType"), keyType);
            throw new CommandValidationException(message);
        }

        boolean isUserAssociated = false;

        // User branch: the key is detached from a web user instead of being deleted from a vault.
        if (!StringUtilities.isEmpty(userName)) {

            // execute removes only a public key from a user, so userName combined with keyType
            // private is rejected before any lookup.
            if (!StringUtilities.isEmpty(keyType) && keyType.equalsIgnoreCase(KEY_TYPE_PRIVATE)) {
                message = getBundleString("error.invalidKeyTypeCombination");
                throw new CommandValidationException(message);
            }

            WebUserDAO webUserDAO = factory.getWebUserDAO();
            try {
                // A missing user becomes an authorization error, while other DAO failures are
                // logged and become validation errors.
                webUserVo = webUserDAO.findWebUser(userName, false);
            } catch (NoDataFoundException e) {
                message = MessageFormat.format(getBundleString("error.userNotFound"), userName);
                throw new CommandAuthorizationException(message, e);
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                message = MessageFormat.format(getBundleString("error.unknown"), keyName, e.getMessage());
                throw new CommandValidationException(message, e);
            }

            boolean isAllowed = false;
            // The principal must be allowed the WEBUSERS_SSHKEYS action on this particular user,
            // not just in general.
            isAllowed = AuthorizationAPI.isWebUserActionAllowed(IAMAction.WEBUSERS_SSHKEYS, new AuthorizationContext(principal.getId()), webUserVo);
            if (!isAllowed) {
                message = MessageFormat.format(getBundleString("error.unauthorizedUnassociateKey"), principal.getName());
                throw new CommandAuthorizationException(message);
            }

            // if user is anonymous the validation failed.
            if (webUserVo.isAnonymous()) {
                message = getBundleString("error.userIsAnonymous");
                throw new CommandValidationException(message);
            }

            try {
                // The principal also needs access to the user's own domain, which later supplies
                // the default vault.
                if (!DomainAPI.isAccessToDomainAllowed(principal.getId(), webUserVo.getDomain().getId())) {
                    message = MessageFormat.format(getBundleString("error.unauthorizedDomain"), principal.getName(), webUserVo.getDomain().getName());
                    throw new CommandValidationException(message);
                }
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                message = MessageFormat.format(getBundleString("error.unknown"), keyName, e.getMessage());
                throw new CommandValidationException(message, e);
            }

            // With keyVault given, the vault is found by name alone and its key named keyName is
            // preloaded as publicSSHKey, which stays null if absent. Without keyVault, the default
            // vault of the user's domain is used.
            if (!StringUtilities.isEmpty(keyVault)) {
                try {
                    keyVaultVO = KeyVaultAPI.findKeyVaultByName(keyVault);
                    publicSSHKey = getSSHKeyVO(keyVaultVO.getId(), KeyVaultKeyType.PUBLIC);
                } catch (NoDataFoundException e) {
                    message = MessageFormat.format(getBundleString("error.keyVaultSpecifiedDoesNotExist"), keyVault);
                    throw new CommandAuthorizationException(message, e);
                } catch (DAOException e) {
                    LOGGER.error(e.getMessage(), e);
                    message = MessageFormat.format(getBundleString("error.unknown"), keyName, e.getMessage());
                    throw new CommandValidationException(message, e);
                }
            } else {
                keyVaultVO = getKeyVault(webUserVo.getDomain());
            }

            // System vaults need the global KEYVAULTS_MANAGESYSTEM right; any other vault needs
            // KEYVAULTS_MANAGEKEYVAULTS on that vault.
            if (keyVaultVO.getType().equals(KeyVaultType.SYSTEM)) {
                isAllowed = AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM,
                        new AuthorizationContext(principal.getId()));
            } else {
                isAllowed = AuthorizationAPI.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS,
                        new AuthorizationContext(principal.getId()), keyVaultVO);
            }
            if (!isAllowed) {
                message = MessageFormat.format(getBundleString("error.unauthorizedRemoveKey"), principal.getName());
                throw new CommandAuthorizationException(message);
            }

            // checking if key name provided exist in user associations.
            try {
                // Compares the user's associated keys named keyName with the vault choice. Only a
                // match sets isUserAssociated, and no match at all leads to the error after this
                // block.
                List<SSHKeyVO> sshKeys = SSHKeyAPI.getKeysSameName(webUserVo.getId(), keyName);
                if (!sshKeys.isEmpty()) {
                    // With one match and keyVault given, the match must be in the same vault as
                    // the preloaded key. Without keyVault, the match itself becomes the key to
                    // detach, whichever vault holds it.
                    if (sshKeys.size() == 1) {
                        if (!StringUtilities.isEmpty(keyVault)) {
                            if (publicSSHKey == null || !publicSSHKey.getVaultId().equals(sshKeys.get(0).getVaultId())) {
                                message = MessageFormat.format(getBundleString("error.keySpecifiedDoesNotExistInKeyVault"), keyName, userName, keyVault);
                                throw new CommandValidationException(message);
                            } else {
                                isUserAssociated = true;
                            }
                        } else {
                            publicSSHKey = sshKeys.get(0);
                            isUserAssociated = true;
                        }
                    } else if (sshKeys.size() > 1) {
                        //validating if exists more than one key with the same name, that keyvault must be provided for removing
                        if (!StringUtilities.isEmpty(keyVault)) {
                            // With several matches, e.g. two keys both named keyName in different
                            // vaults, the one whose keyId equals the key preloaded from the named
                            // vault is chosen. If none matches, isUserAssociated stays false and
                            // the check below fails.
                            for (SSHKeyVO sshKeyVO : sshKeys) {
                                if (publicSSHKey != null && sshKeyVO.getKeyId().equals(publicSSHKey.getKeyId())) {
                                    publicSSHKey = sshKeyVO;
                                    isUserAssociated = true;
                                    break;
                                }
                            }
                        } else {
                            // Without keyVault, several keys with the same name are ambiguous, so
                            // the command is refused.
                            message = MessageFormat.format(getBundleString("error.moreThanOneKeyWithSameName"), keyName);
                            throw new CommandValidationException(message);
                        }
                    }
                }
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                message = MessageFormat.format(getBundleString("error.unknown"), keyName, e.getMessage());
                throw new CommandValidationException(message, e);
            }

            if (!isUserAssociated) {
                message = MessageFormat.format(getBundleString("error.keyNotAssociatedToUser"), keyName, userName);
                throw new CommandValidationException(message);
            }

        }
        //validating when user is not provided
        else {
            // No-user branch: the domain returned by CommandCenterUtilities.validateDomain, given
            // an error message to use on refusal, selects the vault. That is keyVault within that
            // domain if set, otherwise the domain's default.
            keyVaultVO = getKeyVault(CommandCenterUtilities.validateDomain(principal, domain, MessageFormat.format(getBundleString("error.unauthorizedDomain"), principal.getName(), domain)));
            boolean isAllowed = false;

            // Same vault permission rule as in the user branch.
            if (keyVaultVO.getType().equals(KeyVaultType.SYSTEM)) {
                isAllowed = AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM,
                        new AuthorizationContext(principal.getId()));
            } else {
                isAllowed = AuthorizationAPI.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS,
                        new AuthorizationContext(principal.getId()), keyVaultVO);
            }
            if (!isAllowed) {
                message = MessageFormat.format(getBundleString("error.unauthorizedRemoveKey"), principal.getName());
                throw new CommandAuthorizationException(message);
            }

            // A requested type must exist in the vault. With no type, both kinds are looked up and
            // validation fails only if neither exists, so execute deletes whichever half was
            // found.
            if (!StringUtilities.isEmpty(keyType) && keyType.equalsIgnoreCase(KEY_TYPE_PUBLIC)) {
                publicSSHKey = getSSHKeyVO(keyVaultVO.getId(), KeyVaultKeyType.PUBLIC);
                if (publicSSHKey == null) {
                    message = MessageFormat.format(getBundleString("error.publicKeyNotFound"), keyName);
                    throw new CommandValidationException(message);
                }
            } else if (!StringUtilities.isEmpty(keyType) && keyType.equalsIgnoreCase(KEY_TYPE_PRIVATE)) {
                privateSSHKey = getSSHKeyVO(keyVaultVO.getId(), KeyVaultKeyType.PRIVATE);
                if (privateSSHKey == null) {
                    message = MessageFormat.format(getBundleString("error.privateKeyNotFound"), keyName);
                    throw new CommandValidationException(message);
                }
            } else {
                publicSSHKey = getSSHKeyVO(keyVaultVO.getId(), KeyVaultKeyType.PUBLIC);
                privateSSHKey = getSSHKeyVO(keyVaultVO.getId(), KeyVaultKeyType.PRIVATE);
                if ((publicSSHKey == null) && (privateSSHKey == null)) {
                    message = MessageFormat.format(getBundleString("error.noKeyFound"), keyName);
                    throw new CommandValidationException(message);
                }
            }


        }//end else


    }

    /**
     * @see ExternalActionInterface#execute(DefaultPrincipal, UserSession)
     */
    @Override
    public String execute(DefaultPrincipal principal, UserSession session) throws Throwable {
        // result stays empty only when none of the key fields is set, which a successful validate
        // rules out.
        String result = "";
        try {

            // Branches mirror validate: with userName only the user's association with
            // publicSSHKey is removed. Otherwise the key fields decide, e.g. both keys found gives
            // one delete call with a two-element list.
            if (!StringUtilities.isEmpty(userName)) {
                WebUserAPI.removeSSHPublicKey(session, publicSSHKey, webUserVo.getId());
                result = MessageFormat.format(getBundleString("info.webUserSSHKeyRemoved"), keyName, userName);
            } else if (publicSSHKey != null && privateSSHKey != null) {
                List<SSHKeyVO> keys = new ArrayList<SSHKeyVO>(2);
                keys.add(publicSSHKey);
                keys.add(privateSSHKey);
                SSHKeyAPI.delete(keys, session);
                result = MessageFormat.format(getBundleString("info.sshPublicPrivateKeyRemoved"), keyName);
                LOGGER.info(MessageFormat.format(getBundleString("info.log.sshPublicPrivateKeyRemoved"), principal, keyName));
            } else if (publicSSHKey != null) {
                SSHKeyAPI.delete(publicSSHKey, session);
                result = MessageFormat.format(getBundleString("info.sshPublicKeyRemoved"), keyName);
                LOGGER.info(MessageFormat.format(getBundleString("info.log.sshPublicKeyRemoved"), principal, keyName));
            } else if (privateSSHKey != null) {
                SSHKeyAPI.delete(privateSSHKey, session);
                result = MessageFormat.format(getBundleString("info.sshPrivateKeyRemoved"), keyName);
                LOGGER.info(MessageFormat.format(getBundleString("info.log.sshPrivateKeyRemoved"), principal, keyName));
            }

        } catch (Exception e) {
            // Any failure, checked or unchecked, is logged and rethrown as ExecutionException with
            // the original message and cause.
            LOGGER.error(e.getMessage(), e);
            throw new ExecutionException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * @see ExternalActionInterface#getCommandDefinition()
     */
    @Override
    public CommandDefinition getCommandDefinition() {
        return commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * A new empty map on each call, so this command reports no response properties.
     */
    @Override
    public Map<String, String> getResponseProperties() {
        return new HashMap<String, String>();
    }

    /**
     * The Element and plain forms of the vault and domain parameters share the keyVault and domain
     * fields.
     */
    public String getKeyVaultElement() {
        return keyVault;
    }

    public void setKeyVaultElement(String name) {
        keyVault = name;
    }

    public String getDomainElement() {
        return domain;
    }

    public void setDomainElement(String name) {
        domain = name;
    }


    /**
     * Finds the SSH key with the current key name and the given type in the given key vault.
     *
     * @return SSHKeyVO, or null if no such key exists
     * @throws CommandValidationException
     */
    private SSHKeyVO getSSHKeyVO(String vaultId, KeyVaultKeyType type) throws CommandValidationException {
        String message = "";
        try {
            // NoDataFoundException is mapped to null so callers can test for presence; other DAO
            // failures become a CommandValidationException with the error.unknown text.
            return SSHKeyAPI.find(vaultId, keyName, type);
        } catch (NoDataFoundException e) {
            return null;
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            message = MessageFormat.format(getBundleString("error.unknown"), keyName, e.getMessage());
            throw new CommandValidationException(message, e);
        }
    }


    /**
     * Returns the KeyVault VO for the domain provided. If no key vault name was given,
     * the default key vault of the domain is used.
     *
     * @return KeyVaultVO
     * @throws CommandValidationException
     */
    private KeyVaultVO getKeyVault(DomainVO dom) throws CommandValidationException, CommandAuthorizationException {
        String message = "";
        // The placeholder with an empty id is replaced on success and never returned on failure,
        // because both catches throw.
        KeyVaultVO vo = new KeyVaultVO();
        vo.setId("");
        try {

            // A named vault is looked up within dom; otherwise dom's default vault id is resolved.
            // Not finding the vault becomes an authorization error naming keyVault.
            if (!StringUtilities.isEmpty(this.keyVault)) {
                vo = KeyVaultAPI.findKeyVault(dom.getId(), this.keyVault);
            } else {
                vo = KeyVaultAPI.getKeyVault(dom.getDefaultKeyVault());
            }
            return vo;
        } catch (NoDataFoundException e) {
            LOGGER.error(e.getMessage(), e);
            message = MessageFormat.format(getBundleString("error.keyVaultNotAccessible"), this.keyVault);
            throw new CommandAuthorizationException(message, e);
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            message = MessageFormat.format(getBundleString("error.unknown"), keyName, e.getMessage());
            throw new CommandValidationException(message, e);
        }
    }

    private static String getBundleString(String id) {
        // The bundle is resolved on every call with the system log locale, so results and log
        // lines share one language. An unknown id throws MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.RemoveSSHKeyActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(id);
    }
}
