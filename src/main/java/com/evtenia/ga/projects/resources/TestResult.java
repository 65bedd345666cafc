package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class TestResult
{
	public TestResult() {  }
	public TestResult(Object p0, Object p1) {  }
}
