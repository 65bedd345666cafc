/*
 * Shows the method profiler's detail and summary lists on a page. Each list is fetched from the
 * profiler singleton on first access, sorted by name and cached until refresh or reset drops it.
 * Reset also clears the data the profiler has gathered, so the next read starts from an empty
 * profile.
 */
package com.evtenia.ga.ui.admin.debug.profile;

import com.evtenia.commons.util.profile.MethodDetail;
import com.evtenia.commons.util.profile.MethodProfiler;
import com.evtenia.commons.util.profile.MethodSummary;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MethodProfilerForm implements Serializable {

	private static final long serialVersionUID = 3802940786591412510L;
	
	private List<MethodSummary> summaries = null;
	
	class MethodSummaryComparator implements Comparator<MethodSummary> {
		@Override
		public int compare(MethodSummary o1, MethodSummary o2) {
			return o1.getName().compareTo(o2.getName());
		}
	}
	
	private List<MethodDetail> details = null;
	
	class MethodDetailComparator implements Comparator<MethodDetail> {
		@Override
		public int compare(MethodDetail o1, MethodDetail o2) {
			return o1.getName().compareTo(o2.getName());
		}
	}		
	
	public MethodProfilerForm() {
		super();
	}
	
	public List<MethodDetail> getDetails() {
		
		if (details == null) {
			
			details = MethodProfiler.getInstance().getDetails();
			
			// The sort works in place on the list the profiler returned, so that list must support
			// modification.
			Collections.sort(details, new MethodDetailComparator());
		}
		
		return details;
	}	
	
	public List<MethodSummary> getSummaries() {
		
		if (summaries == null) {
			
			summaries = MethodProfiler.getInstance().getSummaries();
			
			Collections.sort(summaries, new MethodSummaryComparator());			
		}
		
		return summaries;
	}
	
	public void refresh() {
		// Nulling both caches is enough, because each getter reloads and re-sorts when it finds
		// null.
		details = null;
		summaries = null;
	}
	
	public void reset() {
		MethodProfiler.getInstance().reset();
		// The caches are dropped after the profiler reset so the next read cannot show the lists
		// gathered before it.
		refresh();
	}
	
	
	
}
