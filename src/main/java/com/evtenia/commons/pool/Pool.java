package com.evtenia.commons.pool;

// SKELETON
public interface Pool<T0> {
}
