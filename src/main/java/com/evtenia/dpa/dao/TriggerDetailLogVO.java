/*
 * Value object for one detail message logged for a trigger within an event, with a one-letter
 * severity and an integrity checksum. generateChecksum builds "version:" followed by the Base64
 * SHA-512 digest of a fixed salt plus selected fields. isValid recomputes that value using the
 * version in the stored prefix and compares the two strings, so the checksum must be set before
 * isValid is called.
 */
package com.evtenia.dpa.dao;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Base64;

public class TriggerDetailLogVO
{

    private long eventId = 0;

    private int triggerId = 0;

    private Timestamp logTime = null;

    /**
     * Defaults to the char zero, which matches none of 'I', 'W' or 'E'.
     */
    private char severity;

    private String remarks = null;
    
    private String checksum = null;

    public TriggerDetailLogVO()
    {

    }

    public long getEventId()
    {
        return eventId;
    }

    public void setEventId( long eventId )
    {
        this.eventId = eventId;
    }

    public int getTriggerId()
    {
        return triggerId;
    }

    public void setTriggerId( int triggerId )
    {
        this.triggerId = triggerId;
    }

    public Timestamp getLogTime()
    {
        return logTime;
    }

    public void setLogTime( Timestamp logTime )
    {
        this.logTime = logTime;
    }

    public char getSeverity()
    {
        return severity;
    }

    public boolean isSeverityInfo()
    {
        return severity == 'I';
    }

    public boolean isSeverityWarning()
    {
        return severity == 'W';
    }

    public boolean isSeverityError()
    {
        return severity == 'E';
    }

    public void setSeverity( char severity )
    {
        this.severity = severity;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public void setRemarks( String remarks )
    {
        this.remarks = remarks;
    }
    
    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum( String checksum )
    {
        this.checksum = checksum;
    }

    /**
     * A null checksum throws here, and a non-numeric prefix before the first colon throws
     * NumberFormatException. A prefix other than 1 makes generateChecksum return "", so such a
     * checksum never matches.
     */
    public boolean isValid() {
    	if(getChecksum().contains(":")) {
        	int version = Integer.parseInt(getChecksum().split(":")[0]);
            return getChecksum().equals(generateChecksum(version));
    	}
    	else {
			return getChecksum().equals(generateChecksum());
    	}
    }

	public String generateChecksum() {
		return this.generateChecksum(1);
	}

    public String generateChecksum(int version) {
    	switch (version) {
    		case 1:
		        String salt = "6}@:d?(Y}3&R`=~E";
		        String algorithm = "SHA-512";
		        // The first operands are numeric, so eventId, triggerId and the severity's char
		        // code are added as numbers before remarks is appended as text. For example, 10,
		        // 2, 'I' (73) and "x" give "85x".
		        String eventTriggerDetails = getEventId() + getTriggerId() + getSeverity() + getRemarks();
		        try {
		
		            MessageDigest md = MessageDigest.getInstance( algorithm );
		            // The salted string is encoded with the platform default charset, so non-ASCII
		            // remarks hash alike only under the same default.
		            md.update( ( salt + eventTriggerDetails ).getBytes() );
		            byte[] digest = md.digest();
		            // The 64-byte digest becomes 88 Base64 characters, so a version 1 checksum is
		            // 90 characters long.
		            String version1 = new String(Base64.getEncoder().encode(digest));
			        return version + ":" + version1;
		        }
		        catch(NoSuchAlgorithmException e) {
		        }
    			// Reached when SHA-512 is unavailable, leaving "" as the result, the same as for
    			// any version other than 1.
    			break;
    	}
		return "";
    }

}
