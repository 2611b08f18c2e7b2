/*
 * Builds an HTML element in memory and renders it to a string. Attributes and css properties keep
 * insertion order and a later value for the same name replaces the earlier one, classes keep
 * first-seen order without duplicates, and children render in the order they were added. toHtml
 * walks the tree depth-first into one shared StringBuffer, writing attributes, then class, then
 * style, and escapes only double quotes in those values. Children that are not Tags are appended
 * as their own toHtml returns them.
 */
package com.fr.web.core.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName Tag
 * @Description HTML标签: 标签名, 属性, class, css样式和子节点, 可以链式调用.
 * 标签名为null时只输出子节点, 用来把几个节点放在一起.
 **/
public class Tag extends Html {

    /**
     * 没有结束标签的元素, 没有子节点时写成 &lt;img ... /&gt;.
     */
    private static final String[] VOID_ELEMENTS = new String[]{
            "area", "base", "br", "col", "hr", "img", "input", "link", "meta", "param"};

    private String tagName;
    /**
     * LinkedHashMap keeps attributes in the order first set; setting a new value for an existing
     * name does not move it.
     */
    private Map attrMap = new LinkedHashMap();
    private List clsList = new ArrayList();
    /**
     * Like attrMap, a replaced property keeps its original position in the style string.
     */
    private Map cssMap = new LinkedHashMap();
    private List subList = new ArrayList();

    /**
     * @param tagName 标签名, 例如 "div"; null 表示只输出子节点
     */
    public Tag(String tagName) {
        this.tagName = tagName;
    }

    /**
     * 设置属性. 值为null时去掉这个属性; 同名属性后设的覆盖先设的.
     * 值原样输出, 只把双引号转成 &amp;quot;, 所以调用者可以放已经编码的内容(例如 &amp;#10;).
     */
    public Tag attr(String name, String value) {
        if (name == null) {
            return this;
        }
        if (value == null) {
            attrMap.remove(name);
        } else {
            attrMap.put(name, value);
        }
        return this;
    }

    /**
     * 加一个class, 重复的class只保留一个.
     */
    public Tag cls(String className) {
        // Null and empty names are ignored, and contains makes cls("a").cls("a") write class="a"
        // only once.
        if (className != null && className.length() > 0 && !clsList.contains(className)) {
            clsList.add(className);
        }
        return this;
    }

    /**
     * 设置一个css样式, 同名样式后设的覆盖先设的; 值为null时去掉这个样式.
     */
    public Tag css(String name, String value) {
        if (name == null) {
            return this;
        }
        if (value == null) {
            cssMap.remove(name);
        } else {
            cssMap.put(name, value);
        }
        return this;
    }

    /**
     * 加一个子节点, null 忽略.
     *
     * @return 当前标签(不是子节点), 以便继续加子节点
     */
    public Tag sub(Html html) {
        if (html != null) {
            subList.add(html);
        }
        return this;
    }

    public String toHtml() {
        StringBuffer sb = new StringBuffer();
        appendHtml(sb);
        return sb.toString();
    }

    /**
     * 子标签直接写入同一个StringBuffer, 避免每一层都生成一次字符串.
     */
    private void appendHtml(StringBuffer sb) {
        // With a null name no start or end tag is written, only the children.
        if (tagName != null) {
            sb.append('<').append(tagName);
            for (Iterator it = attrMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                sb.append(' ').append(entry.getKey()).append("=\"");
                appendAttrValue(sb, (String) entry.getValue());
                sb.append('"');
            }
            if (clsList.size() > 0) {
                sb.append(" class=\"");
                for (int i = 0; i < clsList.size(); i++) {
                    if (i > 0) {
                        sb.append(' ');
                    }
                    appendAttrValue(sb, (String) clsList.get(i));
                }
                sb.append('"');
            }
            if (cssMap.size() > 0) {
                sb.append(" style=\"");
                for (Iterator it = cssMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Each property ends with ';', e.g. css("width","10px").css("color","red")
                    // gives style="width:10px;color:red;"; only the value is escaped.
                    sb.append(entry.getKey()).append(':');
                    appendAttrValue(sb, (String) entry.getValue());
                    sb.append(';');
                }
                sb.append('"');
            }
            // new Tag("br") renders as "<br/>", but a void element with children still gets a full
            // start tag, content and end tag.
            if (subList.isEmpty() && isVoidElement(tagName)) {
                sb.append("/>");
                return;
            }
            sb.append('>');
        }

        for (int i = 0; i < subList.size(); i++) {
            Html html = (Html) subList.get(i);
            // Tag children recurse into the same buffer; any other Html node is rendered through
            // its own toHtml.
            if (html instanceof Tag) {
                ((Tag) html).appendHtml(sb);
            } else {
                sb.append(html.toHtml());
            }
        }

        if (tagName != null) {
            sb.append("</").append(tagName).append('>');
        }
    }

    /**
     * Only '"' is escaped, e.g. a"b becomes a&quot;b, while '&', '<' and '>' pass through
     * unchanged.
     */
    private static void appendAttrValue(StringBuffer sb, String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                sb.append("&quot;");
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * A case-insensitive linear scan over the ten names, so "IMG" counts as void too.
     */
    private static boolean isVoidElement(String name) {
        for (int i = 0; i < VOID_ELEMENTS.length; i++) {
            if (VOID_ELEMENTS[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
