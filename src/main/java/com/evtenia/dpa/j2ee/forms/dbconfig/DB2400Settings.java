/*
 * Holds the host and collection for an as400 JDBC connection and turns them into a URL. The
 * collection gets a default in the constructor, while the host starts null.
 */
package com.evtenia.dpa.j2ee.forms.dbconfig;

public class DB2400Settings implements DatabaseSettings {

	private String host = null;
	private String collectionName = null;

	public DB2400Settings() {
		collectionName = "GADATA";
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder(256);

		sb.append("jdbc:as400://");
		sb.append(host);
		sb.append("/");
		sb.append(collectionName);
		sb.append(";");
		sb.append("date format=iso");
		sb.append(";");
		sb.append("errors=full");
		sb.append(";");
		sb.append("naming=sql");
		sb.append(";");
		sb.append("prompt=false");
		sb.append(";");
		sb.append("time format=iso");
		sb.append(";");
		sb.append("transaction isolation=none");
		sb.append(";");
		sb.append("translate binary=true");

		return sb.toString();
	}

}
