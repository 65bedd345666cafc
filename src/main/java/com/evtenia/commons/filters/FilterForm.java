package com.evtenia.commons.filters;

// SKELETON
public class FilterForm {
}
