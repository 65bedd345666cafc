package com.evtenia.commons.expressions;

import java.util.Locale;

/**
 * Settings that expression functions share: the locale for formatting numbers and dates.
 */
public final class ExpressionConfig {

	private static final ExpressionConfig INSTANCE = new ExpressionConfig();

	private volatile Locale locale = Locale.getDefault();

	private ExpressionConfig() {
	}

	public static ExpressionConfig getInstance() {
		return INSTANCE;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale == null ? Locale.getDefault() : locale;
	}
}
