package com.evtenia.dpa.feed;

// SKELETON
public class FeedItem
{
}
