/*
 * Maps a file name or bare extension to a SecureFolderFileType through a lazily built,
 * process-wide lookup table, and returns NONE for null, dotless or unknown input.
 */
package com.evtenia.ga.core.securefolder;

import java.util.Map;
import java.util.TreeMap;

public class SecureFolderFileInfoType {

    private Map<String, SecureFolderFileType> types = null;
    private SecureFolderFileType none = SecureFolderFileType.NONE;

    private SecureFolderFileInfoType() {
        init();
    }

    /**
     * The holder class, and with it the single instance, is initialized on the first call; the
     * JVM's class initialization makes this thread-safe without locking.
     */
    public static final SecureFolderFileInfoType getInstance() {
        return SecureFolderFileInfoTypeHolder.INSTANCE;
    }

    private static class SecureFolderFileInfoTypeHolder {

        public static final SecureFolderFileInfoType INSTANCE = new SecureFolderFileInfoType();
    }

    private void init() {
        this.types = new TreeMap<>();
        // Later constants overwrite earlier ones with the same key, so "" ends up mapped to
        // SHARED_FOLDER.
        for (SecureFolderFileType t : SecureFolderFileType.values())
            types.put(t.getExtension(), t);
    }

    public SecureFolderFileType getInfoByExt(String ext) {
        if (ext == null)
            return none;
        SecureFolderFileType type = types.get(ext.toLowerCase());
        if (type == null)
            return none;
        return type;
    }

    public SecureFolderFileType getInfo(String fileName) {
        if (fileName == null)
            return none;
        // The last dot decides the extension, so "a.tar.gz" yields "gz".
        int i = fileName.lastIndexOf(".");
        if (i == -1)
            return none;
        return getInfoByExt(fileName.substring(i + 1).toLowerCase());
    }

}
