package com.evtenia.commons.filters;

// SKELETON
public interface FilterSearchForm {
}
