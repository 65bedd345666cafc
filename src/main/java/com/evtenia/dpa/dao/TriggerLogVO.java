/*
 * Value object for one trigger execution in the audit log. It holds a service and an event type,
 * which are turned into labels through ServiceUtilities and EventType, a one-letter status
 * starting at 'A', timing, a domain and a renderer for the status icon. It implements IndexLogVO
 * by exposing eventId as the index log id and TRIGGER as the type. It carries a versioned SHA-512
 * checksum: generateChecksum builds it from identity, status, timing and domain fields, and
 * isValid recomputes it with the stored version and compares.
 */
package com.evtenia.dpa.dao;

import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.ga.data.db.auditlog.IndexLogType;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Base64;

import net.sf.jasperreports.renderers.SimpleDataRenderer;

public class TriggerLogVO implements IndexLogVO
{

    private long eventId = 0;

    private short service = 0;
    
    private int triggerId = 0;

    private String triggerName = null;

    private int eventTypeId = 0;

    /**
     * New rows start as 'A', so isStatusActive is true until setStatus changes it to 'S' or 'F'.
     */
    private char status = 'A';

    private Timestamp startTime = null; 

    private Timestamp endTime = null;

    private long timeTaken = 0;

    private SimpleDataRenderer statusIcon = null;
    
    private DomainVO domain = null;
    
    private String checksum = null;
    
    /**
     * Version written by the no-argument generateChecksum. generateChecksum(int) handles only
     * version 1, so raising this constant on its own yields empty checksums.
     */
    private static final int CURRENT_CHECKSUM_VERSION = 1;

    public TriggerLogVO()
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

    public short getService()
    {
        return service;
    }
    
    public String getServiceLabel()
    {
        return ServiceUtilities.getServiceLabel(service);
    }

    public void setService( short service )
    {
        this.service = service;
    }

    public void setEventTypeId( int eventTypeId )
    {
        this.eventTypeId = eventTypeId;
    }

    public int getEventTypeId()
    {
        return eventTypeId;
    }
    
    public String getEventTypeLabel()
    {
        return EventType.parse( eventTypeId ).getLabel();
    }

    public int getTriggerId()
    {
        return triggerId;
    }

    public void setTriggerId( int triggerId )
    {
        this.triggerId = triggerId;
    }

    public void setTriggerName( String triggerName )
    {
        this.triggerName = triggerName;
    }

    public String getTriggerName()
    {
        return triggerName;
    }

    public char getStatus()
    {
        return status;
    }

    public boolean isStatusSuccessful()
    {
        return status == 'S';
    }

    public boolean isStatusFailed()
    {
        return status == 'F';
    }

    public boolean isStatusActive()
    {
        return status == 'A';
    }

    public void setStatus( char status )
    {
        this.status = status;
    }

    public Timestamp getStartTime()
    {
        return startTime;
    }

    public void setStartTime( Timestamp startTime )
    {
        this.startTime = startTime;
    }

    public Timestamp getEndTime()
    {
        return endTime;
    }

    public void setEndTime( Timestamp endTime )
    {
        this.endTime = endTime;
    }

    public long getTimeTaken()
    {
        return timeTaken;
    }

    public void setTimeTaken( long timeTaken )
    {
        this.timeTaken = timeTaken;
    }

    public SimpleDataRenderer getStatusIcon()
    {
        return statusIcon;
    }

    public void setStatusIcon( SimpleDataRenderer statusIcon )
    {
        this.statusIcon = statusIcon;
    }

    public DomainVO getDomain()
    {
        return domain;
    }

    public void setDomain( DomainVO domain )
    {
        this.domain = domain;
    }
    
    
    
    public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	/**
     * Check if the trigger execution log is valid
     */
    public boolean isValid() {
		// Throws on a null checksum or on a non-numeric prefix. A stored version that
		// generateChecksum(int) does not handle yields "" and so compares false.
		if(getChecksum().contains(":")) {
	    	int version = Integer.parseInt(getChecksum().split(":")[0]);
	        return getChecksum().equals(generateChecksum(version));
		}
		else {
			return getChecksum().equals(generateChecksum());
		}
    }
    
	/**
     * Generate the current checksum for the trigger execution log
     */
    public String generateChecksum() {
		return generateChecksum(CURRENT_CHECKSUM_VERSION);
    }

	public String generateChecksum(int version) {
    	switch(version) {
    		// eventId, triggerId and service are added as numbers before triggerName turns the
    		// expression into text, and the remaining fields are appended as text. For example,
    		// eventId 100, triggerId 5, service 2, name "T", event type 3, status 'S', time 40 and
    		// domain id 7 give "107T3S407". The domain must be set, since getDomain().getId() is
    		// read here.
    		case 1:
		    // Static salt string
		        String salt = "6}@:d?(Y}3&R`=~E";
		        // We will be using SHA-512
		        String algorithm = "SHA-512";
		        // Generate the string used to represent the integrity validation checkpoints (concat)
		        String eventTriggerDetails = getEventId() + getTriggerId() + getService() + getTriggerName() + getEventTypeId() + getStatus() + getTimeTaken() + getDomain().getId();
		 
		        // The salted string is encoded with the platform default charset, and the 64-byte
		        // digest becomes 88 Base64 characters, giving a 90-character "1:..." value.
		        // startTime, endTime and statusIcon are not part of the input, so changing them
		        // does not affect isValid.
		        try {
		            MessageDigest md = MessageDigest.getInstance(algorithm);
		            md.update((salt+eventTriggerDetails).getBytes());
		            byte[] digest = md.digest();
		            String version1 = new String(Base64.getEncoder().encode(digest));
			        return version + ":" + version1;
		        } 
		        catch(NoSuchAlgorithmException e) {
		        }
    			// Reached on NoSuchAlgorithmException; the result is then "", the same as for any
    			// version other than 1.
    			break;
    	}
		return "";
    }

	/**
	 * The index log id is the eventId itself, with no separate counter.
	 */
	@Override
	public long getIndexLogId() {
		return this.eventId;
	}

	@Override
	public IndexLogType getIndexLogType() {
		return IndexLogType.TRIGGER;
	}
	
}
