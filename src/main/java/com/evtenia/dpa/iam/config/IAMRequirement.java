package com.evtenia.dpa.iam.config;

// SKELETON
public enum IAMRequirement
{
	;
}
