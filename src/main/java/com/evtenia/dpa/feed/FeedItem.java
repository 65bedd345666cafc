package com.evtenia.dpa.feed;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One entry of the product news feed shown on the dashboard; items sort by their sort order.
 */
public class FeedItem implements Serializable
{
	/**
	 * Fixed serial version: keep the fields compatible with instances already serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String title = null;
	private String link = null;
	private String description = null;
	/**
	 * Null until set.
	 */
	private Timestamp pubDate = null;
	/**
	 * Defaults to 0, so items never given an order compare equal on it.
	 */
	private int sortOrder = 0;
	private String topicIcon = null;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Timestamp getPubDate()
	{
		return pubDate;
	}

	public void setPubDate(Timestamp pubDate)
	{
		this.pubDate = pubDate;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public String getTopicIcon()
	{
		return topicIcon;
	}

	public void setTopicIcon(String topicIcon)
	{
		this.topicIcon = topicIcon;
	}
}
