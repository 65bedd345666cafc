package com.evtenia.commons.filters;

// SKELETON
public class FilterOption<T0> {
}
