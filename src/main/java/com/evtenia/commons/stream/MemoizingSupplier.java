package com.evtenia.commons.stream;

// SKELETON
public class MemoizingSupplier<T0,T1> {
}
