/*
 * Enum with one constant per protocol service, each holding that service's singleton. It indexes
 * the constants by service code so that parse can turn a stored code back into a constant.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.ga.agent.server.AgentService;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.services.pesit.GPesitService;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Server {
	ADMIN(AdminService.getInstance()),
	HTTPS(GHTTPSService.getInstance()),
    FTP(GFTPService.getInstance()),
    FTPS(GFTPSService.getInstance()),
    SFTP(GSFTPService.getInstance()),
	GOFAST(GoFastService.getInstance()),
    AGENT(AgentService.getInstance()),
    PESIT(GPesitService.getInstance());
    
    private static final Logger LOGGER = LoggerFactory.getLogger(Server.class);
    
    /**
     * Filled by the static block, which runs after every constant, and therefore every service
     * getInstance call, has been created. A second service with the same code would replace the
     * earlier entry.
     */
    private static final Map<Integer, Server> servers = new HashMap<Integer, Server>();
    static {
    	// Failures are logged instead of thrown, so the enum still loads. Codes not added before
    	// the failure are then rejected by parse.
    	try {
    		Server.stream().forEach(server -> {
    			Server s = servers.put(Integer.valueOf(server.getService().getServiceCode()), server);
    		});
    	}
    	catch(Exception e) {
    		LOGGER.error("Error initializing servers map", e);
    	}
    }
    
    private Service service = null;
    
    Server(Service service) {
    	this.service = service;
    }
    
    public Service getService() {
    	return this.service;
    }
    
    public static Stream<Server> stream() {
    	return Stream.of(Server.values());
    }
    
    /**
     * Any code missing from the map, including null, gives an IllegalArgumentException rather than
     * a null result.
     */
    public static Server parse(Integer server) {
    	Server ret = servers.get(server);
    	if(ret == null)
    		throw new IllegalArgumentException("Server not found using code: " + server);
    	return ret;
    }
}
