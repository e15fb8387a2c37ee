/*
 * Groups fixed-width elements read from the child elements of an XML node, and can bind them to a
 * nested object through dataName and class. parse creates each child with Format.createTag, parses
 * it and then adds it, and each added field or nested item grows minLength. format and unformat
 * first work out the target object and then run the children in order on it. unformat passes each
 * child the text left over by the previous one.
 */
package cfca.ra.common.format.fix;

import cfca.ra.common.format.Format;
import cfca.ra.common.format.FormatElement;
import cfca.ra.common.format.FormatException;
import cfca.ra.common.format.FormatUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FixItem extends FixFormatElement{

    private static final String ATTR_DATA_NAME = "dataName";

    private static final String ATTR_CLASS = "class";

    private String dataName;

    private Class<?> clazz;

    /**
     * The sum of the children's fixed lengths; for example, a FixField of length 4 plus a nested
     * FixItem with a minimum of 6 gives 10.
     */
    private int minLength = 0;

    private List<FormatElement> child = new ArrayList<FormatElement>();

    int getMinLength(){
        return minLength;
    }

    /**
     * The child's length is read when it is added, so parse adds a child only after parsing it.
     */
    protected void addElement(FormatElement e) throws FormatException{
        // Only fix elements are accepted, so no variable-length element can enter a fixed layout.
        if(!(e instanceof FixFormatElement)){
            throw new FormatException("only fix element can add to FixItem["+dataName+"]");
        }
        if(e instanceof FixField){
            minLength = minLength + ((FixField)e).getLength();
        }else if(e instanceof FixItem){
            minLength = minLength + ((FixItem)e).getMinLength();
        }

        child.add(e);
    }

    /**
     * The target is obj itself when there is no dataName; otherwise it is read from that field by
     * reflection. A null field is replaced by a fresh instance for formatting only, and is never
     * stored back into obj.
     */
    public void format(Object obj,StringBuilder sb) throws FormatException, InstantiationException, IllegalAccessException {
        Object tmp = null;
        if(dataName == null){
            tmp = obj;
        }else{
            Field field = FormatUtil.getField(obj.getClass(),dataName,false);
            // setAccessible lets private fields be read.
            field.setAccessible(true);
            tmp = field.get(obj);
        }

        if(tmp == null){
            tmp = clazz.newInstance();
        }else{
            // clazz can be null here only when dataName is null, because parse rejects a dataName
            // without a class.
            if(clazz != null && !clazz.isInstance(tmp)){
                throw new FormatException("dataName["+dataName+"]: "+ tmp.getClass().getName()+" not a "+ clazz.getName() );
            }
        }

        for(int i = 0; i < child.size(); i++){
            child.get(i).format(tmp,sb);
        }

    }

    /**
     * Without class the children write straight into obj. A List target gets a new element
     * appended for each call. Otherwise the nested field is created if it is null and then filled
     * in, or, without dataName, obj itself is filled in.
     */
    public String unformat(String doc,Object obj) throws FormatException, InstantiationException, IllegalAccessException{
        // Failing on the total minimum stops a short document before any child has written to the
        // target; for example, minLength 10 with an 8-character doc throws at once.
        if(doc.length()<minLength){
            throw new FormatException("message length error");
        }

        Object tmp = null;
        if(clazz == null){
            tmp = obj;
        }else{
            if(obj instanceof List<?>){
                List<Object> list = (List<Object>)obj;
                tmp = clazz.newInstance();
                // The new element goes into the list before the children fill it, so each call
                // appends one element.
                list.add(tmp);
            }else if(dataName == null){
                tmp = obj;
            }else{
                Field field = FormatUtil.getField(obj.getClass(),dataName,false);
                field.setAccessible(true);
                tmp = field.get(obj);
                if(tmp == null){
                    tmp = clazz.newInstance();
                    // Storing the new instance keeps the values the children are about to set.
                    field.set(obj, tmp);
                }
            }
        }

        for(int i = 0; i < child.size(); i++){
            // Each child returns the unconsumed rest, which becomes the next child's input.
            doc = child.get(i).unformat(doc, tmp);
        }
        return doc;
    }

    public void parse(Node n) throws FormatException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        final NamedNodeMap attr = n.getAttributes();

        try {
            dataName = attr.getNamedItem(FixItem.ATTR_DATA_NAME).getNodeValue();
        } catch (Exception e) {
        }

        try {
            String className = attr.getNamedItem(FixItem.ATTR_CLASS).getNodeValue();
            // Only a missing attribute is caught, so a class that cannot be loaded makes parse
            // throw ClassNotFoundException.
            clazz = Class.forName(className);
        } catch (NullPointerException e) {
            // No class attribute. A class that cannot be loaded is thrown.
        }
        // A class without a dataName is allowed; the target is then obj itself, or a new list
        // element when obj is a List.
        if( dataName !=null  && clazz == null){
            throw new FormatException("FixItem["+dataName+"]: class required when dataName not null");
        }


        if (n.hasChildNodes()) {
            final NodeList childList = n.getChildNodes();
            for (int i = 0; i < childList.getLength(); i++) {
                final Node childNode = childList.item(i);
                // Text and comment nodes, such as whitespace between tags, are skipped.
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    final String nodeName = childNode.getNodeName();

                    final FormatElement e = (FormatElement) Format.createTag(nodeName);
                    e.parse(childNode);
                    addElement(e);
                }
            }
        }
    }

}
