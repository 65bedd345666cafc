/*
 * Authenticates users by sending their username and password to a RADIUS server through the
 * tinyradius client. Settings come from one of the two init methods and are kept in fields that
 * each login attempt reads. A login first tries the primary host. If that attempt fails with
 * anything other than a LoginException, it tries the alternate host once, but only when one is
 * configured. Every result except acceptance is reported by throwing; a challenge carries the
 * server's state back so the caller can answer it.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.io.IOException;
import java.net.SocketException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tinyradius.attribute.RadiusAttribute;
import org.tinyradius.packet.AccessRequest;
import org.tinyradius.packet.RadiusPacket;
import org.tinyradius.util.RadiusClient;
import org.tinyradius.util.RadiusException;

/**
 * A Login Method that uses external Radius servers to authenticate Authman Client users.
 * 
 */
public class RadiusLoginMethod implements LoginModule, TwoFactorLoginModule {

    private final static Logger LOGGER = LoggerFactory.getLogger(RadiusLoginMethod.class);
	
	/**
	 * Setting names that init(LoginMethodVO) compares against each setting's attribute name; names
	 * not listed here are ignored.
	 */
	public static final String CONFIG_KEY_HOST = "host", CONFIG_KEY_ALTERNATE_HOST = "alternateHost", CONFIG_KEY_PORT = "port",
			CONFIG_KEY_SHARED_SECRET = "sharedSecret", CONFIG_KEY_RETRY_ATTEMPTS = "retryAttempts", CONFIG_KEY_TIMEOUT = "timeout",
			CONFIG_NAS_IP_ADDRESS = "nasIpAddress", CONFIG_NAS_IDENTIFIER = "nasIdentifier", CONFIG_NAS_PORT = "nasPort";
	
	// Used for NAS attributes in the Radius packets
	private static final String NAS_IP_ATTRIBUTE_NAME = "NAS-IP-Address";
	private static final String NAS_ID_ATTRIBUTE_NAME = "NAS-Identifier";
	private static final String NAS_PORT_ATTRIBUTE_NAME = "NAS-Port";
	
	// Radius Packet attributes needed for Challenge functionality
	private static final int STATE_ATTRIBUTE_ID = 24, REPLY_MESSAGE = 18;
	
	private String host = null;
	private String alternateHost = null;
	private String sharedSecret = null;	
	/**
	 * A null port, retry count or timeout leaves the client's own default in place, because
	 * buildClient only sets values that are non-null.
	 */
	private Integer port = null;
	private Integer retryAttempts = null;
	private Integer timeout = null;
	private String nasIpAddress = null;
	private String nasIdentifier = null;
	private String nasPort = null;
	
	/**
	 * Empty port, retry or timeout strings leave those fields null, while non-numeric ones throw
	 * NumberFormatException. The shared secret is stored exactly as given, and buildClient
	 * decrypts it later, so it must already be encrypted.
	 */
	public void init(String sharedSecret, String host, String alternateHost, String portString, String retryAttemptsString, String timeoutString,
			String nasIpAddress, String nasIdentifier, String nasPort) {
		this.sharedSecret = sharedSecret;
		this.host = host;
		this.alternateHost = alternateHost;

		if(!StringUtilities.isEmpty(portString)){
			this.port = Integer.parseInt(portString);
		}
		if(!StringUtilities.isEmpty(retryAttemptsString)){
			this.retryAttempts = Integer.parseInt(retryAttemptsString);
		}
		if(!StringUtilities.isEmpty(timeoutString)){
			this.timeout = Integer.parseInt(timeoutString);
		}
		
		if(!StringUtilities.isEmpty(nasIpAddress)){
			this.nasIpAddress = nasIpAddress;
		}
		if(!StringUtilities.isEmpty(nasIdentifier)){
			this.nasIdentifier = nasIdentifier;
		}
		if(!StringUtilities.isEmpty(nasPort)){
			this.nasPort = nasPort;
		}
	}
	

	/**
	 * @see com.evtenia.dpa.security.LoginModule#init(com.evtenia.ga.data.db.loginmethod.LoginMethodVO)
	 */
	public void init(LoginMethodVO loginMethod) {
		// Settings are applied in iteration order, so if a name appears twice the later value
		// wins. A numeric setting that does not parse throws NumberFormatException, which stops
		// the loop partway through.
		for (Iterator<LoginMethodSettingVO> it = loginMethod.getLoginMethodSetting().iterator(); it.hasNext();) {
			LoginMethodSettingVO setting = it.next();
			String attributeName = setting.getAttributeName();
			if(attributeName.equals(CONFIG_KEY_HOST)){
				this.host = setting.getAttributeValue();
			}
			else if(attributeName.equals(CONFIG_KEY_ALTERNATE_HOST)){
				this.alternateHost = setting.getAttributeValue();
			}
			else if(attributeName.equals(CONFIG_KEY_SHARED_SECRET)){
				// Lets us re-use the encrypted shared secret in the client until it is used
				this.sharedSecret = setting.getAttributeValue();
			}
			else if(attributeName.equals(CONFIG_KEY_PORT)){
				this.port = Integer.parseInt(setting.getAttributeValue());
			}
			else if(attributeName.equals(CONFIG_KEY_RETRY_ATTEMPTS)){
				this.retryAttempts = Integer.parseInt(setting.getAttributeValue());
			}
			else if(attributeName.equals(CONFIG_KEY_TIMEOUT)){
				this.timeout = Integer.parseInt(setting.getAttributeValue());
			}
			else if(attributeName.equals(CONFIG_NAS_IP_ADDRESS)){
				this.nasIpAddress = setting.getAttributeValue();
			}
			else if(attributeName.equals(CONFIG_NAS_IDENTIFIER)){
				this.nasIdentifier = setting.getAttributeValue();
			}
			else if(attributeName.equals(CONFIG_NAS_PORT)){
				this.nasPort = setting.getAttributeValue();
			}
		}		
	}
	
	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#loginUser(com.evtenia.dpa.security.AdminClientLoginContext)}
	 */
	@Override
	public void loginUser(AdminClientLoginContext withContext) throws LoginException {
		login(withContext);
	}

	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#loginWebUser(com.evtenia.dpa.security.WebClientLoginContext)}
	 */
	@Override
	public void loginWebUser(WebClientLoginContext withContext) throws LoginException, DAOException {
		login(withContext);
	}	
	

	/**
	 * A LoginException, including a reject or a challenge, is rethrown so that a definite answer
	 * from the primary never falls through to the alternate. Other failures, such as a socket
	 * timeout, an IOException or a CryptoException, trigger the alternate when one is set.
	 * Otherwise they are wrapped in UnexpectedLoginException.
	 */
	private void login(LoginContext withContext) throws LoginException {
		if(StringUtilities.isEmpty(withContext.getPassword())){
			throw new FailedLoginException("Password cannot be blank with Radius Authentication");
		}		
		
		try{
			login(host, withContext);
		}
		catch (LoginException e){
			throw e;
		}
		catch(Exception e){
			if(StringUtilities.isEmpty(this.alternateHost)){
				throw new UnexpectedLoginException(e);
			}
			else{
				loginUserAlternate(withContext);
			}
		}
	}

	/**
	 * Tried only after the primary host fails. There is no further fallback, so any non-login
	 * failure here becomes UnexpectedLoginException.
	 */
	private void loginUserAlternate(LoginContext withContext) throws LoginException {
		try {
			login(alternateHost, withContext);
		} catch (LoginException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedLoginException(e);
		}
	}	
	
	/**
	 * Returns normally only on ACCESS_ACCEPT. Every other outcome is thrown, so callers treat a
	 * normal return as a successful authentication.
	 */
	private void login(String host, LoginContext withContext) throws LoginException, CryptoException, IOException, RadiusException {
		
		if(StringUtilities.isEmpty(withContext.getPassword())){
			throw new FailedLoginException("Password cannot be blank with Radius Authentication");
		}
		RadiusClient radiusClient = null;
		
		try{
			// Build radius client
			radiusClient = buildClient(host);
			AccessRequest loginRequest = new AccessRequest(withContext.getUsername(), withContext.getPassword());
			// A state value in the context means this request answers an earlier challenge, so it
			// is sent back as the State attribute so the server can match the reply to that
			// challenge.
			if(withContext.getState() != null){
				loginRequest.addAttribute(new RadiusAttribute(STATE_ATTRIBUTE_ID, withContext.getState()));
			}
			
			// Add NAS attributes if they exist
	        if(!StringUtilities.isEmpty(nasIpAddress)){
	            loginRequest.addAttribute(NAS_IP_ATTRIBUTE_NAME, nasIpAddress);
	        }
	        if(!StringUtilities.isEmpty(nasIdentifier)){
	            loginRequest.addAttribute(NAS_ID_ATTRIBUTE_NAME, nasIdentifier);
	        }
	        if(!StringUtilities.isEmpty(nasPort)){
	            loginRequest.addAttribute(NAS_PORT_ATTRIBUTE_NAME, nasPort);
	        }
			
	        // Process response packet: Based on type of packet response type throw exception to flow control.
			RadiusPacket loginResponse = radiusClient.authenticate(loginRequest);
	        // On a challenge, the server's State bytes and Reply-Message text travel in
	        // ChallengeRequiredLoginException. A later call whose context carries this state sends
	        // it back at the step above.
	        if(loginResponse.getPacketType() == RadiusPacket.ACCESS_CHALLENGE) {
	        	byte[] state = loginResponse.getAttribute(STATE_ATTRIBUTE_ID).getAttributeData();
	        	RadiusAttribute message = loginResponse.getAttribute(REPLY_MESSAGE);
	        	throw new ChallengeRequiredLoginException(state, message.getAttributeValue(), "User is required to answer challenge");
	        }
	        else if(loginResponse.getPacketType() == RadiusPacket.ACCESS_REJECT){
	        	throw new FailedLoginException("Access Denied");
	        }
	        else if(loginResponse.getPacketType() != RadiusPacket.ACCESS_ACCEPT){
	        	throw new UnexpectedLoginException("Unrecogonized packet type received: " + loginResponse.getPacketType());
	        }
		}
		finally{
			// Runs for every outcome, including the thrown challenge and reject exceptions. A
			// failure while closing is only logged, so it cannot replace the login result.
			try{
				if(radiusClient != null) radiusClient.close();
			}
			catch(Exception e){
				LOGGER.error("Error closing radius client", e);
			}
		}
	}

	private RadiusClient buildClient(String host) throws SocketException, CryptoException {
		// The secret is decrypted each time a client is built. If decryption fails, the
		// CryptoException reaches login(LoginContext) as a non-login failure, which can lead to
		// trying the alternate host.
		RadiusClient radiusClient = new RadiusClient(host, AESEncryptor.getInstance().decrypt(sharedSecret));
		if(this.port != null){
			radiusClient.setAuthPort(this.port);
		}
		if(this.timeout != null){
			// The timeout setting is in seconds, and the socket timeout is in milliseconds; for
			// example, a setting of 5 gives 5000.
			radiusClient.setSocketTimeout(this.timeout * 1000);
		}
		
		if(this.retryAttempts != null){
			radiusClient.setRetryCount(this.retryAttempts);
		}
		return radiusClient;
	}
	
	/**
	 * @see com.evtenia.dpa.security.LoginModule#destroy()
	 */
	public void destroy() {
	}

	/**
	 * @see com.evtenia.dpa.security.LoginModule#isAutoCreateWebUsers()
	 */
	public boolean isAutoCreateWebUsers() {
		// Kept false to match loginAndCreateWebUser, which always throws.
		return false;
	}

	/**
	 * @see com.evtenia.dpa.security.LoginModule#isAutoCreateAdminUsers()
	 */
	public boolean isAutoCreateAdminUsers() {
		return false;
	}

	/**
	 * @see com.evtenia.dpa.security.LoginModule#isSelfRegistrationAllowed()
	 */
	public boolean isSelfRegistrationAllowed() {
		// Returns true even though the create-user paths are unsupported.
		return true;
	}
	
	/**
	 * @see com.evtenia.dpa.security.LoginModule#isAllowedForWebUser()
	 */
	public boolean isAllowedForWebUser() {
		return true;
	}
	
	/**
	 * @see com.evtenia.dpa.security.LoginModule#isAllowedForAdminUser()
	 */
	public boolean isAllowedForAdminUser() {
		return true;
	}	

	public boolean loginAndCreateWebUser(WebClientLoginContext withContext)
			throws LoginException, DAOException {
		// Auto creation is not supported for this method, so both create-and-login calls always
		// throw, whatever their arguments.
		throw new UnexpectedLoginException("This login does not support auto creation of Web User accounts.");
	}	
	
	public boolean loginAndCreateAdminUser(String username, String password) throws LoginException,DAOException {
		throw new UnexpectedLoginException("This login does not support auto creation of Admin User accounts.");
	}	
}
