package com.evtenia.ga.core.expressions;

// CORE-STUB: placeholder while the class is being written
public class ProjectAttributeTokenizer {
}
