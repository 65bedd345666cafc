/*
 * Maps folder permission codes to constants, where READWRITE's 3 equals READ 1 OR WRITE 2;
 * parsePermission throws IllegalArgumentException for any other code, such as 0.
 */
package com.evtenia.ga.core.domain;

public enum DomainFolderPermission {
	READ(1),
	WRITE(2),
	READWRITE(3);
	
	int permission=0;
	
	DomainFolderPermission(int p) {
		this.permission=p;
	}
	
	public int getPermission() {
		return permission;
	}
	
	public static DomainFolderPermission parsePermission(int p) {
		DomainFolderPermission[] c=values();
		for(int i=0;i<c.length;i++) {
			if(c[i].getPermission()==p)
				return c[i];
		}
		
		throw new IllegalArgumentException("Invalid compare type: "+p);		
	}
}
