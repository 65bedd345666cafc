/*
 * Three indicator levels, each carrying the lowercase class name returned by getClassName.
 */
package com.evtenia.ga.data.db.auditlog;

public enum AuditLogIndicatorClassEnum { 
    WHITE("white"), RED("red"), YELLOW("yellow");

    private String className;
    
    AuditLogIndicatorClassEnum( String className){
		this.className= className; 
    }
    
    public String getClassName(){
    	return className;
    }
}
