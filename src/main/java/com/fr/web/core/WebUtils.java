/*
 * Static helpers for the report servlet: they read request values, build servlet and resource
 * URLs, set up response writers and gather request data into maps and query strings.
 * getHTTPRequestParameter is the central lookup. It checks the parameter, then the request
 * attribute, then the session attribute, first under the plain name and again under its
 * CJK-encoded form, and passes any hit through decodeText. decodeText tries CodeUtils' CJK
 * decoding when every bracketed group looks like an escape, and otherwise re-decodes the text only
 * under a Chinese or Japanese locale. The parameter map, parameter string and storeHttpParameters
 * builders all rely on that lookup, while createTemplateMap and checkTime parse properties from
 * FRCoreContext.getBytes().
 */
package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.ProductConstants;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.Reportlet;
import com.fr.web.TemplateReportlet;
import com.fr.web.core.html.Tag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Web 相关的工具方法
 */
public class WebUtils {


    /**
     * Codes returned by getClientBrowser; BROWSER_IE also serves as the fallback for a missing or
     * unrecognised user agent.
     */
    public static final int BROWSER_IE = 0;
    public static final int BROWSER_FIREFOX = 1;
    public static final int BROWSER_OPERA = 2;
    public static final int BROWSER_NETSCAPE = 3;
    public static final int BROWSER_SAFARI = 4;

    public static final int FILE = 0;
    public static final int IMAGE = 1;
    public static final int OTHER = 2;

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private WebUtils() {
    }

    /**
     * 读取HTTP请求中的相关参数
     *
     * @param req       HTTP请求
     * @param paraName  参数名称
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String paraName) {
        // The first non-null value wins, in the order request parameter, request attribute,
        // session attribute.
        Object returnValue = req.getParameter(paraName);

        if (returnValue == null) {
            returnValue = req.getAttribute(paraName);

            if (returnValue == null) {
                // getSession() with no argument creates a session when none exists, so even a
                // plain lookup can start one.
                HttpSession httpSession = req.getSession();
                returnValue = httpSession.getAttribute(paraName);
            }
        }

        // A second pass repeats the same three sources under the CJK-encoded form of the name, for
        // values stored under an encoded key.
        if (returnValue == null) {
            paraName = CodeUtils.cjkEncode(paraName);
            returnValue = req.getParameter(paraName);

            if (returnValue == null) {
                returnValue = req.getAttribute(paraName);

                if (returnValue == null) {
                    HttpSession httpSession = req.getSession();
                    returnValue = httpSession.getAttribute(paraName);
                }
            }
        }

        // Non-string values become text through concatenation before decoding, so an attribute
        // object yields its toString() result.
        return returnValue == null ?
                null :
                decodeText("" + returnValue, req);
    }

    /**
     * 创建服务程序的URL
     *
     * @param req HTTP请求
     * @return URL字符串
     */
    public static String createHttpURL(HttpServletRequest req) {
        // Example: context path "/webroot" gives "/webroot/ReportServer", and the root context,
        // whose path is "", gives "/ReportServer".
        StringBuffer urlBuf = new StringBuffer();

        urlBuf.append(req.getContextPath());
        urlBuf.append("/").append("ReportServer");

        return urlBuf.toString();
    }

    /**
     * 创建到浏览器的PrintWriter
     *
     * @param res HTTP响应
     * @return PrintWriter
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res)
            throws IOException {
        return createPrintWriter(res, FRContext.getConfigManager().getServerCharset());
    }

    /**
     * 创建到浏览器的PrintWriter
     *
     * @param res     HTTP响应
     * @param charset 字符集
     * @return PrintWriter
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset)
            throws IOException {
        PrintWriter writer = null;

        try {
            // Failures from setting the encoding or reading the content type are swallowed, so the
            // writer is still built if either call throws.
            try {
                res.setCharacterEncoding(charset);
            } catch (Throwable ex) {
            }

            String contentType = null;

            try {
                contentType = res.getContentType();
            } catch (Throwable ex) {
            }

            // A blank content type becomes text/html with the charset. One lacking charset= gets
            // it appended, so "text/xml" with UTF-8 becomes "text/xml;charset=UTF-8". One that
            // already names a charset is left as is.
            if (contentType == null || contentType.trim().length() <= 0) {
                res.setContentType("text/html;charset=" + charset);
            } else if (contentType.indexOf("charset=") == -1) {
                res.setContentType(contentType + ";charset=" + charset);
            }

            writer = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), charset));
        } catch (UnsupportedEncodingException ex) {
            FRContext.getLogger().log(Level.INFO, ex.getMessage());

            // An unknown charset name falls back to a writer using the platform default encoding.
            writer = new PrintWriter(res.getOutputStream());
        }

        return writer;
    }

    public static String createResourceURL(HttpServletRequest req, String fileName) {
        return createResourceURL(createHttpURL(req), fileName);
    }

    public static String createResourceURL(String servletName, String fileName) {
        return createResourceURL(servletName, fileName, false);
    }

    /**
     * fileName is appended as given, without URL encoding. Example: ("/ctx/ReportServer", "a.png",
     * false) yields "/ctx/ReportServer?op=resource&resource=a.png", and disabled adds
     * "&disabled=true".
     */
    public static String createResourceURL(String servletName, String fileName, boolean disabled) {
        if (disabled) {
            return servletName + "?op=resource&resource=" + fileName + "&disabled=true";
        } else {
            return servletName + "?op=resource&resource=" + fileName;
        }
    }

    public static Map createTemplateMap(HttpServletRequest req) {
        Map hash = new HashMap();
        
        hash.put("servletURL", createHttpURL(req));
        
        StringBuffer serverURIBuf = new StringBuffer();
        
        serverURIBuf.append(req.getScheme());
        serverURIBuf.append("://");
        serverURIBuf.append(req.getServerName());
        serverURIBuf.append(":");
        serverURIBuf.append(req.getServerPort());
        
        // serverURL is stored as the StringBuffer itself, not as a String.
        hash.put("serverURL", serverURIBuf);

        hash.put("scheme", req.getScheme());
        hash.put("serverName", req.getServerName());
        hash.put("serverPort", "" + req.getServerPort());
        hash.put("contentPath", "" + req.getContextPath());

        // The default footer escapes its quotes as \' so it can sit inside a single-quoted script
        // string.
        String rights = "&nbsp;-&nbsp;<a href=\\'" + ProductConstants.WEBSITE_URL + "\\' target=\\'_blank\\' style=\\'text-decoration:none\\'>" + ProductConstants.PRODUCT_NAME + "</a>";

        byte[] bytes = FRCoreContext.getBytes();

        Properties sysProperties = new Properties();

        try {

            // Properties.load reads bytes as ISO-8859-1, so projectName is turned back into bytes
            // and read as UTF-8. A non-empty result then clears the footer to an empty string,
            // while an empty one is kept.
            if (bytes != null && bytes.length != 0) {
                sysProperties.load(new ByteArrayInputStream(bytes));

                rights = new String(sysProperties.getProperty("projectName").getBytes("ISO-8859-1"), "UTF-8");

                if (rights.length() > 0) {

                    rights = "";
                }

            }
        } catch (IOException ex) {
            // A load failure only logs, leaving the default footer in place.
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
        }

        hash.put("fr.right", rights);
        return hash;
    }

    /**
     * bracketPattern finds each [...] group; textPattern accepts a group body that is exactly 5b,
     * 5d or four hex digits, ignoring case.
     */
    private static Pattern bracketPattern = Pattern.compile("\\[[^\\]]*\\]");
    private static Pattern textPattern = Pattern.compile("(5b)|(5d)|([0-9a-f]{4})", Pattern.CASE_INSENSITIVE);

    /**
     * True only when the text has at least one bracket group and every group body passes
     * textPattern. For example, "[12ab][5d]" is true, "abc" is false because it has no group, and
     * "[12ab][x]" is false.
     */
    private static boolean isCJKEncoded(String text) {
        boolean matched = false;

        if (text == null) {
            return matched;
        }

        Matcher matcher = bracketPattern.matcher(text);

        while (matcher.find()) {
            matched = true;

            int start = matcher.start();
            int end = matcher.end();

            // The body excludes the brackets themselves.
            String sub_text = text.substring(start + 1, end - 1);

            if (!textPattern.matcher(sub_text).matches()) {
                return false;
            }
        }

        return matched;
    }

    public static String decodeText(String text, HttpServletRequest req) {
        if (text == null) {
            return text;
        }

        // If CJK decoding throws, control falls through to the locale-based handling below.
        if (isCJKEncoded(text)) {
            try {
                return CodeUtils.cjkDecode(text);
            } catch (Exception ex) {
            }
        }

        Locale frLocale = FRContext.getLocale();

        // Under any other locale the text is returned unchanged.
        if (Locale.CHINA.equals(frLocale) || Locale.JAPAN.equals(frLocale)) {
            String characterEncoding = req.getCharacterEncoding();
            // Without a declared request encoding the text is taken as ISO-8859-1, so getBytes
            // recovers the original bytes one char per byte.
            characterEncoding = (characterEncoding == null) ? "ISO-8859-1" : characterEncoding;

            try {
                boolean isUTFLuanMaString = false;

                // The bytes are tried as UTF-8 first. If any resulting char above 0x100 is outside
                // GBK's double-byte range, the UTF-8 reading is rejected and the bytes are decoded
                // as GBK for China or SHIFT_JIS for Japan.
                String utfString = new String(text.getBytes(characterEncoding), "UTF-8");

                for (int i = 0; i < utfString.length(); i++) {
                    char ch = utfString.charAt(i);

                    if (ch > 0x100 && !isGB2312(ch)) {
                        isUTFLuanMaString = true;
                        break;
                    }
                }

                if (!isUTFLuanMaString) {
                    return utfString;
                } else {
                    if (Locale.CHINA.equals(frLocale)) {
                        return new String(text.getBytes(characterEncoding), "GBK");
                    } else if (Locale.JAPAN.equals(frLocale)) {
                        return new String(text.getBytes(characterEncoding), "SHIFT_JIS");
                    }

                    return text;
                }
            } catch (UnsupportedEncodingException ex) {
                // An unsupported encoding name logs and returns the input unchanged.
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);

                return text;
            }
        } else {
            return text;
        }
    }

    /**
     * Encodes the char as GBK and accepts only a two-byte result with lead byte 0x81-0xFE and
     * trail byte 0x40-0xFE. A char GBK cannot map encodes to the single replacement byte and
     * yields false.
     */
    private static boolean isGB2312(char ch) {
        byte[] bytes;
        try {
            bytes = ("" + ch).getBytes("GBK");
        } catch (UnsupportedEncodingException ex) {
            return false;
        }

        if (bytes.length == 2) {
            int[] ints = new int[2];
            // Masking with 0xff turns signed bytes into 0-255 before the range test.
            ints[0] = bytes[0] & 0xff;
            ints[1] = bytes[1] & 0xff;

            if (ints[0] >= 0x81 && ints[0] <= 0xFE && ints[1] >= 0x40 && ints[1] <= 0xFE) {
                return true;
            }
        }

        return false;
    }

    /**
     * 过载时处理
     */
    public static void overflow(HttpServletRequest req, HttpServletResponse res)
            throws IOException {
        Map map = createTemplateMap(req);
        // With this charset-free type set, createPrintWriter appends the server charset to
        // text/html.
        res.setContentType("text/html");

        PrintWriter writer = createPrintWriter(res);

        //写入到输出流
        ReportUtils.dealWithTemplate("/com/fr/web/core/overflow.html", writer, map);
        writer.flush();
        // Closing the writer also closes the response output stream, so nothing more can be
        // written afterwards.
        writer.close();
    }

    /**
     * 创建带SESSION的参数表
     *
     * @param req HTTP请求
     * @return 参数表
     */
    public static Map createSessionIDParameterMap(HttpServletRequest req) throws Exception {
        HashMap parameterMap = new HashMap();
        Enumeration parameterNames = req.getParameterNames();

        while (parameterNames.hasMoreElements()) {
            String parameterName = (String) parameterNames.nextElement();

            // Skips reportlet, format and op in any letter case; every other name gets its first
            // parameter value passed through decodeText.
            if (parameterName == null ||
                    "reportlet".equalsIgnoreCase(parameterName) || "format".equalsIgnoreCase(parameterName) || "op".equalsIgnoreCase(parameterName)) {
                continue;
            } else {
                parameterMap.put(parameterName, getHTTPRequestParameter(req, parameterName));
            }
        }

        return parameterMap;
    }

    public static int getClientBrowser(HttpServletRequest req) {
        // Servlet header lookup ignores case, so "User-Agent" is matched.
        return getClientBrowser(req.getHeader("user-agent"));
    }

    /**
     * Substring tests run in order and the first match wins. An agent containing both Firefox and
     * Safari returns BROWSER_FIREFOX, and one containing Safari without Firefox or Opera returns
     * BROWSER_SAFARI.
     */
    private static int getClientBrowser(String userAgent) {
        if (userAgent == null) {
            return BROWSER_IE;
        }

        if (userAgent.indexOf("Firefox") >= 0) {
            return BROWSER_FIREFOX;
        } else if (userAgent.indexOf("Opera") >= 0) {
            return BROWSER_OPERA;
        } else if (userAgent.indexOf("Safari") >= 0) {
            return BROWSER_SAFARI;
        } else if (userAgent.indexOf("Netscape") >= 0) {
            return BROWSER_NETSCAPE;
        } else {
            return BROWSER_IE;
        }
    }

    /**
     * 初始化报表Reportlet.
     */
    public static Reportlet initReportletFromPath(String reportletPath) throws Exception {
        Reportlet reportlet;

        // A path with no / or \ that does not end in .cpt or .fwb, in any case, is taken as a
        // class name and instantiated through its no-argument constructor. Example:
        // "com.x.MyReport" is loaded as a class, while "demo.cpt" or "a/b" becomes a
        // TemplateReportlet.
        if (reportletPath.indexOf("/") == -1 && reportletPath.indexOf("\\") == -1 &&
                !reportletPath.toLowerCase().endsWith(".cpt") && !reportletPath.toLowerCase().endsWith(".fwb")) {
            reportlet = (Reportlet) FRCoreContext.classForName(reportletPath).newInstance();
        } else {
            reportlet = new TemplateReportlet(reportletPath);
        }

        return reportlet;
    }

    /**
     * 创建带SESSION的参数字符串
     *
     * @param req HTTP请求
     * @return 参数字符串
     */
    public static String createSessionIDParameterString(HttpServletRequest req) throws Exception {
        // Builds a query-string fragment in which every pair starts with &, e.g. "&a=1&b=x",
        // skipping format, fr_embedded and op. Names and values are URL-encoded as UTF-8.
        StringBuffer buf = new StringBuffer();
        Enumeration parameterNames = req.getParameterNames();

        while (parameterNames.hasMoreElements()) {
            String parameterName = (String) parameterNames.nextElement();

            if (parameterName == null ||
                    "format".equalsIgnoreCase(parameterName) || "fr_embedded".equalsIgnoreCase(parameterName) || "op".equalsIgnoreCase(parameterName)) {
                continue;
            } else {
                // The value is looked up under the decoded name; getHTTPRequestParameter also
                // retries under that name's CJK-encoded form.
                parameterName = decodeText(parameterName, req);
                buf.append("&");
                buf.append(URLEncoder.encode(parameterName, "UTF-8"));
                buf.append("=");
                buf.append(URLEncoder.encode(getHTTPRequestParameter(req, parameterName), "UTF-8"));
            }
        }

        return buf.toString();
    }

    public static Tag createRegistrationTag(HttpServletRequest req) {
        // Returns an empty div positioned absolutely near the lower-left corner.
        Tag markTag = new Tag("div");
        markTag.css("left", "2px");
        markTag.css("bottom", "36px");
        markTag.css("font", "normal bolder 10pt Arial");
        markTag.css("position", "absolute");

        return markTag;
    }

    public static String getWebINFPath(ServletContext servletContext) {
        String realPath = servletContext.getRealPath("/");

        if (realPath == null) {
            // getRealPath returns null when the container cannot map the path to the file system,
            // and then so does this method.
            return null;
        }

        // Adds exactly one separator before WEB-INF, so "/app" and "/app/" both give
        // "/app/WEB-INF/" where the separator is /.
        if (!realPath.endsWith("/") && !realPath.endsWith("\\")) {
            realPath = realPath + File.separator;
        }

        return realPath + "WEB-INF" + File.separator;
    }

    /**
     * 将Session、request属性和HTTP参数收集到一个Map中
     *
     * @param req HTTP请求
     * @return 参数表
     */
    public static Map storeHttpParameters(HttpServletRequest req) {
        // Later sources overwrite earlier keys: session attributes, then request attributes, then
        // parameters, so a parameter wins over a same-named attribute.
        Map paraMap = new HashMap();

        if (req == null) {
            return paraMap;
        }

        HttpSession httpSession = req.getSession();

        if (httpSession != null) {
            Enumeration hsessionEnum = httpSession.getAttributeNames();
            Object nextElem = null;
            Object decodedElem = null;

            while (hsessionEnum.hasMoreElements()) {
                nextElem = hsessionEnum.nextElement();
                decodedElem = decodeText("" + nextElem, req);
                // The key is decoded, but the value is the raw session attribute object.
                paraMap.put(decodedElem, httpSession.getAttribute("" + nextElem));
            }
        }

        Enumeration attrEnum = req.getAttributeNames();
        Object nextElem = null;
        Object decodedElem = null;

        while (attrEnum.hasMoreElements()) {
            nextElem = attrEnum.nextElement();
            decodedElem = decodeText("" + nextElem, req);
            try {
                // Request attribute values go through getHTTPRequestParameter, so a same-named
                // request parameter takes precedence and the stored value is a decoded string. An
                // entry whose lookup throws is skipped.
                paraMap.put(decodedElem, getHTTPRequestParameter(req, "" + nextElem));
            } catch (Exception ex) {
            }
        }

        Enumeration paramEnum = req.getParameterNames();

        while (paramEnum.hasMoreElements()) {
            nextElem = paramEnum.nextElement();
            decodedElem = decodeText("" + nextElem, req);
            try {
                paraMap.put(decodedElem, getHTTPRequestParameter(req, "" + nextElem));
            } catch (Exception ex) {
            }
        }

        return paraMap;
    }

    //test
    public static void main(String[] args) {
        // Prints a CJK-encoded sample wrapped in CDATA, then the result of decoding it.
        String encodedStr = "<![CDATA[" + CodeUtils.cjkEncode("中国任命外随哈哈&esafa") + "]]>";
        System.out.println(encodedStr);
        try {
            System.out.println(CodeUtils.cjkDecode(encodedStr));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Classifies the properties in FRCoreContext.getBytes(): no bytes gives unregistered, a load
     * or check failure gives regerror, and otherwise success. Only success resets the count to 0;
     * any other outcome returns initTime unchanged.
     */
    public static long checkTime(long initTime) {

        long newInitTime = initTime;
        // 判断授权成功标识
        String flagString = null;

        byte[] bytes = FRCoreContext.getBytes();

        if (bytes == null || bytes.length == 0) {
            flagString = "unregistered";
        } else {

            Properties sp = new Properties();

            try {
                sp.load(new ByteArrayInputStream(bytes));

                // A check fails when the stored version differs from Consts.getVersion(), ignoring
                // case, or when getMacAddress2 returns an empty string for the stored macaddress.
                boolean register_error = !Consts.getVersion().equalsIgnoreCase(sp.getProperty("version")) ||
                        BaseCoreUtils.getMacAddress2((String) sp.get("macaddress")).equals("");

                try {
                    // to check vt4
                    boolean vt4Mismatch = ((String) sp.get("vt4") != null) && (VT4FR.V_T_4_FR != Integer.parseInt((String) sp.get("vt4")));
                    register_error = register_error || vt4Mismatch;
                } catch (Exception ex) {

                }
                if (register_error) {
                    flagString = "regerror";
                } else {
                    flagString = "success";
                }

            } catch (Exception ex) {
                // Any exception during loading or checking is logged and counts as regerror.
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                flagString = "regerror";
            }


        }
        // 如果成功授权，重新开始计数

        if (flagString.endsWith("success")) {
            // flagString is never null here, because every branch above assigns it.
            newInitTime = 0;
        }
        return newInitTime;
    }

}
