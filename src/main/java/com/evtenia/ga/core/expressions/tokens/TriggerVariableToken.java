package com.evtenia.ga.core.expressions.tokens;

// CORE-STUB: placeholder while the class is being written
public class TriggerVariableToken {
}
