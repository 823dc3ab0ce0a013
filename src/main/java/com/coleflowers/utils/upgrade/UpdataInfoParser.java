/*
 * Reads the update server's XML with a pull parser into a fresh UpdataInfo.
 */
package com.coleflowers.utils.upgrade;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class UpdataInfoParser {
    /**
     * Reads the server's XML reply: its version, url and description elements.
     */
    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        // Only start tags are handled until END_DOCUMENT; unknown elements are skipped, and a
        // repeated element leaves its last value.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if ("version".equals(parser.getName())) {
                // nextText returns the element's text and moves the parser to its end tag; it
                // throws if the element has child elements.
                info.setVersion(parser.nextText());
            } else if ("url".equals(parser.getName())) {
                info.setUrl(parser.nextText());
            } else if ("description".equals(parser.getName())) {
                info.setDescription(parser.nextText());
            }
        }
        return info;
    }
}
