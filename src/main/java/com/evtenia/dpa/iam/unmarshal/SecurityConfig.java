package com.evtenia.dpa.iam.unmarshal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the security-config resource. With FIELD access JAXB reads and writes the
 * fields directly, so the accessors below are not involved in unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "iamPrefix",
    "group",
    "iamUrlAccess"
})
@XmlRootElement(name = "security-config")
public class SecurityConfig 
{
    // required=true affects the schema and marshalling only; unmarshalling does not reject a
    // document that lacks this element.
    @XmlElement(name = "iam-prefix", required = true)
    protected String iamPrefix;
    @XmlElement(required = true)
    protected List<SecurityConfig.Group> group;
    // Null when the element is absent; URLAuthorizationCache dereferences it, and the load is then
    // logged as failed.
    @XmlElement(name = "iam-url-access", required = true)
    protected SecurityConfig.IamUrlAccess iamUrlAccess;

    /**
     * Gets the value of the iamPrefix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIamPrefix() 
    {
        return iamPrefix;
    }

    /**
     * Sets the value of the iamPrefix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    
    public void setIamPrefix(String value) 
    {
        this.iamPrefix = value;
    }

    /**
     * Gets the value of the group property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the group property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Group }
     * 
     * 
     */
    public List<Group> getGroup() 
    {
        if (group == null) {
            group = new ArrayList<Group>();
        }
        return this.group;
    }

    /**
     * Gets the value of the iamUrlAccess property.
     * 
     * @return
     *     possible object is
     *     {@link IamUrlAccess }
     *     
     */
    public IamUrlAccess getIamUrlAccess() 
    {
        return iamUrlAccess;
    }

    /**
     * Sets the value of the iamUrlAccess property.
     * 
     * @param value
     *     allowed object is
     *     {@link IamUrlAccess }
     *     
     */
    public void setIamUrlAccess(IamUrlAccess value) 
    {
        this.iamUrlAccess = value;
    }

    // One group entry: a name and the objects it supports.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
                                         "groupName",
                                         "supportedObject"
                                     })
    public static class Group 
    {
        @XmlElement(required = true)
        protected String groupName;
        @XmlElement(name = "supported-object", required = true)
        protected List<SecurityConfig.Group.SupportedObject> supportedObject;

        /**
         * Gets the value of the groupName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getGroupName() 
        {
            return groupName;
        }

        /**
         * Sets the value of the groupName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setGroupName(String value) 
        {
            this.groupName = value;
        }

        /**
         * Gets the value of the supportedObject property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the supportedObject property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSupportedObject().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SupportedObject }
         * 
         * 
         */
        public List<SupportedObject> getSupportedObject() 
        {
            if (supportedObject == null) {
                supportedObject = new ArrayList<SupportedObject>();
            }
            return this.supportedObject;
        }

        // One object together with its permitted actions.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                                             "object",
                                             "supportedActions"
        								 })
        public static class SupportedObject 
        {
            @XmlElement(required = true)
            protected String object;
            @XmlElement(name = "supported-actions", required = true)
            protected SecurityConfig.Group.SupportedObject.SupportedActions supportedActions;

            /**
             * Gets the value of the object property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getObject() 
            {
                return object;
            }

            /**
             * Sets the value of the object property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setObject(String value) 
            {
                this.object = value;
            }

            /**
             * Gets the value of the supportedActions property.
             * 
             * @return
             *     possible object is
             *     {@link SupportedActions }
             *     
             */
            public SupportedActions getSupportedActions() 
            {
                return supportedActions;
            }

            /**
             * Sets the value of the supportedActions property.
             * 
             * @param value
             *     allowed object is
             *     {@link SupportedActions }
             *     
             */
            public void setSupportedActions(SupportedActions value) 
            {
                this.supportedActions = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"action"})
            public static class SupportedActions 
            {
                @XmlElement(required = true)
                protected List<String> action;

                /**
                 * Gets the value of the action property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the action property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getAction().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link String }
                 * 
                 * 
                 */
                public List<String> getAction()
                {
                    if (action == null) 
                    {
                        action = new ArrayList<String>();
                    }
                    return this.action;
                }
            }
        }
    }


    // Holds the url entries that URLAuthorizationCache reads.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"url"})
    public static class IamUrlAccess 
    {
        @XmlElement(required = true)
        protected List<Url> url;

        /**
         * Gets the value of the url property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the url property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getUrl().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Url }
         * 
         * 
         */
        public List<Url> getUrl() {
            if (url == null) {
                url = new ArrayList<Url>();
            }
            return this.url;
        }

        // One URL rule. Element order in the XML follows propOrder: url-pattern, then
        // iam-requirement, then iam-action.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                                             "urlPattern",
                                             "iamRequirement",
                                             "iamAction"
                                         })
        public static class Url 
        {
            @XmlElement(name = "url-pattern", required = true)
            protected String urlPattern;
            // Optional. When it is absent, the getter returns a new empty list rather than null.
            @XmlElement(name = "iam-requirement", required = false)
            protected List<String> iamRequirement;
            @XmlElement(name = "iam-action", required = true)
            protected List<String> iamAction;

            /**
             * Gets the value of the urlPattern property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUrlPattern() 
            {
                return urlPattern;
            }

            /**
             * Sets the value of the urlPattern property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUrlPattern(String value)
            {
                this.urlPattern = value;
            }

            /**
             * Gets the value of the iamAction property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the iamAction property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getIamAction().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             * 
             * 
             */
            public List<String> getIamAction() 
            {
                if (iamAction == null) {
                    iamAction = new ArrayList<String>();
                }
                return this.iamAction;
            }

            // Lazily creates the list, so callers never see null. The list returned is the live
            // one, and changes go into this object.
            public List<String> getIamRequirement() {
                if (iamRequirement == null) {
                	iamRequirement = new ArrayList<String>();
                }
				return iamRequirement;
			}
        }
    }
}
