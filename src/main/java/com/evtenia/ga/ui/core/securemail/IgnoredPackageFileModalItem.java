/*
 * Pairs an ignored package file value object with a UI wrapper built from it and a temporary flag.
 * It also finds the file on disk: a non-empty temporary path wins, and otherwise the file is
 * looked up by hash under the packages directory. Both isFileExist and getFile store the file they
 * resolve in a field that they share.
 */
package com.evtenia.ga.ui.core.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceLocalFile;
import com.evtenia.ga.data.db.securemail.IgnoredPackageFileVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgnoredPackageFileModalItem {
    private static Logger LOGGER = LoggerFactory.getLogger(IgnoredPackageFileModalItem.class);

    private IgnoredPackageFileVO wrappedVO = null;
    private IgnoredPackageFileUI wrappedUI = null;
    private boolean temporary = false;
    /**
     * When this is null or empty, isFileExist and getFile look for the file by hash instead of by
     * this path.
     */
    private String tempLocation = null;
    /**
     * Holds the last file resolved by isFileExist or getFile. It is null until one of them
     * succeeds.
     */
    private ServiceFile file = null;

    public IgnoredPackageFileModalItem(IgnoredPackageFileVO wrappedVO, boolean temporary) {
        this.wrappedVO = wrappedVO;
        this.wrappedUI = new IgnoredPackageFileUI(wrappedVO);
        this.temporary = temporary;
    }

    public String getHash() {
        return wrappedVO.getHash();
    }

    public IgnoredPackageFileVO getVo() {
        return wrappedVO;
    }

    public IgnoredPackageFileUI getUi() {
        return wrappedUI;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public String getTempLocation() {
        return tempLocation;
    }

    public void setTempLocation(String tempLocation) {
        this.tempLocation = tempLocation;
    }


    /**
     * With a temporary path, that local file is checked. Otherwise the check goes to packages
     * directory/ignored/<hash>; for hash "abc" that is the child "abc" of the "ignored" folder. A
     * FileSystemException is shown to the user, logged, and reported as false.
     */
    public boolean isFileExist() {
        try {
            if (!StringUtilities.isEmpty(tempLocation))
            {
                File localFile = new File(tempLocation);
                file = new ServiceLocalFile(localFile);
                return file.exists();
            }

            file = DPASettings.getCurrentSettings().getPackagesDirectory().resolve("ignored")
                    .resolve(wrappedVO.getHash());

            return file.exists();
        }
        catch (FileSystemException e) {
            UIUtilities.addError(e.getMessage());
            LOGGER.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Resolves the file the same way as isFileExist but does not check that it exists. If
     * resolving throws, the error is reported and the field keeps its previous value, which may be
     * null.
     */
    public ServiceFile getFile() {

        try {
            if (!StringUtilities.isEmpty(tempLocation))
            {
                File localFile = new File(tempLocation);
                file = new ServiceLocalFile(localFile);
                return file;
            }

            file = DPASettings.getCurrentSettings().getPackagesDirectory().resolve("ignored")
                    .resolve(wrappedVO.getHash());
        } catch (FileSystemException e) {
            UIUtilities.addError(e.getMessage());
            LOGGER.error(e.getMessage(), e);
        }
        return file;
    }
}
