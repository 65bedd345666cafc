/*
 * Orders FeedItems ascending by sortOrder, so the feed reader's sorted list starts with the lowest
 * value.
 */
package com.evtenia.dpa.feed;

import java.util.Comparator;

/**
 * Compares FeedItems based on sortOrder.
 * 
 */
public class FeedItemComparator implements Comparator<FeedItem>
{
	@Override
	public int compare(FeedItem obj1, FeedItem obj2)
	{
		return obj1.getSortOrder() - obj2.getSortOrder();
	}
}
