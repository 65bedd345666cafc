/*
 * Carries the criteria for a paged listing of one message channel's entries: the channel, optional
 * filters, and the paging and sort settings inherited from SearchRequest. Every constructor sets
 * paginated to true, so no instance starts out unpaginated.
 */
package com.evtenia.ga.core.as4.messagechannel;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;

import java.util.List;

public class MessageChannelSearchRequest extends SearchRequest {

  private MessageChannelVO messageChannel = null;

  private List<BaseFilter> filters = null;
  
  public MessageChannelSearchRequest() {
    this.paginated = true;
  }
  
  public MessageChannelSearchRequest(MessageChannelVO pMessageChannel) {
    this.messageChannel = pMessageChannel;
    this.paginated = true;
  }
  
  /**
   * pSortOrder arrives as text and is converted by SortOrder.parse, while the page size, offset
   * and sort column are stored exactly as given.
   */
  public MessageChannelSearchRequest(MessageChannelVO pMessageChannel, List<BaseFilter> pFilters, int pItemsPerPage, int pOffset, String pSortCol, String pSortOrder) {
    this.messageChannel = pMessageChannel;
    this.filters = pFilters;
    this.paginated = true;
    
    this.itemsPerPage = pItemsPerPage;
    this.offset = pOffset;
    this.sortColumn = pSortCol;
    this.sortOrder = SortOrder.parse(pSortOrder);
  }
  
  public void setFilters(List<BaseFilter> pFilters) {
    this.filters = pFilters;
  }
  
  public MessageChannelVO getMessageChannel() {
    return this.messageChannel;
  }
  
  public List<BaseFilter> getFilters() {
    return this.filters;
  }
}
