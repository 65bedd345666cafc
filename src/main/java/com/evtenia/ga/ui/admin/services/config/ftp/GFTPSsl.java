/*
 * Backs the SSL node of an FTP listener's server configuration in the admin UI by copying
 * attributes of one DOM element into editable fields. The constructor calls loadConfig, which
 * reads protocols, client authentication, the cipher pick list, the CCC and close-notify flags,
 * and either file keystore and truststore settings or a key-vault key name. The UI then edits the
 * fields, and update writes them back onto the same element. Passwords pass through
 * ManagePasswordModel instances and are encrypted on save unless the model marks them as already
 * encrypted. For FILE or KEY_VAULT, update writes that location's attributes and passes null for
 * the other location's attributes.
 */
package com.evtenia.ga.ui.admin.services.config.ftp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.services.config.AbstractCertificateComponent;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class GFTPSsl extends AbstractCertificateComponent
{
    private static Logger LOGGER = LoggerFactory.getLogger(GFTPSsl.class);
    public static final String TAG_NAME="ssl";
    public static final String LABEL="SSL";
    private String protocol=null;
    private String sslEnabledProtocols=null;
    private String clientAuthentication=null;
    private ManagePasswordModel keyPasswordModel=null;
    /**
     * Source holds the supported suites that are not enabled, and target holds the enabled suites
     * in attribute order; getCiphers turns the target into the saved attribute value.
     */
    private DualListModel<String> cipherPickList=null;
    /**
     * Read by loadConfig and written by update; delete detaches it from the parent's element.
     */
    private Element sslElement=null;
    private List<SelectItem> supportedProviders=null;
    private ServerComponent parent=null;
    private boolean allowCCC=false;
    private boolean sendCloseNotify=true;

    /**
     * Loading happens at once, so root must already hold the saved attributes; a null root leaves
     * every field at its default, including a null cipher pick list.
     */
    public GFTPSsl(ServerComponent parent,Element root)
    {
        this.sslElement=root;
        this.parent=parent;
        loadConfig();
    }

    @Override
    public List<ServerComponent> getChildren() {
        return new ArrayList<ServerComponent>();
    }

    @Override
    public String getDisplayString()
    {
        int serviceType=ServerConfigUtils.getServiceType();

        // 2 = explicit FTPS, 4 = implicit FTPS
        if(2==serviceType)
            return "Explicit SSL";

        if(4==serviceType)
            return "Implicit SSL";

        return LABEL;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

    @Override
    public Element getElement() {
        return sslElement;
    }

    /**
     * Only explicit SSL (service type 2) can be removed; implicit SSL and any other service type
     * report false.
     */
    @Override
    public boolean isDeleteAllowed()
    {
        int serviceType=ServerConfigUtils.getServiceType();

        if(2==serviceType)
            return true;

        if(4==serviceType)
            return false;


        return false;
    }

    @Override
    public boolean isAddAllowed() {
        return false;
    }

    @Override
    public String getAddLabel() {
        return null;
    }

    @Override
    public boolean createChildAsFirstSibling()
    {
        return true;
    }

    /**
     * Built on the first call and cached, so later calls return the same list.
     */
    public List<SelectItem> getSupportedProviders()
    {
        if(supportedProviders==null)
            supportedProviders=ServerConfigUtils.getSupportedProvidersSelectItems();

        return supportedProviders;
    }

    /**
     * Joins target entries with commas and no spaces, e.g. target [A, B, C] gives "A,B,C". An
     * empty target gives an empty string, and a missing pick list gives null, which update passes
     * on as the enabledCipherSuites value.
     */
    public String getCiphers()
    {
        if(cipherPickList==null)
            return null;

        List target=cipherPickList.getTarget();
        String ciphers="";

        for(int i=0;i<target.size();i++)
        {
            ciphers+=(String)target.get(i);
            if(i<target.size()-1)
                ciphers+=",";
        }

        return ciphers;
    }

    public DualListModel<String> getCipherPickList() {
        return cipherPickList;
    }

    public void setCipherPickList(DualListModel<String> cipherPickList) {
        this.cipherPickList = cipherPickList;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSslEnabledProtocols(String sslEnabledProtocols) {
        this.sslEnabledProtocols = sslEnabledProtocols;
    }

    public String getSslEnabledProtocols() {
        return sslEnabledProtocols;
    }

    public String getClientAuthentication() {
        return clientAuthentication;
    }

    public void setClientAuthentication(String clientAuthentication) {
        this.clientAuthentication = clientAuthentication;
    }

    public ManagePasswordModel getKeyPasswordModel() {
        return keyPasswordModel;
    }

    public void setKeyPasswordModel(ManagePasswordModel keyPasswordModel) {
        this.keyPasswordModel = keyPasswordModel;
    }

    public boolean isAllowCCC() {
        return allowCCC;
    }

    public void setAllowCCC(boolean allowCCC) {
        this.allowCCC = allowCCC;
    }

    public boolean isSendCloseNotify() {
        return sendCloseNotify;
    }

    public void setSendCloseNotify(boolean sendCloseNotify) {
        this.sendCloseNotify = sendCloseNotify;
    }

    @Override
    public void loadConfig()
    {
        // Without an element every field keeps its default, including a null cipher pick list.
        if(sslElement==null)
            return;

        // DOM getAttribute returns an empty string rather than null for an absent attribute, so
        // allowCCC and sendCloseNotify below keep their defaults (false and true) when unset.
        protocol=sslElement.getAttribute("protocol");
        sslEnabledProtocols=sslElement.getAttribute("sslEnabledProtocols");
        clientAuthentication=sslElement.getAttribute("clientAuthentication");
        String enabledSuites=sslElement.getAttribute("enabledCipherSuites");

        List source=null;
        // Every supported suite starts in the source list, and the enabled ones are moved out
        // below.
        String[] supportedCipherSuites=CipherUtilities.getSupportedCiphers();


        source=new ArrayList(supportedCipherSuites.length);
        for(String suite : supportedCipherSuites)
        {
            source.add(suite);
        }

        List target=new ArrayList(enabledSuites.split(",").length);

        String[] cipherSuites=enabledSuites.split(",");

        for(String cs : cipherSuites)
            target.add(cs);

        // enabled suites are removed from the available list
        for(String targetSuite : (List<String>)target)
        {
            // Removes every matching occurrence, e.g. supported [X, Y, Z] with enabled "Y,Z"
            // yields source [X] and target [Y, Z], so no suite appears on both sides of the pick
            // list.
            Iterator<String> it=source.iterator();
            while(it.hasNext())
            {
               if(it.next().equals(targetSuite))
               {
                   it.remove();
               }
            }
        }
        cipherPickList=new DualListModel<String>(source,target);

        String sval=sslElement.getAttribute("allowCCC");
        if(!StringUtilities.isEmpty(sval))
            allowCCC=StringUtilities.parseBoolean(sval);

        sval=sslElement.getAttribute("sendCloseNotify");
        if(!StringUtilities.isEmpty(sval))
            sendCloseNotify=StringUtilities.parseBoolean(sval);

        //load keystore and truststore model
        String str = sslElement.getAttribute("keyLocation");
    	// With no stored location, restricted mode defaults to KEY_VAULT and other modes default
    	// to FILE.
    	if(StringUtilities.isEmpty(str)==true) {
    		keyLocation = SystemInfo.isRestrictedMode() ? KeyLocation.KEY_VAULT : KeyLocation.FILE;
    	}
    	else {
    		keyLocation = KeyLocation.parseByName(str);
    	}
    	
        str = sslElement.getAttribute("keyName");
        // A new key object is always created here, so the KEY_VAULT branch of update sees a
        // non-null keyNameKey after a load; the stored name is trimmed first.
        keyNameKey = new CertificateKeyVO();
        if(str!=null) {
        	str = str.trim();
        	keyNameKey.setName(str);
        }
        // The key-name password is stored encrypted and decrypted here, so the model holds plain
        // text; update encrypts it again on every save.
        String txt = decrypt(sslElement.getAttribute("keyNamePassword"));
        this.keyNamePasswordModel = new ManagePasswordModel(txt);
        
        keystoreFile=sslElement.getAttribute("keyStore");
        keystorePass=sslElement.getAttribute("keyStorePassword");
        String encrypted=sslElement.getAttribute("isKeystorePassEncrypted");
        boolean encryptedFlag=false;

        if(!StringUtilities.isEmpty(encrypted))
            encryptedFlag=StringUtilities.parseBoolean(encrypted);

        // The flag from isKeystorePassEncrypted is handed to the model, and update checks the
        // model's isEncryptedFlag before encrypting; the key and truststore passwords below follow
        // the same pattern.
        keystorePasswordModel=new ManagePasswordModel(keystorePass,false,encryptedFlag);
        keystoreType=sslElement.getAttribute("keyStoreType");
        keystoreProvider=sslElement.getAttribute("keyStoreProvider");

        keyAlias=sslElement.getAttribute("keyAlias");
        encrypted=sslElement.getAttribute("isKeyPassEncrypted");
        encryptedFlag=false;

        if(!StringUtilities.isEmpty(encrypted))
            encryptedFlag=StringUtilities.parseBoolean(encrypted);

        keyPasswordModel=new ManagePasswordModel(sslElement.getAttribute("keyPassword"),false,encryptedFlag);

        truststoreFile=sslElement.getAttribute("trustStore");
        truststorePass=sslElement.getAttribute("trustStorePassword");
        encrypted=sslElement.getAttribute("isTruststorePassEncrypted");
        encryptedFlag=false;

        if(!StringUtilities.isEmpty(encrypted))
            encryptedFlag=StringUtilities.parseBoolean(encrypted);

        truststorePasswordModel=new ManagePasswordModel(truststorePass,false,encryptedFlag);
        truststoreType=sslElement.getAttribute("trustStoreType");
        truststoreProvider=sslElement.getAttribute("trustStoreProvider");
    }

    /**
     * Gathers messages from the children when asked, then from the no-argument validate, and
     * throws one ValidationException carrying all of them; nothing is thrown when the list stays
     * empty.
     */
    @Override
    public void validate(boolean validateChildren) throws ValidationException
    {
        List messages=new ArrayList();

        if(validateChildren)
        {
            for(ServerComponent sc : getChildren())
            {
                try{
                    sc.validate(validateChildren);
                }
                catch(ValidationException ve){
                    messages.addAll(ve.getMessages());
                }
            }
        }

        messages.addAll(validate());

        if(messages.size()>0)
            throw new ValidationException(messages);
    }

    /**
     * Common attributes are written first, then the key material of the current keyLocation.
     */
    @Override
    public void update()
    {
        ServerConfigUtils.updateAttribute(sslElement, "protocol", protocol);
        ServerConfigUtils.updateAttribute(sslElement,"sslEnabledProtocols",sslEnabledProtocols);
        ServerConfigUtils.updateAttribute(sslElement,"clientAuthentication", clientAuthentication);

        String ciphers=getCiphers();
        ServerConfigUtils.updateAttribute(sslElement,"enabledCipherSuites", ciphers);

        ServerConfigUtils.updateAttribute(sslElement, "allowCCC", String.valueOf(allowCCC));
        ServerConfigUtils.updateAttribute(sslElement,"sendCloseNotify", String.valueOf(sendCloseNotify));
        
        ServerConfigUtils.updateAttribute(sslElement, "keyLocation", keyLocation.getName());
        if (keyLocation==KeyLocation.FILE) {
	        ServerConfigUtils.updateAttribute(sslElement,"keyStore",keystoreFile);
	        keystorePass=keystorePasswordModel.getPassword();
	        // A non-empty password is saved with flag true, encrypted first unless the model
	        // already marks it encrypted; an empty one is saved as it is with flag false. The
	        // truststore password below follows the same rule.
	        boolean encryptedFlag=false;
	
	        if(!StringUtilities.isEmpty(keystorePass))
	        {
	            encryptedFlag=true;
	            if(!keystorePasswordModel.isEncryptedFlag())
	                keystorePass=encrypt(keystorePass);
	        }
	
	        ServerConfigUtils.updateAttribute(sslElement,"keyStorePassword",keystorePass);
	        ServerConfigUtils.updateAttribute(sslElement,"isKeystorePassEncrypted",Boolean.toString(encryptedFlag));
	        ServerConfigUtils.updateAttribute(sslElement,"keyStoreType",keystoreType);
	        ServerConfigUtils.updateAttribute(sslElement,"keyStoreProvider",keystoreProvider);
	
	        ServerConfigUtils.updateAttribute(sslElement,"keyAlias",keyAlias);
	        // The key password is saved as the keystore and truststore passwords are.
	        String keyPass=keyPasswordModel.getPassword();
	        encryptedFlag=false;

	        if(!StringUtilities.isEmpty(keyPass))
	        {
	            encryptedFlag=true;
	            if(!keyPasswordModel.isEncryptedFlag())
	                keyPass=encrypt(keyPass);
	        }

	        ServerConfigUtils.updateAttribute(sslElement,"keyPassword", keyPass);
	        ServerConfigUtils.updateAttribute(sslElement,"isKeyPassEncrypted",Boolean.toString(encryptedFlag));
	
	        
	        ServerConfigUtils.updateAttribute(sslElement,"trustStore",truststoreFile);
	        truststorePass=truststorePasswordModel.getPassword();
	        encryptedFlag=false;
	
	        if(!StringUtilities.isEmpty(truststorePass))
	        {
	            encryptedFlag=true;
	            if(!truststorePasswordModel.isEncryptedFlag())
	                truststorePass=encrypt(truststorePass);
	        }
	
	        ServerConfigUtils.updateAttribute(sslElement,"trustStorePassword",truststorePass);
	        ServerConfigUtils.updateAttribute(sslElement,"isTruststorePassEncrypted",Boolean.toString(encryptedFlag));
	        ServerConfigUtils.updateAttribute(sslElement,"trustStoreType",truststoreType);
	        ServerConfigUtils.updateAttribute(sslElement,"trustStoreProvider",truststoreProvider);

	        // Key-vault attributes are set to null so that switching from KEY_VAULT to FILE leaves
	        // no stale key name.
	        ServerConfigUtils.updateAttribute(sslElement,"keyName",null);
	        ServerConfigUtils.updateAttribute(sslElement, "keyNamePassword", null);
        }
        if (keyLocation==KeyLocation.KEY_VAULT) {
	        if(keyNameKey!=null)
            {	        	
	        	ServerConfigUtils.updateAttribute(sslElement, "keyName", keyNameKey.getName().trim());
            }
	        else {
		        ServerConfigUtils.updateAttribute(sslElement, "keyName", null);
	        }
	        // Unlike the file passwords, this one is encrypted on every save, which matches
	        // loadConfig decrypting it every time.
	        if(keyNamePasswordModel!=null && !StringUtilities.isEmpty(keyNamePasswordModel.getPassword()))
            {
	            ServerConfigUtils.updateAttribute(sslElement, "keyNamePassword", encrypt(keyNamePasswordModel.getPassword()));
            }
	        else {
	        	ServerConfigUtils.updateAttribute(sslElement, "keyNamePassword", null);
	        }
	        
	        // File-based attributes are set to null here, the mirror of the FILE branch.
	        ServerConfigUtils.updateAttribute(sslElement,"keyStore",null);
	        ServerConfigUtils.updateAttribute(sslElement,"keyStorePassword",null);
	        ServerConfigUtils.updateAttribute(sslElement,"isKeystorePassEncrypted",null);
	        ServerConfigUtils.updateAttribute(sslElement,"keyStoreType",null);
	        ServerConfigUtils.updateAttribute(sslElement,"keyStoreProvider",null);
	
	        ServerConfigUtils.updateAttribute(sslElement,"keyAlias",null);
	        ServerConfigUtils.updateAttribute(sslElement,"keyPassword", null);
	        ServerConfigUtils.updateAttribute(sslElement,"isKeyPassEncrypted",null);
	
	        
	        ServerConfigUtils.updateAttribute(sslElement,"trustStore",null);
	        ServerConfigUtils.updateAttribute(sslElement,"trustStorePassword",null);
	        ServerConfigUtils.updateAttribute(sslElement,"isTruststorePassEncrypted",null);
	        ServerConfigUtils.updateAttribute(sslElement,"trustStoreType",null);
	        ServerConfigUtils.updateAttribute(sslElement,"trustStoreProvider",null);
        }
    }

    @Override
    public void delete() {
        // Only the DOM node is detached; this object's fields keep their values.
        parent.getElement().removeChild(sslElement);
    }

    @Override
    public GFTPListener getParent() {
        // Parent must be a GFTPListener, or the cast throws ClassCastException.
        return (GFTPListener)parent;
    }

    @Override
    public ServerComponent createChild()
    {
        return null;
    }

    @Override
    public String getComponentType()
    {
        return "gftpSSLConfig";
    }
    
    /**
     * The key-location choice is hidden in restricted mode, where loadConfig defaults an unset
     * location to KEY_VAULT.
     */
    public boolean isKeyLocationRendered() {
    	return !SystemInfo.isRestrictedMode();
    }
}
