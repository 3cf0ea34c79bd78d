/*
 * Adds a fixed stylesheet to an HTML fragment with jsoup, setting 15px body text, full-width
 * blocks and no padding or margin.
 */
package com.elrevex.enterprisehouse100.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlUtil {

    /**
     * 给H5增加样式
     *
     * @param html
     * @return
     */
    public static String injectHtmlStyle(String html) {
        // Empty input is returned unchanged; otherwise the result is jsoup's re-serialized full
        // document, which wraps a bare fragment in html, head and body.
        if (!StringUtil.isEmpty(html)) {
            Document doc = Jsoup.parse(html);
            Element ele = doc.head().appendElement("style");
            ele.append("body {font-size:15px;}\n"
                    + "div, img, table{\n"
                    + "width:100%!important;\n"
                    + "height: auto!important;\n"
                    + "}\n"
                    + "body, html, div, img, table, tr, td, th{\n"
                    + "  padding: 0;\n"
                    + "  margin: 0;\n"
                    + "}");
            html = doc.toString();
        }

        return html;
    }
}
