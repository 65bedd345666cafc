package com.evtenia.security.crypto.x509;

import java.io.Serializable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * The parts of a certificate's subject or issuer name.
 */
public class DistinguishedNameVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String commonName;
	private String organizationUnit;
	private String organization;
	private String locality;
	private String state;
	private String country;
	private String email;

	/**
	 * Only this package creates empty or parsed names.
	 */
	DistinguishedNameVO() {
	}

	DistinguishedNameVO(X500Name name) {
		commonName = get(name, BCStyle.CN);
		organizationUnit = get(name, BCStyle.OU);
		organization = get(name, BCStyle.O);
		locality = get(name, BCStyle.L);
		state = get(name, BCStyle.ST);
		country = get(name, BCStyle.C);
		email = get(name, BCStyle.EmailAddress);
	}

	private static String get(X500Name name, ASN1ObjectIdentifier attribute) {
		RDN[] rdns = name.getRDNs(attribute);
		// Takes the first value only: a name with two OUs keeps just the first. A missing
		// attribute gives null.
		return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	/**
	 * @return the name as text (RFC 4514 style), leaving out empty parts
	 */
	public String getDisplayValue() {
		return toX500Name().toString();
	}

	/**
	 * @return the name, leaving out empty parts
	 */
	X500Name toX500Name() {
		// The order of the RDNs added here is the order of the built name. Changing it changes the
		// encoded subject, and with it the names that chain building and issuer lookups compare.
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		add(builder, BCStyle.EmailAddress, email);
		add(builder, BCStyle.CN, commonName);
		add(builder, BCStyle.OU, organizationUnit);
		add(builder, BCStyle.O, organization);
		add(builder, BCStyle.L, locality);
		add(builder, BCStyle.ST, state);
		add(builder, BCStyle.C, country);
		return builder.build();
	}

	private static void add(X500NameBuilder builder, ASN1ObjectIdentifier attribute, String value) {
		// Null and empty values are left out; a value of only spaces is still added.
		if (value != null && !value.isEmpty()) {
			builder.addRDN(attribute, value);
		}
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public void setOrganizationUnit(String organizationUnit) {
		this.organizationUnit = organizationUnit;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
