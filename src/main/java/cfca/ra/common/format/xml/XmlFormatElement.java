/*
 * Base of the XML layout elements: parse copies three optional attributes of the layout tag,
 * formatSkip, unformatSkip and wrap, into protected fields for subclasses to consult; an absent
 * attribute leaves the default false, false or null.
 */
package cfca.ra.common.format.xml;

import cfca.ra.common.format.FormatElement;
import cfca.ra.common.format.FormatException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base of the XML elements, holding the options that every XML element reads.
 */
public abstract class XmlFormatElement extends FormatElement
{
    private static final String ATTR_FORMAT_SKIP = "formatSkip";
    
    private static final String ATTR_UNFORMAT_SKIP = "unformatSkip";
    
    private static final String ATTR_WRAP = "wrap";
    
    /** 格式化时, 缺少的属性或空值不输出 */
    protected boolean formatSkip = false;
    
    /** 解析时, 缺少的标签或属性跳过 */
    protected boolean unformatSkip = false;
    
    /** 格式化时, 元素之后追加的文本 */
    protected String wrap;
    
    /**
     * Reads the optional formatSkip, unformatSkip and wrap attributes.
     */
    @Override
    public void parse(Node node) throws FormatException, InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        NamedNodeMap attr = node.getAttributes();
        Node formatSkipNode = attr.getNamedItem(ATTR_FORMAT_SKIP);
        if (formatSkipNode != null)
        {
            // Boolean.parseBoolean makes anything but true, in any letter case, false, so
            // formatSkip="yes" stays off.
            this.formatSkip = Boolean.parseBoolean(formatSkipNode.getNodeValue());
        }
        Node unformatSkipNode = attr.getNamedItem(ATTR_UNFORMAT_SKIP);
        if (unformatSkipNode != null)
        {
            this.unformatSkip = Boolean.parseBoolean(unformatSkipNode.getNodeValue());
        }
        Node wrapNode = attr.getNamedItem(ATTR_WRAP);
        if (wrapNode != null)
        {
            // Taken as the parser returns it, with entity references already resolved; an empty
            // attribute gives an empty wrap, not null.
            this.wrap = wrapNode.getNodeValue();
        }
    }
}
