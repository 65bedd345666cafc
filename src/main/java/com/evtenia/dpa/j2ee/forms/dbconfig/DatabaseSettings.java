/*
 * Common contract by which each settings class yields its JDBC connection URL.
 */
package com.evtenia.dpa.j2ee.forms.dbconfig;

public interface DatabaseSettings {

	public String getUrl();

}
