/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class XmlConverter, which no registry
 * serves. Written from its callers in this project (the service/mybank/notify handlers call
 * getInstance().toResponse(xml, XxxNotifyRequest.class); DefaultMybankClient reads the bank's
 * answers with it; toElements writes DefaultMybankClient's request bodies and the RespInfo of
 * manage.CommonRequestHandler's replies), called members only. JDK DOM and reflection, no mapping
 * annotations.
 */
package com.tormeria.aggregation.payment.server.mybank.internal.parser.xml;

import com.tormeria.aggregation.payment.server.mybank.MybankApiException;
import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Maps a bank document onto the SDK classes by field name.
 * <p>
 * The target class (a request or response class) holds one holder object. The holder is filled
 * from the document's &lt;request&gt; or &lt;response&gt; element: a field of type RequestHead
 * from its &lt;head&gt;, any other field (the model) from its &lt;body&gt;. A model field is filled
 * from the child element with the same name, compared without regard to case (OutTradeNo goes to
 * outTradeNo); String, Integer and Long fields take the element's text, any other field type is
 * read as a nested element the same way. Elements with no matching field are skipped.
 */
public class XmlConverter {

    private static final XmlConverter INSTANCE = new XmlConverter();

    private XmlConverter() {
    }

    public static XmlConverter getInstance() {
        return INSTANCE;
    }

    public <T> T toResponse(String xml, Class<T> clazz) throws MybankApiException {
        Element root = parse(xml).getDocumentElement();
        Element part = root;
        if ("document".equals(root.getTagName())) {
            part = child(root, "request");
            if (part == null) {
                part = child(root, "response");
            }
        }
        if (part == null) {
            throw new MybankApiException("XML_ERROR", "no request or response element in document");
        }
        try {
            T result = newInstance(clazz);
            Field holderField = holderField(clazz);
            Object holder = newInstance(holderField.getType());
            for (Field field : fields(holder.getClass())) {
                Element source = child(part, field.getType() == RequestHead.class ? "head" : "body");
                if (source != null) {
                    field.set(holder, read(source, field.getType()));
                }
            }
            holderField.set(result, holder);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new MybankApiException("XML_ERROR", "cannot map document onto " + clazz.getName(), e);
        }
    }

    /**
     * Writes the non-null fields of a bean as child elements (field name with its first letter in
     * upper case), in declaration order; the inverse of the reading above.
     */
    public static String toElements(Object bean) throws MybankApiException {
        if (bean == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Field field : fields(bean.getClass())) {
                Object value = field.get(bean);
                if (value == null) {
                    continue;
                }
                String name = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
                sb.append('<').append(name).append('>');
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    sb.append(escape(value.toString()));
                } else {
                    sb.append(toElements(value));
                }
                sb.append("</").append(name).append('>');
            }
        } catch (IllegalAccessException e) {
            throw new MybankApiException("XML_ERROR", "cannot write " + bean.getClass().getName(), e);
        }
        return sb.toString();
    }

    private static Object read(Element element, Class<?> type) throws ReflectiveOperationException {
        if (type == String.class) {
            return element.getTextContent();
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(element.getTextContent().trim());
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(element.getTextContent().trim());
        }
        Object bean = newInstance(type);
        for (Field field : fields(type)) {
            Element child = child(element, field.getName());
            if (child != null) {
                field.set(bean, read(child, field.getType()));
            }
        }
        return bean;
    }

    private static Document parse(String xml) throws MybankApiException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new MybankApiException("XML_ERROR", "cannot parse xml: " + e.getMessage(), e);
        }
    }

    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equalsIgnoreCase(name)) {
                return (Element) node;
            }
        }
        return null;
    }

    /** The first field the class itself declares that is not a plain String (the holder). */
    private static Field holderField(Class<?> clazz) throws NoSuchFieldException {
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && field.getType() != String.class) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new NoSuchFieldException("no holder field in " + clazz.getName());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        if (clazz == null || clazz == Object.class) {
            return result;
        }
        result.addAll(fields(clazz.getSuperclass()));
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    private static <T> T newInstance(Class<T> clazz) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
