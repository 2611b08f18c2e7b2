/*
 * Produces two privilege-related responses. One is a "no privilege" page filled from an HTML
 * template. The other is an HTML tree of the global table data the current user may use, each
 * table with its column names. Both methods write to the response's writer and then close it, so
 * each must be the last output for that response.
 */
package com.fr.web.privilege.core;

import com.fr.base.FRContext;
import com.fr.base.core.util.ListSet;
import com.fr.data.TableData;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.WebUtils;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeDealWith {

    private PrivilegeDealWith() {
    }


    /**
     * 无权限的操作
     *
     * @param req the request
     * @param res the response
     * @throws IOException
     */
    public static void dealWithNoPrivilege(HttpServletRequest req, HttpServletResponse res)
            throws IOException {
        // The server charset and a title are placed into the map that fills the template's
        // variables.
        String chartset = FRContext.getConfigManager().getServerCharset();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        Map map = WebUtils.createTemplateMap(req);
        map.put("chartset", chartset);
        map.put("privilege.title", "Privilege");
        ReportUtils.dealWithTemplate("/com/fr/web/privilege/privilege.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * 处理tabledata
     *
     * @param req the request
     * @param res the response
     * @throws Exception
     */
    public static void dealWithCurrentUserGlobalTableData(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // PrivilegeUtils fills these as parallel lists, so index i of the name list names the
        // table at index i of the data list.
        ListSet gTableDataNameListSet = new ListSet();
        ListSet gTableDataListSet = new ListSet();
        PrivilegeUtils.getCurrentUserGlobalTableDataList(req, gTableDataNameListSet, gTableDataListSet);
        // A root with no tag name collects one li per table.
        Tag tag = new Tag(null);
        int size = gTableDataListSet.size();
        for (int i = 0; i < size; i++) {
            TableData tableData = (TableData) gTableDataListSet.get(i);
            String tableDataName = (String) gTableDataNameListSet.get(i);
            // A null table is skipped, and its name is dropped with it.
            if (tableData != null) {
                //ul
                Tag ulTag = new Tag("ul");
                //li span ul
                tag.sub(new Tag("li").sub(new Tag("span").sub(new TextHtml(tableDataName))).sub(ulTag));
                int cCount = tableData.getColumnCount();
                for (int j = 0; j < cCount; j++) {
                    ulTag.sub(new Tag("li").sub(new Tag("span").attr("tdName", tableDataName).sub(new TextHtml(tableData.getColumnName(j)))));
                }
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        tag.writeHtml(writer);
        writer.flush();
        writer.close();
    }
}
