package com.evtenia.commons.xmlbeans;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Writes an {@link XMLBean} as XML. The root element carries the bean's class name in its
 * "class" attribute, so that {@link XMLBeanDecoder} can read it back. Attribute and text element
 * values are written as text, byte arrays as Base64; null values are left out.
 */
public class XMLBeanEncoder {

	/** Name of the root element's attribute that holds the bean class. */
	static final String CLASS_ATTRIBUTE = "class";

	private static final String ATTRIBUTE_SUFFIX = "Attribute";
	private static final String ELEMENT_SUFFIX = "Element";

	private final BeanConfig config;

	public XMLBeanEncoder() {
		this(BeanConfig.getDefaultConfig());
	}

	public XMLBeanEncoder(BeanConfig config) {
		this.config = config;
	}

	/**
	 * Writes the bean and its children, with an XML declaration.
	 */
	public void encode(XMLBean bean, Writer writer) throws EncodingException {
		try {
			// The declaration names UTF-8 whatever the writer's charset, so a writer to bytes must
			// encode UTF-8.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			if (config.isTidyOutput()) {
				writer.write('\n');
			}
			write(bean, writer, 0, true);
			if (config.isTidyOutput()) {
				writer.write('\n');
			}
			// Flushed but not closed; the caller owns the writer.
			writer.flush();
		} catch (IOException e) {
			throw new EncodingException(e.getMessage(), e);
		}
	}

	private void write(XMLBean bean, Writer writer, int depth, boolean root) throws IOException, EncodingException {
		String tag = bean.getTagName();
		if (tag == null || tag.length() == 0) {
			throw new EncodingException("The bean " + bean.getClass().getName() + " has no tag name");
		}
		indent(writer, depth);
		writer.write('<');
		writer.write(tag);
		// Only the root names its class; the decoder creates children through the parent's create
		// methods.
		if (root) {
			writeAttribute(writer, CLASS_ATTRIBUTE, bean.getClass().getName());
		}
		Method[] methods = bean.getClass().getMethods();
		// getMethods has no fixed order; sorting by name keeps the output the same on every run.
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		// All attributes are written before the first '>' so they stay inside the start tag.
		for (Method method : methods) {
			String name = propertyName(method, ATTRIBUTE_SUFFIX);
			if (name != null) {
				String value = toText(invoke(bean, method));
				if (value != null) {
					writeAttribute(writer, name, value);
				}
			}
		}
		boolean hasContent = false;
		for (Method method : methods) {
			String name = propertyName(method, ELEMENT_SUFFIX);
			if (name != null) {
				String value = toText(invoke(bean, method));
				if (value != null) {
					// The start tag is closed only when content follows, so a bean with no element
					// values and no children is written as <tag .../>.
					if (!hasContent) {
						writer.write('>');
						hasContent = true;
					}
					indent(writer, depth + 1);
					writer.write('<' + name + '>' + StringEscapeUtils.escapeXml10(value) + "</" + name + '>');
				}
			}
		}
		// Bean-typed properties are not text, so child beans are written only from this list.
		List<XMLBean> children = bean.getChildren();
		if (children != null) {
			for (XMLBean child : children) {
				if (!hasContent) {
					writer.write('>');
					hasContent = true;
				}
				write(child, writer, depth + 1, false);
			}
		}
		if (hasContent) {
			indent(writer, depth);
			writer.write("</" + tag + '>');
		} else {
			writer.write("/>");
		}
	}

	private void writeAttribute(Writer writer, String name, String value) throws IOException {
		writer.write(' ' + name + "=\"" + StringEscapeUtils.escapeXml10(value) + '"');
	}

	private void indent(Writer writer, int depth) throws IOException {
		// Depth 0 writes nothing, as the line break after the declaration comes from encode. Depth
		// 2 writes a line break and four spaces.
		if (config.isTidyOutput() && depth >= 0) {
			if (depth > 0) {
				writer.write('\n');
			}
			for (int i = 0; i < depth; i++) {
				writer.write("  ");
			}
		}
	}

	/**
	 * Returns the property name that a getter such as getFooElement or isFooAttribute stands for,
	 * or null if the method is not such a getter of a value that can be written as text.
	 */
	private static String propertyName(Method method, String suffix) {
		String name = method.getName();
		// Examples: getFooElement gives "foo" and isBarAttribute gives "bar"; getElement has an
		// empty base and is skipped.
		if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers()) || !name.endsWith(suffix)) {
			return null;
		}
		String base;
		if (name.startsWith("get")) {
			base = name.substring(3, name.length() - suffix.length());
		} else if (name.startsWith("is")) {
			base = name.substring(2, name.length() - suffix.length());
		} else {
			return null;
		}
		if (base.length() == 0 || !isText(method.getReturnType())) {
			return null;
		}
		return BeanUtilities.decapitalize(base);
	}

	private static boolean isText(Class<?> type) {
		// Other types, child beans included, are not written as values.
		return type == String.class || type.isPrimitive() && type != void.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class || type == byte[].class;
	}

	private static String toText(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			// Bytes are written as Base64; everything else by toString.
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return value.toString();
	}

	private static Object invoke(Object bean, Method method) throws EncodingException {
		try {
			return method.invoke(bean);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new EncodingException("Unable to read " + method.getName() + " of " + bean.getClass().getName() + ": "
					+ cause.getMessage(), cause);
		} catch (IllegalAccessException e) {
			throw new EncodingException(e.getMessage(), e);
		}
	}
}
