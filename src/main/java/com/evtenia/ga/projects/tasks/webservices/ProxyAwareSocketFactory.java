package com.evtenia.ga.projects.tasks.webservices;


// SKELETON-PJ
public class ProxyAwareSocketFactory
{
	public ProxyAwareSocketFactory(Object p0) {  }
	public ProxyAwareSocketFactory(Object p0, Object p1) {  }
}
