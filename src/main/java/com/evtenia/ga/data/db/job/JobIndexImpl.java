/*
 * Turns grouped job counts from GlobalLogDAO into fixed-length bar chart series for hour, weekday,
 * month and day of month. Each bucket method first fetches a map of counts keyed by bucket number
 * as a string. When byFileAudit is set it also fetches a map of prebuilt JobBarChartItem objects
 * under the same keys. It then walks every bucket in order and asks getJobBarChartItem for one
 * item per bucket. A bucket absent from the counts still yields an item with count 0, so series
 * lengths are always 24, 7, 12 and 31.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.auditlog.GlobalLogDAO;
import com.evtenia.ga.data.db.auditlog.GlobalLogField;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectVO;
import com.evtenia.ga.projects.JobBarChartItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JobIndexImpl {

	/**
	 * Looks up any file audit item by the count key, not the display label, then stamps the label
	 * on it; a reused item is the same object held in the file audit map, so that map's entry is
	 * changed too.
	 */
	private static JobBarChartItem getJobBarChartItem(
			Map<String, Integer> jobCountMap, Map<String,JobBarChartItem> jobBarChartItemMap, String name,
			String jobCountMapKey) {
		JobBarChartItem item = null;
		if(jobBarChartItemMap != null){
			item = jobBarChartItemMap.get(jobCountMapKey);
		}
		
		if(item==null){
			item = new JobBarChartItem(name);
		}else{
			// Overwrites the key the file audit item came with, e.g. key "2" becomes "Mon" in the
			// weekday series.
			item.setKey(name);
		}
		// Replaces any count the item already carried with the value from the count map, so the
		// count map alone decides the bar height.
		int success = getIntValue(jobCountMap, jobCountMapKey);
		item.setCount(success);
		return item;
	}
	
	protected static List<JobBarChartItem> getJobCountByHour(
			java.sql.Timestamp start, java.sql.Timestamp end,String userName, String[] severity, 
			List<DomainVO> userDomains,boolean byFileAudit) throws DAOException {
		
		// The count map must be non-null: getIntValue calls get on it for every bucket, and a null
		// map would throw NullPointerException.
		Map<String, Integer> jpmap = GlobalLogDAO.getJobCountBy(start, end,
				GlobalLogField.HOUR,userName, severity, userDomains);
		Map<String, JobBarChartItem> fmap = null;
		if(byFileAudit){
			fmap = GlobalLogDAO.getJobFileAuditInfo(start, end,
					GlobalLogField.HOUR,userName, severity, userDomains);	
		}

		List<JobBarChartItem> results = new ArrayList<JobBarChartItem>();
		
		// Keys run "0" to "23" and labels equal keys; for a count map of {"3"=5} the result has
		// item "3" with count 5 and the other 23 items at 0.
		for (int i = 0; i <= 23; i++) {
			int hour = i;
			String hourString = String.valueOf(hour);
			results.add(getJobBarChartItem(jpmap, fmap,
					hourString, hourString));
		}
		return results;
	}

	protected static List<JobBarChartItem> getJobCountByDayOfWeek(
			java.sql.Timestamp start, java.sql.Timestamp end,String userName, String[] severity, 
			List<DomainVO> userDomains,boolean byFileAudit) throws DAOException {
		
		Map<String, Integer> jpmap = GlobalLogDAO.getJobCountBy(start, end,
				GlobalLogField.DAY_OF_WEEK,userName, severity, userDomains);
		Map<String, JobBarChartItem> fmap = null;
		if(byFileAudit){
			fmap = GlobalLogDAO.getJobFileAuditInfo(start, end,
					GlobalLogField.DAY_OF_WEEK,userName, severity, userDomains);	
		}
		
		String[] name = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri",
				"Sat" };

		List<JobBarChartItem> results = new ArrayList<JobBarChartItem>();
		for (int i = 0; i < name.length; i++) {
			// Day keys are one-based while labels are zero-based in the array, so "Sun" is looked
			// up under "1" and "Sat" under "7".
			int dayOfWeek = i + 1;
			results.add(getJobBarChartItem(jpmap,fmap,
					name[i], String.valueOf(dayOfWeek)));
		}
		return results;
	}

	protected static List<JobBarChartItem> getJobCountByMonth(
			java.sql.Timestamp start, java.sql.Timestamp end,String userName, String[] severity, 
			List<DomainVO> userDomains,boolean byFileAudit) throws DAOException {
		
		Map<String, Integer> jpmap = GlobalLogDAO.getJobCountBy(start, end,
				GlobalLogField.MONTH,userName, severity, userDomains);
		Map<String, JobBarChartItem> fmap = null;
		if(byFileAudit){
			fmap = GlobalLogDAO.getJobFileAuditInfo(start, end,
					GlobalLogField.MONTH, userName, severity, userDomains);	
		}

		
		String[] name = new String[] { "Jan", "Feb", "Mar", "Apr", "May",
				"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		List<JobBarChartItem> results = new ArrayList<JobBarChartItem>();
		for (int i = 0; i < name.length; i++) {
			// Month keys are zero-based, unlike the weekday and day-of-month keys: "Jan" is looked
			// up under "0" and "Dec" under "11".
			int month = i;
			results.add(getJobBarChartItem(jpmap,fmap,
					name[i], String.valueOf(month)));
		}
		return results;
	}

	protected static List<JobBarChartItem> getJobCountByDayOfMonth(
			java.sql.Timestamp start, java.sql.Timestamp end,String userName, String[] severity, 
			List<DomainVO> userDomains,boolean byFileAudit) throws DAOException {
		
		Map<String, Integer> jpmap = GlobalLogDAO.getJobCountBy(start, end,
				GlobalLogField.DAY_OF_MONTH,userName, severity, userDomains);
		Map<String, JobBarChartItem> fmap = null;
		if(byFileAudit){
			fmap = GlobalLogDAO.getJobFileAuditInfo(start, end,
					GlobalLogField.DAY_OF_MONTH,userName, severity, userDomains);	
		}
		
		
		List<JobBarChartItem> results = new ArrayList<JobBarChartItem>();
		for (int i = 0; i <= 30; i++) {
			// Despite the variable name this is the day of the month, keys and labels both running
			// "1" to "31".
			int month = i + 1;
			String monthString = String.valueOf(month);
			results.add(getJobBarChartItem(jpmap,fmap,
					monthString, monthString));
		}
		return results;
	}

	protected static List<CompletedJobsByProjectVO> getProjectExecutionActivity(
			java.sql.Timestamp start, java.sql.Timestamp end, 
			List<DomainVO> userDomains) throws DAOException {
		
			return GlobalLogDAO.getProjectExecutionActivity(start, end, userDomains);
	}
	
	/**
	 * Returns the count value for the given key (0 if no key exists).
	 * @param map Map with the counts
	 * @param key Key to use when looking up the count value
	 * @return Count value for the given key.  0 if the key doesn't exist.
	 */
	private static int getIntValue(Map<String,Integer> map,String key){
		// A missing key gives null from get, which maps to 0 so absent buckets draw as empty bars
		// rather than failing on unboxing.
		Integer count = map.get(key);
		if(count==null){
			return 0;
		}else{
			return count;
		}
	}
}
