/*
 * Lists the file types the secure folder recognizes, each constant pairing an extension with a
 * content type string and an icon image path. SecureFolderFileInfoType builds its lookup map from
 * values() in declaration order, keyed on getExtension, and lowercases incoming extensions before
 * matching. Matching therefore depends on extensions being lowercase and unique. Most constants
 * use application/octet-stream as their content type, and only a few carry a specific one. NONE is
 * the fallback the lookup returns for unknown names, while FOLDER and SHARED_FOLDER have an empty
 * extension and an empty content type. Icon paths follow
 * /images/filetypes/<category>/<ext>_icon32.png, where the category only selects the folder.
 */
package com.evtenia.ga.core.securefolder;

public enum SecureFolderFileType {
    /**
     * A Java identifier cannot begin with a digit, hence the leading underscore in the constant
     * name; the extension string is still "7z", and that string is what lookups match.
     */
    _7Z("7z", "application/octet-stream", "/images/filetypes/archive/7z_icon32.png"),
    AI("ai", "application/octet-stream", "/images/filetypes/image/ai_icon32.png"),
    AIF("aif", "application/octet-stream", "/images/filetypes/audio/aif_icon32.png"),
    AIFF("aiff", "application/octet-stream", "/images/filetypes/audio/aiff_icon32.png"),
    ASF("asf", "application/octet-stream", "/images/filetypes/video/asf_icon32.png"),
    ASX("asx", "application/octet-stream", "/images/filetypes/audio/asx_icon32.png"),
    AVI("avi", "application/octet-stream", "/images/filetypes/video/avi_icon32.png"),
    BAT("bat", "application/octet-stream", "/images/filetypes/code/bat_icon32.png"),
    BIN("bin", "application/octet-stream", "/images/filetypes/code/bin_icon32.png"),
    /**
     * One of the few entries with a specific image content type instead of the generic
     * application/octet-stream.
     */
    BMP("bmp", "image/bmp", "/images/filetypes/image/bmp_icon32.png"),
    CAB("cab", "application/octet-stream", "/images/filetypes/archive/cab_icon32.png"),
    CDA("cda", "application/octet-stream", "/images/filetypes/audio/cda_icon32.png"),
    CDL("cdl", "application/octet-stream", "/images/filetypes/code/cdl_icon32.png"),
    CHM("chm", "application/octet-stream", "/images/filetypes/code/chm_icon32.png"),
    /**
     * Tabular and mail-store formats such as CSV, DAT, PPS, PST and the XLS family share the data
     * icon folder.
     */
    CSV("csv", "application/octet-stream", "/images/filetypes/data/csv_icon32.png"),
    DAT("dat", "application/octet-stream", "/images/filetypes/data/dat_icon32.png"),
    DB("db", "application/octet-stream", "/images/filetypes/database/db_icon32.png"),
    DBF("dbf", "application/octet-stream", "/images/filetypes/database/dbf_icon32.png"),
    DIVX("divx", "application/octet-stream", "/images/filetypes/video/divx_icon32.png"),
    DLL("dll", "application/octet-stream", "/images/filetypes/code/dll_icon32.png"),
    DMG("dmg", "application/octet-stream", "/images/filetypes/code/dmg_icon32.png"),
    /**
     * Office document formats get no specific content type here, so anything reading
     * getContentType receives application/octet-stream for them.
     */
    DOC("doc", "application/octet-stream", "/images/filetypes/text/doc_icon32.png"),
    DOCX("docx", "application/octet-stream", "/images/filetypes/text/docx_icon32.png"),
    DSS("dss", "application/octet-stream", "/images/filetypes/general/dss_icon32.png"),
    DWG("dwg", "application/octet-stream", "/images/filetypes/general/dwg_icon32.png"),
    DVF("dvf", "application/octet-stream", "/images/filetypes/audio/dvf_icon32.png"),
    EML("eml", "application/octet-stream", "/images/filetypes/general/eml_icon32.png"),
    EPS("eps", "application/octet-stream", "/images/filetypes/image/eps_icon32.png"),
    EXE("exe", "application/octet-stream", "/images/filetypes/code/exe_icon32.png"),
    FLA("fla", "application/octet-stream", "/images/filetypes/video/fla_icon32.png"),
    FLV("flv", "application/octet-stream", "/images/filetypes/video/flv_icon32.png"),
    GIF("gif", "image/gif", "/images/filetypes/image/gif_icon32.png"),
    /**
     * Only the text after the last dot is matched, so "backup.tar.gz" resolves to GZ and never to
     * TAR; TGZ covers the single combined extension.
     */
    GZ("gz", "application/octet-stream", "/images/filetypes/archive/gz_icon32.png"),
    HQX("hqx", "application/octet-stream", "/images/filetypes/code/hqx_icon32.png"),
    HTM("htm", "application/octet-stream", "/images/filetypes/code/htm_icon32.png"),
    HTML("html", "application/octet-stream", "/images/filetypes/code/html_icon32.png"),
    IFO("ifo", "application/octet-stream", "/images/filetypes/video/ifo_icon32.png"),
    INDD("indd", "application/octet-stream", "/images/filetypes/image/indd_icon32.png"),
    ISO("iso", "application/octet-stream", "/images/filetypes/code/iso_icon32.png"),
    JAR("jar", "application/octet-stream", "/images/filetypes/archive/jar_icon32.png"),
    /**
     * JFI through JPG are six spellings of the JPEG extension, all sharing image/jpeg and
     * differing only in extension and icon file.
     */
    JFI("jfi", "image/jpeg", "/images/filetypes/image/jfi_icon32.png"),
    JFIF("jfif", "image/jpeg", "/images/filetypes/image/jfif_icon32.png"),
    JIF("jif", "image/jpeg", "/images/filetypes/image/jif_icon32.png"),
    JPE("jpe", "image/jpeg", "/images/filetypes/image/jpe_icon32.png"),
    JPEG("jpeg", "image/jpeg", "/images/filetypes/image/jpeg_icon32.png"),
    JPG("jpg", "image/jpeg", "/images/filetypes/image/jpg_icon32.png"),
    KEY("key", "application/octet-stream", "/images/filetypes/general/key_icon32.png"),
    LOG("log", "application/octet-stream", "/images/filetypes/general/log_icon32.png"),
    M4A("m4a", "application/octet-stream", "/images/filetypes/audio/m4a_icon32.png"),
    M4B("m4b", "application/octet-stream", "/images/filetypes/audio/m4b_icon32.png"),
    M4P("m4p", "application/octet-stream", "/images/filetypes/audio/m4p_icon32.png"),
    M4V("m4v", "application/octet-stream", "/images/filetypes/video/m4v_icon32.png"),
    MDB("mdb", "application/octet-stream", "/images/filetypes/database/mdb_icon32.png"),
    MID("mid", "application/octet-stream", "/images/filetypes/audio/mid_icon32.png"),
    MOV("mov", "application/octet-stream", "/images/filetypes/video/mov_icon32.png"),
    MP2("mp2", "application/octet-stream", "/images/filetypes/audio/mp2_icon32.png"),
    /**
     * MP3 and MP4 carry specific audio and video types, while the nearby MPG, MPEG and MPEG2 stay
     * on application/octet-stream.
     */
    MP3("mp3", "audio/mpeg", "/images/filetypes/audio/mp3_icon32.png"),
    MP4("mp4", "video/mp4", "/images/filetypes/video/mp4_icon32.png"),
    MPG("mpg", "application/octet-stream", "/images/filetypes/video/mpg_icon32.png"),
    MPEG("mpeg", "application/octet-stream", "/images/filetypes/audio/mpeg_icon32.png"),
    MPEG2("mpeg2", "application/octet-stream", "/images/filetypes/audio/mpeg2_icon32.png"),
    MSI("msi", "application/octet-stream", "/images/filetypes/code/msi_icon32.png"),
    MSG("msg", "application/octet-stream", "/images/filetypes/general/msg_icon32.png"),
    ODT("odt", "application/octet-stream", "/images/filetypes/text/odt_icon32.png"),
    OTF("otf", "application/octet-stream", "/images/filetypes/general/otf_icon32.png"),
    PDB("pdb", "application/octet-stream", "/images/filetypes/database/pdb_icon32.png"),
    /**
     * PDF is the only entry whose icon sits in its own pdf folder.
     */
    PDF("pdf", "application/pdf", "/images/filetypes/pdf/pdf_icon32.png"),
    PHP("php", "application/octet-stream", "/images/filetypes/code/php_icon32.png"),
    PHP3("php3", "application/octet-stream", "/images/filetypes/code/php3_icon32.png"),
    PHP4("php4", "application/octet-stream", "/images/filetypes/code/php4_icon32.png"),
    PHP5("php5", "application/octet-stream", "/images/filetypes/code/php5_icon32.png"),
    PHPS("phps", "application/octet-stream", "/images/filetypes/code/phps_icon32.png"),
    PHTML("phtml", "application/octet-stream", "/images/filetypes/code/phtml_icon32.png"),
    PL("pl", "application/octet-stream", "/images/filetypes/code/pl_icon32.png"),
    PNG("png", "image/png", "/images/filetypes/image/png_icon32.png"),
    PPS("pps", "application/octet-stream", "/images/filetypes/data/pps_icon32.png"),
    PPT("ppt", "application/octet-stream", "/images/filetypes/text/ppt_icon32.png"),
    PPTX("pptx", "application/octet-stream", "/images/filetypes/text/pptx_icon32.png"),
    PSD("psd", "application/octet-stream", "/images/filetypes/image/psd_icon32.png"),
    PST("pst", "application/octet-stream", "/images/filetypes/data/pst_icon32.png"),
    PTB("ptb", "application/octet-stream", "/images/filetypes/code/ptb_icon32.png"),
    PUB("pub", "application/octet-stream", "/images/filetypes/image/pub_icon32.png"),
    QBB("qbb", "application/octet-stream", "/images/filetypes/data/qbb_icon32.png"),
    QBW("qbw", "application/octet-stream", "/images/filetypes/data/qbw_icon32.png"),
    QXD("qxd", "application/octet-stream", "/images/filetypes/image/qxd_icon32.png"),
    QXP("qxp", "application/octet-stream", "/images/filetypes/image/qxp_icon32.png"),
    RAM("ram", "application/octet-stream", "/images/filetypes/audio/ram_icon32.png"),
    RAR("rar", "application/octet-stream", "/images/filetypes/archive/rar_icon32.png"),
    RM("rm", "application/octet-stream", "/images/filetypes/video/rm_icon32.png"),
    RMVB("rmvb", "application/octet-stream", "/images/filetypes/video/rmvb_icon32.png"),
    RTF("rtf", "application/rtf", "/images/filetypes/text/rtf_icon32.png"),
    SDF("sdf", "application/octet-stream", "/images/filetypes/data/sdf_icon32.png"),
    SEA("sea", "application/octet-stream", "/images/filetypes/archive/sea_icon32.png"),
    SH("sh", "application/octet-stream", "/images/filetypes/code/sh_icon32.png"),
    SQL("sql", "application/octet-stream", "/images/filetypes/code/sql_icon32.png"),
    SVG("svg", "application/octet-stream", "/images/filetypes/image/svg_icon32.png"),
    SWF("swf", "application/octet-stream", "/images/filetypes/image/swf_icon32.png"),
    TAR("tar", "application/octet-stream", "/images/filetypes/archive/tar_icon32.png"),
    TGA("tga", "application/octet-stream", "/images/filetypes/image/tga_icon32.png"),
    TTF("ttf", "application/octet-stream", "/images/filetypes/general/ttf_icon32.png"),
    TGZ("tgz", "application/octet-stream", "/images/filetypes/archive/tgz_icon32.png"),
    TIF("tif", "image/tif", "/images/filetypes/image/tif_icon32.png"),
    TIFF("tiff", "image/tiff", "/images/filetypes/image/tiff_icon32.png"),
    TORRENT("torrent", "application/octet-stream", "/images/filetypes/archive/torrent_icon32.png"),
    /**
     * TXT is the only text/plain entry; other documents in the text icon folder, such as DOC or
     * ODT, use application/octet-stream.
     */
    TXT("txt", "text/plain", "/images/filetypes/text/txt_icon32.png"),
    VCF("vcf", "application/octet-stream", "/images/filetypes/general/vcf_icon32.png"),
    VOB("vob", "application/octet-stream", "/images/filetypes/video/vob_icon32.png"),
    WAV("wav", "application/octet-stream", "/images/filetypes/audio/wav_icon32.png"),
    WMA("wma", "application/octet-stream", "/images/filetypes/audio/wma_icon32.png"),
    WMV("wmv", "application/octet-stream", "/images/filetypes/video/wmv_icon32.png"),
    WPD("wpd", "application/octet-stream", "/images/filetypes/image/wpd_icon32.png"),
    WPS("wps", "application/octet-stream", "/images/filetypes/text/wps_icon32.png"),
    XLR("xlr", "application/octet-stream", "/images/filetypes/data/xlr_icon32.png"),
    XLS("xls", "application/octet-stream", "/images/filetypes/data/xls_icon32.png"),
    XLSX("xlsx", "application/octet-stream", "/images/filetypes/data/xlsx_icon32.png"),
    XML("xml", "application/octet-stream", "/images/filetypes/code/xml_icon32.png"),
    XTM("xtm", "application/octet-stream", "/images/filetypes/general/xtm_icon32.png"),
    /**
     * ZIP is the only archive with a specific content type; 7z, gz, rar, tar and the other
     * archives use application/octet-stream.
     */
    ZIP("zip", "application/zip", "/images/filetypes/archive/zip_icon32.png"),
    /**
     * NONE is what the lookup returns for null, dotless or unknown names. Its key "NONE" is
     * uppercase, so a lowercased "none" misses the key and still ends in NONE through the
     * fallback.
     */
    NONE("NONE", "application/octet-stream", "/images/filetypes/generic/generic_icon32.png"),
    /**
     * FOLDER and SHARED_FOLDER share the empty extension. The map is filled in declaration order,
     * so SHARED_FOLDER replaces FOLDER under the key "". A name ending in a dot, such as "notes.",
     * resolves to SHARED_FOLDER, and FOLDER is never returned by an extension lookup.
     */
    FOLDER("", "", "/images/filetypes/folder/secure_folder_icon32.png"),
    SHARED_FOLDER("", "", "/images/filetypes/folder/shared_secure_folder_icon32.png");

    /**
     * The constructor sets these three fields once, and afterwards they are only read through the
     * getters; the extension also serves as the lookup key.
     */
    private String extension = null;
    private String contentType = null;
    private String imagePath = null;

    /**
     * Enum constructors are implicitly private, so these values are fixed when the class loads and
     * come only from the declarations above.
     */
    SecureFolderFileType(String extension,
            String contentType, String imagePath) {
        this.extension = extension;
        this.contentType = contentType;
        this.imagePath = imagePath;
    }

    /**
     * Returned exactly as declared; lookups lowercase their input before matching, so a new
     * constant is reachable only if its extension is lowercase and unique among all constants.
     */
    public String getExtension() {
        return extension;
    }

    public String getContentType() {
        return contentType;
    }

    public String getImagePath() {
        return imagePath;
    }

}
