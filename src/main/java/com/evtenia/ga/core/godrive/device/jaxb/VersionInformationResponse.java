/*
 * Response reporting the server protocol version plus a list of version categories, each a
 * VersionCategoryType. The categories sit inside a VersionCategories wrapper element, so the XML
 * nests VersionCategories and then repeated VersionCategory elements, each read into one list
 * entry.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VersionInformationResponse", propOrder = {
    "serverProtocolVersion",
    "versionCategories"
})
public class VersionInformationResponse extends AbstractResponse
{
    @XmlElement(name = "ServerProtocolVersion", required = true)
    protected String serverProtocolVersion;
    @XmlElement(name = "VersionCategories", required = true)
    protected VersionCategories versionCategories;

    public String getServerProtocolVersion() {
        return serverProtocolVersion;
    }

        public void setServerProtocolVersion(String value) {
        this.serverProtocolVersion = value;
    }

            public VersionCategories getVersionCategories() {
        return versionCategories;
    }

        public void setVersionCategories(VersionCategories value) {
        this.versionCategories = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "versionCategory"
    })
    public static class VersionCategories
    {
        // For example, three VersionCategory children unmarshal into a list of three entries in
        // document order.
        @XmlElement(name = "VersionCategory", required = true)
        protected List<VersionCategoryType> versionCategory;

        // Creates the list lazily and returns the live list rather than a copy, so callers add
        // categories through it; there is no setter.
        public List<VersionCategoryType> getVersionCategory()
        {
            if (versionCategory == null)
                versionCategory = new ArrayList<VersionCategoryType>();

            return this.versionCategory;
        }
    }
}
