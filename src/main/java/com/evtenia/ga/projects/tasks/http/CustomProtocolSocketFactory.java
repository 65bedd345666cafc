package com.evtenia.ga.projects.tasks.http;


// SKELETON-PJ
public class CustomProtocolSocketFactory
{
	public CustomProtocolSocketFactory(Object p0, Object p1) {  }
}
