package com.evtenia.ga.core.sms.countrycode;

// CORE-STUB: placeholder while the class is being written
public class CountryCodeAPI {
}
