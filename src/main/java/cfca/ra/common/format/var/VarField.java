/*
 * Reads and writes one delimited field in a variable-length message: the value, preceded by an
 * optional prefix and followed by a mandatory suffix. parse reads the attributes, and length and
 * padding are considered only when a length is given. format writes prefix, value and suffix.
 * unformat strips the prefix, takes the text up to the first suffix and returns what follows. When
 * omitLast is set, the last field may lack its suffix in the input, and removeLast deletes a
 * trailing suffix from an output builder.
 */
package cfca.ra.common.format.var;

import cfca.ra.common.format.FormatElement;
import cfca.ra.common.format.FormatException;
import cfca.ra.common.format.FormatUtil;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class VarField extends VarFormatElement{

    private static final String ATTR_DATA_NAME = "dataName";

    private static final String ATTR_VALUE = "value";

    private static final String ATTR_TYPE = "type";

    private static final String ATTR_DESC = "desc";

    private static final String ATTR_PREFIX = "prefix";

    private static final String ATTR_SUFFIX = "suffix";

    private static final String ATTR_LENGTH = "length";

    private static final String ATTR_LPAD = "lpad";

    private static final String ATTR_RPAD = "rpad";

    private String dataName;

    private String value;

    private String type = "java.lang.String";

    private String desc;

    private String prefix;

    private String suffix;

    /**
     * The value -1 means no length attribute was given, and parse then ignores lpad and rpad.
     */
    private int length =-1;

    /**
     * The value 0 means unset; unlike FixField, both padding sides may stay unset.
     */
    private char lpad = 0;

    private char rpad = 0;

    protected void addElement(FormatElement e) throws FormatException{
        throw new FormatException("cannot add element to VarField["+dataName+"]");
    }

    public void format(Object obj,StringBuilder sb) throws FormatException {
        String value = null;
        try {
            if(obj instanceof List<?>){
                value = FormatUtil.getValue(obj, length, lpad, rpad, false);
            }else{
                if(this.value != null){
                    value = this.value;
                }else{
                    value = FormatUtil.getFieldValue(obj, dataName, type,length, lpad, rpad, false, false);
                }
            }
        } catch (Exception e) {
            throw new FormatException((desc == null ? "dataName["+dataName +"]":desc)+" wrong value",e);
        }
        // The prefix is optional, but the suffix is appended every time, even when it would be the
        // last one.
        if(prefix != null){
            sb.append(prefix);
        }
        // For example, prefix "A=", value "12" and suffix "|" append "A=12|".
        sb.append(value).append(suffix);
    }

    public String unformat(String doc,Object obj) throws FormatException{
        if(prefix != null){
            // The prefix must start the remaining document exactly; it is not searched for further
            // on.
            if(doc.startsWith(prefix)){
                doc = doc.substring(prefix.length());
            }else{
                throw new FormatException((desc == null ? "dataName["+dataName +"]":desc)+": prefix["+prefix+"] not found or wrong order");
            }
        }


        // The first occurrence ends the value; for example, doc "12|34|" with suffix "|" gives
        // "12", and the method returns "34|".
        int endIndex = doc.indexOf(suffix);
        String value = null;
        if(omitLast && endIndex == -1){
            // the last field may omit its suffix,
            // so the remaining doc is the value
            value = doc;
        }else {
            // Without omitLast, a missing suffix is an error even at the end of the document.
            if(endIndex == -1){
                throw new FormatException((desc == null ? "dataName["+dataName +"]":desc)+": suffix["+suffix+"] not found");
            }
            value = doc.substring(0, endIndex);
        }

        try {
            if(obj instanceof List<?>){
                List<Object> list = (List<Object>)obj;
                obj = FormatUtil.getObject(type, value, lpad,rpad);
                list.add(obj);
            }else{
                if(this.value != null){
                    // The delimited text is consumed, but the configured constant is what gets
                    // stored.
                    FormatUtil.setFieldValue(obj, dataName, type,this.value,lpad,rpad,false);
                }else{
                    FormatUtil.setFieldValue(obj, dataName, type,value,lpad,rpad,false);
                }
            }
        } catch (Exception e) {
            throw new FormatException((desc == null ? "dataName["+dataName +"]":desc)+" wrong value",e);
        }

        // The whole rest was taken as the value, so nothing is left for later elements.
        if(omitLast && endIndex == -1){
            return "";
        }

        // Skips past the suffix itself, so the next element starts just after it.
        return doc.substring(endIndex+suffix.length());
    }

    public void parse(Node node) throws FormatException {
        final NamedNodeMap attr = node.getAttributes();

        try {
            dataName = attr.getNamedItem(VarField.ATTR_DATA_NAME).getNodeValue();
        } catch (Exception e) {
        }

        try {
            value = attr.getNamedItem(VarField.ATTR_VALUE).getNodeValue();
        } catch (Exception e) {
        }

        try {
            type = attr.getNamedItem(VarField.ATTR_TYPE).getNodeValue();
        } catch (Exception e) {
        }

        try {
            desc = attr.getNamedItem(VarField.ATTR_DESC).getNodeValue();
        } catch (Exception e) {
        }

        try {
            prefix = attr.getNamedItem(VarField.ATTR_PREFIX).getNodeValue();
        } catch (Exception e) {
        }

        // This is checked against omitLast as it stands when parse runs, so that flag has to be
        // set before parse.
        if( prefix != null && omitLast){
            throw new FormatException("VarField["+dataName+"]: omitLast must be false when prefix not null");
        }


        // The suffix is mandatory and not caught, so an absent suffix attribute makes parse throw.
        suffix = attr.getNamedItem(VarField.ATTR_SUFFIX).getNodeValue();

        try {
            // A missing or non-numeric length is ignored and leaves -1.
            length = Integer.parseInt(attr.getNamedItem(VarField.ATTR_LENGTH).getNodeValue());
        }catch(Exception e){
        }

        if(length!=-1){
            try {
                String tmp = attr.getNamedItem(VarField.ATTR_LPAD).getNodeValue();
                if(tmp.length()!=1){
                    throw new FormatException("VarField["+dataName+"]: lpad only one char");
                }
                lpad = attr.getNamedItem(VarField.ATTR_LPAD).getNodeValue().charAt(0);
            } catch (FormatException e) {
                throw e;
            } catch (Exception e) {
            }
            try {
                String tmp = attr.getNamedItem(VarField.ATTR_RPAD).getNodeValue();
                if(tmp.length()!=1){
                    throw new FormatException("VarField["+dataName+"]: rpad only one char");
                }

                rpad = attr.getNamedItem(VarField.ATTR_RPAD).getNodeValue().charAt(0);
            } catch (FormatException e) {
                throw e;
            }catch(Exception e){
            }
            // Despite the message, only both sides set is rejected; neither set is allowed here.
            if( (lpad != 0 && rpad!=0) ){
                throw new FormatException("VarField["+dataName+"]: lpad and rpad cannot both set or empty");
            }
        }

    }

    @Override
    protected void removeLast(StringBuilder sb) {
        // This assumes the builder ends with the suffix; for example, "A=12|" with suffix "|"
        // becomes "A=12".
        sb.delete(sb.length() - suffix.length(), sb.length());
    }

}
