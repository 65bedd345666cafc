package com.evtenia.ga.ui.core.util;

public class CountryCode {
}
