package com.evtenia.commons.expression.tokens;

// SKELETON
public class ConstantToken {
}
