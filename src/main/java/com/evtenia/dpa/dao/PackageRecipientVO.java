package com.evtenia.dpa.dao;

import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.ga.core.securemail.RecipientType;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

import javax.mail.internet.InternetAddress;

/**
 * This object represents a package recipient database record.
 */
public class PackageRecipientVO implements Serializable
{
    /** Constant <code>serialVersionUID=-5235157271929114637L</code> */
    private static final long serialVersionUID = -5235157271929114637L;

    /**
     * Every field starts as null or 0 except recipientType. status and inboxStatus stay null until
     * set, so callers must check them before switching on them.
     */
    private String packageId = null;
    private String recipientId = null; 
    /**
     * A userId of 0 is simply the default int value and is indistinguishable from an explicitly
     * stored 0.
     */
    private int userId = 0;
    private String emailAddress = null;
    private String name = null;
    private PackageRecipientStatus status = null;
    private int sendAttempts = 0;
    private Timestamp sentOn = null;
    private Timestamp readNotificationSentOn = null;
    private PackageInboxStatus inboxStatus = null;
    private String smsPhone = null;
    private RecipientType recipientType = null;

    /**
     * <p>Constructor for PackageRecipientVO.</p>
     */
    public PackageRecipientVO()
    {
        // Defaults the recipient to TO, so a recipient built without an explicit type is treated
        // as a direct recipient rather than null.
        this.recipientType = RecipientType.TO;
    }
    
    /**
     * <p>Getter for the field <code>packageId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getPackageId()
    {
        return this.packageId;
    }

    /**
     * <p>Setter for the field <code>packageId</code>.</p>
     *
     * @param packageId a {@link java.lang.String} object.
     */
    public void setPackageId(final String packageId)
    {
        this.packageId = packageId;
    }

    /**
     * <p>Getter for the field <code>recipientId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getRecipientId()
    {
        return this.recipientId;
    }

    /**
     * <p>Setter for the field <code>recipientId</code>.</p>
     *
     * @param recipientId a {@link java.lang.String} object.
     */
    public void setRecipientId(final String recipientId)
    {
        this.recipientId = recipientId;
    }
    
    /**
     * <p>Getter for the field <code>emailAddress</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getEmailAddress()
    {
        return this.emailAddress;
    }

    /**
     * <p>Setter for the field <code>emailAddress</code>.</p>
     *
     * @param emailAddress a {@link java.lang.String} object.
     */
    public void setEmailAddress(final String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    /**
     * <p>Getter for the field <code>name</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * <p>Setter for the field <code>name</code>.</p>
     *
     * @param name a {@link java.lang.String} object.
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * <p>Getter for the field <code>status</code>.</p>
     *
     * @return a {@link com.evtenia.dpa.packages.PackageRecipientStatus} object.
     */
    public PackageRecipientStatus getStatus()
    {
        return this.status;
    }

    /**
     * <p>Setter for the field <code>status</code>.</p>
     *
     * @param status a {@link com.evtenia.dpa.packages.PackageRecipientStatus} object.
     */
    public void setStatus(final PackageRecipientStatus status)
    {
        this.status = status;
    }

    /**
     * <p>Getter for the field <code>sendAttempts</code>.</p>
     *
     * @return a int.
     */
    public int getSendAttempts()
    {
        return this.sendAttempts;
    }

    /**
     * <p>Setter for the field <code>sendAttempts</code>.</p>
     *
     * @param sendAttempts a int.
     */
    public void setSendAttempts(int sendAttempts)
    {
        this.sendAttempts = sendAttempts;
    }

    /**
     * <p>Getter for the field <code>sentOn</code>.</p>
     *
     * @return a {@link java.sql.Timestamp} object.
     */
    public Timestamp getSentOn()
    {
        return this.sentOn;
    }

    /**
     * <p>Setter for the field <code>sentOn</code>.</p>
     *
     * @param sentOn a {@link java.sql.Timestamp} object.
     */
    public void setSentOn(Timestamp sentOn)
    {
        this.sentOn = sentOn;
    }

    /**
     * <p>Getter for the field <code>readNotificationSentOn</code>.</p>
     *
     * @return a {@link java.sql.Timestamp} object.
     */
    public Timestamp getReadNotificationSentOn()
    {
        return this.readNotificationSentOn;
    }

    /**
     * <p>Setter for the field <code>readNotificationSentOn</code>.</p>
     *
     * @param readNotificationSentOn a {@link java.sql.Timestamp} object.
     */
    public void setReadNotificationSentOn(Timestamp readNotificationSentOn)
    {
        this.readNotificationSentOn = readNotificationSentOn;
    }

    /**
     * <p>Getter for the field <code>userId</code>.</p>
     *
     * @return a int.
     */
    public int getUserId()
    {
        return this.userId;
    }

    /**
     * <p>Setter for the field <code>userId</code>.</p>
     *
     * @param userId a int.
     */
    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    /**
     * <p>Getter for the field <code>inboxStatus</code>.</p>
     *
     * @return a {@link com.evtenia.dpa.packages.PackageInboxStatus} object.
     */
    public PackageInboxStatus getInboxStatus()
    {
        return this.inboxStatus;
    }

    /**
     * <p>Setter for the field <code>inboxStatus</code>.</p>
     *
     * @param inboxStatus a {@link com.evtenia.dpa.packages.PackageInboxStatus} object.
     */
    public void setInboxStatus(PackageInboxStatus inboxStatus)
    {
        this.inboxStatus = inboxStatus;
    }

    /**
     * @return the smsPhone
     */
    public String getSmsPhone()
    {
        return smsPhone;
    }

    /**
     * @param smsPhone the smsPhone to set
     */
    public void setSmsPhone(String smsPhone)
    {
        this.smsPhone = smsPhone;
    }

    /**
     * Gets the {@link InternetAddress} for this recipient. If a name is present, it's
     * encoded as UTF-8
     * 
     * @return
     * @throws UnsupportedEncodingException 
     */
    public InternetAddress getInternetAddress() throws UnsupportedEncodingException
    {
        // Builds a new address on every call, so changes to the returned object do not affect this
        // recipient.
        InternetAddress address = new InternetAddress();
        // The address is assigned without parsing, so a malformed emailAddress only surfaces
        // later, when the message is sent.
        address.setAddress(this.emailAddress);
        // The display name is encoded as UTF-8 so non-ASCII names survive in mail headers. UTF-8
        // support is required of every JVM, so the declared UnsupportedEncodingException is not
        // expected here.
        address.setPersonal(this.name, "UTF-8");
        return address;
    }

	/**
	 * <p>Getter for the field <code>recipientType</code>.</p>
	 *
	 * @return a {@link com.evtenia.ga.core.securemail.RecipientType} object.
	 */
	public RecipientType getRecipientType() {
		return recipientType;
	}

	/**
	 * <p>Setter for the field <code>recipientType</code>.</p>
	 *
	 * @param recipientType a {@link com.evtenia.ga.core.securemail.RecipientType} object.
	 */
	public void setRecipientType(RecipientType recipientType) {
		this.recipientType = recipientType;
	}
}
