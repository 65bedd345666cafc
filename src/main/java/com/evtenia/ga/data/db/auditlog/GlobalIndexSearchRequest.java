/*
 * Mutable bag of search criteria, paging and sort settings that GlobalLogDAO hands to the index
 * search and event-count methods. Filter lists start null and are filled either wholesale through
 * setters or one item at a time through add methods, which create the list on first use.
 * Everything left unset stays null, except recordOffset (0) and pageSize (-1), so code reading a
 * request must expect nulls.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.dpa.dao.rdbms.RDBMSUtilities.SQLOperator;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUserType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.SortField;

public class GlobalIndexSearchRequest {
	
	/**
	 * A list field is null until its setter or add method runs; each add method creates an
	 * ArrayList with room for 5 entries on first use.
	 */
	private List<GlobalIndexSource> categories = null;
	private List<GlobalIndexModule> modules = null;
	private List<GlobalIndexEvent> events = null;
	private List<GlobalIndexSeverity> severities = null;
	private List<GlobalIndexProtocol> protocols = null;
	/**
	 * userType, usernames and userOperator are stored independently; nothing here checks that they
	 * are set together.
	 */
	private GlobalIndexUserType userType = null;
	private List<String> usernames = null;
	private SQLOperator userOperator = null;
	private String searchPhrase = null;
	/**
	 * Range and time-taken bounds are boxed Longs, so an unset bound stays null and is never
	 * confused with 0.
	 */
	private Long rangeStartDate = null;
	private Long rangeEndDate = null;
	private Long timeTakenMin = null;
	private Long timeTakenMax = null;
	private String remoteIP = null;
	private String filename = null;
	/**
	 * Defaults are offset 0 and page size -1; readers of pageSize must allow for the negative
	 * default.
	 */
	private int recordOffset = 0;
	private int pageSize = -1;
	private SortField sortField = null;
	private List<DomainVO> domains = null;
	
	public List<GlobalIndexSource> getCategories() {
		return categories;
	}
	/**
	 * The given list is kept by reference, so a later addCategory appends to the caller's own
	 * list; an unmodifiable list would make that add throw.
	 */
	public void setCategories(List<GlobalIndexSource> categories) {
		this.categories = categories;
	}
	/**
	 * Appends without checking for duplicates or null; calling it twice with the same source
	 * stores it twice.
	 */
	public void addCategory(GlobalIndexSource category){
		if(categories == null){
			categories = new ArrayList<GlobalIndexSource>(5);
		}
		categories.add(category);
	}
	
	public List<GlobalIndexModule> getModules() {
		return modules;
	}
	public void setModules(List<GlobalIndexModule> modules) {
		this.modules = modules;
	}
	public void addModule(GlobalIndexModule module){
		if(modules == null){
			modules = new ArrayList<GlobalIndexModule>(5);
		}
		modules.add(module);
	}

	public List<GlobalIndexEvent> getEvents() {
		return events;
	}
	public void setEvents(List<GlobalIndexEvent> events) {
		this.events = events;
	}
	public void addEvent(GlobalIndexEvent event){
		if(events == null){
			events = new ArrayList<GlobalIndexEvent>(5);
		}
		events.add(event);
	}
	
	public List<GlobalIndexProtocol> getProtocols() {
		return protocols;
	}
	public void setProtocols(List<GlobalIndexProtocol> protocols) {
		this.protocols = protocols;
	}
	public void addProtocol(GlobalIndexProtocol protocol){
		if(protocols == null){
			protocols = new ArrayList<GlobalIndexProtocol>(5);
		}
		protocols.add(protocol);
	}

	public List<GlobalIndexSeverity> getSeverities() {
		return severities;
	}
	public void setSeverities(List<GlobalIndexSeverity> severities) {
		this.severities = severities;
	}
	public void addSeverity(GlobalIndexSeverity severity){
		if(severities == null){
			severities = new ArrayList<GlobalIndexSeverity>(5);
		}
		severities.add(severity);
	}
	
	public List<String> getUsernames() {
		return usernames;
	}
	public void setUsernames(List<String> usernames) {
		this.usernames = usernames;
	}
	/**
	 * Usernames are appended as given, with no trimming, case folding or duplicate check.
	 */
	public void addUsername(String username){
		if(usernames == null){
			usernames = new ArrayList<String>(5);
		}
		usernames.add(username);
	}
	
	public GlobalIndexUserType getUserType() {
		return userType;
	}
	public void setUserType(GlobalIndexUserType userType) {
		this.userType = userType;
	}
	public SQLOperator getUserOperator() {
		return userOperator;
	}
	public void setUserOperator(SQLOperator userOperator) {
		this.userOperator = userOperator;
	}
	public String getSearchPhrase() {
		return searchPhrase;
	}
	public void setSearchPhrase(String searchPhrase) {
		this.searchPhrase = searchPhrase;
	}

	public Long getRangeStartDate() {
		return rangeStartDate;
	}
	public void setRangeStartDate(Long rangeStartDate) {
		this.rangeStartDate = rangeStartDate;
	}
	public Long getRangeEndDate() {
		return rangeEndDate;
	}
	public void setRangeEndDate(Long rangeEndDate) {
		this.rangeEndDate = rangeEndDate;
	}
	public Long getTimeTakenMin() {
		return timeTakenMin;
	}
	public void setTimeTakenMin(Long timeTakenMin) {
		this.timeTakenMin = timeTakenMin;
	}
	public Long getTimeTakenMax() {
		return timeTakenMax;
	}
	public void setTimeTakenMax(Long timeTakenMax) {
		this.timeTakenMax = timeTakenMax;
	}
	public String getRemoteIP() {
		return remoteIP;
	}
	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public int getRecordOffset() {
		return recordOffset;
	}
	public void setRecordOffset(int recordOffset) {
		this.recordOffset = recordOffset;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public SortField getSortField() {
		return sortField;
	}
	public void setSortField(SortField sortField) {
		this.sortField = sortField;
	}
	
	/**
	 * Builds the SortField from the field's own name and sort type, so sorting always uses the
	 * indexed name; reverse true gives descending order.
	 */
	public void setSortField(GlobalLogField field, boolean reverse){
		this.sortField = new SortField(field.getName(), field.getType(), reverse);
	}
	public List<DomainVO> getDomains() {
		return domains;
	}
	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}
	
}
