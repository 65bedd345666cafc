/*
 * Holds one user's web client preferences in three string-keyed maps of PreferenceVO entries. The
 * constructor fills the configurable and hidden defaults, so every getter finds a seeded key from
 * the start. Typed getters and setters for each screen's sort column, sort direction and rows per
 * page go through a few private helpers that read or write the hidden map by key, storing numbers
 * as decimal strings. Row counts are checked against a fixed list of page sizes on both write and
 * read, and a bad stored count is replaced by the default when it is read. The secure folder
 * action lives in the session map and is seeded lazily from its configurable default, while the
 * two last-visited folders are plain object fields outside the maps.
 */
package com.evtenia.ga.core.preferences;

import com.evtenia.ga.data.db.preferences.PreferenceType;
import com.evtenia.ga.data.db.preferences.PreferenceVO;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFolder;
import com.evtenia.ga.ui.wc.common.WebClientSettings;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.ga.ui.wc.godrive.GoDriveListMode;

import java.util.HashMap;
import java.util.Map;

/**
 * The map getters return the live maps and the map setters swap them whole, so a caller can load
 * stored entries or persist them. The typed accessors below then read whatever map is in place,
 * and that map must still hold every key they ask for, since each lookup goes straight to getValue
 * on the result.
 */
public class WebUserPreferences {

	//page sizes accepted for the rows-per-page preferences
	//change the array if more page sizes are needed
	private int[] allowedPageSizes = new int[]{
		DEFAULT_PAGE_SIZE,
		DEFAULT_PAGE_SIZE*2, 
		DEFAULT_PAGE_SIZE*5, 
		DEFAULT_PAGE_SIZE*10};
		
	
	
	/**
	 * Base page size: allowedPageSizes multiplies it into 10, 20, 50 and 100, and getRowsPerPage
	 * falls back to it when a stored count is not one of those. As a compile-time constant, it is
	 * already set when the instance field initializer above reads it.
	 */
	private static final int DEFAULT_PAGE_SIZE=10;
	/**
	 * String form "10", seeded as the default for every rows key in the hidden map.
	 */
	private static final String DEFAULT_PAGE_SIZE_STRING=String.valueOf(DEFAULT_PAGE_SIZE); 		
	
	/**
	 * User-editable entries with "pref." keys, read directly by the landing page, default secure
	 * mail page and password getters, and used as the seed for the session folder action.
	 */
	private Map<String, PreferenceVO> configurablePrefs=null;
	/**
	 * Screen-state entries such as sort column, sort direction and row counts; getStringValue and
	 * setValue work only on this map, and setValue adds a HIDDEN entry for a key not yet present.
	 */
	private Map<String, PreferenceVO> hiddenPrefs=null;
	/**
	 * Per-session values; the map starts empty and gains only the "session.sfold.wfe" entry,
	 * through the secure folder action accessors.
	 */
	private Map<String, PreferenceVO> sessionPrefs=null;

	/**
	 * Held as an object reference rather than a map entry, so it is not part of any map returned
	 * by the getters, and it is null until set; the same holds for the field below.
	 */
	private GoDriveFolder goDriveLastVisited=null;
	private WebClientFolder webClientLastVisted=null;
	
	
	//initialize defaults
	public WebUserPreferences(){		
		// Configurable defaults load first, and this step reads the default secure folder action
		// from the WebClientSettings singleton, so that singleton must be available whenever a
		// preferences object is built.
		loadConfigDefaults();
		loadHiddenDefaults();
		// A capacity of one fits the single session key this class stores.
		sessionPrefs=new HashMap<String, PreferenceVO>(1);
	}
	
	private void loadConfigDefaults(){
		
		configurablePrefs=new HashMap<String, PreferenceVO>(4);
		
		// The landing page default is the plain string "lastVisited"; getLandingPage returns it as
		// stored, with no parsing here.
		createPref(PreferenceType.CONFIGURABLE, "pref.dlp", "lastVisited", configurablePrefs);
		// The folder action default is captured as a string from the settings singleton at
		// construction time, so later changes to that setting do not reach an object that is
		// already built.
		createPref(PreferenceType.CONFIGURABLE, "pref.sfold.wfe", WebClientSettings.getInstance().getDefaultWfeAction().toString(), configurablePrefs);
		createPref(PreferenceType.CONFIGURABLE, "pref.sm.df.pswd", "", configurablePrefs);
		createPref(PreferenceType.CONFIGURABLE, "pref.sm.df.page", "/webclient/Inbox.xhtml", configurablePrefs);
	}
	
	private void loadHiddenDefaults(){
		hiddenPrefs=new HashMap<String, PreferenceVO>();
		createPref(PreferenceType.HIDDEN, "last.visited.feature", "", hiddenPrefs);
		
		//go drive
		createPref(PreferenceType.HIDDEN, "gd.display", GoDriveListMode.DETAILS.getCode(), hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "gd.sort.by", "name", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "gd.sort.odr", "asc", hiddenPrefs);
		// Each rows key starts at the default size, which getRowsPerPage accepts, so the first
		// read never rewrites it.
		createPref(PreferenceType.HIDDEN, "gd.search.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);

		createPref(PreferenceType.HIDDEN, "gd.tb.sort.by", "name", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "gd.tb.sort.odr", "asc", hiddenPrefs);
		
		//inbox
		createPref(PreferenceType.HIDDEN, "sm.ib.sort.by", "sent_on", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ib.sort.odr", "desc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ib.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);

		//draft
		createPref(PreferenceType.HIDDEN, "sm.dr.sort.by", "subject", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.dr.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.dr.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);
		
		
		//templates
		createPref(PreferenceType.HIDDEN, "sm.temp.sort.by", "template_name", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.temp.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.temp.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);

		//outbox
		createPref(PreferenceType.HIDDEN, "sm.out.sort.by", "modified_on", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.out.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.out.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);
				
		//sent items
		createPref(PreferenceType.HIDDEN, "sm.si.sort.by", "sent_on", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.si.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.si.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);
		
		//address book
		createPref(PreferenceType.HIDDEN, "sm.ab.last.slct", "0", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ab.ru.sort.by", "last_used", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ab.ru.sort.odr", "desc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ab.contact.sort.by", "contact_email", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ab.contact.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ab.contact.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ab.group.sort.by", "group_name", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ab.group.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sm.ab.group.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);
		

		//secure folder
		createPref(PreferenceType.HIDDEN, "sfold.sort.by", "name", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sfold.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sfold.search.sort.by", "name", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sfold.search.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sfold.search.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);		
		
		//secure form
		createPref(PreferenceType.HIDDEN, "sform.dr.sort.by", "sf_id", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sform.dr.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sform.dr.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sform.sub.sort.by", "sf_id", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sform.sub.sort.odr", "asc", hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "sform.sub.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);

		//activity report
		createPref(PreferenceType.HIDDEN, "ar.prot", String.valueOf(1), hiddenPrefs);
		createPref(PreferenceType.HIDDEN, "ar.rows", DEFAULT_PAGE_SIZE_STRING, hiddenPrefs);
	}
	
	/**
	 * Builds the entry, puts it under its own key (replacing any entry already there) and returns
	 * it, so callers keep working on the same object that sits in the map.
	 */
	private PreferenceVO createPref(PreferenceType type, String key, String value, Map<String, PreferenceVO> map){
		PreferenceVO vo = new PreferenceVO(type, key, value);
		map.put(key, vo);
		return vo;
	}
	
	public Map<String, PreferenceVO> getConfigurablePrefs() {
		return configurablePrefs;
	}

	public void setConfigurablePrefs(Map<String, PreferenceVO> configurablePrefs) {
		this.configurablePrefs = configurablePrefs;
	}

	public Map<String, PreferenceVO> getHiddenPrefs() {
		return hiddenPrefs;
	}
	
	public void setHiddenPrefs(Map<String, PreferenceVO> hiddenPrefs) {
		this.hiddenPrefs = hiddenPrefs;
	}
	
	public Map<String, PreferenceVO> getSessionPrefs() {
		return sessionPrefs;
	}

	/**
	 * Looks the key up in the hidden map only, so the key must be present: a key absent from a map
	 * supplied through setHiddenPrefs ends in a NullPointerException here rather than a fallback
	 * to a default.
	 */
	private String getStringValue(String key){
		return hiddenPrefs.get(key).getValue();		
	}
	
	private int getIntegerValue(String key){
		String value = getStringValue(key);
		// A null value yields 0, which is not an allowed page size, so getRowsPerPage turns it
		// into the default. A non-numeric string makes Integer.valueOf throw
		// NumberFormatException, which is not caught here.
		if(value!=null)
			return Integer.valueOf(value);
		return 0;
	}

	
	/**
	 * Updates an existing entry in place, so any PreferenceVO already handed out sees the change.
	 * For a new key it first creates a HIDDEN entry, and the final setValue then writes the same
	 * value again.
	 */
	private void setValue(String key, String value){
		PreferenceVO pref=hiddenPrefs.get(key);		
		if(pref==null){
			pref=createPref(PreferenceType.HIDDEN, key, value, hiddenPrefs);
		}
		pref.setValue(value);
		
	}
	
	/**
	 * Stores an int as a decimal string, e.g. 50 becomes "50", which getIntegerValue parses back.
	 */
	private void setValue(String key, int value){
		setValue(key, String.valueOf(value));
	}
	
	
	public String getLastVistedFeature(){
		return getStringValue("last.visited.feature");
	}
	
	public void setLastVisitedFeature(String value){
		setValue("last.visited.feature", value);
	}
	
	
	/**
	 * GoDriveListMode.parse turns the stored code back into a list mode; the setter stores
	 * display.getCode(), so the pair round-trips.
	 */
	public GoDriveListMode getGoDriveDisplay(){
		return GoDriveListMode.parse(getStringValue("gd.display"));
	}
	
	/**
	 * A null display throws on getCode before anything is stored.
	 */
	public void setGoDriveDisplay(GoDriveListMode display){
		setValue("gd.display", display.getCode());
	}
	
	public String getGoDriveSortOrder(){
		return getStringValue("gd.sort.odr");
	}
	
	public void setGoDriveSortOrder(String sortOrder){
		setValue("gd.sort.odr", sortOrder);		
	}
	
	public String getGoDriveSortBy(){
		return getStringValue("gd.sort.by");
	}
	
	public void setGoDriveSortBy(String sortBy){
		setValue("gd.sort.by", sortBy);		
	}
	
	
	public void setGoDriveTrashBinSortBy(String sortBy){
		setValue("gd.tb.sort.by", sortBy);		
	}
	
	public String getGoDriveTrashBinSortBy(){
		return getStringValue("gd.tb.sort.by");
	}
	
	public String getGoDriveTrashBinSortOrder(){
		return getStringValue("gd.tb.sort.odr");
	}
	
	public void setGoDriveTrashBinSortOrder(String sortOrder){
		setValue("gd.tb.sort.odr", sortOrder);		
	}
	
	public int getGoDriveSearchRows() {
		// Goes through getRowsPerPage, so reading can itself rewrite the stored count to the
		// default.
		return getRowsPerPage("gd.search.rows");
	}

	public void setGoDriveSearchRows(int numberOfGoDriveSearchRows) {
		// A count outside the allowed sizes is dropped silently, leaving the previous count in
		// place.
		setRowsPerPage("gd.search.rows", numberOfGoDriveSearchRows);
	}
	
	
	public String getSecureMailInboxSortBy(){
		return getStringValue("sm.ib.sort.by");
	}
	

	public void setSecureMailInboxSortBy(String sortBy){
		setValue("sm.ib.sort.by", sortBy);
	}
	

	public String getSecureMailInboxSortOrder(){
		return getStringValue("sm.ib.sort.odr");
	}
	
	public void setSecureMailInboxSortOrder(String sortOrder){
		setValue("sm.ib.sort.odr", sortOrder);
	}
	
	public int getSecureMailInboxRows() {
		return getRowsPerPage("sm.ib.rows");
	}

	public void setSecureMailInboxRows(int numberOfSecureMailInboxRows) {
		setRowsPerPage("sm.ib.rows", numberOfSecureMailInboxRows);
	}
	
	
	public String getSecureMailDraftsSortBy(){
		return getStringValue("sm.dr.sort.by");
	}

	public void setSecureMailDraftsSortBy(String sortBy){
		setValue("sm.dr.sort.by", sortBy);
	}
	
	public String getSecureMailDraftsSortOrder(){
		return getStringValue("sm.dr.sort.odr");
	}
	
	public void setSecureMailDraftsSortOrder(String sortOrder){
		setValue("sm.dr.sort.odr", sortOrder);
	}
	
	public int getSecureMailDraftsRows() {
		return getRowsPerPage("sm.dr.rows");
	}

	public void setSecureMailDraftsRows(int numberOfSecureMailDraftsRows) {
		setRowsPerPage("sm.dr.rows", numberOfSecureMailDraftsRows);
	}
	
	
	public String getSecureMailTemplatesSortBy(){
		return getStringValue("sm.temp.sort.by");
	}

	public void setSecureMailTemplatesSortBy(String sortBy){
		setValue("sm.temp.sort.by", sortBy);
	}
	

	public String getSecureMailTemplatesSortOrder(){
		return getStringValue("sm.temp.sort.odr");
	}
	
	public void setSecureMailTemplatesSortOrder(String sortOrder){
		setValue("sm.temp.sort.odr", sortOrder);
	}
	
	public int getSecureMailTemplatesRows() {
		return getRowsPerPage("sm.temp.rows");
	}

	public void setSecureMailTemplatesRows(int numberOfSecureMailTemplatesRows) {
		setRowsPerPage("sm.temp.rows", numberOfSecureMailTemplatesRows);
	}
	
	
	public String getSecureMailOutboxSortBy(){
		return getStringValue("sm.out.sort.by");
	}
	
	public void setSecureMailOutboxSortBy(String sortBy){
		setValue("sm.out.sort.by", sortBy);
	}
	

	public String getSecureMailOutboxSortOrder(){
		return getStringValue("sm.out.sort.odr");
	}
	
	public void setSecureMailOutboxSortOrder(String sortOrder){
		setValue("sm.out.sort.odr", sortOrder);
	}
	
	public int getSecureMailOutboxRows() {
		return getRowsPerPage("sm.out.rows");
	}

	public void setSecureMailOutboxRows(int numberOfSecureMailOutboxRows) {
		setRowsPerPage("sm.out.rows", numberOfSecureMailOutboxRows);
	}
	
	
	public String getSecureMailSentItemsSortBy(){
		return getStringValue("sm.si.sort.by");
	}
	
	public void setSecureMailSentItemsSortBy(String sortBy){
		setValue("sm.si.sort.by", sortBy);
	}
	

	public String getSecureMailSentItemsSortOrder(){
		return getStringValue("sm.si.sort.odr");
	}
	
	public void setSecureMailSentItemsSortOrder(String sortOrder){
		setValue("sm.si.sort.odr", sortOrder);
	}
	
	public int getSecureMailSentItemsRows() {
		return getRowsPerPage("sm.si.rows");
	}

	public void setSecureMailSentItemsRows(int numberOfSecureMailSentItemsRows) {
		setRowsPerPage("sm.si.rows", numberOfSecureMailSentItemsRows);
	}
	
	
	public String getAddressBookRecentSortBy(){
		return getStringValue("sm.ab.ru.sort.by");
	}
	
	public void setAddressBookRecentSortBy(String sortBy){
		setValue("sm.ab.ru.sort.by", sortBy);
	}
	

	public String getAddressBookRecentSortOrder(){
		return getStringValue("sm.ab.ru.sort.odr");
	}
	
	public void setAddressBookRecentSortOrder(String sortOrder){
		setValue("sm.ab.ru.sort.odr", sortOrder);
	}
	
	public String getAddressBookContactsSortBy(){
		return getStringValue("sm.ab.contact.sort.by");
	}
	
	public void setAddressBookContactsSortBy(String sortBy){
		setValue("sm.ab.contact.sort.by", sortBy);
	}

	public String getAddressBookContactsSortOrder(){
		return getStringValue("sm.ab.contact.sort.odr");
	}
	
	public void setAddressBookContactsSortOrder(String sortOrder){
		setValue("sm.ab.contact.sort.odr", sortOrder);
	}
	
	public void setAddressBookContactsPerPage(int abContactsPerPage){
		setRowsPerPage("sm.ab.contact.rows", abContactsPerPage);
	}
	
	public int getAddressBookContactsPerPage(){
		return getRowsPerPage("sm.ab.contact.rows");
	}
	
	public String getAddressBookGroupsSortBy(){
		return getStringValue("sm.ab.group.sort.by");
	}
	
	public String getAddressBookLastSelected(){
		return getStringValue("sm.ab.last.slct");
	}
	
	public void setAddressBookLastSelected(String lastSelected){
		setValue("sm.ab.last.slct", lastSelected);
	}
	
	public void setAddressBookGroupsSortBy(String sortBy){
		setValue("sm.ab.group.sort.by", sortBy);
	}

	public String getAddressBookGroupsSortOrder(){
		return getStringValue("sm.ab.group.sort.odr");
	}
	
	public void setAddressBookGroupsSortOrder(String sortOrder){
		setValue("sm.ab.group.sort.odr", sortOrder);
	}
	
	public void setAddressBookGroupsPerPage(int abGroupsPerPage){
		setRowsPerPage("sm.ab.group.rows", abGroupsPerPage);
	}
	
	public int getAddressBookGroupsPerPage(){
		return getRowsPerPage("sm.ab.group.rows");
	}
	
	

	public String getSecureFolderSortBy(){
		return getStringValue("sfold.sort.by");
	}
	
	public void setSecureFolderSortBy(String sortBy){
		setValue("sfold.sort.by", sortBy);
	}
	

	public String getSecureFolderSortOrder(){
		return getStringValue("sfold.sort.odr");
	}
	
	public void setSecureFolderSortOrder(String sortOrder){
		setValue("sfold.sort.odr", sortOrder);
	}
	
	public String getSecureFolderSearchSortBy(){
		return getStringValue("sfold.search.sort.by");
	}
	
	public void setSecureFolderSearchSortBy(String sortBy){
		setValue("sfold.search.sort.by", sortBy);
	}
	

	public String getSecureFolderSearchSortOrder(){
		return getStringValue("sfold.search.sort.odr");
	}
	
	public void setSecureFolderSearchSortOrder(String sortOrder){
		setValue("sfold.search.sort.odr", sortOrder);
	}
	
	public void setSecureFolderSearchRows(int rows){
		setRowsPerPage("sfold.search.rows", rows);
	}
	
	public int getSecureFolderSearchRows(){
		return getRowsPerPage("sfold.search.rows");
	}
	

	public String getSecureFormsDraftsSortBy(){
		return getStringValue("sform.dr.sort.by");
	}
	
	public void setSecureFormsDraftsSortBy(String sortBy){
		setValue("sform.dr.sort.by", sortBy);
	}

	public String getSecureFormsDraftsSortOrder(){
		return getStringValue("sform.dr.sort.odr");
	}
	
	public void setSecureFormsDraftsSortOrder(String sortOrder){
		setValue("sform.dr.sort.odr", sortOrder);
	}
		
	public int getSecureFormsDraftsRows(){
		return getRowsPerPage("sform.dr.rows");
	}
	
	public void setSecureFormsDraftsRows(int rows){
		setRowsPerPage("sform.dr.rows", rows);
	}	
	
	public String getSecureFormsSubmittedSortBy(){
		return getStringValue("sform.sub.sort.by");
	}
	
	public void setSecureFormsSubmittedSortBy(String sortBy){
		setValue("sform.sub.sort.by", sortBy);
	}

	public String getSecureFormsSubmittedSortOrder(){
		return getStringValue("sform.sub.sort.odr");
	}
	
	public void setSecureFormsSubmittedSortOrder(String sortOrder){
		setValue("sform.sub.sort.odr", sortOrder);
	}
	
	public int getSecureFormsSubmittedRows(){
		return getRowsPerPage("sform.sub.rows");
	}
	
	public void setSecureFormsSubmittedRows(int rows){
		setRowsPerPage("sform.sub.rows", rows);
	}	
	
	
	public String getActivityReportProtocol(){
		return getStringValue("ar.prot");
	}
	
	public void setActivityReportProtocol(String code){
		setValue("ar.prot", code);
	}
	
	public int getActivityReportRows(){
		return getRowsPerPage("ar.rows");
	}
	
	public void setActivityReportRows(int rows){
		setRowsPerPage("ar.rows", rows);
	}	
	
	/**
	 * Reads the configurable map directly, without the hidden-map helpers, so this works only
	 * while "pref.sm.df.page" is present in whichever map setConfigurablePrefs last supplied.
	 */
	public String getDefaultSecureMailPage(){
		PreferenceVO prefVO = configurablePrefs.get("pref.sm.df.page");
		return prefVO.getValue();
	}
	
	public String getDefaultSecureMailPassword(){
		PreferenceVO prefVO = configurablePrefs.get("pref.sm.df.pswd");
		return prefVO.getValue();
	}
	
	/**
	 * The first read copies the current configurable value into a new SESSION entry, and later
	 * reads return that session copy. For example, if "pref.sfold.wfe" holds A at the first read
	 * and is later changed to B in the configurable map, this still returns A.
	 */
	public String getSecureFoldersWFE(){
		PreferenceVO prefVO = sessionPrefs.get("session.sfold.wfe");
		if(prefVO==null){
			PreferenceVO configPrefVO = configurablePrefs.get("pref.sfold.wfe");
			prefVO = createPref(PreferenceType.SESSION, "session.sfold.wfe", configPrefVO.getValue(), sessionPrefs);
		}
		return prefVO.getValue();
	}
	
	/**
	 * Writes only the session entry and never the configurable default. When no session entry
	 * exists yet, it is created holding wfeActionCode directly, with no seeding from the
	 * configurable map.
	 */
	public void setSecureFoldersWFE(String wfeActionCode){
		PreferenceVO prefVO = sessionPrefs.get("session.sfold.wfe");
		if(prefVO==null){
			prefVO = createPref(PreferenceType.SESSION, "session.sfold.wfe", wfeActionCode, sessionPrefs);
		}
		prefVO.setValue(wfeActionCode);
	}
	
	public String getLandingPage(){
		PreferenceVO prefVO = configurablePrefs.get("pref.dlp");
		return prefVO.getValue();
	}
	
	/**
	 * Returns the live map entry, so calling setValue on it changes the landing page just as
	 * setLandingPage does.
	 */
	public PreferenceVO getLandingPageVO(){
		return configurablePrefs.get("pref.dlp");
	}
	
	/**
	 * No entry is created here, so the "pref.dlp" key must already exist in the configurable map.
	 */
	public void setLandingPage(String landingPage){
		configurablePrefs.get("pref.dlp").setValue(landingPage);
	}
	
	
	public GoDriveFolder getGoDriveLastVisited() {
		return goDriveLastVisited;
	}

	public void setGoDriveLastVisited(GoDriveFolder goDriveLastVisited) {
		this.goDriveLastVisited = goDriveLastVisited;
	}

	public WebClientFolder getWebClientLastVisited() {
		return webClientLastVisted;
	}

	public void setWebClientLastVisited(WebClientFolder webClientLastVisted) {
		this.webClientLastVisted = webClientLastVisted;
	}

	/**
	 * Linear scan over the allowed sizes: e.g. 20 matches the second entry and returns true, while
	 * 0, 25 or a negative number returns false.
	 */
	private boolean isValidPageSize(int pageSize){
		boolean validPageSize=false;
		for(int index=0;index<allowedPageSizes.length;index++){
			if(pageSize==allowedPageSizes[index]){
				validPageSize=true;
				break;
			}
		}
		return validPageSize;
	}
	
	/**
	 * a valid value for set is one that exist in the <code>allowedPageSizes</code> array
	 */
	private void setRowsPerPage(String key, int value){
		// A value that fails the check is ignored without error: e.g. 25 leaves the stored count
		// unchanged, while 50 is stored as "50".
		if(isValidPageSize(value)){
			setValue(key, value);	
		}
	}
	
	/**
	 * if the value taken from User preferences is a valid value then that value is return
	 * otherwise the <code>DEFAULT_PAGE_SIZE</code> value is return and the user preference updated
	 */
	private int getRowsPerPage(String key){
		int value = getIntegerValue(key);
		// Reading has a side effect: a stored "30" fails the check, so 10 is returned and "10" is
		// written back, and later reads then return 10 without another write.
		if(!isValidPageSize(value)){
			value=DEFAULT_PAGE_SIZE;
			setValue(key, value);
		}
		// When this returns, the value is one of the allowed page sizes.
		return value;
	}
	
}
