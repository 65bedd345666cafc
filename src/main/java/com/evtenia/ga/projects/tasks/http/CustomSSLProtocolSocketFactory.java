package com.evtenia.ga.projects.tasks.http;


// SKELETON-PJ
public class CustomSSLProtocolSocketFactory
{
	public CustomSSLProtocolSocketFactory(Object p0, Object p1) {  }
}
