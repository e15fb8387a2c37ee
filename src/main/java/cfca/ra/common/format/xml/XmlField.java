/*
 * Maps one value to a single XML element such as <Plain>text</Plain> and back, configured from the
 * attributes of a DOM node. parse must run first: it reads tagName and the optional attributes and
 * builds the begin, end and empty tag strings that format and unformat match against. format takes
 * a fixed value, a field of the object, or for a List a value from FormatUtil, then escapes it and
 * appends the element or an empty tag. unformat consumes the element at the start of the document
 * and stores the unescaped text in the object or list. It then returns the remaining text so the
 * next element can continue from there.
 */
package cfca.ra.common.format.xml;

import cfca.ra.common.format.FormatElement;
import cfca.ra.common.format.FormatException;
import cfca.ra.common.format.FormatUtil;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML格式化单元, 包含field和wrap
 */
public class XmlField extends XmlFormatElement
{
    /**
     * Attribute names that parse reads from the configuration node.
     */
    private static final String ATTR_TAG_NAME = "tagName";
    
    private static final String ATTR_DATA_NAME = "dataName";
    
    private static final String ATTR_VALUE = "value";
    
    private static final String ATTR_TYPE = "type";
    
    private static final String ATTR_DESC = "desc";
    
    private static final String ATTR_LENGTH = "length";
    
    private static final String ATTR_LPAD = "lpad";
    
    private static final String ATTR_RPAD = "rpad";
    
    /** XML标签名,例如：<Plain>${text}</Plain>的标签名为"Plain" */
    private String tagName;
    
    /** 对象中的属性名 */
    private String dataName;
    
    /** 配置的固定值,设置后优先于对象中的属性 */
    private String value;
    
    /** 域类型,默认String */
    private String type = "java.lang.String";
    
    /** 元素描述,主要用于错误提示信息 */
    private String desc;
    
    /** 域长度,默认-1 */
    private int length = -1;
    
    /** lpad fillChar, '\0'表示无该项 */
    private char lpad = '\0';
    
    /** rpad fillChar, '\0'表示无该项 */
    private char rpad = '\0';
    
    /**
     * The three tag strings are built once by parse from tagName and matched literally by format
     * and unformat.
     */
    private String beginTag;
    
    private String endTag;
    
    private String emptyTag;
    
    @Override
    protected void addElement(FormatElement e) throws FormatException
    {
        // A field is a leaf element, so any attempt to nest a child under it fails with its tag
        // and data names in the message.
        throw new FormatException("cannot add element to XmlField[" + this.tagName + "][" + this.dataName + "]");
    }
    
    @Override
    public void format(Object obj, StringBuilder sb) throws FormatException
    {
        // 获取取值
        String value = null;
        try
        {
            // 获取对象里的值
            if (obj instanceof List<?>)
            {
                // List elements carry no field names, so dataName and a fixed value are not used
                // here and FormatUtil.getValue works on the list itself.
                value = FormatUtil.getValue(obj, this.length, this.lpad, this.rpad, true);
            }
            else
            {
                // A configured fixed value wins over the object's field, so dataName is not read
                // when value is set.
                if (this.value != null)
                {
                    value = this.value;
                }
                else
                {
                    value = FormatUtil.getFieldValue(obj,
                                                     this.dataName,
                                                     this.type,
                                                     this.length,
                                                     this.lpad,
                                                     this.rpad,
                                                     true,
                                                     this.formatSkip);
                }
            }
        }
        catch (Exception e)
        {
            // Any lookup failure is rethrown with desc, or with dataName when desc is absent, so
            // the message points at the configured element.
            throw new FormatException((this.desc == null ? "dataName[" + this.dataName + "]" : this.desc)
                                      + " wrong value", e);
        }
        
        // A null value with formatSkip set writes nothing at all, not even the wrap; otherwise an
        // empty tag such as <Plain/> keeps the element in the output.
        if (value == null)
        {
            if (this.formatSkip)
            {
                return;
            }
            else
            {
                sb.append(this.emptyTag);
            }
        }
        else
        {
            // Content is escaped so that a value like a<b does not break the document; unformat
            // reverses this.
            sb.append(this.beginTag).append(escapeXml(value)).append(this.endTag);
        }
        
        // wrap is inherited and is appended after both the full and the empty element.
        if (this.wrap != null)
        {
            sb.append(this.wrap);
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public String unformat(String doc, Object obj) throws FormatException
    {
        // The empty form is checked first; for a List it adds a null, so the list still gets one
        // entry per element, while a plain object is left untouched.
        if (doc.startsWith(this.emptyTag))
        {
            if (obj instanceof List<?>)
            {
                List<Object> list = (List<Object>) obj;
                list.add(null);
            }
            // Returns the rest of doc after the consumed tag so the caller can parse the next
            // element.
            return doc.substring(this.emptyTag.length());
        }
        
        if (doc.startsWith(this.beginTag))
        {
            // Takes the first end tag found; for <Plain>x</Plain><B>y</B> with tagName Plain,
            // endIndex points at </Plain> and the text is x.
            int endIndex = doc.indexOf(this.endTag);
            if (endIndex == -1)
            {
                throw new FormatException(this.endTag + " not found");
            }
            String value = unescapeXml(doc.substring(this.beginTag.length(), endIndex));
            try
            {
                if (obj instanceof List<?>)
                {
                    List<Object> list = (List<Object>) obj;
                    // For a List the text is converted using type and the padding settings, and
                    // the result is appended.
                    obj = FormatUtil.getObject(this.type, value, this.lpad, this.rpad);
                    list.add(obj);
                }
                else
                {
                    // With a fixed value configured, that value is stored instead of the parsed
                    // text, though the element is still consumed.
                    if (this.value != null)
                    {
                        FormatUtil.setFieldValue(obj,
                                                 this.dataName,
                                                 this.type,
                                                 this.value,
                                                 this.lpad,
                                                 this.rpad,
                                                 this.unformatSkip);
                    }
                    else
                    {
                        FormatUtil.setFieldValue(obj,
                                                 this.dataName,
                                                 this.type,
                                                 value,
                                                 this.lpad,
                                                 this.rpad,
                                                 this.unformatSkip);
                    }
                }
            }
            catch (Exception e)
            {
                throw new FormatException((this.desc == null ? "tagName[" + this.tagName + "]" : this.desc)
                                          + " wrong value", e);
            }
            // Skips past the end tag: for <Plain>x</Plain>rest the return value is rest.
            return doc.substring(endIndex + this.endTag.length());
        }
        else
        {
            // With unformatSkip the missing element is treated as optional and doc is returned
            // unchanged for the next field; otherwise absence, or an element out of order, is an
            // error.
            if (this.unformatSkip)
            {
                return doc;
            }
            else
            {
                throw new FormatException((this.desc == null ? "tagName[" + this.tagName + "]" : this.desc)
                                          + " not found or wrong order");
            }
        }
    }
    
    /**
     * This is a single pass over the input chars, so output is never re-escaped. For example,
     * "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String escapeXml(String s)
    {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Quotes pass through unchanged, since element text does not require them to be
            // escaped.
            switch (c)
            {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
    
    /**
     * Entity and replacement pairs for unescapeXml; it also decodes &quot; and &apos;, which
     * escapeXml never produces.
     */
    private static final String[][] XML_ENTITIES = { { "&amp;", "&" }, { "&lt;", "<" }, { "&gt;", ">" },
            { "&quot;", "\"" }, { "&apos;", "'" } };
    
    /**
     * Output is never rescanned, so "&amp;lt;" becomes "&lt;" and not "<". Unknown entities such
     * as numeric references are copied as is.
     */
    private static String unescapeXml(String s)
    {
        // Text with no ampersand has nothing to decode and is returned as is, without building a
        // copy.
        if (s.indexOf('&') == -1)
        {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length())
        {
            boolean matched = false;
            if (s.charAt(i) == '&')
            {
                for (String[] entity : XML_ENTITIES)
                {
                    // startsWith at offset i tests the entity in place; on a match i jumps past
                    // it, so &lt; advances i by 4.
                    if (s.startsWith(entity[0], i))
                    {
                        out.append(entity[1]);
                        i += entity[0].length();
                        matched = true;
                        break;
                    }
                }
            }
            // An unmatched char, including a lone or unknown &, is copied and i moves by one, so
            // the loop always advances.
            if (!matched)
            {
                out.append(s.charAt(i));
                i++;
            }
        }
        return out.toString();
    }
    
    @Override
    public void parse(Node node) throws FormatException, InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        // Inherited attributes are parsed first; the fields below are specific to a single
        // element.
        super.parse(node);
        // tagName is mandatory: getNamedItem returns null when it is missing, so reading it fails
        // with a NullPointerException that parse does not catch.
        NamedNodeMap attr = node.getAttributes();
        // tagName,必须设置
        this.tagName = attr.getNamedItem(ATTR_TAG_NAME).getNodeValue();
        // For tagName Plain the three tags are <Plain>, </Plain> and <Plain/>.
        this.beginTag = "<" + this.tagName + ">";
        this.endTag = "</" + this.tagName + ">";
        this.emptyTag = "<" + this.tagName + "/>";
        
        // dataName,可选
        try
        {
            // Each optional attribute is read in its own try: a missing one makes getNamedItem
            // return null, and the resulting exception is swallowed so the field keeps its
            // default.
            this.dataName = attr.getNamedItem(ATTR_DATA_NAME).getNodeValue();
        }
        catch (Exception e)
        {
            // ignore
        }
        
        // value,可选
        try
        {
            this.value = attr.getNamedItem(ATTR_VALUE).getNodeValue();
        }
        catch (Exception e)
        {
            // ignore
        }
        
        // type,可选,默认String
        try
        {
            this.type = attr.getNamedItem(ATTR_TYPE).getNodeValue();
        }
        catch (Exception e)
        {
            // ignore
        }
        
        // desc,可选
        try
        {
            this.desc = attr.getNamedItem(ATTR_DESC).getNodeValue();
        }
        catch (Exception e)
        {
            // ignore
        }
        
        // length,可选,默认-1
        try
        {
            // A non-numeric length throws NumberFormatException, which is ignored, leaving -1.
            this.length = Integer.parseInt(attr.getNamedItem(ATTR_LENGTH).getNodeValue());
        }
        catch (Exception e)
        {
            // ignore
        }
        
        // Padding is only read when a length is configured; without one, lpad and rpad stay '\0'.
        if (this.length != -1)
        {
            // lpad,可选
            try
            {
                String tmp = attr.getNamedItem(ATTR_LPAD).getNodeValue();
                // Exactly one character is allowed, so lpad="00" or an empty value is rejected.
                if (tmp.length() != 1)
                {
                    throw new FormatException("XmlField[" + this.tagName + "][" + this.dataName
                                              + "]: lpad only one char");
                }
                else
                {
                    this.lpad = attr.getNamedItem(ATTR_LPAD).getNodeValue().charAt(0);
                }
            }
            catch (FormatException e)
            {
                // Rethrown so the generic catch below, which absorbs a missing attribute, does not
                // swallow the length error.
                throw e;
            }
            catch (Exception e)
            {
                // ignore
            }
            
            // rpad,可选
            try
            {
                String tmp = attr.getNamedItem(ATTR_RPAD).getNodeValue();
                if (tmp.length() != 1)
                {
                    throw new FormatException("XmlField[" + this.tagName + "][" + this.dataName
                                              + "]: rpad only one char");
                }
                else
                {
                    this.rpad = attr.getNamedItem(ATTR_RPAD).getNodeValue().charAt(0);
                }
            }
            catch (FormatException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                // ignore
            }
            
            // Only one side may pad; configuring both lpad and rpad is rejected.
            if (this.lpad != '\0' && this.rpad != '\0')
            {
                throw new FormatException("XmlField[" + this.tagName + "][" + this.dataName
                                          + "]:lpad and rpad cannot both set or empty");
            }
        }
    }
}
