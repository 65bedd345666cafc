/*
 * Decodes a REST protocol bitmask into GlobalIndexProtocol values in declaration order, and
 * getAllProtocols returns every one unfiltered.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;

import java.util.ArrayList;
import java.util.List;

public enum RestGlobalProtocol
{
	/**
	 * Bits here are numbered independently of RestGlobalModule: AS2 is 16 here but 1 there, so a
	 * mask for one cannot be passed to the other.
	 */
	HTTPS(1, GlobalIndexProtocol.HTTPS),
	FTP(2,GlobalIndexProtocol.FTP),
	FTPS(4,GlobalIndexProtocol.FTPS),
	SFTP(8, GlobalIndexProtocol.SFTP),
	AS2(16, GlobalIndexProtocol.AS2),
	GOFAST(32,GlobalIndexProtocol.GOFAST),
	AS4(64, GlobalIndexProtocol.AS4),
	PESIT(128, GlobalIndexProtocol.PESIT);
	
	private int bit = -1;
	private GlobalIndexProtocol protocol = null;
	
	RestGlobalProtocol(int bit, GlobalIndexProtocol protocol)
	{
		this.bit = bit;
		this.protocol = protocol;
	}
	
	public static List<GlobalIndexProtocol> getGlobalIndexProtocol(int bitmask)
	{
		List<GlobalIndexProtocol> list = new ArrayList<GlobalIndexProtocol>(10);
		// Bitmask 17 yields [HTTPS, AS2]; 0 gives an empty list, and bits above 128 are ignored.
		for (RestGlobalProtocol protocol: RestGlobalProtocol.values())
			if ((bitmask & protocol.bit) > 0)
				list.add(protocol.protocol);
		
		return list;
	}
	
	public static List<GlobalIndexProtocol> getAllProtocols()
	{
		List<GlobalIndexProtocol> list = new ArrayList<GlobalIndexProtocol>(10);
		for (RestGlobalProtocol protocol: RestGlobalProtocol.values())
			list.add(protocol.protocol);
		
		return list;
	}
}
