package com.evtenia.commons.expressions;

// SKELETON
public interface FunctionFactory {
}
