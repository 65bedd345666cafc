/*
 * Lists which users a login method applies to, each with a display label and the one-letter code
 * stored in user_type. Unlike LoginMethodType.parse, parse here rejects an unknown or null code
 * with IllegalArgumentException.
 */
package com.evtenia.ga.data.db.loginmethod;

public enum LoginMethodUserType {
    
    BOTH("Admin/Web User", "B"), 
    ADMIN("Admin User", "A"),
    WEB("Web User", "W");
    
    private LoginMethodUserType(String label, String code){
	this.label = label;
	this.code = code;
    }
    
    private String label = null;
    private String code = null;
    
    public String getLabel() {
        return label;
    }
    
    public String getCode(){
	return code;
    }
    
    /**
     * Returns the label, so a constant prints as text such as "Web User".
     */
    public String toString(){
	return label;
    }
    
    public static LoginMethodUserType parse(String value){
	for(LoginMethodUserType type : LoginMethodUserType.values()){
	    if(type.getCode().equalsIgnoreCase(value)){
		return type;
	    }
	}
	throw new IllegalArgumentException("Invalid Login Method User Type: "+value);
    }
}
