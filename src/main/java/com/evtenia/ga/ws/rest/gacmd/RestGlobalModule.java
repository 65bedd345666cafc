/*
 * Decodes a REST bitmask of modules into GlobalIndexModule values. Each constant owns one
 * power-of-two bit, and getGlobalIndexModule walks the constants in declaration order, collecting
 * those whose bit is set, while getAllModules returns every mapped module without filtering.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;

import java.util.ArrayList;
import java.util.List;

public enum RestGlobalModule
{
	AS2(1, GlobalIndexModule.AS2),
	FTP(2, GlobalIndexModule.FTP),
	FTPS(4, GlobalIndexModule.FTPS),
	SFTP(8, GlobalIndexModule.SFTP),
	GOFAST(16, GlobalIndexModule.GOFAST),
	GODRIVE(32, GlobalIndexModule.GODRIVE),
	PROJECTS(64, GlobalIndexModule.PROJECTS),
	SECUREFOLDERS(128, GlobalIndexModule.SECUREFOLDERS),
	SECUREFORMS(256, GlobalIndexModule.SECUREFORMS),
	TRIGGERS(512, GlobalIndexModule.TRIGGERS),
	SECUREMAIL(1024, GlobalIndexModule.SECUREMAIL),
	AS4(2048, GlobalIndexModule.AS4),
	PESIT(4096, GlobalIndexModule.PESIT);
	
	private int bit = -1;
	private GlobalIndexModule module = null;
	
	RestGlobalModule(int bit, GlobalIndexModule module)
	{
		this.bit = bit;
		this.module = module;
	}
	
	public static List<GlobalIndexModule> getGlobalIndexModule(int bitmask)
	{
		List<GlobalIndexModule> list = new ArrayList<GlobalIndexModule>(13);
		// Bitmask 6 yields [FTP, FTPS] and 0 yields an empty list, while bits above 4096 are
		// ignored. The > 0 test works because every bit value is positive.
		for (RestGlobalModule module: RestGlobalModule.values())
			if ((bitmask & module.bit) > 0)
				list.add(module.module);
		
		return list;
	}
	
	public static List<GlobalIndexModule> getAllModules()
	{
		List<GlobalIndexModule> list = new ArrayList<GlobalIndexModule>(13);
		for (RestGlobalModule module: RestGlobalModule.values())
			list.add(module.module);
		
		return list;
	}
}
