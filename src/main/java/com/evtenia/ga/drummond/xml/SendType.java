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
 * Java class for SendType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SendType">
 *   &lt;complexContent>
 *     &lt;extension base="{}InstructionType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}Report"/>
 *         &lt;element ref="{}Upload"/>
 *         &lt;element ref="{}Verify"/>
 *       &lt;/choice>
 *       &lt;attribute name="DataType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="FailureInjection" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SendType", propOrder = { "reportOrVerifyOrUpload" })
public class SendType extends InstructionType {

	// The list holds Report, Upload and Verify children in document order; the runtime class of
	// each item decides its tag, and FeedbackType items of any other subclass cannot be written.
	@XmlElements({ @XmlElement(name = "Report", type = ReportType.class),
			@XmlElement(name = "Upload", type = UploadType.class),
			@XmlElement(name = "Verify", type = VerifyType.class) })
	protected List<FeedbackType> reportOrVerifyOrUpload;
	// Required in the schema, yet this class sets no default and does no check; leaving it null
	// omits the attribute on output.
	@XmlAttribute(name = "DataType", required = true)
	protected String dataType;
	// Optional attribute; null leaves it out entirely, while an empty string is written as an
	// attribute with no value.
	@XmlAttribute(name = "FailureInjection")
	protected String failureInjection;

	/**
	 * Gets the value of the reportOrVerifyOrUpload property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the reportOrVerifyOrUpload property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getReportOrVerifyOrUpload().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ReportType } {@link UploadType } {@link VerifyType }
	 * 
	 * 
	 */
	public List<FeedbackType> getReportOrVerifyOrUpload() {
		// Created on first access so callers can add items straight away; reading the field
		// directly before this getter runs can still see null.
		if (reportOrVerifyOrUpload == null) {
			reportOrVerifyOrUpload = new ArrayList<FeedbackType>();
		}
		return this.reportOrVerifyOrUpload;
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

	/**
	 * Gets the value of the failureInjection property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFailureInjection() {
		return failureInjection;
	}

	/**
	 * Sets the value of the failureInjection property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFailureInjection(String value) {
		this.failureInjection = value;
	}

}
