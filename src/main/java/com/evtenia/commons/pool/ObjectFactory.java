package com.evtenia.commons.pool;

// SKELETON
public interface ObjectFactory<T0> {
}
