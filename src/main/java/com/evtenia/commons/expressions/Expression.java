package com.evtenia.commons.expressions;

// SKELETON
public class Expression {
}
