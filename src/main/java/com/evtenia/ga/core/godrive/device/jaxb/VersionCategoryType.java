package com.evtenia.ga.core.godrive.device.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One named category with the protocol versions it supports; the id is an attribute and the
 * version list is a nested wrapper element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VersionCategoryType", propOrder = {
    "supportedVersions"
})
public class VersionCategoryType
{
    // Wrapper element holding repeated SupportedVersion children, so the XML nests one level
    // deeper than the list itself.
    @XmlElement(name = "SupportedVersions", required = true)
    protected SupportedVersions supportedVersions;
    // String id rather than a number; a missing attribute leaves it null.
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Reads the value of the supportedVersions property.
     * 
     * @return
     *     possible object is
     *     {@link VersionCategoryType.SupportedVersions }
     *     
     */
    public SupportedVersions getSupportedVersions() {
        return supportedVersions;
    }

    /**
     * Sets the value of the supportedVersions property.
     * 
     * @param value
     *     allowed object is
     *     {@link VersionCategoryType.SupportedVersions }
     *     
     */
    public void setSupportedVersions(SupportedVersions value) {
        this.supportedVersions = value;
    }

    /**
     * Reads the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }


    // Anonymous wrapper type whose only job is to group the repeated SupportedVersion elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "supportedVersion"
    })
    public static class SupportedVersions
    {
        @XmlElement(name = "SupportedVersion", required = true)
        protected List<String> supportedVersion;

        /**
         * Gets the value of the supportedVersion property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the supportedVersion property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSupportedVersion().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getSupportedVersion() {
            // Created lazily, so this getter never returns null even when no SupportedVersion
            // element was present; an empty list means none were sent.
            if (supportedVersion == null) {
                supportedVersion = new ArrayList<String>();
            }
            return this.supportedVersion;
        }

    }

}
