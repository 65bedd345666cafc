package com.evtenia.ga.core.inputs;

// CORE-STUB: placeholder while the class is being written
public class InputField {
}
