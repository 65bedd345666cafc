package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class AmazonS3Resource extends Resource
{
	public AmazonS3Resource() {  }
}
