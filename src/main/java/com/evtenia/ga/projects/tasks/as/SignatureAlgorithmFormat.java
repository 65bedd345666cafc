package com.evtenia.ga.projects.tasks.as;


// SKELETON-PJ
public enum SignatureAlgorithmFormat
{
	rfc3851,rfc5751;
}
