/*
 * Replaces the FTP server's welcome (reply code 220) and quit (reply code 221) texts with the map
 * entries under "welcome" and "quit". Any other code, a null map, or a missing or empty entry
 * falls back to the default message resource.
 */
package com.evtenia.dpa.gftp;

import com.evtenia.commons.StringUtilities;

import java.util.Map;

import org.apache.ftpserver.message.impl.DefaultMessageResource;

public class GFTPMessageResource extends DefaultMessageResource {

	private Map<String,String> customMessages = null;
	
	public GFTPMessageResource(Map<String, String> customMessages) {
		super(null, null);
		this.customMessages = customMessages;
	}
	
	@Override
	public String getMessage(int code, String subId, String language) {
		if(customMessages != null) {
			if(code == 220) {
				// welcome message
				String welcome = customMessages.get("welcome");
				if(!StringUtilities.isEmpty(welcome)) {
					return welcome;
				}
			}
			else if(code == 221) {
				// quit message
				String quit = customMessages.get("quit");
				if(!StringUtilities.isEmpty(quit)) {
					return quit;
				}
			}
		}
		return super.getMessage(code, subId, language);
	}

}
