package com.evtenia.ga.core.godrive.device.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per NotificationResponseV1 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="NotificationResponseV1"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="AbstractResponse"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DiskQuota" type="DiskQuotaV1"/&gt;
 *         &lt;element name="Notification" type="AbstractNotification" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotificationResponseV1", propOrder = {
    "diskQuota",
    "notification"
})
public class NotificationResponseV1
        extends AbstractResponse {

    // Quota is required and is written before any notification, as propOrder sets out.
    @XmlElement(name = "DiskQuota", required = true)
    protected DiskQuotaV1 diskQuota;
    // Declared with the abstract base type; each concrete subclass must be known to the JAXB
    // context, often through type info, to be read back as its own class.
    @XmlElement(name = "Notification")
    protected List<AbstractNotification> notification;

    /**
     * Recupera il valore della proprietà diskQuota.
     *
     * @return possible object is {@link DiskQuotaV1 }
     *
     */
    public DiskQuotaV1 getDiskQuota() {
        return diskQuota;
    }

    /**
     * Imposta il valore della proprietà diskQuota.
     *
     * @param value allowed object is {@link DiskQuotaV1 }
     *
     */
    public void setDiskQuota(DiskQuotaV1 value) {
        this.diskQuota = value;
    }

    /**
     * Gets the value of the notification property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the notification property.
     *
     * <p> For example, to add a new item, do as follows:
     *
     * <pre>
     * getNotification().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AbstractNotification }
     *
     *
     */
    public List<AbstractNotification> getNotification() {
        // Lazy creation means a response with no notifications yields an empty list, never null;
        // changes to the returned list alter this object.
        if (notification == null) {
            notification = new ArrayList<>();
        }
        return this.notification;
    }

}
