/*
 * Maps each supported directory server kind to a display label, and turns such a label back into
 * its constant with a case-insensitive match.
 */
package com.evtenia.dpa.j2ee.forms.loginmethods;

public enum LDAPServerType
{
	ACTIVE_DIRECTORY("Active Directory"),
	ACTIVE_DIRECTORY_LDS("AD LDS (ADAM)"),
	APACHE_DS("Apache DS"), 
	IBM_TIVOLI("IBM Tivoli"),
	OracleDS("Oracle Directory Service"),
	GENERIC_LDAP("Generic LDAP");
	
	private String name = null;
	
	private LDAPServerType(String name){
		this.name=name;
	}
	
	public String getName(){
		return this.name;
	}
	
	/**
	 * Throws when no label matches, which includes null input.
	 */
	public static LDAPServerType parse(String s) throws IllegalArgumentException	{
		for(LDAPServerType type : values())
			if(type.getName().equalsIgnoreCase(s))
				return type;

		throw new IllegalArgumentException("Invalid LDAP Server Type: " + s);
	}
}
