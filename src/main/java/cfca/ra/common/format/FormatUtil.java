package cfca.ra.common.format;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reflection and padding helpers shared by the layout elements.
 */
public class FormatUtil {

    private static final String STRING_TYPE = "java.lang.String";

    /**
     * Returns the field of that name declared in clazz or one of its superclasses. A missing field
     * gives null when skip is set, else a FormatException.
     */
    public static Field getField(Class<?> clazz, String name, boolean skip) throws FormatException {
        // Walks up to Object, so inherited fields are found. The nearest declaration, from clazz
        // upward, wins.
        for(Class<?> c = clazz; c != null; c = c.getSuperclass()){
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        if(skip){
            return null;
        }
        throw new FormatException(clazz.getName() + " has no field[" + name + "]");
    }

    /**
     * Returns the field's value as padded text. A missing field with skip gives null; a null value
     * stays null when nullable, else it is the empty text.
     */
    public static String getFieldValue(Object obj, String dataName, String type, int length, char lpad, char rpad,
            boolean nullable, boolean skip) throws FormatException, IllegalAccessException {
        Field field = getField(obj.getClass(), dataName, skip);
        if(field == null){
            return null;
        }
        // Needed because layout fields are normally private.
        field.setAccessible(true);
        return toText(field.get(obj), length, lpad, rpad, nullable);
    }

    /**
     * Takes the first element off the list and returns it as padded text, as getFieldValue does.
     */
    public static String getValue(Object list, int length, char lpad, char rpad, boolean nullable) throws FormatException {
        // This consumes the list: each call removes the value it returns, so repeated calls read
        // the list in order.
        List<?> values = (List<?>)list;
        if(values.isEmpty()){
            throw new FormatException("no value left in list");
        }
        return toText(values.remove(0), length, lpad, rpad, nullable);
    }

    /**
     * Strips the leading lpad and trailing rpad chars, then makes the type from the text:
     * java.lang.String as is, any other class through its String constructor. An empty value of
     * another type is null.
     */
    public static Object getObject(String type, String value, char lpad, char rpad) throws FormatException {
        int begin = 0;
        int end = value.length();
        // A pad char of 0 means no padding on that side. Example: "0042" with lpad '0' becomes
        // "42", and "0000" becomes empty, which is null for a non-String type.
        while(lpad != 0 && begin < end && value.charAt(begin) == lpad){
            begin++;
        }
        while(rpad != 0 && end > begin && value.charAt(end - 1) == rpad){
            end--;
        }
        String text = value.substring(begin, end);
        // A String keeps empty text as the empty string; only other types turn it into null.
        if(STRING_TYPE.equals(type)){
            return text;
        }
        if(text.length() == 0){
            return null;
        }
        try {
            // For example, java.lang.Integer is built from "42". A type without a String
            // constructor fails here.
            return Class.forName(type).getConstructor(String.class).newInstance(text);
        } catch (Exception e) {
            throw new FormatException("cannot make " + type + " of [" + text + "]", e);
        }
    }

    /**
     * Sets the field to getObject of the value. A missing field with skip is left alone.
     */
    public static void setFieldValue(Object obj, String dataName, String type, String value, char lpad, char rpad,
            boolean skip) throws FormatException, IllegalAccessException {
        Field field = getField(obj.getClass(), dataName, skip);
        if(field == null){
            return;
        }
        field.setAccessible(true);
        field.set(obj, getObject(type, value, lpad, rpad));
    }

    /**
     * With length -1 the text stays as it is; else it is padded with lpad on the left or rpad on
     * the right and must then be exactly length chars long.
     */
    private static String toText(Object obj, int length, char lpad, char rpad, boolean nullable) throws FormatException {
        if(obj == null && nullable){
            return null;
        }
        String value = obj == null ? "" : obj.toString();
        if(length == -1){
            return value;
        }
        StringBuilder sb = new StringBuilder(value);
        // Left padding runs first, so when lpad is set the rpad loop adds nothing. Example: "42"
        // with length 4 and lpad '0' gives "0042".
        while(lpad != 0 && sb.length() < length){
            sb.insert(0, lpad);
        }
        while(rpad != 0 && sb.length() < length){
            sb.append(rpad);
        }
        // Padding never truncates, so this also catches text that is too long: 7 chars into length
        // 6 fail.
        if(sb.length() != length){
            throw new FormatException("value[" + value + "] does not fit length " + length);
        }
        return sb.toString();
    }

}
