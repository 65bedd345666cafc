package com.evtenia.dpa.beans;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.BeanUtilities;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.expressions.EmailTemplateExpressionEvaluator;
import com.evtenia.ga.core.expressions.EmailTemplateVariableContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class define a xml decoder that instantiate java beans from their xml
 * standard encoding.
 * 
 */
public class EmailXMLDecoder extends DefaultHandler
{
  /**
   * @uml.property name="W3C_XML_SCHEMA_NS_URI"
   */
  public static final String W3C_XML_SCHEMA_NS_URI = "http://www.w3.org/2001/XMLSchema";

  /**
   * @uml.property name="VARIABLE_PATTERN"
   * Field VARIABLE_PATTERN
   */
  public static final Pattern VARIABLE_PATTERN=Pattern.compile("\\$\\{[a-zA-Z][a-zA-Z0-9:._]*\\}",Pattern.CASE_INSENSITIVE); 
  
  
  /**
   * @uml.property name="beanClass"
   */
  private Class<?> beanClass = null;

  /**
   * @uml.property name="bean"
   */
  private Object bean = null;

  /**
   * @uml.property name="text"
   */
  private StringBuilder text = null;

  /**
   * @uml.property name="schema"
   */
  private Schema schema = null;

  /**
   * @uml.property name="locator"
   */
  private Locator locator = null;

  /**
   * @uml.property name="stack"
   * @uml.associationEnd multiplicity="(0 -1)"
   */
  private Stack<Object> stack = null;
  
  private EmailTemplateVariableContainer variables=null;

  /**
   * Constructor
   * 
   * @param beanClass
   */
  public EmailXMLDecoder(Class<?> beanClass)
  {
    this.beanClass = beanClass;
  }

  /**
   * @param xmlSchemaLocation
   * @throws DecodingException
   * @uml.property name="schema"
   */
  public void setSchema(URL xmlSchemaLocation) throws DecodingException
  {
    SchemaFactory factory = SchemaFactory.newInstance(W3C_XML_SCHEMA_NS_URI);
    try
    {
      setSchema(factory.newSchema(xmlSchemaLocation));
    }
    catch (SAXException sxe)
    {
      throw new DecodingException(sxe);
    }
  }

  /**
   * @param variables
   * @uml.property name="variables"
   */
  public void setVariables(EmailTemplateVariableContainer variables)
  {
    this.variables = variables;
  }

  /**
   * @param xmlSchemaLocation
   * @throws SAXException
   * @uml.property name="schema"
   */
  public void setSchema(File xmlSchemaLocation) throws SAXException
  {
    SchemaFactory factory = SchemaFactory.newInstance(W3C_XML_SCHEMA_NS_URI);
    setSchema(factory.newSchema(xmlSchemaLocation));
  }

  /**
   * @param schema
   * @uml.property name="schema"
   */
  public void setSchema(Schema schema)
  {
    this.schema = schema;
  }

  /**
   * @param xmlSource
   * @return Object decoded bean
   * @throws DecodingException
   */
  public Object decode(String xmlSource) throws DecodingException
  {
    return decode(new InputSource(new StringReader(xmlSource)));
  }

  /**
   * @param sourceXmlFile
   * @return Object decoded bean
   * @throws DecodingException
   */
  public Object decode(File sourceXmlFile) throws DecodingException
  {
    try
    {
      return decode(new InputSource(new FileInputStream(sourceXmlFile)));
    }
    catch (FileNotFoundException fnfe)
    {
      throw new DecodingException(fnfe);
    }
  }

  /**
   * @param source
   * @return Object decoded bean
   * @throws DecodingException
   */
  public Object decode(InputSource source) throws DecodingException
  {
    // Clears the result of any earlier call so that the first start tag of this document creates a
    // new root bean; the stack is rebuilt for the same reason.
    this.bean = null;
    this.text = null;
    stack = new Stack<Object>();
    try
    {
      SAXParserFactory f = SAXParserFactory.newInstance();
      // do not resolve external entities or DTDs
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      if (schema != null)
        f.setSchema(schema);
      SAXParser parser = f.newSAXParser();
      parser.parse(source, this);
      return this.bean;
    }
    catch (ParserConfigurationException pce)
    {
      throw new DecodingException(pce);
    }
    catch (SAXException sxe)
    {
      throw new DecodingException(sxe);
    }
    catch (IOException ioe)
    {
      throw new DecodingException(ioe);
    }
  }

  /*
   * Overridden methods
   */
  /**
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#startDocument()
   */
  public void startDocument() throws SAXException
  {
  }

  /**
   * @param exception
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
   */
  public void warning(SAXParseException exception) throws SAXException
  {
  }

  /**
   * @param exception
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
   */
  public void error(SAXParseException exception) throws SAXException
  {
    // Validation errors are rethrown so that a document that breaks the schema stops decoding
    // rather than being partly applied.
    throw exception;
  }

  /**
   * @param exception
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
   */
  public void fatalError(SAXParseException exception) throws SAXException
  {
    throw exception;
  }

  /**
   * @param ch
   * @param start
   * @param length
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#ignorableWhitespace(char[], int, int)
   */
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
  {
  }

  /**
   * @param uri
   * @param localName
   * @param qName
   * @param attributes
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
   *      java.lang.String, org.xml.sax.Attributes)
   * @uml.property name="bean" multiplicity="(0 1)"
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    // The first start tag becomes the root and is always an instance of beanClass, whatever its
    // name; beanClass needs a public no-argument constructor.
    this.text = null;
    if (bean == null)
    {
      try
      {
        bean = beanClass.newInstance();
        stack.push(bean);
      }
      catch (Exception ex)
      {
        throw new SAXException(ex.getMessage(), ex);
      }
    }
    else
    {
      // A nested element is tried first as a child object made by the parent's create method, and
      // only then as a simple property with a setter.
      Object top = stack.peek();
		Method method = getCreateMethod(top, qName);
		if (method != null)
		{
			try
			{
				Object subelement = method.invoke(top);
				this.stack.push(subelement); 
				
			}
			catch (Exception ex)
			{
				throw new SAXException(ex.getMessage(), ex);
			}
		}
		else
		{
			method = getSetterMethod(top, qName);
			if (method == null)
			{
				// The locator gives the line and column of the offending tag for the message.
				String msg = MessageFormat.format(getMessageBundle().getString("error.unknownElement"),
					"XMLDecoder",
					qName,
					Integer.valueOf(this.locator.getLineNumber()),
					Integer.valueOf(this.locator.getColumnNumber()));

				SAXException sax = new SAXException(msg);
				throw sax;
			}
			else
			{
				// The parent is pushed again so that every start tag pushes exactly one entry and
				// endElement can pop one without checking which case applied.
				this.stack.push(top);
			}
		}
    }

    // Attributes are applied to whatever is now on top of the stack, so they set properties on the
    // new child, or on the parent for a property element.
    for (int i = 0, n = attributes.getLength(); i < n; i++)
    {
      String name = attributes.getQName(i);
      String value = attributes.getValue(i);

      try
      {
        processAttribute(name, value, qName);
      }
      catch (Exception ex)
      {
        throw new SAXException(ex);
      }
    }
  }

  /**
   * @param ch
   * @param start
   * @param length
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
   * @uml.property name="text"
   */
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // The parser may deliver one text node in several chunks, so chunks are appended until
    // endElement uses them.
    if (text == null)
      this.text = new StringBuilder(length);
    this.text.append(ch, start, length);
  }

  /**
   * @param uri
   * @param localName
   * @param qName
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
   *      java.lang.String)
   * @uml.property name="text"
   */
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Pop comes before the setter lookup; for a property element the popped object is the parent,
    // so the element's text is set on the parent.
    Object top = stack.pop();
    Method method = getSetterMethod(top, qName);

    // Child-object elements have no setter of their own name, so they end here, and any text
    // gathered for them stays in the buffer.
    if (method == null)
      return;

    String value = null;
    if (this.text != null)
    {
      // Text is trimmed and the buffer cleared so the next property starts empty; an element with
      // no character data passes a null value to the setter.
      value = this.text.toString().trim();
      this.text = null;
    }

    try
    {
      executeSetterMethod(top, method, value);
    }
    catch (Exception ex)
    {
      throw new SAXException(ex);
    }
  }

  /**
   * @throws SAXException
   * @see org.xml.sax.helpers.DefaultHandler#endDocument()
   */
  public void endDocument() throws SAXException
  {
  }

  /**
   * Process a xml attribute, will result in a method invocation
   * 
   * @param attributeQName
   * @param value
   * @param elementQName
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   * @throws SAXException
   * @throws SecurityException
   * @throws NoSuchMethodException
   */
  private void processAttribute(String attributeQName, String value, String elementQName)
    throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SAXException,
    SecurityException, NoSuchMethodException
  {
    Object top = this.stack.peek();
    Method method = getSetterMethod(top, attributeQName);

    if (method == null)
    {
      String msg = MessageFormat.format(getMessageBundle().getString("error.unknownAttribute"),
        "XMLDecoder",
        attributeQName,
        elementQName,
        Integer.valueOf(this.locator.getLineNumber()),
        Integer.valueOf(this.locator.getColumnNumber()));
      SAXException sax = new SAXException(msg);
      throw sax;
    }

    executeSetterMethod(top, method, value);
  }

  /**
   * @param object
   * @param elementQName
   * @return Method
   */
  private Method getCreateMethod(Object object, String elementQName)
  {
    String msName = BeanUtilities.getSubelementCreateMethod(elementQName);
    try
    {
      return object.getClass().getMethod(msName);
    }
    catch (Throwable e)
    {
      // Any lookup failure means the object has no such create method, and the element is then
      // treated as a property.
      return null;
    }
  }

  /**
   * @param object
   * @param propertyQName
   * @return Method
   */
  private Method getSetterMethod(Object object, String propertyQName)
  {
    String msName = BeanUtilities.getAttributeWriteMethod(propertyQName);
    Method method = null;
    // The parameter types are tried in this order and the first matching setter wins; with both
    // setX(int) and setX(String), the int one is used.
    Class<?>[] params = new Class<?>[] {short.class, int.class, long.class, double.class, boolean.class, String.class};
    Class<?> clazz = object.getClass();
    for (Class<?> p : params)
    {
      try
      {
        return clazz.getMethod(msName, new Class<?>[] {p});
      }
      catch (NoSuchMethodException toIgnore)
      {
      }
      catch (Throwable t)
      {
        // Any other failure, such as a SecurityException, stops the search and null is returned,
        // which callers treat as an unknown name.
        break;
      }
    }

    return method;
  }

  private void executeSetterMethod(Object bean, Method setMethod, String value)
              throws IllegalArgumentException, IllegalAccessException,
              InvocationTargetException, SecurityException, NoSuchMethodException
  {
    // Template variables in the raw text are expanded before type conversion, so a numeric setter
    // can take a value that is a variable.
    String valueVar=EmailTemplateExpressionEvaluator.evaluate(value,this.variables);
    
    Class<?> p = setMethod.getParameterTypes()[0];
    Object par = null;
    // Numeric parsing throws NumberFormatException on text that is not a number or is out of
    // range, for example "70000" for a short; the caller wraps it in a SAXException.
    if (p.equals(long.class))
      par = Long.parseLong(valueVar);
    else
      if (p.equals(int.class))
        par = Integer.parseInt(valueVar);
      else
        if (p.equals(short.class))
          par = Short.parseShort(valueVar);
        else
          if (p.equals(double.class))
            par = Double.parseDouble(valueVar);
          else
            if (p.equals(boolean.class))
              par = StringUtilities.parseBoolean(valueVar);
            else
              par = valueVar;

    setMethod.invoke(bean, new Object[] {par});
  }

  /**
   * @param locator
   * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
   * @uml.property name="locator"
   */
  public void setDocumentLocator(Locator locator)
  {
    this.locator = locator;
  }

  /**
   * @return ResourceBundle
   */
  private ResourceBundle getMessageBundle()
  {
    // Messages come in the system log locale from the current settings, not the JVM default.
    return ResourceBundle.getBundle("com.evtenia.dpa.beans.XMLDecoder", DPASettings.getCurrentSettings()
      .getSystemLogLocale());
  }
}
