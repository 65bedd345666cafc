package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds login settings to the fields of AbstractResponse, written after the base content in the
 * order given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginSettingsResponseV1", propOrder = {
    "krbEnabled",
    "krbPrincipalName",
    "krbPrincipalType"
})
public class LoginSettingsResponseV1 extends AbstractResponse {

    // The element is written as KRBEnabled, so the accessor names keep the upper-case KRB and
    // break the usual bean naming.
    @XmlElement(name = "KRBEnabled")
    protected boolean krbEnabled;
    // Name and type are required strings, and that holds even when KRBEnabled is false; a null
    // still marshals with the element left out.
    @XmlElement(name = "KRBPrincipalName", required = true)
    protected String krbPrincipalName;
    @XmlElement(name = "KRBPrincipalType", required = true)
    protected String krbPrincipalType;

    /**
     * Recupera il valore della proprietà krbEnabled.
     *
     */
    public boolean isKRBEnabled() {
        return krbEnabled;
    }

    /**
     * Imposta il valore della proprietà krbEnabled.
     *
     */
    public void setKRBEnabled(boolean value) {
        this.krbEnabled = value;
    }

    /**
     * Recupera il valore della proprietà krbPrincipalName.
     *
     * @return possible object is {@link String }
     *
     */
    public String getKRBPrincipalName() {
        return krbPrincipalName;
    }

    /**
     * Imposta il valore della proprietà krbPrincipalName.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setKRBPrincipalName(String value) {
        this.krbPrincipalName = value;
    }

    /**
     * Recupera il valore della proprietà krbPrincipalType.
     *
     * @return possible object is {@link String }
     *
     */
    public String getKRBPrincipalType() {
        return krbPrincipalType;
    }

    /**
     * Imposta il valore della proprietà krbPrincipalType.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setKRBPrincipalType(String value) {
        this.krbPrincipalType = value;
    }

}
