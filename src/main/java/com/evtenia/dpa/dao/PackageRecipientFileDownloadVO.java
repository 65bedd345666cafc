package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * POJO represents a row from the DPA_PACKAGE_RECIPIENT_FILE_DOWNLOADS table.
 * <p/>
 * Use this object to maintain download count per recipient, per file.
 */
public class PackageRecipientFileDownloadVO implements Serializable
{
    /** Constant <code>serialVersionUID=8398454739601603104L</code> */
    private static final long serialVersionUID = 8398454739601603104L;

    /**
     * Mirrors one row of the per-recipient, per-file download table. recipientId together with
     * fileId identifies the row.
     */
    private String recipientId = null;
    private int fileId = 0;
    /**
     * Starts at 0, which matches a file that has not been downloaded. Incrementing is done through
     * the DAO, not here.
     */
    private int downloadCount = 0;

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
    public void setRecipientId(final String recipientId)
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
    public void setFileId(final int fileId)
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
    public void setDownloadCount(final int downloadCount)
    {
        this.downloadCount = downloadCount;
    }
}
