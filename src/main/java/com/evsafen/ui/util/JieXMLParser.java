package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one level of simple elements from XML text whose whitespace has been removed, so it is
 * not well-formed XML: declarations and tags with attributes glued on, such as
 * <cwbopendataxmlns="...">, are not elements here and are stepped over.
 */
public class JieXMLParser {

    private static final Pattern ELEMENT_PATTERN = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    /**
     * Scans left to right for <name>inner</name>; nested elements stay inside their parent's
     * inner text. A name found once maps to its inner text as a String, a repeated name to an
     * ArrayList<String> of the inner texts in order.
     */
    public static HashMap<String, Object> parse(String xml) {
        HashMap<String, Object> map = new HashMap<>();
        Matcher matcher = ELEMENT_PATTERN.matcher(xml);
        while (matcher.find()) {
            String name = matcher.group(1);
            String inner = matcher.group(2);
            Object value = map.get(name);
            if (value == null) {
                map.put(name, inner);
            } else if (value instanceof ArrayList) {
                ((ArrayList<String>) value).add(inner);
            } else {
                ArrayList<String> list = new ArrayList<>();
                list.add((String) value);
                list.add(inner);
                map.put(name, list);
            }
        }
        return map;
    }
}
