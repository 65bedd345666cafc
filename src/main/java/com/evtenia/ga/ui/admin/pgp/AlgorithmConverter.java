/*
 * Converts an Algorithm to and from one "label:value" string for JSF components; getAsString joins
 * label and value with a colon and getAsObject splits the string back into the two parts.
 */
package com.evtenia.ga.ui.admin.pgp;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * UI converter used to load a {@link Algorithm} instance from string.
 */
public class AlgorithmConverter implements Converter
{
  public AlgorithmConverter()
  {
    /*
     * Do nothing
     */
  }

  @Override
  public Object getAsObject(FacesContext context,UIComponent component,String value) throws ConverterException
  {
    // The label must not contain a colon: the first piece becomes the label and the second the
    // value, so "RSA:1" gives label "RSA" and value "1".
    String[] values = value.split(":");
    return new Algorithm(values[0],values[1]);
  }

  @Override
  public String getAsString(FacesContext context,UIComponent component,Object value) throws ConverterException
  {
    Algorithm algorithm = (Algorithm)value;
    return algorithm.getLabel() + ":" + algorithm.getValue();
  }
}
