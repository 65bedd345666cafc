/*
 * Named actions; parse uppercases the input to match a constant name, throwing
 * IllegalArgumentException for unknown names.
 */
package com.evtenia.dpa.ghttps.servlets;

public enum Command {
	CD,LIST,MKDIR,DELETE,RENAME,DOWNLOAD,UPLOAD;
	
	public static Command parse(String cmd){
		for(Command c:Command.values())
			if(cmd.toUpperCase().equals(c.toString()))
				return c;
		throw new IllegalArgumentException("Invalid action: "+cmd);
	}
}
