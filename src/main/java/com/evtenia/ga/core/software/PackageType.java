/*
 * Separates installer packages from upgrader packages by code and name, with case-insensitive
 * lookup by either that returns UNKNOWN when nothing matches.
 */
package com.evtenia.ga.core.software;

public enum PackageType 
{
	UNKNOWN("0", "unknown"),
    INSTALLER("1", "install"),
    UPGRADER("2", "upgrade");
    
    private String code;
    private String name;
    
    PackageType(String code, String name) {
    	this.code=code;
    	this.name=name;
    }
    
    public String getCode() {
    	return this.code;
    }
    
    public String getName() {
    	return this.name;
    }
    
    /**
     * The names are "install" and "upgrade", so "Upgrade" returns UPGRADER but "installer" returns
     * UNKNOWN.
     */
    public static PackageType parseByName(String name) {
    	PackageType[] types=PackageType.values();
    	for(PackageType type:types) {
    		if(type.getName().equalsIgnoreCase(name)) {
    			return type;
    		}
    	}
    	return UNKNOWN;
    }
    
    public static PackageType parseByCode(String code) {
    	PackageType[] types=PackageType.values();
    	for(PackageType type:types) {
    		if(type.getCode().equalsIgnoreCase(code)) {
    			return type;
    		}
    	}
    	return UNKNOWN;
    }
}
