/*
 * Reads and writes one fixed-width slice of a text message as a single value, configured by the
 * attributes of an XML node. parse must run first because it sets the length and padding that
 * format and unformat depend on. format appends the value to a shared StringBuilder. unformat
 * takes exactly length characters from the front of the document and returns the rest, so the next
 * element continues where this one stopped. When the target is a List, the value is read from or
 * added to the list rather than a named field.
 */
package cfca.ra.common.format.fix;

import cfca.ra.common.format.FormatElement;
import cfca.ra.common.format.FormatException;
import cfca.ra.common.format.FormatUtil;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FixField extends FixFormatElement{

    private static final String ATTR_DATA_NAME = "dataName";

    private static final String ATTR_VALUE = "value";

    private static final String ATTR_TYPE = "type";

    private static final String ATTR_DESC = "desc";

    private static final String ATTR_LENGTH = "length";

    private static final String ATTR_LPAD = "lpad";

    private static final String ATTR_RPAD = "rpad";

    private String dataName;

    private String value;

    private String type = "java.lang.String";

    private String desc;

    /**
     * Stays -1 only until parse, which needs a length attribute and sets it from that.
     */
    private int length =-1;

    /**
     * The value 0 means no padding character is configured, and parse requires exactly one of lpad
     * or rpad to be set.
     */
    private char lpad = 0;

    private char rpad = 0;

    /**
     * FixItem reads this when the field is added, to add it to its minimum length.
     */
    int getLength(){
        return length;
    }

    protected void addElement(FormatElement e) throws FormatException{
        throw new FormatException("cannot add element to FixField["+dataName+"]");
    }

    public void format(Object obj,StringBuilder sb) throws FormatException {
        String value = null;
        try {
            if(obj instanceof List<?>){
                value = FormatUtil.getValue(obj,length, lpad, rpad, false);
            }else{
                // A constant value attribute overrides whatever the object's field holds.
                if(this.value != null){
                    value = this.value;
                }else{
                    value = FormatUtil.getFieldValue(obj, dataName, type, length, lpad, rpad, false, false);
                }
            }

        } catch (Exception e) {
            // The desc attribute, when present, names the field in the error instead of dataName,
            // and the cause is kept.
            throw new FormatException((desc == null ? "dataName["+dataName +"]":desc)+" wrong value",e);
        }
        sb.append(value);
    }

    public String unformat(String doc,Object obj) throws FormatException{
        if(doc.length() < length){
            throw new FormatException("message length error");
        }

        // For example, length 4 and doc "0012ABC" gives the value "0012", and the method returns
        // "ABC".
        String value = doc.substring(0, length);
        try {
            if(obj instanceof List<?>){
                List<Object> list = (List<Object>)obj;
                obj = FormatUtil.getObject(type, value, lpad,rpad);
                list.add(obj);
            }else{
                if(this.value != null){
                   // The slice is still consumed, but the configured constant is what gets stored,
                   // not the message text.
                   FormatUtil.setFieldValue(obj, dataName, type,this.value,lpad,rpad,false);
                }else{
                   FormatUtil.setFieldValue(obj, dataName, type,value,lpad,rpad,false);
                }
            }

        } catch (Exception e) {
            throw new FormatException((desc == null ? "dataName["+dataName +"]":desc)+" wrong value",e);
        }

        return doc.substring(length);
    }

    public void parse(Node node) throws FormatException {
        final NamedNodeMap attr = node.getAttributes();

        try {
            // getNamedItem returns null for an absent attribute, so getNodeValue throws and the
            // swallowed exception leaves the default in place.
            dataName = attr.getNamedItem(FixField.ATTR_DATA_NAME).getNodeValue();
        } catch (Exception e) {
        }

        try {
            value = attr.getNamedItem(FixField.ATTR_VALUE).getNodeValue();
        } catch (Exception e) {
        }

        try {
            type = attr.getNamedItem(FixField.ATTR_TYPE).getNodeValue();
        } catch (Exception e) {
        }

        try {
            desc = attr.getNamedItem(FixField.ATTR_DESC).getNodeValue();
        } catch (Exception e) {
        }

        // This attribute is mandatory and is not caught, so a missing or non-numeric length
        // escapes from parse.
        length = Integer.parseInt(attr.getNamedItem(FixField.ATTR_LENGTH).getNodeValue());

        try {
            String tmp = attr.getNamedItem(FixField.ATTR_LPAD).getNodeValue();
            if(tmp.length()!=1){
                throw new FormatException("FixField["+dataName+"]: lpad only one char");
            }
            lpad = attr.getNamedItem(FixField.ATTR_LPAD).getNodeValue().charAt(0);
        } catch (FormatException e) {
            throw e;
        }catch (Exception e) {
        }
        try {
            String tmp = attr.getNamedItem(FixField.ATTR_RPAD).getNodeValue();
            if(tmp.length()!=1){
                throw new FormatException("FixField["+dataName+"]: rpad only one char");
            }

            rpad = attr.getNamedItem(FixField.ATTR_RPAD).getNodeValue().charAt(0);
        } catch (FormatException e) {
            throw e;
        }catch(Exception e){
        }
        // Exactly one padding side must be set; for example, lpad="0" with no rpad passes, while
        // both set or neither set fails.
        if( (lpad == 0 && rpad==0) || (lpad != 0 && rpad !=0 ) ){
            throw new FormatException("FixField["+dataName+"]: lpad and rpad cannot both set or empty");
        }
    }



}
