/*
 * The two chart kinds a Chart's chartType attribute is parsed into.
 */
package com.evtenia.ga.projects.tasks.reports;

public enum ChartType { PIE_CHART, BAR_CHART }
