/*
 * Defines the generalized event kinds that the global index stores, each with a numeric string
 * code and a display label. Codes run without gaps from "0" for UNKNOWN to "71", one per constant.
 * parse turns a stored code back into its constant. GlobalIndexEventFactory produces these values
 * from commands, GoDrive event types and job event types.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

/**
 * Enumerates the possible global index event type.
 */
public enum GlobalIndexEvent
{
    /**
     * UNKNOWN is what GlobalIndexEventFactory returns for any input it has no case for.
     */
    UNKNOWN ("0", "Unknown"),
    CONNECT("1", "Connect"),
    DISCONNECT("2", "Disconnect"),
    LOGIN("3", "Login"),
    DOWNLOAD("4", "Download"),
    UPLOAD("5", "Upload"),
    CREATE_DIRECTORY("6", "Create Directory"),
    DELETE("7", "Delete"),
    RENAME("8", "Rename"),
    CHMOD("9", "Change Permission"),
    CHECKSUM("10", "Checksum"),
    SHARE("11", "Share"),
    CREATE_PACKAGE("12", "Create Package"),
    ADD_ATTACHMENT("13", "Add Attachment"),
    READ_PACKAGE("14", "Read Package"),
    DOWNLOAD_ATTACHMENT("15", "Download Attachment"),
    RECIPIENT_EMAIL("16", "Recipient Email"),
    REVOKE_PACKAGE("17", "Revoke Package"),
    DELETE_PACKAGE("18", "Delete Package"),
    DELETE_ATTACHMENT("19", "Delete Attachment"),
    SUBMIT_PACKAGE("20", "Submit Package"),
    INBOX_REMOVAL("21", "Inbox Removal"),
    SERVICE("22", "Service"),
    INVITATION("23", "Invitation"),
    REGISTRATION("24", "Registration"),
    FORGOT_PASSWORD("25", "Forgot Password"),
    USER("26", "User"),
    CHANGE_PASSWORD("27", "Change Password"),
    LOGOUT("28", "Logout"),
    PIN_NOTIFICATION("29", "PIN Notification"),
    PIN_SUBMIT("30", "PIN Submission"),
    APPROVE_REGISTRATION("31", "Approve Registration"),
    DENY_REGISTRATION("32", "Deny Registration"),
    DEVICE_STATUS("33", "Device Status"),
    ADD_COMMENT("34", "Add Comment"),
    DELETE_COMMENT("35", "Delete Comment"),
    LOCK("36", "Lock"),
    RESTORE("37", "Restore"),
    RESTORE_REVISION("38", "Restore Revision"),
    ACCEPT_SHARE("39", "Accept Share"),
    DENY_SHARE("40", "Deny Share"),
    SHARE_INVITE("41", "Share Invitation"),
    REVOKE_SHARE_INVITE("42", "Revoke Invitation"),
    REVOKE_SHARE("43", "Revoke Share"),
    MOVE("44", "Move"),
    TRASH("45", "Trash"),
    UNLOCK("46", "Unlock"),
    UPDATE("47", "Update"),
    TRIGGERS("48", "Triggers"),
    READFILE("49", "Read File"),
    WRITEFILE("50", "Write File"),
    TRANSFERFILE("51", "Transfer File"),
    RENAMEFILE("52", "Rename File"),
    DELETEFILE("53", "Delete File"),
    READWRITEFILE("54", "Read/Write File"),
    MDNRECEIVED("55", "MDN Received"),
    PARTIAL_LOGIN("56", "Partial Login"),
    UPLOAD_FORM_FILE("57", "Upload Form File"),
    DOWNLOAD_FORM_FILE("58", "Download Form File"), 
    DELETE_FORM_FILE("59", "Delete Form File"), 
    SUBMIT_FORM("60", "Submit Form"),
    CREATE_FORM("61", "Create Form Draft"), 
    DELETE_FORM("62", "Delete Form Draft"), 
    CREATE_LINK("63", "Create Link"),
    DELETE_LINK("64", "Delete Link"),
    PUSH("65", "Push"),
    PULL("66", "Pull"),
    RECEIPT_RECEIVED("67", "Receipt Received"),
    ERROR_RECEIVED("68", "Error Received"),
    SEND("69", "Send"),
    RECEIVE("70", "Receive"),
    ANTIVIRUS_SCAN("71", "Antivirus Scan");   
    
    /**
     * The value that parse matches against. It must stay unique across constants, because parse
     * returns the first match in declaration order.
     */
    private String code = null;
    /**
     * Display text only; parsing never looks at it.
     */
    private String label = null;
    
    
    /**
     * Constructor.
     * 
     * @param code
     * @param label
     */
    private GlobalIndexEvent(String code, String label)
    {
        this.code = code;
        this.label = label;
    }
    
    /**
     * Gets the String code for the log events.
     * 
     * @return String code
     */
    public String getCode()
    {
        return this.code;
    }
    
    /**
     * Gets the label for the log events.
     * 
     * @return label
     */
    public String getLabel()
    {
        return this.label;
    }
  
    /**
     * Parses the index event.
     * 
     * @param code a given code
     * 
     * @return index event
     */
    public static GlobalIndexEvent parse(String code)
    {
        // Linear scan in declaration order. Because the codes are digits, equalsIgnoreCase acts as
        // plain equality, and a null code matches nothing. Example: "5" returns UPLOAD after six
        // comparisons.
        for (GlobalIndexEvent event : values())
        {
            if (event.code.equalsIgnoreCase(code))
                return event;
        }
        
        // An unmatched code, including null or "72", throws here rather than yielding UNKNOWN.
        // UNKNOWN is returned only for its own code "0".
        throw new IllegalArgumentException("Invalid index event type code: " + code);
    }
}
