package com.evtenia.commons.filters;

// SKELETON
public class BaseFilter {
}
