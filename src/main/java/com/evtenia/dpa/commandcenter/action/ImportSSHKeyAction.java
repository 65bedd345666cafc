/*
 * Imports a public or private SSH key from a base64 file into a key vault as the external
 * "importSSHKey" command. validate checks the key type, resolves the domain and then the key vault
 * (the domain's default vault or a named one), and checks the caller's permission on that vault;
 * it stores the vault for execute. execute streams the file bytes to the public or private key
 * import by type and turns duplicate keys into a dedicated message. The key type, name, password
 * and store flag travel from the setters straight into the import call.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSSHKeyAction extends AbstractXMLBean implements ExternalActionInterface {

    private static final Logger LOGGER=LoggerFactory.getLogger(ImportSSHKeyAction.class);
    
    private final static String TAG_NAME="command";
    
    private CommandDefinition commandDefinition=null;
    
    private byte[] file=null;
    
    private String keyName=null;

    private String keyType=null;

    private String keyPassword=null;

    /**
     * Defaults to true, so the private key password is stored unless the caller passes false.
     */
    private boolean storeKeyPassword=true;

    private String domain=null;

    /**
     * Optional vault name; when empty, validate uses the default vault of the resolved domain.
     */
    private String keyVault=null;
    
    /**
     * Resolved by validate and used by execute for its vault id, so execute depends on a
     * successful validate.
     */
    private KeyVaultVO keyVaultVO=null;
    
    public ImportSSHKeyAction() {
        super();
        
        // Declares seven parameters; file, keyName and keyType are required, and the rest are
        // optional.
        List list=new ArrayList(7);

        CommandParameter parameter=new CommandParameter("file",true, //$NON-NLS-1$
                                                         CommandParameterType.FILE64,
                                                         getBundleString("description.parameter.file")); //$NON-NLS-1$
        list.add(parameter);

        parameter=new CommandParameter("keyName",true, CommandParameterType.STRING, getBundleString("description.parameter.keyName")); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(parameter);

        parameter=new CommandParameter("keyType",true, CommandParameterType.STRING,getBundleString("description.parameter.keyType")); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(parameter);

        parameter=new CommandParameter("keyPassword",false, CommandParameterType.STRING,getBundleString("description.parameter.keyPassword")); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(parameter);

        parameter=new CommandParameter("storeKeyPassword", false,CommandParameterType.BOOLEAN, getBundleString("description.parameter.storeKeyPassword")); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(parameter);

        parameter=new CommandParameter("domain",false,CommandParameterType.STRING, getBundleString("description.parameter.domain")); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(parameter);

        parameter=new CommandParameter("keyVault",false,CommandParameterType.STRING, getBundleString("description.parameter.keyVault")); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(parameter);

        this.commandDefinition=new CommandDefinition("importSSHKey",
                                                    getBundleString("description.action"), //$NON-NLS-1$
                                                    list);

    }
    
    @Override
    public void validate(DefaultPrincipal principal,
                                UserSession userSession) throws CommandValidationException,
                                                              CommandAuthorizationException {

        // Accepts only "private" or "public" in any letter case; null fails too, because
        // equalsIgnoreCase(null) returns false.
        if (!"private".equalsIgnoreCase(keyType) && !"public".equalsIgnoreCase(keyType)){ //$NON-NLS-1$ //$NON-NLS-2$
           throw new CommandValidationException(getBundleString("error.invalidKeyType")); //$NON-NLS-1$
        }
        
        DomainVO domainVO = CommandCenterUtilities.validateDomain(principal, domain,
                MessageFormat.format(getBundleString("error.domainAccessDenied"), domain));

        try{
            
            // Without a vault name the domain's default vault is loaded by id; otherwise the name
            // is looked up within the domain's id.
            if (StringUtilities.isEmpty(keyVault)) {
                keyVaultVO = KeyVaultAPI.getKeyVault(domainVO.getDefaultKeyVault());
            } else {
                keyVaultVO = KeyVaultAPI.findKeyVault(domainVO.getId(), keyVault); 
            }
            
        }catch (NoDataFoundException e) {
            // A vault that cannot be found is reported as an authorization failure naming the
            // requested vault, while database errors become validation errors.
            LOGGER.error(e.getMessage(), e);
            String message=MessageFormat.format(getBundleString("error.keyVaultNotAccessible"), keyVault);
            throw new CommandAuthorizationException(message,e);
        }catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new CommandValidationException(e);
        } 

        boolean authorized = false;

        // A SYSTEM-type vault needs the global manage-system permission; any other vault needs
        // manage permission on that particular vault.
        if (keyVaultVO.getType().equals(KeyVaultType.SYSTEM)){  
            AuthorizationContext context = new AuthorizationContext (principal.getId());
            authorized = AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM, context);
        }
        else{
            authorized = AuthorizationAPI.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS, new AuthorizationContext(principal.getId()), keyVaultVO);
        }
    
        if (!authorized){
            throw new CommandAuthorizationException();
        }
    }    

    @Override
    public String execute(DefaultPrincipal principal,
                            UserSession userSession) throws Throwable {

        ByteArrayInputStream inputStream = null;
        try {
            // The decoded file bytes are handed to the import call as a stream.
            inputStream = new ByteArrayInputStream(file);
            // key type is validated case-insensitively
            switch (keyType.toLowerCase(Locale.ROOT)) {
                // Locale.ROOT keeps the lowercasing independent of the default locale, so
                // "PRIVATE" still matches here under a Turkish locale.
                case "private": //$NON-NLS-1$
                    // Only private keys take the password and the store flag; both imports pass
                    // null for the third argument.
                    SSHKeyAPI.importPrivateKey(keyVaultVO.getId(), keyName, null, keyPassword, storeKeyPassword, inputStream, userSession);
                    break;
                case "public": //$NON-NLS-1$
                    SSHKeyAPI.importPublicKey(keyVaultVO.getId(), keyName, null, inputStream, userSession);
                    break;
            }
        } catch (DataIntegrityException e) {
            // A data integrity violation is reported as a duplicate, and the message names the key
            // type.
            String message=MessageFormat.format(getBundleString("error.duplicate"), keyType); //$NON-NLS-1$
            throw new ExecutionException(message,e);
        } catch (Exception e) {
            // Any other failure is logged and rethrown with its own message and cause.
            LOGGER.error("Error import private SSH key",e);
            throw new ExecutionException(e.getMessage(),e);
        } finally {
            // Runs on success and on failure; closeQuietly does not throw.
            IOUtils.closeQuietly(inputStream);
        }

        // Reached only after a successful import; the message names the key type and key name.
        return MessageFormat.format(getBundleString("info.importSuccessful"), keyType, keyName); //$NON-NLS-1$
    }

    @Override
    public Map<String, String> getResponseProperties() {
        return new HashMap<>();
    }    

    @Override
    public CommandDefinition getCommandDefinition(){
        return commandDefinition;
    }
    
    /**
     * <p>
     * Return tag name
     * </p>
     *
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getTagName() {
        return TAG_NAME;  //$NON-NLS-1$
    }

    /**
     * Return key file
     * @return The key file
     */
    public byte[] getFileElement(){
        return file;
    }
    
    /**
     * Set key file
     * @param file The base64 encoded file
     */
    public void setFileElement(byte[] file){
        // Base64-decodes the element value, while setFile takes raw bytes as they are.
        this.file=Base64.decodeBase64(file);
    }
    
    public void setFile(byte[] file) {
        this.file = file;
    }

    public String getKeyNameElement() {
        return keyName;
    }

    public void setKeyNameElement(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyTypeElement() {
        return keyType;
    }

    public void setKeyTypeElement(String keyType) {
        this.keyType = keyType;
    }

    public String getKeyPasswordElement() {
        return keyPassword;
    }

    public void setKeyPasswordElement(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public boolean isStoreKeyPassword() {
        return storeKeyPassword;
    }

    public void setStoreKeyPassword(boolean storeKeyPassword) {
        this.storeKeyPassword = storeKeyPassword;
    }
    
    /**
     * Set store key password flag
     * @param value The store key password flag
     */
    public void setStoreKeyPasswordElement(String value){
        // Boolean.parseBoolean: only "true", in any letter case, keeps storing the password; null
        // or other text turns it off.
        this.storeKeyPassword=Boolean.parseBoolean(value);
    }
        
    public String getStoreKeyPasswordElement() {
        return String.valueOf(storeKeyPassword);
    }

    /**
     * <p>
     * Getter for the field <code>domain</code>.
     * </p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getDomainElement() {
        return domain;
    }

    /**
     * <p>
     * Setter for the field <code>domain</code>.
     * </p>
     *
     * @param domain a {@link java.lang.String} object.
     */
    public void setDomainElement(String domain) {
       this.domain=domain;
    }

    /**
     * <p>Getter for the field <code>keyVault</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getKeyVaultElement() {
        return keyVault;
    }

    /**
     * <p>Setter for the field <code>keyVault</code>.</p>
     *
     * @param keyVaultName a {@link java.lang.String} object.
     */
    public void setKeyVaultElement(String keyVaultName) {
        this.keyVault = keyVaultName;
    }
    
    protected static String getBundleString(String key) {
        // Loads this action's own message bundle in the system log locale on each call; a missing
        // key throws MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportSSHKeyActionMessages",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key); //$NON-NLS-1$
    }
}
