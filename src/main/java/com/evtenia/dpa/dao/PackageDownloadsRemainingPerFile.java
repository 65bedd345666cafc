package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * Domain object representing the number of downloads remaining per specific recipient and file.
 */
public class PackageDownloadsRemainingPerFile implements Serializable
{
    /** Constant <code>serialVersionUID=-3022171846538358634L</code> */
    private static final long serialVersionUID = -3022171846538358634L;

    /**
     * Plain value holder for one recipient and file pair. Every field keeps its default (null or
     * 0) until a setter runs, so 0 cannot tell "not loaded" from a real zero.
     */
    private String recipientId = null;
    private int fileId = 0;
    /**
     * downloadCount and downloadsRemaining are set independently; nothing here keeps them
     * consistent with each other.
     */
    private int downloadCount = 0;
    /**
     * The setter for this field is named setEmailAddres. Callers and reflective mappers must use
     * that exact name.
     */
    private String emailAddress = null;
    private int downloadsRemaining = 0;

    /**
     * <p>getRecipientId.</p>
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
    public void setRecipientId(String recipientId)
    {
        this.recipientId = recipientId;
    }

    /**
     * <p>getFileId.</p>
     *
     * @return a int.
     */
    public int getFileId()
    {
        return this.fileId;
    }

    /**
     * <p>Setter for the field <code>fileId</code>.</p>
     *
     * @param fileId a int.
     */
    public void setFileId(int fileId)
    {
        this.fileId = fileId;
    }

    /**
     * <p>getDownloadCount.</p>
     *
     * @return a int.
     */
    public int getDownloadCount()
    {
        return this.downloadCount;
    }

    /**
     * <p>Setter for the field <code>downloadCount</code>.</p>
     *
     * @param downloadCount a int.
     */
    public void setDownloadCount(int downloadCount)
    {
        this.downloadCount = downloadCount;
    }

    /**
     * <p>getEmailAddress.</p>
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
    public void setEmailAddres(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    /**
     * <p>Getter for the field <code>downloadsRemaining</code>.</p>
     *
     * @return a int.
     */
    public int getDownloadsRemaining()
    {
        return this.downloadsRemaining;
    }

    /**
     * <p>Setter for the field <code>downloadsRemaining</code>.</p>
     *
     * @param downloadsRemaining a int.
     */
    public void setDownloadsRemaining(int downloadsRemaining)
    {
        this.downloadsRemaining = downloadsRemaining;
    }
}
