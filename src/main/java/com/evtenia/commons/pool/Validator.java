package com.evtenia.commons.pool;

// SKELETON
public interface Validator<T0> {
}
