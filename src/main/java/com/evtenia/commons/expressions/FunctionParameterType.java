package com.evtenia.commons.expressions;

// SKELETON
public enum FunctionParameterType {
}
