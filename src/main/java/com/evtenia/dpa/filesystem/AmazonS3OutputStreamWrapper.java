package com.evtenia.dpa.filesystem;

// SKELETON
public class AmazonS3OutputStreamWrapper
{
}
