package com.evtenia.ga.core.validation;

// CORE-STUB: placeholder while the class is being written
public class FileBasedKeyValidationItem {
}
