package com.evtenia.ga.core.godrive.device.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per NotificationResponseV2 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="NotificationResponseV2"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="AbstractResponse"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DiskQuota" type="DiskQuotaV1"/&gt;
 *         &lt;element name="OfflineAccess" type="OfflineAccessV1"/&gt;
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
@XmlType(name = "NotificationResponseV2", propOrder = {
    "diskQuota",
    "offlineAccess",
    "notification"
})
public class NotificationResponseV2
        extends AbstractResponse {

    // V2 keeps the V1 quota type and adds OfflineAccess between the quota and the notifications;
    // that order is fixed by propOrder.
    @XmlElement(name = "DiskQuota", required = true)
    protected DiskQuotaV1 diskQuota;
    // Required in the schema, but null is still allowed in Java and the element is then left out.
    @XmlElement(name = "OfflineAccess", required = true)
    protected OfflineAccessV1 offlineAccess;
    // Same polymorphic list as in V1; subclasses of AbstractNotification must be registered with
    // the context.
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
     * Recupera il valore della proprietà offlineAccess.
     *
     * @return possible object is {@link OfflineAccessV1 }
     *
     */
    public OfflineAccessV1 getOfflineAccess() {
        return offlineAccess;
    }

    /**
     * Imposta il valore della proprietà offlineAccess.
     *
     * @param value allowed object is {@link OfflineAccessV1 }
     *
     */
    public void setOfflineAccess(OfflineAccessV1 value) {
        this.offlineAccess = value;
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
        // Lazily created on first read, so callers can add to it without a null check; empty
        // marshals to no Notification elements.
        if (notification == null) {
            notification = new ArrayList<>();
        }
        return this.notification;
    }

}
