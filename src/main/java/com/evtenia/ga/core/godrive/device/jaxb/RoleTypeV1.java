package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds one role from XML by field access, so the annotations on the fields, not the accessors,
 * decide the mapping; the name travels as a child element and every permission as an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleTypeV1", propOrder = {
    "name"
})
public class RoleTypeV1
{
    // Name is the only child element, so propOrder lists just this field; attributes carry no
    // order.
    @XmlElement(name = "Name", required = true)
    protected String name;
    // Boxed so that an absent id attribute unmarshals as null rather than zero, which lets a role
    // with no id be told apart from one with id 0.
    @XmlAttribute(name = "id")
    protected Integer id;
    // Primitive booleans fall back to false when the attribute is missing on input, even though
    // the schema marks it required, so a missing permission reads as denied.
    @XmlAttribute(name = "readpermission", required = true)
    protected boolean readpermission;
    @XmlAttribute(name = "writepermission", required = true)
    protected boolean writepermission;
    @XmlAttribute(name = "lockpermission", required = true)
    protected boolean lockpermission;
    @XmlAttribute(name = "renamepermission", required = true)
    protected boolean renamepermission;
    @XmlAttribute(name = "commentpermission", required = true)
    protected boolean commentpermission;
    @XmlAttribute(name = "sharepermission", required = true)
    protected boolean sharepermission;
    @XmlAttribute(name = "deletepermission", required = true)
    protected boolean deletepermission;
    // Managing locks is a separate flag from lockpermission; setting one never changes the other
    // here.
    @XmlAttribute(name = "managelockspermission", required = true)
    protected boolean managelockspermission;
    // Each permission is independent; no accessor in this class enforces that one flag implies
    // another.
    @XmlAttribute(name = "manageaccesspermission", required = true)
    protected boolean manageaccesspermission;

    /**
     * Reads the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Reads the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setId(Integer value) {
        this.id = value;
    }

    /**
     * Reads the value of the readpermission property.
     * 
     */
    public boolean isReadpermission() {
        return readpermission;
    }

    /**
     * Sets the value of the readpermission property.
     * 
     */
    public void setReadpermission(boolean value) {
        this.readpermission = value;
    }

    /**
     * Reads the value of the writepermission property.
     * 
     */
    public boolean isWritepermission() {
        return writepermission;
    }

    /**
     * Sets the value of the writepermission property.
     * 
     */
    public void setWritepermission(boolean value) {
        this.writepermission = value;
    }

    /**
     * Reads the value of the lockpermission property.
     * 
     */
    public boolean isLockpermission() {
        return lockpermission;
    }

    /**
     * Sets the value of the lockpermission property.
     * 
     */
    public void setLockpermission(boolean value) {
        this.lockpermission = value;
    }

    /**
     * Reads the value of the renamepermission property.
     * 
     */
    public boolean isRenamepermission() {
        return renamepermission;
    }

    /**
     * Sets the value of the renamepermission property.
     * 
     */
    public void setRenamepermission(boolean value) {
        this.renamepermission = value;
    }

    /**
     * Reads the value of the commentpermission property.
     * 
     */
    public boolean isCommentpermission() {
        return commentpermission;
    }

    /**
     * Sets the value of the commentpermission property.
     * 
     */
    public void setCommentpermission(boolean value) {
        this.commentpermission = value;
    }

    /**
     * Reads the value of the sharepermission property.
     * 
     */
    public boolean isSharepermission() {
        return sharepermission;
    }

    /**
     * Sets the value of the sharepermission property.
     * 
     */
    public void setSharepermission(boolean value) {
        this.sharepermission = value;
    }

    /**
     * Reads the value of the deletepermission property.
     * 
     */
    public boolean isDeletepermission() {
        return deletepermission;
    }

    /**
     * Sets the value of the deletepermission property.
     * 
     */
    public void setDeletepermission(boolean value) {
        this.deletepermission = value;
    }

    /**
     * Reads the value of the managelockspermission property.
     * 
     */
    public boolean isManagelockspermission() {
        return managelockspermission;
    }

    /**
     * Sets the value of the managelockspermission property.
     * 
     */
    public void setManagelockspermission(boolean value) {
        this.managelockspermission = value;
    }

    /**
     * Reads the value of the manageaccesspermission property.
     * 
     */
    public boolean isManageaccesspermission() {
        return manageaccesspermission;
    }

    /**
     * Sets the value of the manageaccesspermission property.
     * 
     */
    public void setManageaccesspermission(boolean value) {
        this.manageaccesspermission = value;
    }

}
