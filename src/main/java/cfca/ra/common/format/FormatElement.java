package cfca.ra.common.format;

import org.w3c.dom.Node;

/**
 * An element of a layout: it writes its part of an object into a message and reads it back.
 */
public abstract class FormatElement {

    /**
     * Set by Format on the last element of a layout whose root asks for omitLast.
     */
    protected boolean omitLast;

    protected abstract void addElement(FormatElement e) throws FormatException;

    /**
     * Appends this element's part of obj to sb. Format calls the elements in layout order on one
     * builder.
     */
    public abstract void format(Object obj, StringBuilder sb) throws FormatException, InstantiationException, IllegalAccessException;

    /**
     * Reads this element from the front of doc into obj and returns the rest of doc.
     */
    public abstract String unformat(String doc, Object obj) throws FormatException, InstantiationException, IllegalAccessException;

    /**
     * Reads this element's settings from its tag in the layout file. It is called once, after
     * omitLast is set.
     */
    public abstract void parse(Node node) throws FormatException, InstantiationException, IllegalAccessException, ClassNotFoundException;

    /**
     * Removes what this element wrote last from the end of sb, when it is the last element of an
     * omitLast layout. Nothing by default.
     */
    protected void removeLast(StringBuilder sb) {
    }

}
