package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

// Class for automatic evaluation of the test results done by the module
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EvaluateTestType")
public class EvaluateTestType extends FeedbackType {


}
