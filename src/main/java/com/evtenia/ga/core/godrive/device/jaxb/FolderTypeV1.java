package com.evtenia.ga.core.godrive.device.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Classe Java per FolderTypeV1 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="FolderTypeV1"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="GoDriveFolder" type="FolderTypeV1" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="GoDriveFile" type="FileTypeV1" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="parentid" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="roleid" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="lastmodified" use="required" type="{http://www.w3.org/2001/XMLSchema}dateTime" /&gt;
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
@XmlType(name = "FolderTypeV1", propOrder = {
    "goDriveFolder",
    "goDriveFile"
})
public class FolderTypeV1 {

    // Recursive: a folder holds child folders of its own type, so the tree depth is set only by
    // the document.
    @XmlElement(name = "GoDriveFolder")
    protected List<FolderTypeV1> goDriveFolder;
    // Child folders are written before child files because of propOrder, whatever order they were
    // added in.
    @XmlElement(name = "GoDriveFile")
    protected List<FileTypeV1> goDriveFile;
    // parentid is the only optional attribute, which is why it is a nullable Integer; null means
    // the attribute is left out, and a root folder may have no parent.
    @XmlAttribute(name = "parentid")
    protected Integer parentid;
    @XmlAttribute(name = "id", required = true)
    protected int id;
    @XmlAttribute(name = "roleid", required = true)
    protected int roleid;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "lastmodified", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastmodified;
    @XmlAttribute(name = "shared", required = true)
    protected boolean shared;
    @XmlAttribute(name = "sharedItemId", required = true)
    protected int sharedItemId;

    /**
     * Gets the value of the goDriveFolder property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the goDriveFolder property.
     *
     * <p> For example, to add a new item, do as follows:
     *
     * <pre>
     * getGoDriveFolder().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FolderTypeV1 }
     *
     *
     */
    public List<FolderTypeV1> getGoDriveFolder() {
        // The list is created lazily on first read, so this getter never returns null even when
        // the element was absent, and an empty list marshals as no elements.
        if (goDriveFolder == null) {
            goDriveFolder = new ArrayList<>();
        }
        return this.goDriveFolder;
    }

    /**
     * Gets the value of the goDriveFile property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the goDriveFile property.
     *
     * <p> For example, to add a new item, do as follows:
     *
     * <pre>
     * getGoDriveFile().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FileTypeV1 }
     *
     *
     */
    public List<FileTypeV1> getGoDriveFile() {
        // Same lazy creation as the folder list; keep the field access, because JAXB fills the
        // field directly and skips this getter.
        if (goDriveFile == null) {
            goDriveFile = new ArrayList<>();
        }
        return this.goDriveFile;
    }

    /**
     * Recupera il valore della proprietà parentid.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getParentid() {
        return parentid;
    }

    /**
     * Imposta il valore della proprietà parentid.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setParentid(Integer value) {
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
