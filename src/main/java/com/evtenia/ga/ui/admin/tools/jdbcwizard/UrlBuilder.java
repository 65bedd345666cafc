package com.evtenia.ga.ui.admin.tools.jdbcwizard;

public class UrlBuilder {
}
