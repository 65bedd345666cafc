/*
 * Decides which SSH authentication methods a connection must pass by combining a per-listener
 * setting with the user's stored auth type. Listener settings are registered through
 * addListenerInfo by port and interface address, and lookupListenerAuthType finds the one matching
 * a connection's local port and address. getRequiredMechanisms reads the user's type once per
 * connection, caches it as a connection property, and maps the pair to an array of method names or
 * to null.
 */
package com.evtenia.dpa.gsftp;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.maverick.sshd.Connection;
import com.maverick.sshd.auth.DefaultAuthenticationMechanismFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class GSFTPAuthMechanismFactory extends
		DefaultAuthenticationMechanismFactory {
	
	private Map<Integer, Map<InetAddress, AllowedAuthTypeEnum>> portMap = null; 
	private InetAddress anyLocalIPv4Address = null;
	private InetAddress anyLocalIPv6Address = null;
	
	public GSFTPAuthMechanismFactory() 
		throws UnknownHostException {
		super();
		portMap = new HashMap<Integer, Map<InetAddress, AllowedAuthTypeEnum>>();
		anyLocalIPv4Address =InetAddress.getByName("0.0.0.0");
		anyLocalIPv6Address =InetAddress.getByName("::0");
	}

	/**
	 * interfaceID goes through InetAddress.getByName, so an unresolvable name throws
	 * UnknownHostException; registering the same port and address again replaces the earlier type.
	 */
	public void addListenerInfo(String interfaceID, int port, AllowedAuthTypeEnum aate) 
		throws UnknownHostException {
		synchronized (portMap) {
			Map<InetAddress, AllowedAuthTypeEnum> interfaceMap = 
				portMap.get(port);
			if (interfaceMap==null) {
				interfaceMap = new HashMap<InetAddress, AllowedAuthTypeEnum>();
	            portMap.put(port, interfaceMap);
			}
	        interfaceMap.put(InetAddress.getByName(interfaceID), aate);
		}
	}

	protected AllowedAuthTypeEnum lookupListenerAuthType(Connection connection) {
        int port = connection.getLocalPort();
        AllowedAuthTypeEnum aate = null;
        Map<InetAddress, AllowedAuthTypeEnum> interfaceMap = 
        	portMap.get(port);
        // When the port has exactly one entry, its type is used whatever the connection's address.
        if (interfaceMap!=null && interfaceMap.size()==1) {
        	aate = interfaceMap.entrySet().iterator().next().getValue();
        }
        else {
            InetAddress connectionAddress =  
        		((InetSocketAddress) connection.getLocalSocketAddress()).getAddress();
            
            if (interfaceMap!=null) {
            	// An exact address match wins; otherwise fall back to a wildcard listener
            	for(Map.Entry<InetAddress, AllowedAuthTypeEnum> e : interfaceMap.entrySet()) {
                    InetAddress ia = e.getKey();
                    if (connectionAddress.equals(ia)) {
                    	aate = e.getValue();
                    	break;
                    }
                    else if (ia.equals(anyLocalIPv4Address) || ia.equals(anyLocalIPv6Address)) {
                    	// A wildcard only sets aate and keeps looping, so an exact match found
                    	// later still overrides it; with an exact entry A mapped to PASSWORD and a
                    	// wildcard mapped to PUBLIC_KEY, a connection on A gets PASSWORD and one
                    	// on any other local address gets PUBLIC_KEY.
                    	aate = e.getValue();
                    }
                }
            }
        }
        // Null when the port has no entries, or has several and neither an exact nor a wildcard
        // entry matches.
        return aate;
    }
	
    public String[] getRequiredMechanisms(Connection connection) {
        
    	String username = connection.getUsername();    	
    	AllowedAuthTypeEnum aate = lookupListenerAuthType(connection);
    	String authymp = (String)connection.
    		getProperty("com.evtenia.dpa.services.webuser.authtype");
    	
        // The cached property means the database is queried at most once per connection.
        if(authymp==null){
			WebUserDAO wfd = RDBMSDAOFactory.getInstance().getWebUserDAO();
			try {
				authymp = wfd.getAuthType(username, ServicePermission.GSFTP);
			}
			catch(NoDataFoundException e) {
				// A missing user or a DAO failure stores "0", which matches no code, so the
				// listener type alone decides.
				authymp = "0";
			}
			catch(DAOException e){
				e.printStackTrace();
				authymp = "0";
			}
			connection.setProperty("com.evtenia.dpa.services.webuser.authtype", 
				authymp);
		}
		
		// Auth type codes: P = password, K = public key, B = both, E = either
		if ("B".equals(authymp)) {
			// Both methods are required whatever the listener allows.
			return new String[] { "publickey", 
				"password" };
		}
		else if (aate == AllowedAuthTypeEnum.EITHER) {
			// Only an EITHER listener defers to the user's code; "0" or any other value here falls
			// through to null.
			if ("P".equals(authymp)) {
				return new String[] { "password"};
			}
			else if ("K".equals(authymp)) {
				return new String[] { "publickey" };
			}
			else if("B".equals(authymp)) { 
				return new String[] { "publickey", 
					"password" };
			}
			else if ("E".equals(authymp)) {
				// No method in particular: either one alone will do
				return null;
			}
		}
		else if (aate == AllowedAuthTypeEnum.PASSWORD) {
			// A PASSWORD or PUBLIC_KEY listener forces its own method over a user code of P, K or
			// E, so a user with K on a PASSWORD listener gets password.
			return new String[] { "password"};
		}
		else if (aate == AllowedAuthTypeEnum.PUBLIC_KEY) {
			return new String[] { "publickey" };
		}
		// Also reached when no listener type was found for the connection.
		return null;
	}	
}
