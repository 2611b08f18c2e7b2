/*
 * Turns a parenthesised list of brace groups, each naming a reportlet and its parameters, into
 * reports for one request. createReportsFromReportlets clears the three output lists the caller
 * passes in, rewrites the unquoted key:value text into JSON by quoting each value, and parses the
 * result as a JSONArray. For each object with a reportlet key it builds a report through
 * createReportFromReportletPath. The path, report and full key map are appended together, so index
 * i of each list refers to the same entry. Entries whose report fails are printed and skipped, and
 * text that cannot be parsed as an array leaves the lists empty.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.Report;
import com.fr.web.HttpServletReportletRequest;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 多报表块处理
 */
public class MultiReporltetDealWith {
    /**
     * Matches one key:value pair with no brace or comma on either side, e.g. "para:'va lu  e1'"
     * inside "{reportlet:abc.cpt,para:'va lu  e1'}".
     */
    private final static Pattern KEY_VALUE_PATTERN = Pattern.compile("[^{,}]*:[^{,}]*");

    private MultiReporltetDealWith() {

    }

    /**
     * The first and last characters are dropped unchecked, so the text must be wrapped in one pair
     * of parentheses. Trace: "({reportlet:abc.cpt,para:v})" becomes "{reportlet:abc.cpt,para:v}",
     * whose two matches yield "[{reportlet:\"abc.cpt\",para:\"v\"}]"; keys stay unquoted, which
     * the JSON parser accepts.
     */
    public static void createReportsFromReportlets(String reportletPaths, List reportPathList, List reportList, List paraMapList, HttpServletRequest req) throws Exception {
        reportPathList.clear();
        reportList.clear();
        paraMapList.clear();

        if(reportletPaths==null){
            return;
        }

        reportletPaths = reportletPaths.trim();
        if (reportletPaths.length() <= 0) {
            return;
        }

        //从({reportlet:abc.cpt,para:'va lu  e1'},{reportlet:abc.cpt,para:value2})
        //取出{reportlet:abc.cpt,para:'va lu  e1'},{reportlet:abc.cpt,para:value2}
        reportletPaths = reportletPaths.substring(1, reportletPaths.length()-1);

        //把{reportlet:abc.cpt,para:'va lu  e1'},{reportlet:abc.cpt,para:value2}，处理成合格的JSONArray字符串
        StringBuffer rpSB = new StringBuffer("[");
        Matcher matcher = KEY_VALUE_PATTERN.matcher(reportletPaths);
        // start marks the end of the last match, so the braces and commas between matches are
        // copied unchanged.
        int start=0, end = 0;
        while (matcher.find()) {
            end = matcher.start();
            String tmpText = reportletPaths.substring(start, end);
            if (tmpText != null && tmpText.length() > 0) {
                rpSB.append(tmpText);
            }

            start = matcher.end();
            String tmpStr = matcher.group();System.out.println(tmpStr);
            String[] tmpStrs = tmpStr.split(":");
            // A pair with a second colon, e.g. "url:a:b", or an empty value such as "a:", where
            // split drops the trailing empty string, is copied without quoting.
            if (tmpStrs.length != 2) {
                rpSB.append(tmpStr);
                continue;
            }
            // A value already in single quotes keeps them as text, e.g. 'x' becomes the string
            // "'x'".
            rpSB.append(tmpStrs[0]).append(":").append(JSONObject.quote(tmpStrs[1]));
        }
        // Copies the text after the last match, such as the closing brace.
        rpSB.append(reportletPaths.substring(start, reportletPaths.length()));
        rpSB.append("]");

        FRContext.getLogger().log(Level.INFO, new StringBuffer().append("reportlets:").append(rpSB.toString()).toString());
        System.out.println(new StringBuffer().append("reportlets:").append(rpSB.toString()).toString());

        try {
            JSONArray reportlets = new JSONArray(rpSB.toString());
            for (int i = 0; i < reportlets.length(); i++) {
                Map paraMap = new HashMap();
                JSONObject jsonObject = reportlets.getJSONObject(i);
                Iterator keys = jsonObject.keys();
                while(keys.hasNext()){
                    // Every key, reportlet included, goes into the map handed back to the caller.
                    String key = (String)keys.next();
                    Object value = jsonObject.get(key);
                    paraMap.put(key, value);
                }

                String reportletPath = (String) paraMap.get("reportlet");
                if (reportletPath != null) {
                    try {
                        // The three lists are extended only after the report exists, which keeps
                        // their indexes aligned.
                        Report report = createReportFromReportletPath(reportletPath, req);
                        reportPathList.add(reportletPath);
                        reportList.add(report);
                        paraMapList.add(paraMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Report createReportFromReportletPath(String reportletPath, HttpServletRequest req) throws Exception {
        Reportlet reportlet = WebUtils.initReportletFromPath(reportletPath);

        Report report = null;
        try {
            report = reportlet.createReport(new HttpServletReportletRequest(req));
        } catch (ReportletException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            // The ReportletException is logged, then replaced by one whose message is the path
            // followed by a localized text.
            throw new ReportletException(new StringBuffer().append(reportletPath).append(Inter.getLocText("Erro_To_Create_Report_From")).toString());
        }
        return report;
    }

    public static void main(String[] args) {
        String str = "({reportlet:abc.cpt,para:'valu  e1'},{reportlet:abc.cpt,para:v alue2})";
        List reportletPathList = new ArrayList();
        List reportList = new ArrayList();
        List paraMapList = new ArrayList();
        try {
            createReportsFromReportlets(str, reportletPathList, reportList, paraMapList, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
