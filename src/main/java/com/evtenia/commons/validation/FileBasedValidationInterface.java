package com.evtenia.commons.validation;

// SKELETON
public interface FileBasedValidationInterface {
}
