/*
 * Renders the list tags ull, oll and lii that Html.fromHtml passes to a TagHandler by appending
 * bullets, numbers or letters to the output as items open. A stack of HtmlList entries tracks the
 * open lists: opening ull or oll pushes an entry and closing either one pops it. Each lii reads
 * the top entry to pick its prefix and the stack depth to pick its indent. For oll, the class
 * attribute is read from the parser by reflection and selects numbers, no prefix or letters.
 */
package pl.norvoria.adapters;

import android.text.Editable;
import android.text.Html;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/** For the custom ull / oll / lii list tags with automatic numbering in Html.fromHtml() */

public class MyTagHandler implements Html.TagHandler {

    /**
     * Bullet for top-level list items.
     */
    private static final String BULLET_CHAR = "\u2022 ";

    /**
     * Bullet for nested list items.
     */
    private static final String BULLET_2_CHAR = "\u25e6 ";


    /**
     * Open lists, innermost last; the size is the nesting depth used for indentation and for
     * choosing the hollow nested bullet.
     */
    private List<HtmlList> parents = new ArrayList<>();


    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {

        if ((tag.equals("ull") || tag.equals("oll")) && !opening) {
            parents.remove(parents.size() - 1);
        }
        // Class list-number-clear drops the prefix and list-abc uses letters; any other value,
        // including the empty string for a missing attribute, gives numbers starting at 1.
        if (tag.equals("oll") && opening) {
            String className = getAttribute("class", xmlReader);
            HtmlList list = new HtmlList("ol", true, 1,
                    className.equals("list-number-clear"),
                    className.equals("list-abc"));
            parents.add(list);
        }
        if (tag.equals("ull") && opening) {
            parents.add(new HtmlList("ul", true));
        }
        // A lii outside any list falls back to a fresh unordered entry. With two lists open, size
        // 2 gives four spaces of indent and a newline before every item; only the first item of a
        // top-level list skips the newline.
        if (tag.equals("lii") && opening) {
            HtmlList parent = new HtmlList("ul", true);
            int size = parents.size();
            String delimiter = "";
            String indent = "";
            for(int i = 1; i< size; i++) {
                indent += "    ";
            }
            if(parents.size() > 0) {
                parent = parents.get(parents.size() - 1);
            }
            if (parent.isVisible) {
                if(parent.isFirst && size <= 1) {
                    parent.isFirst = false;
                } else {
                    delimiter = "\n";
                }
                if (parent.key.equals("ol")) {
                    // The prefix is appended before the item's text arrives and the counter
                    // advances afterwards, so three items of one oll come out as 1., 2. and 3.
                    output.append(delimiter + indent + parent.getIndex());
                    parent.index++;
                } else {
                    output.append(delimiter + indent + (size > 1 ? BULLET_2_CHAR : BULLET_CHAR));
                }
            }
        }
    }

    // Reads an attribute of the element being parsed from the parser's private fields
    private static String getAttribute(String attribute, XMLReader xmlReader) {
        // Walks the parser's private theNewElement and theAtts fields. Attributes sit in a flat
        // array with five slots each: slot 1 is compared with the name and slot 4 is returned. Any
        // reflection failure or an absent name yields an empty string.
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer)lengthField.get(atts);

            for(int i = 0; i < len; i++) {
                if (attribute.equals(data[i * 5 + 1])) {
                    return data[i * 5 + 4];
                }
            }
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * One open list: its kind, whether its first item is still pending and, for ordered lists, the
     * next counter value and display style.
     */
    public class HtmlList {
        private String key;
        private Boolean isVisible;
        private Boolean isFirst;
        private Boolean isClear;
        private Boolean isAlphabet;
        public Integer index;

        public HtmlList(String key, Boolean isVisible) {
            this.key = key;
            this.isVisible = isVisible;
            isFirst = true;
        }

        public HtmlList(String key, Boolean isVisible, Integer index, Boolean isClear, Boolean isAlphabet) {
            this.key = key;
            this.isVisible = isVisible;
            this.index = index;
            isFirst = true;
            this.isClear = isClear;
            this.isAlphabet = isAlphabet;
        }

        /**
         * With letters, index 1 maps to a and 2 to b; otherwise index 3 gives "3. ", or nothing
         * when isClear. Only ol entries reach this, and they come from the five-argument
         * constructor, which sets both flags.
         */
        public String getIndex() {
            if(isAlphabet) {
                String alphabet = "abcdefghijklmnopqrstuvwxyz";
                return alphabet.charAt(index-1) + ". ";
            } else {
                return isClear  ? "" : index + ". ";
            }
        }
    }
}
