/*
 * Turns one report cell into an HTML td tag for page output, and returns a hidden td when the
 * cell's rows add up to zero height. The td gets span attributes, a tooltip and, when hyperlinks
 * exist, a clickable span. The content goes into a fixed-height div that holds a one-cell inner
 * table, and its inner td carries the value as an image, a nested sub-report or encoded text.
 * Border and background go on the outer td, and the rest of the style goes on the inner td.
 * Sub-reports are written by a new writer that shares this writer's request, session info and
 * session id.
 */
package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.io.core.IOHelper;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.util.Utils;
import com.fr.web.core.BackgroundDimension;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.awt.Image;
import java.sql.Blob;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/*
 * PageHTML时判断主写的WriterHTML
 *
 */
public class PageCellWriter implements CellHtmlWriter {

    /**
     * Request, session info and session id are only passed on to HTMLWriterUtils helpers for
     * links, images, backgrounds and nested sub-report writers.
     */
    private HttpServletRequest req;
    private SessionIDInfor sessionIDInfor;
    private String sessionID;

    public PageCellWriter(SessionIDInfor sessionIDInfor, HttpServletRequest req, String sessionID) {
        super();
        this.sessionIDInfor = sessionIDInfor;
        this.req = req;
        this.sessionID = sessionID;
    }

    /**
     * 将NormalCELL写成BTag
     *
     * @param ce     单元格
     * @param report 单元格对应的report
     * @return 相应的html标签
     */
	public Tag cell2Tag(CellElement ce, Report report) {
		Tag resTag = new Tag("td");

		// A span attribute is written only when it is above 1, since 1 is the HTML default.
		if (ce.getColumnSpan() > 1) {
			resTag.attr("colSpan", (new StringBuffer().append(ce.getColumnSpan()).append("")).toString());
		}
		if (ce.getRowSpan() > 1) {
			resTag.attr("rowSpan", (new StringBuffer().append(ce.getRowSpan()).append("")).toString());
		}
		
		// 计算高度
		int tdHeight = 0;
		// Adds the height of every row the cell covers; for example, row 2 with rowSpan 3 sums
		// rows 2, 3 and 4.
		for (int r = ce.getRow(), rows = r + ce.getRowSpan(); r < rows; r++) {
			tdHeight += report.getRowHeight(r);
		}
		// A zero-height cell is still emitted with its spans, only hidden, so it keeps its place
		// in the row.
		if (tdHeight == 0) {
			resTag.css("display", "none");
			return resTag;
		}
		
		// tooltip
        CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
        // Falls back to the default attributes so the tooltip and show-as-image checks below never
        // dereference null.
        if (cellGUIAttr == null) {
        	cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        String tooltip = cellGUIAttr.getTooltipText();
        if (tooltip != null) {
            // The tooltip text is HTML-encoded and wrapped in line-feed entities.
            resTag.attr("title", (new StringBuffer().append("&#10;").
            		append(CodeUtils.htmlEncode(tooltip)).append("&#10;")).toString());
        }
		
		// The content goes under the td, or under the link span when links exist, so the whole
		// content becomes clickable.
		Tag contentWrapper = resTag;
		// 超级链接
        NameJavaScriptGroup links = ce.getNameHyperlinkGroup();
        if (links != null && links.size() > 0) {
        	Tag linkTag = new Tag("span");
        	linkTag.css("cursor", "pointer");
        	linkTag.attr("onclick", "FR.doHyperlink(event||window.event,"+HTMLWriterUtils.writeJSLinkContent(links, req, sessionIDInfor)+")");
        	System.out.println("doHyperlink(event||window.event,"+HTMLWriterUtils.writeJSLinkContent(links, req, sessionIDInfor)+")");
        	resTag.sub(linkTag);
        	contentWrapper = linkTag;
        }
        
        // Checks the cell's own attributes, not the default; an invisible cell keeps its spans,
        // tooltip and link span but gets no content or style.
        if (ce.getCellGUIAttr() != null && !ce.getCellGUIAttr().isVisible()) {
        	return resTag;
        }
        
        // 计算宽度和内容高度
        int cellWidth = 0;
        for (int c = ce.getColumn(), cols = c + ce.getColumnSpan(); c < cols; c++) {
        	cellWidth += report.getColumnWidth(c);
        }
        // Top and bottom border widths are removed, so height 20 with 1px borders gives 18. The
        // div clamps a negative result to 0, but the inner td uses the raw value.
        int cellContentHeight = tdHeight - IOHelper.getBorderWidth(ce.getStyle().getBorderTop())
        	- IOHelper.getBorderWidth(ce.getStyle().getBorderBottom());
        // 内容固定高度fx
    	Tag fixHeightDiv = new Tag("div").cls("fx").css("height", 
    			(new StringBuffer().append(cellContentHeight > 0 ? cellContentHeight : 0).append("px")).toString());
    	contentWrapper.sub(fixHeightDiv);
    	Tag tdTag = new Tag("td").css("height", (new StringBuffer().append(cellContentHeight).append("px")).toString())
    		.css("width", (new StringBuffer().append(cellWidth).append("px")).toString());
    	fixHeightDiv.sub(new Tag("table").sub(new Tag("tbody").sub(new Tag("tr").sub(tdTag))));

        // 取单元格的值
        Object value = ce.getValue();
        // A formula cell shows its computed result.
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        // If reading the blob fails, a warning is logged and the value stays a Blob, so it then
        // goes to the text branch.
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            if (cellGUIAttr.isShowAsImage()) {
                try {
                    value = BaseUtils.readImage(blob.getBinaryStream());
                } catch (Exception e) {
                	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } else {
                try {
                    value = Utils.inputStreamToString(blob.getBinaryStream());
                } catch (Exception e) {
                	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        
        Style style = ce.getStyle();
        boolean image = false;
        // Show-as-image selects the image branch even when the value is not an image.
        if (value instanceof Painter || value instanceof Image || cellGUIAttr.isShowAsImage()) {
            HTMLWriterUtils.writeCellElementImageValue(tdTag, ce, cellWidth, cellContentHeight, req, sessionIDInfor, sessionID);
            image = true;
        } else if (value instanceof SubReport) {
        	tdTag.css("vertical-align", "top").css("padding", "0px");
        	// The nested report is written with a fresh PageCellWriter, so its cells follow the
        	// same rules.
        	if (((SubReport) value).getPackee() != null) {
        		tdTag.sub(HTMLWriterUtils.writeJSReport(((SubReport) value).getPackee(), -1, 
        				new PageCellWriter(sessionIDInfor, req, sessionID), sessionID, sessionIDInfor, req));
        	}
        } else if (value != null) {
            String text = PaintUtils.valueToText(value, ce.getStyle().getFormat());
            // 内容可能不会撑开最大高度, 处理下
            style = PaintUtils.modCellStyleString(cellWidth, cellContentHeight, text, style);
            tdTag.sub(new TextHtml(((CodeUtils.htmlEncode(text )))));
        }
        
        if (image) {
        	// Image cells lose their padding and vertical text.
        	style = style.derivePadding(0, 0).deriveVerticalText(0);
        }
        
		// The outer td takes border and background from the full style, and the inner td gets the
		// style with both removed.
		HTMLWriterUtils.border2Class(style, resTag);
		// 写背景
		BackgroundDimension dimension = new ReportBackgroundDimension(cellWidth, tdHeight);
        HTMLWriterUtils.writeBackground(resTag, ((style.getBackground())), dimension, false, sessionID, sessionIDInfor, req);
        // style
		HTMLWriterUtils.style2css(style.deriveBorderBackgroundNone(), tdTag, dimension, sessionID, sessionIDInfor, req);
		
		return resTag;
    }


}
