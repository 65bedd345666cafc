package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Classe Java per FileTypeV1 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="FileTypeV1"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="parentid" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="roleid" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="revisionid" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="size" use="required" type="{http://www.w3.org/2001/XMLSchema}long" /&gt;
 *       &lt;attribute name="lastmodified" use="required" type="{http://www.w3.org/2001/XMLSchema}dateTime" /&gt;
 *       &lt;attribute name="checksum" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="locked" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="readLock" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="shared" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="sharedItemId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileTypeV1")
public class FileTypeV1 {

    /**
     * Every attribute is required by the schema, but the primitive fields quietly become 0 or
     * false when an incoming document leaves one out.
     */
    @XmlAttribute(name = "parentid", required = true)
    protected int parentid;
    @XmlAttribute(name = "id", required = true)
    protected int id;
    @XmlAttribute(name = "roleid", required = true)
    protected int roleid;
    /**
     * Name and checksum are the only reference attributes besides lastmodified, so only these
     * three can be null after unmarshalling.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "revisionid", required = true)
    protected int revisionid;
    /**
     * Size is a long so files beyond the int byte range fit; the ids stay int.
     */
    @XmlAttribute(name = "size", required = true)
    protected long size;
    /**
     * Marshalled as xs:dateTime, so the time zone and fraction held in the calendar decide the
     * text that is written.
     */
    @XmlAttribute(name = "lastmodified", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastmodified;
    @XmlAttribute(name = "checksum", required = true)
    protected String checksum;
    /**
     * locked, readLock and shared are independent flags; nothing here forbids any combination of
     * them.
     */
    @XmlAttribute(name = "locked", required = true)
    protected boolean locked;
    @XmlAttribute(name = "readLock", required = true)
    protected boolean readLock;
    @XmlAttribute(name = "shared", required = true)
    protected boolean shared;
    /**
     * sharedItemId is written even when shared is false, since a primitive always has a value.
     */
    @XmlAttribute(name = "sharedItemId", required = true)
    protected int sharedItemId;

    /**
     * Recupera il valore della proprietà parentid.
     *
     */
    public int getParentid() {
        return parentid;
    }

    /**
     * Imposta il valore della proprietà parentid.
     *
     */
    public void setParentid(int value) {
        this.parentid = value;
    }

    /**
     * Recupera il valore della proprietà id.
     *
     */
    public int getId() {
        return id;
    }

    /**
     * Imposta il valore della proprietà id.
     *
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * Recupera il valore della proprietà roleid.
     *
     */
    public int getRoleid() {
        return roleid;
    }

    /**
     * Imposta il valore della proprietà roleid.
     *
     */
    public void setRoleid(int value) {
        this.roleid = value;
    }

    /**
     * Recupera il valore della proprietà name.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Imposta il valore della proprietà name.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Recupera il valore della proprietà revisionid.
     *
     */
    public int getRevisionid() {
        return revisionid;
    }

    /**
     * Imposta il valore della proprietà revisionid.
     *
     */
    public void setRevisionid(int value) {
        this.revisionid = value;
    }

    /**
     * Recupera il valore della proprietà size.
     *
     */
    public long getSize() {
        return size;
    }

    /**
     * Imposta il valore della proprietà size.
     *
     */
    public void setSize(long value) {
        this.size = value;
    }

    /**
     * Recupera il valore della proprietà lastmodified.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getLastmodified() {
        return lastmodified;
    }

    /**
     * Imposta il valore della proprietà lastmodified.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setLastmodified(XMLGregorianCalendar value) {
        this.lastmodified = value;
    }

    /**
     * Recupera il valore della proprietà checksum.
     *
     * @return possible object is {@link String }
     *
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Imposta il valore della proprietà checksum.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setChecksum(String value) {
        this.checksum = value;
    }

    /**
     * Recupera il valore della proprietà locked.
     *
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Imposta il valore della proprietà locked.
     *
     */
    public void setLocked(boolean value) {
        this.locked = value;
    }

    /**
     * Recupera il valore della proprietà readLock.
     *
     */
    public boolean isReadLock() {
        return readLock;
    }

    /**
     * Imposta il valore della proprietà readLock.
     *
     */
    public void setReadLock(boolean value) {
        this.readLock = value;
    }

    /**
     * Recupera il valore della proprietà shared.
     *
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * Imposta il valore della proprietà shared.
     *
     */
    public void setShared(boolean value) {
        this.shared = value;
    }

    /**
     * Recupera il valore della proprietà sharedItemId.
     *
     */
    public int getSharedItemId() {
        return sharedItemId;
    }

    /**
     * Imposta il valore della proprietà sharedItemId.
     *
     */
    public void setSharedItemId(int value) {
        this.sharedItemId = value;
    }

}
