package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per DiskQuotaV1 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="DiskQuotaV1"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Limited" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="Limit" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="Used" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DiskQuotaV1", propOrder = {
    "limited",
    "limit",
    "used"
})
public class DiskQuotaV1 {

    // Primitive fields default to false and 0, so an unmarshalled quota with no Limit element
    // cannot be told apart from a limit of zero.
    @XmlElement(name = "Limited")
    protected boolean limited;
    // A long holds the full range of xs:long, so byte counts above the int range survive the round
    // trip.
    @XmlElement(name = "Limit")
    protected long limit;
    // Nothing here keeps Used at or below Limit; callers must not assume it.
    @XmlElement(name = "Used")
    protected long used;

    /**
     * Recupera il valore della proprietà limited.
     *
     */
    public boolean isLimited() {
        return limited;
    }

    /**
     * Imposta il valore della proprietà limited.
     *
     */
    public void setLimited(boolean value) {
        this.limited = value;
    }

    /**
     * Recupera il valore della proprietà limit.
     *
     */
    public long getLimit() {
        return limit;
    }

    /**
     * Imposta il valore della proprietà limit.
     *
     */
    public void setLimit(long value) {
        this.limit = value;
    }

    /**
     * Recupera il valore della proprietà used.
     *
     */
    public long getUsed() {
        return used;
    }

    /**
     * Imposta il valore della proprietà used.
     *
     */
    public void setUsed(long value) {
        this.used = value;
    }

}
