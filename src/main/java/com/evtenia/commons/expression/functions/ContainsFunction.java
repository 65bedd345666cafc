package com.evtenia.commons.expression.functions;

// SKELETON
public class ContainsFunction {
}
