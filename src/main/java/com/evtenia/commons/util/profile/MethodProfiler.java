package com.evtenia.commons.util.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects timings of profiled method calls: each call as a detail, and per method a summary.
 */
public class MethodProfiler {

	private static final MethodProfiler INSTANCE = new MethodProfiler();

	/**
	 * Both lists are only touched under this instance's lock, and the getters hand out copies so
	 * callers never see them change.
	 */
	private final List<MethodDetail> details = new ArrayList<MethodDetail>();
	private final List<MethodSummary> summaries = new ArrayList<MethodSummary>();

	private MethodProfiler() {
	}

	public static MethodProfiler getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns a copy of the recorded calls.
	 */
	public synchronized List<MethodDetail> getDetails() {
		return new ArrayList<MethodDetail>(details);
	}

	/**
	 * Returns a copy of the per-method summaries.
	 */
	public synchronized List<MethodSummary> getSummaries() {
		return new ArrayList<MethodSummary>(summaries);
	}

	/**
	 * Drops everything recorded so far.
	 */
	public synchronized void reset() {
		details.clear();
		summaries.clear();
	}
}
