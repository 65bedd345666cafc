package com.evtenia.commons.validation;

// SKELETON
public class ValidateSystemProperty<T0> {
}
