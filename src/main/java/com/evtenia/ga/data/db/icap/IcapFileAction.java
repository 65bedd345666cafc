/*
 * Maps each file action to the one-letter code it is stored under, and turns a stored code back
 * into its action.
 */
package com.evtenia.ga.data.db.icap;

public enum IcapFileAction 
{
    ALLOW("A"), 
    DENY("D");

    private String code = null;
    private IcapFileAction(String s) {
        this.code = s;
    }
    
    public String getCode() {
        return this.code;
    }
    
    public static IcapFileAction parse(String icapResultCode) {
        IcapFileAction[] fileActions = values();
        for (int i = 0; i < fileActions.length; i++) {
            if (fileActions[i].getCode().equals(icapResultCode)) {
                return fileActions[i];
            }
        }
        
        // This is reached when no code matches, including when the argument is null, because
        // String.equals returns false for null.
        return null;
    }
}
