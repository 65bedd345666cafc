package com.evtenia.dpa.dao;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Domain object representing the number of downloads remaining per specific recipient and file.
 */
public class PackageDownloadsRemainingPerRecipient implements Serializable
{
    /** Constant <code>serialVersionUID=-3022171846538358634L</code> */
    private static final long serialVersionUID = -3022171846538358634L;

    /** Constant <code>settings</code> */
    @SuppressWarnings("static-access")
    private static DPASettings settings = DPASettings.getCurrentSettings();
    
    /**
     * Same per-recipient, per-file download data as PackageDownloadsRemainingPerFile, plus the
     * file name, size, package and encryption key needed for display and download.
     */
    private String recipientId = null;
    private int fileId = 0;
    private int downloadCount = 0;
    private String fileName = null;
    private long fileSize = 0L;
    private int downloadsRemaining = 0;
    private String packageId = null;
    /**
     * Held as a plain string and copied as-is by the getter and setter.
     */
    private String encryptionKey = null;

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

    /**
     * <p>Getter for the field <code>fileName</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getFileName()
    {
        return this.fileName;
    }

    /**
     * <p>getEscapedFileName.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getEscapedFileName()
    {
        // Escapes the name so it can be placed inside a JavaScript string literal. The raw name
        // from getFileName must not be used there.
        return StringUtilities.escapeJavaScript(this.fileName);
    }
    
    /**
     * <p>Setter for the field <code>fileName</code>.</p>
     *
     * @param fileName a {@link java.lang.String} object.
     */
    public void setFileName(final String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * <p>getDownloadsRemaining.</p>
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
    public void setDownloadsRemaining(final int downloadsRemaining)
    {
        this.downloadsRemaining = downloadsRemaining;
    }

    /**
     * <p>getFileSize.</p>
     *
     * @return a long.
     */
    public long getFileSize()
    {
        return this.fileSize;
    }

    /**
     * <p>getFileSizeInKB.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getFileSizeInKB()
    {
        // Divides by 1024, not 1000. For example, 1536 bytes gives 1.5 and 1000 bytes gives
        // 0.9765625.
        double fileSizeInKB = ((double)this.fileSize/(double)1024);

        // Uses the locale from the settings captured when the class loaded, not the browser
        // locale. The decimal separator can therefore differ from getBrowserLocaleDisplaySize.
        NumberFormat formatter = NumberFormat.getInstance(settings.getLocale());
        // Keeps at most two decimals and drops trailing zeros. For example, 0.9765625 shows as
        // 0.98 and 1.5 shows as 1.5, not 1.50.
        formatter.setMaximumFractionDigits(2);
        String fileSizeFormatted = formatter.format(fileSizeInKB);
        
        return fileSizeFormatted;
    }
    
    /**
     * <p>getDisplaySize.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getDisplaySize()
    {
    	// use the locale from the default DPA settings
        return FileSizeFormatter.format(settings.getLocale(), this.fileSize, false, true);
    }
    
    /**
     * <p>getBrowserLocaleDisplaySize.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getBrowserLocaleDisplaySize()
    {
    	// use the locale of the user's browser
    	Locale browserLocale = WebClientUIUtilities.getBrowserLocale();
        // Same size formatting as getDisplaySize. Only the locale source differs, so the two
        // methods can disagree for the same file.
        return FileSizeFormatter.format(browserLocale, this.fileSize, false, true);
    }

    /**
     * <p>Setter for the field <code>fileSize</code>.</p>
     *
     * @param fileSize a long.
     */
    public void setFileSize(final long fileSize)
    {
        this.fileSize = fileSize;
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
	 * <p>Getter for the field <code>encryptionKey</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getEncryptionKey() {
		return encryptionKey;
	}

	/**
	 * <p>Setter for the field <code>encryptionKey</code>.</p>
	 *
	 * @param encryptionKey a {@link java.lang.String} object.
	 */
	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}
}
