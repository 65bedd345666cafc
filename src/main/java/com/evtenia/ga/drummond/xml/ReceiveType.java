package com.evtenia.ga.drummond.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ReceiveType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ReceiveType">
 *   &lt;complexContent>
 *     &lt;extension base="{}InstructionType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}Verify"/>
 *         &lt;element ref="{}Report"/>
 *         &lt;element ref="{}Upload"/>
 *       &lt;/choice>
 *       &lt;attribute name="DataType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReceiveType", propOrder = { "reportOrUploadOrVerify" })
public class ReceiveType extends InstructionType {

	// List order is document order; on unmarshal each child tag is mapped to the listed subtype by
	// its element name, and any mix or repeat of the three is kept as it appears.
	@XmlElements( {
			 // Each entry pairs a tag with a FeedbackType subclass; on marshal the runtime class
			 // of a list item picks the tag, so an item whose class matches none of these cannot
			 // be written.
			 @XmlElement(name = "Verify", type = VerifyType.class),
			@XmlElement(name = "Report", type = ReportType.class),
			@XmlElement(name = "Upload", type = UploadType.class) })
	protected List<FeedbackType> reportOrUploadOrVerify;
	// Marked required, but nothing here checks for null; a null value is simply not written as an
	// attribute.
	@XmlAttribute(name = "DataType", required = true)
	protected String dataType;

	/**
	 * Gets the value of the reportOrUploadOrVerify property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the reportOrUploadOrVerify property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getReportOrUploadOrVerify().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link VerifyType } {@link ReportType } {@link UploadType }
	 * 
	 * 
	 */
	public List<FeedbackType> getReportOrUploadOrVerify() {
		// The list is created lazily, so the field may stay null until this getter runs; an empty
		// list and an absent list write the same output, which is no child elements.
		if (reportOrUploadOrVerify == null) {
			reportOrUploadOrVerify = new ArrayList<FeedbackType>();
		}
		return this.reportOrUploadOrVerify;
	}

	/**
	 * Gets the value of the dataType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Sets the value of the dataType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDataType(String value) {
		this.dataType = value;
	}

}
