/*
 * Wraps an ignored package file value object for display. The name and hash are passed through
 * unchanged, and the size is formatted for the locale of the current settings.
 */
package com.evtenia.ga.ui.core.securemail;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.securemail.IgnoredPackageFileVO;

public class IgnoredPackageFileUI {
    private IgnoredPackageFileVO vo = null;

    public IgnoredPackageFileUI(IgnoredPackageFileVO vo) {
        this.vo = vo;
    }

    public String getHash() {
        return vo.getHash();
    }

    public String getSize() {
        // The formatted size uses the locale from the current settings and not a locale held by
        // this object.
        return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), vo.getSize(), false, true);
    }

    public String getName() {
        return vo.getName();
    }

    public IgnoredPackageFileVO getVo() {
        return vo;
    }
}
