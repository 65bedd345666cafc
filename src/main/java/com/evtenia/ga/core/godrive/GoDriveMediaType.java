/*
 * Catalogues the file kinds the drive recognises, pairing each extension with a content type
 * string, the renderer kind used to display it and the path of a 32-pixel icon. Each constant is
 * built once by the private constructor from four literal arguments and exposes them only through
 * getters, so the enum is fixed data with no behaviour of its own. Most entries use
 * application/octet-stream with renderer NONE; a small group carries a specific content type, and
 * fewer still choose IMAGE or PDF rendering. The NONE constant closes the list as a generic entry
 * with its own icon.
 */
package com.evtenia.ga.core.godrive;

/**
 * Declaration order is mostly alphabetical by extension with NONE last; values() and ordinal()
 * follow that order, so inserting a constant shifts the ordinal of every constant declared after
 * it.
 */
public enum GoDriveMediaType {
	/**
	 * A Java identifier cannot begin with a digit, hence the underscore in the constant name; the
	 * extension string itself is the plain "7z".
	 */
	_7Z("7z", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/7z_icon32.png"),
	/**
	 * The icon folder is independent of the renderer: AI sits under image/ yet, like EPS, PSD and
	 * SVG, it has octet-stream and renderer NONE.
	 */
	AI("ai", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/ai_icon32.png"),
	AIF("aif", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/aif_icon32.png"),
	AIFF("aiff", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/aiff_icon32.png"),
	ASF("asf", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/asf_icon32.png"),
	ASX("asx", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/asx_icon32.png"),
	AVI("avi", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/avi_icon32.png"),
	BAT("bat", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/bat_icon32.png"),
	BIN("bin", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/bin_icon32.png"),
	/**
	 * BMP is the first IMAGE entry; in this table that renderer goes only to bmp, gif, the six
	 * JPEG spellings, png, tif and tiff, and each of them pairs it with an image/ content type.
	 */
	BMP("bmp", "image/bmp", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/bmp_icon32.png"),
	CAB("cab", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/cab_icon32.png"),
	CDA("cda", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/cda_icon32.png"),
	CDL("cdl", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/cdl_icon32.png"),
	CHM("chm", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/chm_icon32.png"),
	CSV("csv", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/csv_icon32.png"),
	DAT("dat", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/dat_icon32.png"),
	DB("db", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/database/db_icon32.png"),
	DBF("dbf", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/database/dbf_icon32.png"),
	DIVX("divx", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/divx_icon32.png"),
	DLL("dll", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/dll_icon32.png"),
	DMG("dmg", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/dmg_icon32.png"),
	DOC("doc", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/text/doc_icon32.png"),
	DOCX("docx", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/text/docx_icon32.png"),
	DSS("dss", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/dss_icon32.png"),
	DWG("dwg", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/dwg_icon32.png"),
	DVF("dvf", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/dvf_icon32.png"),
	EML("eml", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/eml_icon32.png"),
	EPS("eps", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/eps_icon32.png"),
	EXE("exe", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/exe_icon32.png"),
	FLA("fla", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/fla_icon32.png"),
	FLV("flv", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/flv_icon32.png"),
	GIF("gif", "image/gif", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/gif_icon32.png"),
	GZ("gz", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/gz_icon32.png"),
	HQX("hqx", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/hqx_icon32.png"),
	/**
	 * HTM, HTML, XML and the PHP family are all given octet-stream rather than a text type, with
	 * renderer NONE.
	 */
	HTM("htm", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/htm_icon32.png"),
	HTML("html", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/html_icon32.png"),
	IFO("ifo", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/ifo_icon32.png"),
	INDD("indd", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/indd_icon32.png"),
	ISO("iso", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/iso_icon32.png"),
	JAR("jar", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/jar_icon32.png"),
	/**
	 * JFI through JPG are six spellings of one format that all map to image/jpeg and IMAGE,
	 * differing only in extension and icon file, so a change to JPEG handling has to be repeated
	 * across all six.
	 */
	JFI("jfi", "image/jpeg", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/jfi_icon32.png"),
	JFIF("jfif", "image/jpeg", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/jfif_icon32.png"),
	JIF("jif", "image/jpeg", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/jif_icon32.png"),
	JPE("jpe", "image/jpeg", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/jpe_icon32.png"),
	JPEG("jpeg", "image/jpeg", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/jpeg_icon32.png"),
	JPG("jpg", "image/jpeg", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/jpg_icon32.png"),
	KEY("key", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/key_icon32.png"),
	LOG("log", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/log_icon32.png"),
	M4A("m4a", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/m4a_icon32.png"),
	M4B("m4b", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/m4b_icon32.png"),
	M4P("m4p", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/m4p_icon32.png"),
	M4V("m4v", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/m4v_icon32.png"),
	MDB("mdb", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/database/mdb_icon32.png"),
	MID("mid", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/mid_icon32.png"),
	MOV("mov", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/mov_icon32.png"),
	MP2("mp2", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/mp2_icon32.png"),
	/**
	 * MP3 and MP4, like RTF, TXT and ZIP, carry a specific content type but renderer NONE, so a
	 * specific content type does not by itself turn on a renderer; the two values are set
	 * independently per entry.
	 */
	MP3("mp3", "audio/mpeg", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/mp3_icon32.png"),
	MP4("mp4", "video/mp4", GoDriveMediaRendererType.NONE, "/images/filetypes/video/mp4_icon32.png"),
	MPG("mpg", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/mpg_icon32.png"),
	MPEG("mpeg", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/mpeg_icon32.png"),
	MPEG2("mpeg2", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/mpeg2_icon32.png"),
	MSI("msi", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/msi_icon32.png"),
	MSG("msg", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/msg_icon32.png"),
	ODT("odt", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/text/odt_icon32.png"),
	OTF("otf", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/otf_icon32.png"),
	PDB("pdb", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/database/pdb_icon32.png"),
	/**
	 * PDF is the only entry with renderer PDF and the only one whose icon lives under the pdf
	 * folder.
	 */
	PDF("pdf", "application/pdf", GoDriveMediaRendererType.PDF, "/images/filetypes/pdf/pdf_icon32.png"),
	PHP("php", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/php_icon32.png"),
	PHP3("php3", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/php3_icon32.png"),
	PHP4("php4", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/php4_icon32.png"),
	PHP5("php5", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/php5_icon32.png"),
	PHPS("phps", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/phps_icon32.png"),
	PHTML("phtml", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/phtml_icon32.png"),
	PL("pl", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/pl_icon32.png"),
	PNG("png", "image/png", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/png_icon32.png"),
	PPS("pps", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/pps_icon32.png"),
	PPT("ppt", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/text/ppt_icon32.png"),
	PPTX("pptx", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/text/pptx_icon32.png"),
	PSD("psd", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/psd_icon32.png"),
	PST("pst", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/pst_icon32.png"),
	PTB("ptb", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/ptb_icon32.png"),
	PUB("pub", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/pub_icon32.png"),
	QBB("qbb", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/qbb_icon32.png"),
	QBW("qbw", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/qbw_icon32.png"),
	QXD("qxd", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/qxd_icon32.png"),
	QXP("qxp", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/qxp_icon32.png"),
	RAM("ram", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/ram_icon32.png"),
	RAR("rar", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/rar_icon32.png"),
	RM("rm", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/rm_icon32.png"),
	RMVB("rmvb", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/rmvb_icon32.png"),
	RTF("rtf", "application/rtf", GoDriveMediaRendererType.NONE, "/images/filetypes/text/rtf_icon32.png"),
	SDF("sdf", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/sdf_icon32.png"),
	SEA("sea", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/sea_icon32.png"),
	SH("sh", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/sh_icon32.png"),
	SQL("sql", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/sql_icon32.png"),
	SVG("svg", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/svg_icon32.png"),
	SWF("swf", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/swf_icon32.png"),
	TAR("tar", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/tar_icon32.png"),
	TGA("tga", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/tga_icon32.png"),
	TTF("ttf", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/ttf_icon32.png"),
	TGZ("tgz", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/tgz_icon32.png"),
	TIF("tif", "image/tif", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/tif_icon32.png"),
	TIFF("tiff", "image/tiff", GoDriveMediaRendererType.IMAGE, "/images/filetypes/image/tiff_icon32.png"),
	TORRENT("torrent", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/torrent_icon32.png"),
	/**
	 * The content type for txt is "text/plain", and the renderer is NONE. This
	 * string is what getContentType() returns for .txt files.
	 */
	TXT("txt", "text/plain", GoDriveMediaRendererType.NONE, "/images/filetypes/text/txt_icon32.png"),
	VCF("vcf", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/vcf_icon32.png"),
	VOB("vob", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/vob_icon32.png"),
	WAV("wav", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/wav_icon32.png"),
	WMA("wma", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/audio/wma_icon32.png"),
	WMV("wmv", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/video/wmv_icon32.png"),
	WPD("wpd", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/image/wpd_icon32.png"),
	WPS("wps", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/text/wps_icon32.png"),
	XLR("xlr", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/xlr_icon32.png"),
	XLS("xls", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/xls_icon32.png"),
	XLSX("xlsx", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/data/xlsx_icon32.png"),
	XML("xml", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/code/xml_icon32.png"),
	XTM("xtm", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/general/xtm_icon32.png"),
	/**
	 * ZIP is the only archive-folder entry with its own content type, application/zip; 7z, cab,
	 * gz, jar, rar, sea, tar, tgz and torrent all use octet-stream.
	 */
	ZIP("zip", "application/zip", GoDriveMediaRendererType.NONE, "/images/filetypes/archive/zip_icon32.png"),
	/**
	 * NONE is the only constant whose extension is uppercase and whose icon comes from the generic
	 * folder; its content type and renderer match the octet-stream and NONE values most entries
	 * use, so it carries no file-specific settings.
	 */
	NONE("NONE", "application/octet-stream", GoDriveMediaRendererType.NONE, "/images/filetypes/generic/generic_icon32.png");
	
	/**
	 * The null initializers are overwritten by the constructor for every constant, so once the
	 * enum is initialized none of the four fields is null, and with no setters here the values
	 * stay as declared.
	 */
	private String extension = null;
	private String contentType = null;
	private GoDriveMediaRendererType rendererType = null;
	private String imagePath = null;
	
	/**
	 * Runs once per constant when the enum class is initialized, storing the four arguments as
	 * given without checking them.
	 */
	private GoDriveMediaType(String extension, String contentType, GoDriveMediaRendererType rendererType, String imagePath) {
		this.extension = extension;
		this.contentType = contentType;
		this.rendererType = rendererType;
		this.imagePath = imagePath;
	}

	/**
	 * The extension has no leading dot and is lowercase for every file entry; only the generic
	 * constant returns "NONE".
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * For most entries this is the generic application/octet-stream rather than a format-specific
	 * type.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Every entry here uses one of three renderer values: IMAGE, PDF or NONE.
	 */
	public GoDriveMediaRendererType getRendererType() {
		return rendererType;
	}

	/**
	 * The path begins /images/filetypes/, then a category folder, then the extension followed by
	 * _icon32.png, for example /images/filetypes/image/png_icon32.png for PNG; NONE points to
	 * generic/generic_icon32.png instead.
	 */
	public String getImagePath() {
		return imagePath;
	}
	
}
