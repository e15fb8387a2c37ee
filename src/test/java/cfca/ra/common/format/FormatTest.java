/*
 * Checks Format end to end with layouts named fixOrder, varOrder, xmlOrder and unknownTag, plus a
 * name with no resource. Each round-trip test formats an Order built by order, compares the exact
 * text, then unformats it and checks the fields. errors runs failing calls through assertFails,
 * which searches both the message and the cause's message, since load wraps errors such as an
 * unknown tag.
 */
package cfca.ra.common.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FormatTest {

    /**
     * Fields stay private because Format reaches them by reflection; the class is public static
     * with an implicit no-argument constructor, which unformat needs for newInstance.
     */
    public static class Order {
        private String id;
        private Integer count;
        private String note;
        private Item item;
    }

    public static class Item {
        private String name;
    }

    private static Order order(String id, Integer count, String note, String itemName) {
        Order order = new Order();
        order.id = id;
        order.count = count;
        order.note = note;
        if (itemName != null) {
            order.item = new Item();
            order.item.name = itemName;
        }
        return order;
    }

    @Test
    public void fixedWidthRoundTrip() throws Exception {
        Format format = Format.getFormat("fixOrder");
        String doc = format.format(order("AB", 42, null, "pen"));
        // Widths read from the expected text: AB padded with spaces to 6, 42 with leading zeros to
        // 4, pen with underscores to 5; the null note does not appear.
        assertEquals("AB    0042pen__", doc);

        Order read = (Order) format.unformat(doc);
        assertEquals("AB", read.id);
        assertEquals(Integer.valueOf(42), read.count);
        assertEquals("pen", read.item.name);
    }

    @Test
    public void delimitedRoundTrip() throws Exception {
        Format format = Format.getFormat("varOrder");
        String doc = format.format(order("AB", 42, "note", null));
        assertEquals("ID=AB|42,note", doc);

        Order read = (Order) format.unformat(doc);
        assertEquals("AB", read.id);
        assertEquals(Integer.valueOf(42), read.count);
        assertEquals("note", read.note);
    }

    @Test
    public void xmlRoundTrip() throws Exception {
        Format format = Format.getFormat("xmlOrder");
        String doc = format.format(order("a<b&c>", 42, null, null));
        assertEquals("<Id>a&lt;b&amp;c&gt;</Id><Note/><Count>42</Count>\n", doc);

        Order read = (Order) format.unformat(doc);
        assertEquals("a<b&c>", read.id);
        assertNull(read.note);
        assertEquals(Integer.valueOf(42), read.count);
    }

    @Test
    public void errors() throws Exception {
        // ABCDEFG has 7 chars, more than the 6-wide id, so padding cannot reach exactly 6 and
        // toText throws.
        assertFails("does not fit length 6", () -> Format.getFormat("fixOrder").format(order("ABCDEFG", 1, null, "pen")));
        assertFails("suffix[|] not found", () -> Format.getFormat("varOrder").unformat("ID=AB"));
        // Note comes before Id, against the layout's order.
        assertFails("tagName[Id] not found or wrong order",
                () -> Format.getFormat("xmlOrder").unformat("<Note/><Id>AB</Id><Count>1</Count>"));
        assertFails("unknown tag[jsonField]", () -> Format.getFormat("unknownTag"));
        assertFails("format[noSuchLayout] not found", () -> Format.getFormat("noSuchLayout"));
    }

    private interface Job {
        void run() throws Exception;
    }

    /** The job must throw a FormatException whose message, or its cause's, holds expected. */
    private static void assertFails(String expected, Job job) throws Exception {
        try {
            job.run();
            // fail throws AssertionError, which the FormatException catch does not swallow.
            fail("no error: " + expected);
        } catch (FormatException e) {
            String text = e.getMessage() + " / " + (e.getCause() == null ? "" : e.getCause().getMessage());
            assertTrue(text, text.contains(expected));
        }
    }

}
