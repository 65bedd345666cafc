/*
 * Wraps a package value object for display. The status label is looked up in the secure mail
 * messages for the locale given to the constructor, while the size is formatted with the locale of
 * the current settings. The address getters return the shortened forms stored in the value object,
 * and the modified date is offered both as raw milliseconds and as formatted text.
 */
package com.evtenia.ga.ui.core.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.util.Locale;

public class PackageUI extends UIWrapperVO {

    private static final long serialVersionUID = -9029369965843954179L;
    private PackageVO vo = null;

    public PackageUI(Locale locale, PackageVO vo) {
        super(locale);
        this.vo = vo;
    }

    public PackageVO getVo() {
        return vo;
    }

    public String getId() {
        return vo.getId();
    }

    /**
     * The status label key is resolved with this object's locale, which may differ from the
     * settings locale that getSize uses.
     */
    public String getStatus() {
        return SecureMailMessages.getString(vo.getStatus().getLabel(), getLocale());
    }

    public String getSize() {
        return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), vo.getPackageSize(), false, true);
    }

    public String getUser() {
        return vo.getCreatedBy();
    }

    public String getToAddress() {
        return vo.getToAddressAbbr();
    }

    public String getCcAddress() {
        return vo.getCcAddressAbbr();
    }

    public String getBccAddress() {
        return vo.getBccAddressAbbr();
    }

    /**
     * Shortens the address to 25 characters with StringUtilities.shorten, for tight table cells.
     */
    public String getToAddressShortened() {
        return StringUtilities.shorten(getToAddress(), 25);
    }

    public String getCcAddressShortened() {
        return StringUtilities.shorten(getCcAddress(), 25);
    }

    public String getBccAddressShortened() {
        return StringUtilities.shorten(getBccAddress(), 25);
    }

    /**
     * Returns epoch milliseconds from Timestamp.getTime. A null modified date raises a
     * NullPointerException here.
     */
    public long getModifiedOn() {
        return vo.getModifiedOn().getTime();
    }

    /**
     * Formatted text of the same timestamp that getModifiedOn returns.
     */
    public String getDisplayModifiedOn() {
        return formatTimestamp(vo.getModifiedOn());
    }
}
