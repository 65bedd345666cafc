package com.evtenia.commons.function;

// SKELETON
public interface TriConsumer<T0,T1,T2> {
}
