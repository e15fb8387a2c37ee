/*
 * Turns objects into text messages and back using layouts kept in classpath XML files. getFormat
 * serves layouts from a shared cache and on a miss calls load, which parses the file, resolves the
 * root's class attribute and builds one element per child tag through createTag, in document
 * order. format lets each element append to one builder and then lets the last one trim its tail
 * when omitLast is on; unformat makes a new instance of the class and passes the unread text from
 * element to element. A Format keeps no per-call state, so one cached instance serves every caller
 * of that name.
 */
package cfca.ra.common.format;

import cfca.ra.common.format.fix.FixField;
import cfca.ra.common.format.fix.FixItem;
import cfca.ra.common.format.var.VarField;
import cfca.ra.common.format.xml.XmlField;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A message layout, read from the classpath resource format/&lt;name&gt;.xml. Its root is
 * &lt;format class="..."&gt;, with an optional omitLast="true", and its child elements, in order,
 * are the layout's elements.
 */
public class Format {

    /**
     * The resource path is RESOURCE_PREFIX + name + RESOURCE_SUFFIX, so the name fixOrder reads
     * format/fixOrder.xml from the classpath root.
     */
    private static final String RESOURCE_PREFIX = "format/";

    private static final String RESOURCE_SUFFIX = ".xml";

    private static final String ATTR_CLASS = "class";

    /**
     * Read with Boolean.parseBoolean, so only the text true, in any letter case, turns it on.
     */
    private static final String ATTR_OMIT_LAST = "omitLast";

    /** Layouts already parsed, by name. */
    private static final Map<String, Format> FORMATS = new ConcurrentHashMap<String, Format>();

    /** What unformat makes. */
    private Class<?> clazz;

    private boolean omitLast;

    private List<FormatElement> elements = new ArrayList<FormatElement>();

    /**
     * Returns the layout of that name, parsing it on first use.
     */
    public static Format getFormat(String name) throws FormatException {
        Format format = FORMATS.get(name);
        // The check and the put are not atomic: two first calls may both parse the resource, and
        // the later put wins. A load that throws is never cached, so the next call tries again.
        if(format == null){
            format = load(name);
            FORMATS.put(name, format);
        }
        return format;
    }

    /**
     * Makes a new, unparsed element for one of the tags fixField, fixItem, varField and xmlField.
     */
    public static Object createTag(String tagName) throws FormatException {
        if("fixField".equals(tagName)){
            return new FixField();
        }else if("fixItem".equals(tagName)){
            return new FixItem();
        }else if("varField".equals(tagName)){
            return new VarField();
        }else if("xmlField".equals(tagName)){
            return new XmlField();
        }
        throw new FormatException("unknown tag[" + tagName + "]");
    }

    private static Format load(String name) throws FormatException {
        InputStream in = Format.class.getClassLoader().getResourceAsStream(RESOURCE_PREFIX + name + RESOURCE_SUFFIX);
        if(in == null){
            throw new FormatException("format[" + name + "] not found");
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            Format format = new Format();
            format.clazz = Class.forName(root.getAttribute(ATTR_CLASS));
            format.omitLast = Boolean.parseBoolean(root.getAttribute(ATTR_OMIT_LAST));

            // Only element children are kept, so whitespace text and comments neither reach
            // createTag nor count as the last element in the omitLast test.
            List<Node> nodes = new ArrayList<Node>();
            NodeList childList = root.getChildNodes();
            for(int i = 0; i < childList.getLength(); i++){
                if(childList.item(i).getNodeType() == Node.ELEMENT_NODE){
                    nodes.add(childList.item(i));
                }
            }
            for(int i = 0; i < nodes.size(); i++){
                FormatElement e = (FormatElement)createTag(nodes.get(i).getNodeName());
                // With three children and omitLast on, only index 2 gets true; it is set before
                // parse so parse can already see it.
                e.omitLast = format.omitLast && i == nodes.size() - 1;
                e.parse(nodes.get(i));
                format.elements.add(e);
            }
            return format;
        } catch (Exception e) {
            throw new FormatException("format[" + name + "] cannot be loaded", e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes obj through every element, in order, into one message.
     */
    public String format(Object obj) throws FormatException {
        StringBuilder sb = new StringBuilder();
        try {
            for(FormatElement e : elements){
                e.format(obj, sb);
            }
            // Trimming runs once, after all elements have written, and only on the last element.
            if(omitLast && !elements.isEmpty()){
                elements.get(elements.size() - 1).removeLast(sb);
            }
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException("format " + clazz.getName() + " failed", e);
        }
        return sb.toString();
    }

    /**
     * Reads doc into a new instance of the layout's class, each element taking its part in turn.
     */
    public Object unformat(String doc) throws FormatException {
        try {
            Object obj = clazz.newInstance();
            for(FormatElement e : elements){
                doc = e.unformat(doc, obj);
            }
            return obj;
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException("unformat " + clazz.getName() + " failed", e);
        }
    }

}
