/*
 * Lists the action types stored on email tokens, each with a fixed integer code. parse maps a code
 * back to its constant and returns null for unknown codes such as 0 or 3.
 */
package com.evtenia.ga.core.email;

public enum EmailActionType {
    
	GODRIVE_SHARE_ITEM(1),
	WEB_USER_SHARE(2)
	;

    private int c;
    
    EmailActionType(int c) {
         this.c = c;
    }
    
    public int getCode() { return c;}
    
    public static EmailActionType parse(int val) {
        
        EmailActionType types[] = EmailActionType.values();
        for (EmailActionType tmp: types) {
            if (tmp.getCode() == val)
                return tmp;
        }
        return null;
    }
}
