/*
 * Holds one absolute resource path per file-type icon as public string constants, grouped by
 * category directory under /images/filetypes/. Each group declares a base directory constant and
 * builds its icon paths by appending a file name of the form lowercase extension plus _icon32.png,
 * so the constant name, upper-cased, matches that extension. The class has no methods or state,
 * and callers read the constants directly. Because every value is a concatenation of compile-time
 * constants, Java inlines them into the classes that use them, so a changed path takes effect
 * there only after those classes are recompiled.
 */
package com.evtenia.ga.core;

public class WebClientFileImagePath {

    //Archive Section
    public static final String PATH_ARCHIVE = "/images/filetypes/archive/";

    /**
     * The field needs a leading underscore because a Java identifier cannot start with a digit,
     * while the file name keeps the bare 7z, giving /images/filetypes/archive/7z_icon32.png. The
     * other archive constants follow the plain pattern, for example ZIP becomes
     * /images/filetypes/archive/zip_icon32.png, so an image with exactly that name must exist in
     * the archive directory.
     */
    public static final String _7Z = PATH_ARCHIVE + "7z_icon32.png";
    public static final String CAB = PATH_ARCHIVE + "cab_icon32.png";
    public static final String GZ = PATH_ARCHIVE + "gz_icon32.png";
    public static final String JAR = PATH_ARCHIVE + "jar_icon32.png";
    public static final String RAR = PATH_ARCHIVE + "rar_icon32.png";
    public static final String SEA = PATH_ARCHIVE + "sea_icon32.png";
    public static final String TAR = PATH_ARCHIVE + "tar_icon32.png";
    public static final String TGZ = PATH_ARCHIVE + "tgz_icon32.png";
    public static final String TORRENT = PATH_ARCHIVE + "torrent_icon32.png";
    public static final String ZIP = PATH_ARCHIVE + "zip_icon32.png";

    //Audio Section
    public static final String PATH_AUDIO = "/images/filetypes/audio/";

    /**
     * Closely related spellings such as AIF and AIFF or MPEG and MPEG2 each get their own constant
     * and their own file name, so each needs its own image rather than sharing one.
     */
    public static final String AIF = PATH_AUDIO + "aif_icon32.png";
    public static final String AIFF = PATH_AUDIO + "aiff_icon32.png";
    public static final String ASX = PATH_AUDIO + "asx_icon32.png";
    public static final String CDA = PATH_AUDIO + "cda_icon32.png";
    public static final String DVF = PATH_AUDIO + "dvf_icon32.png";
    public static final String M4A = PATH_AUDIO + "m4a_icon32.png";
    public static final String M4B = PATH_AUDIO + "m4b_icon32.png";
    public static final String M4P = PATH_AUDIO + "m4p_icon32.png";
    public static final String MID = PATH_AUDIO + "mid_icon32.png";
    public static final String MP2 = PATH_AUDIO + "mp2_icon32.png";
    public static final String MP3 = PATH_AUDIO + "mp3_icon32.png";
    public static final String MPEG = PATH_AUDIO + "mpeg_icon32.png";
    public static final String MPEG2 = PATH_AUDIO + "mpeg2_icon32.png";
    public static final String RAM = PATH_AUDIO + "ram_icon32.png";
    public static final String WAV = PATH_AUDIO + "wav_icon32.png";
    public static final String WMA = PATH_AUDIO + "wma_icon32.png";

    //Code Section
    public static final String PATH_CODE = "/images/filetypes/code/";

    /**
     * Code icons resolve under /images/filetypes/code/, for example SQL becomes
     * /images/filetypes/code/sql_icon32.png; moving the directory means editing only PATH_CODE,
     * since every entry below is built from it.
     */
    public static final String BAT = PATH_CODE + "bat_icon32.png";
    public static final String BIN = PATH_CODE + "bin_icon32.png";
    public static final String CDL = PATH_CODE + "cdl_icon32.png";
    public static final String CHM = PATH_CODE + "chm_icon32.png";
    public static final String DLL = PATH_CODE + "dll_icon32.png";
    public static final String DMG = PATH_CODE + "dmg_icon32.png";
    public static final String EXE = PATH_CODE + "exe_icon32.png";
    public static final String HQX = PATH_CODE + "hqx_icon32.png";
    /**
     * HTM and HTML, like the PHP variants further down, map to distinct file names rather than one
     * shared image.
     */
    public static final String HTM = PATH_CODE + "htm_icon32.png";
    public static final String HTML = PATH_CODE + "html_icon32.png";
    public static final String ISO = PATH_CODE + "iso_icon32.png";
    public static final String MSI = PATH_CODE + "msi_icon32.png";
    public static final String PHP = PATH_CODE + "php_icon32.png";
    public static final String PHP3 = PATH_CODE + "php3_icon32.png";
    public static final String PHP4 = PATH_CODE + "php4_icon32.png";
    public static final String PHP5 = PATH_CODE + "php5_icon32.png";
    public static final String PHPS = PATH_CODE + "phps_icon32.png";
    public static final String PHTML = PATH_CODE + "phtml_icon32.png";
    public static final String PL = PATH_CODE + "pl_icon32.png";
    public static final String PTB = PATH_CODE + "ptb_icon32.png";
    public static final String SH = PATH_CODE + "sh_icon32.png";
    public static final String SQL = PATH_CODE + "sql_icon32.png";
    public static final String XML = PATH_CODE + "xml_icon32.png";

    //Data Section
    public static final String PATH_DATA = "/images/filetypes/data/";

    /**
     * Data icons follow the same pattern under /images/filetypes/data/, and XLS and XLSX are
     * separate files, as are QBB and QBW.
     */
    public static final String CSV = PATH_DATA + "csv_icon32.png";
    public static final String DAT = PATH_DATA + "dat_icon32.png";
    public static final String PPS = PATH_DATA + "pps_icon32.png";
    public static final String PST = PATH_DATA + "pst_icon32.png";
    public static final String QBB = PATH_DATA + "qbb_icon32.png";
    public static final String QBW = PATH_DATA + "qbw_icon32.png";
    public static final String SDF = PATH_DATA + "sdf_icon32.png";
    public static final String XLR = PATH_DATA + "xlr_icon32.png";
    public static final String XLS = PATH_DATA + "xls_icon32.png";
    public static final String XLSX = PATH_DATA + "xlsx_icon32.png";

    //Database Section
    public static final String PATH_DATABASE = "/images/filetypes/database/";

    /**
     * Only four database icons are defined, each under /images/filetypes/database/, so DB becomes
     * /images/filetypes/database/db_icon32.png.
     */
    public static final String DB = PATH_DATABASE + "db_icon32.png";
    public static final String DBF = PATH_DATABASE + "dbf_icon32.png";
    public static final String MDB = PATH_DATABASE + "mdb_icon32.png";
    public static final String PDB = PATH_DATABASE + "pdb_icon32.png";

    //Folder Section
    public static final String PATH_FOLDER = "/images/filetypes/folder/";

    /**
     * Unlike the other sections, these four file names are not built from a file extension but
     * from a folder kind followed by _folder_icon32.png, so the constant names match no extension.
     */
    public static final String GODRIVE_FOLDER = PATH_FOLDER + "godrive_folder_icon32.png";
    public static final String GODRIVE_SHARED_FOLDER = PATH_FOLDER + "godrive_shared_folder_icon32.png";
    public static final String SECURE_FOLDER = PATH_FOLDER + "secure_folder_icon32.png";
    public static final String SHARED_SECURE_FOLDER = PATH_FOLDER + "shared_secure_folder_icon32.png";

    //General Section
    public static final String PATH_GENERAL = "/images/filetypes/general/";

    /**
     * General icons use /images/filetypes/general/ with the usual extension-based names, so EML
     * becomes /images/filetypes/general/eml_icon32.png.
     */
    public static final String DSS = PATH_GENERAL + "dss_icon32.png";
    public static final String DWG = PATH_GENERAL + "dwg_icon32.png";
    public static final String EML = PATH_GENERAL + "eml_icon32.png";
    public static final String KEY = PATH_GENERAL + "key_icon32.png";
    public static final String LOG = PATH_GENERAL + "log_icon32.png";
    public static final String MSG = PATH_GENERAL + "msg_icon32.png";
    public static final String OTF = PATH_GENERAL + "otf_icon32.png";
    public static final String TTF = PATH_GENERAL + "ttf_icon32.png";
    public static final String VCF = PATH_GENERAL + "vcf_icon32.png";
    public static final String XTM = PATH_GENERAL + "xtm_icon32.png";

    //Generic Section
    public static final String PATH_GENERIC = "/images/filetypes/generic/";

    /**
     * GENERIC is the only icon in its directory, and its file name carries no extension:
     * /images/filetypes/generic/generic_icon32.png.
     */
    public static final String GENERIC = PATH_GENERIC + "generic_icon32.png";

    //Image Section
    public static final String PATH_IMAGE = "/images/filetypes/image/";

    /**
     * The spellings JFI, JFIF, JIF, JPE, JPEG and JPG each resolve to a separate file, as do TIF
     * and TIFF, so all of them must be present under /images/filetypes/image/.
     */
    public static final String AI = PATH_IMAGE + "ai_icon32.png";
    public static final String BMP = PATH_IMAGE + "bmp_icon32.png";
    public static final String EPS = PATH_IMAGE + "eps_icon32.png";
    public static final String GIF = PATH_IMAGE + "gif_icon32.png";
    public static final String INDD = PATH_IMAGE + "indd_icon32.png";
    public static final String JFI = PATH_IMAGE + "jfi_icon32.png";
    public static final String JFIF = PATH_IMAGE + "jfif_icon32.png";
    public static final String JIF = PATH_IMAGE + "jif_icon32.png";
    public static final String JPE = PATH_IMAGE + "jpe_icon32.png";
    public static final String JPEG = PATH_IMAGE + "jpeg_icon32.png";
    public static final String JPG = PATH_IMAGE + "jpg_icon32.png";
    public static final String PNG = PATH_IMAGE + "png_icon32.png";
    public static final String PSD = PATH_IMAGE + "psd_icon32.png";
    public static final String PUB = PATH_IMAGE + "pub_icon32.png";
    public static final String QXD = PATH_IMAGE + "qxd_icon32.png";
    public static final String QXP = PATH_IMAGE + "qxp_icon32.png";
    public static final String SVG = PATH_IMAGE + "svg_icon32.png";
    public static final String SWF = PATH_IMAGE + "swf_icon32.png";
    public static final String TGA = PATH_IMAGE + "tga_icon32.png";
    public static final String TIF = PATH_IMAGE + "tif_icon32.png";
    public static final String TIFF = PATH_IMAGE + "tiff_icon32.png";
    public static final String WPD = PATH_IMAGE + "wpd_icon32.png";

    //Pdf
    public static final String PATH_PDF = "/images/filetypes/pdf/";

    /**
     * PDF has a directory of its own holding a single icon, /images/filetypes/pdf/pdf_icon32.png.
     */
    public static final String PDF = PATH_PDF + "pdf_icon32.png";

    //Text Section
    public static final String PATH_TEXT = "/images/filetypes/text/";

    /**
     * Text icons resolve under /images/filetypes/text/, with DOC and DOCX, and PPT and PPTX, kept
     * as separate images.
     */
    public static final String DOC = PATH_TEXT + "doc_icon32.png";
    public static final String DOCX = PATH_TEXT + "docx_icon32.png";
    public static final String ODT = PATH_TEXT + "odt_icon32.png";
    public static final String PPT = PATH_TEXT + "ppt_icon32.png";
    public static final String PPTX = PATH_TEXT + "pptx_icon32.png";
    public static final String RTF = PATH_TEXT + "rtf_icon32.png";
    public static final String TXT = PATH_TEXT + "txt_icon32.png";
    public static final String WPS = PATH_TEXT + "wps_icon32.png";

    //Video Section
    public static final String PATH_VIDEO = "/images/filetypes/video/";

    /**
     * Video icons close the list under /images/filetypes/video/, so MP4 becomes
     * /images/filetypes/video/mp4_icon32.png.
     */
    public static final String ASF = PATH_VIDEO + "asf_icon32.png";
    public static final String AVI = PATH_VIDEO + "avi_icon32.png";
    public static final String DIVX = PATH_VIDEO + "divx_icon32.png";
    public static final String FLA = PATH_VIDEO + "fla_icon32.png";
    public static final String FLV = PATH_VIDEO + "flv_icon32.png";
    public static final String IFO = PATH_VIDEO + "ifo_icon32.png";
    public static final String M4V = PATH_VIDEO + "m4v_icon32.png";
    public static final String MOV = PATH_VIDEO + "mov_icon32.png";
    public static final String MP4 = PATH_VIDEO + "mp4_icon32.png";
    public static final String MPG = PATH_VIDEO + "mpg_icon32.png";
    public static final String RM = PATH_VIDEO + "rm_icon32.png";
    public static final String RMVB = PATH_VIDEO + "rmvb_icon32.png";
    public static final String VOB = PATH_VIDEO + "vob_icon32.png";
    public static final String WMV = PATH_VIDEO + "wmv_icon32.png";


}
