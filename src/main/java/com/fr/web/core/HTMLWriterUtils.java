/*
 * Turns report pages, parameter forms and dictionary lookups into HTML tag trees, JavaScript
 * snippets and JSON-like text for the web viewer. writePage lays out a page with its header,
 * footer, background and content. writeContent places the table built by writeJSReport and the
 * float elements inside that layout. style2css, border2Class and font2Class turn each cell's Style
 * into CSS classes and inline rules. Rendered pictures (header and footer, backgrounds, cell and
 * float images) are stored in the SessionIDInfor, and the index it returns goes into an
 * op=page_image URL. The session is also shared across requests: ParameterCellWriter registers
 * combo filters and dictionaries while rendering a form, and dealWithDictionary later serves
 * op=dict_<n> requests only for what was registered.
 */
package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.core.util.ListMap;
import com.fr.base.core.util.ListSet;
import com.fr.chart.Chart;
import com.fr.chart.core.ShapeKey;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.AbstractCellEditorDef;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CheckBoxCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ToolbarIconNameImage;
import com.fr.report.io.core.IOHelper;
import com.fr.report.javaScript.Hyperlink;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.javaScript.ReportletHyperlink;
import com.fr.report.javaScript.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterButton;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.Utils;
import com.fr.web.ConfigManager;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLWriterUtils
{
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private HTMLWriterUtils()
    { 
    	super();
    }

    /**
     * Maps exact, case-sensitive font family names to short CSS class names for font2Class. A
     * family not found here is written as an inline font-family rule instead.
     */
    private static Map clsFontFamily = new HashMap(){
		private static final long serialVersionUID = -6898424690912166160L;
		{
    		put("Arial Black", "fnab");
    		put("Basic Sans SF", "fnbs");
    		put("Book Antiqua", "fnba");
    		put("Calibri", "fnci");
    		put("Comic Sans MS", "fncs");
    		put("Courier New", "fncn");
    		put("Elementary SF", "fnes");
    		put("Garamond", "fngd");
    		put("Georgia", "fnga");
    		put("Letter Gothic", "fnlg");
    		put("Lucida Console", "fnlc");
    		put("Marigold", "fnmd");
    		put("MS Sans Serif", "fnms");
    		put("MS Gothic", "fnmg");
    		put("MS PGothic", "fnmpg");
    		put("MS Mincho", "fnmm");
    		put("MS P Mincho", "fnmpm");
    		put("MingLiU", "fnml");
    		put("SimHei", "fnsh");
    		put("System", "fnsm");
    		put("Tahoma", "fnta");
    		put("Times New Roman", "fntn");
    		put("Trebuchet MS", "fntms");
    		put("Verdana", "fnva");
    		put("SimSun", "fnss");
    		put("Arial", "fnar");
    	}
    };
	/**
	 * Collects the printer names for server-side printing. If the template lists no printers and
	 * no printer groups, the global ReportWebAttr from config is used instead. A directly listed
	 * printer is kept only when the alias map has it as a key or a value. Each group name is
	 * expanded through the group map, and members are appended without removing duplicates, so a
	 * printer listed both directly and inside a group appears twice. If nothing is collected, the
	 * system printer list is returned.
	 */
	public static List createServerPrintNameList(ReportWebAttr rwa,ConfigManager config){
        String printers[] = rwa.getPrinters();
        String pgroup[] = rwa.getPrinterGroups();
        if((printers == null || printers.length <= 0) && (pgroup == null || pgroup.length <= 0)){
            printers = config.getReportWebAttr().getPrinters();
            pgroup = config.getReportWebAttr().getPrinterGroups();
        }
        ListMap  group = config.getPrinterGroupListMap();
        ListMap  alias = config.getPrinterAliasListMap();
        List pList = new ArrayList();
        if(printers != null && printers.length > 0){
            for(int i=0,j=printers.length;i<j;i++){
                Object obj = printers[i];
                // A printer passes this check whether it is listed as an alias key or as a printer
                // value, so either spelling in the template is accepted.
                if(alias.containsKey(obj) || alias.containsValue(obj)){
                    pList.add(printers[i]);
                }
            }
        }
        if(group != null && pgroup != null && pgroup.length > 0){
            for(int i=0,j=pgroup.length;i<j;i++){
                Object pg = pgroup[i];
                Object ems = group.get(pg);
                // Group entries whose value is not an ArrayList are ignored silently.
                if(ems != null && ems instanceof ArrayList){
                    ArrayList list = (ArrayList)ems;
                    for(int ii=0;ii<list.size();ii++){
                        pList.add(list.get(ii));
                    }
                }
            }
        }
        // This fallback also applies when printers were listed but none of them matched the alias
        // map.
        if(pList.size() <= 0){
            pList = GraphHelper.getSystemPrinterNameList();
        }
        return pList;
	}
	
	/**
	 * 生成JQuery.UX的工具栏按钮
	 */
	public static StringBuffer writeJQueryUXButton(ReportWebAttr rwa, String url, Object icon, String text, String handlerName, String scope){
		// Builds an object literal such as {text:'Print',icon:'<url>',handler:h,scope:s}. Only the
		// text is JavaScript-encoded; handlerName and scope are inserted as raw expressions, so
		// callers must pass valid JavaScript identifiers or expressions. Text and icon appear only
		// when ReportWebAttr makes them visible. Because scope is written last with no trailing
		// comma, the literal stays well formed. icon must not be null, since toString is called on
		// it.
		StringBuffer iconTextBuf = new StringBuffer().append("{");
		
	    String iconPath;
	    if(icon instanceof ToolbarIconNameImage){
	    	iconPath = new StringBuffer().append(((ToolbarIconNameImage)icon).getIconName()).append("_ToolbarIcon").toString();
	    } else {
	    	iconPath = icon.toString();
	    }
	    
		if(rwa.isTextVisible()){
			iconTextBuf.append("text:'");
			iconTextBuf.append(CodeUtils.javascriptEncode(text));
			iconTextBuf.append("',");
		}
		
		if(rwa.isIconVisible()){
			iconTextBuf.append("icon:'");
			iconTextBuf.append(WebUtils.createResourceURL(url, iconPath));
			iconTextBuf.append("',");
		}

		iconTextBuf.append("handler:").append(handlerName).append(",");
		
		iconTextBuf.append("scope:").append(scope);
		
		iconTextBuf.append("}");
		
		return iconTextBuf;
	}

	/**
	 * 生成Ext工具栏按钮
	 */
	public static StringBuffer writeExtToolbarButton(ReportWebAttr rwa, String url, Object icon, String text, String handler, String buttonName){
		// Emits two statements: one assigning a new Ext.Toolbar.Button to buttonName, and one
		// calling pageToolbar.addButton with it. The handler is written as frPane.<handler>, so
		// the generated script expects frPane and pageToolbar to exist in the page's scope. The
		// leading and middle newlines keep each statement on its own line when several buttons are
		// concatenated.
		StringBuffer iconTextBuf = new StringBuffer();
		iconTextBuf.append("\n");
	    String iconPath;
	    if(icon instanceof ToolbarIconNameImage){
	    	iconPath = new StringBuffer().append(((ToolbarIconNameImage)icon).getIconName()).append("_ToolbarIcon").toString();
	    } else {
	    	iconPath = icon.toString();
	    }
		iconTextBuf.append(buttonName).append(" = new Ext.Toolbar.Button({");
		
		if(rwa.isTextVisible()){
			iconTextBuf.append("text:'");
			iconTextBuf.append(CodeUtils.javascriptEncode(text));
			iconTextBuf.append("',");
		}
		
		if(rwa.isIconVisible()){
			iconTextBuf.append("icon:'");
			iconTextBuf.append(WebUtils.createResourceURL(url, iconPath));
			iconTextBuf.append("',");
		}
		
		iconTextBuf.append("cls:'x-btn-text-icon',");
		iconTextBuf.append("scope:this,");
		iconTextBuf.append("handler:").append("frPane.").append(handler);
		iconTextBuf.append("});");
		iconTextBuf.append("\n");
		iconTextBuf.append("pageToolbar.addButton(").append(buttonName).append(");");
		
		return iconTextBuf;
	}

    public static void writePage(Tag parentTag, ReportPage page,
            SessionIDInfor sessionIDInfor, HttpServletRequest req,
            String sessionID, String servletFullURL){
    	// Builds an optional browserBGDIV and then a relatively positioned contentDIV, sized to
    	// the paper, holding the header, the content and the footer. Example: paper 800x1000,
    	// margins left/right 50 and top/bottom 40, header and footer 30 each. The header is at
    	// (50,40) with size 700x30. The content is at (50,70) with size
    	// 700x(1000-40-40-30-30=860). The footer is at y 1000-40-30=930.
    	double width = page.getPaperWidth();
    	double height = page.getPaperHeight();
    	double left = page.getMarginLeft();
    	double top = page.getMarginTop();
    	double right = page.getMarginRight();
    	double bottom = page.getMarginBottom();
    	
    	// The browser background comes from the original workbook's web attributes, not from the
    	// page, so it is the same on every page.
    	Report report = sessionIDInfor.getOriginalWorkBook();
    	Background background = report.getReportWebAttr().getBackground();
        if (background != null) {
    		Tag browserBackgroundTag = new Tag("div");
			parentTag.sub(browserBackgroundTag);
	        browserBackgroundTag.attr("id", "browserBGDIV");
	        browserBackgroundTag.css("overflow", "hidden");
	        browserBackgroundTag.css("width", "100%");
	        // This div spans the full window width but only the paper height; its background is
	        // painted at paper size and tiled (isRepeat true).
	        browserBackgroundTag.css("height", new StringBuffer().append((int)height).append("px").toString());
	        browserBackgroundTag.css("position", "absolute");
	        //将背景用浏览器背景填补上 
	        writeBackground(browserBackgroundTag, background, new ReportBackgroundDimension((int)width, (int)height), true, sessionID, sessionIDInfor, req);
        }
        
    	Tag backgroundTag = new Tag("div");
		parentTag.sub(backgroundTag);
        backgroundTag.attr("id", "contentDIV");
        backgroundTag.css("overflow", "hidden");
        backgroundTag.css("position", "relative");
        backgroundTag.css("left", "0px");
        backgroundTag.css("top", "0px");
        backgroundTag.css("width", new StringBuffer().append((int)width).append("px").toString());
        backgroundTag.css("height", new StringBuffer().append((int)height).append("px").toString());
        
    	ReportHF hf = page.getHeader();
    	if (hf != null){
    		// A zero-height header or a non-positive usable width produces an empty rectangle, and
    		// the header is then skipped entirely.
    		Rectangle2D headerR = new Rectangle2D.Double(left, top, width - left - right, page.getHeaderHeight());
    		if(headerR.getWidth() > 0 && headerR.getHeight() > 0){
        		writeReportHF(backgroundTag, hf, headerR, page, sessionIDInfor, servletFullURL, sessionID);
        	}
    	}
    	
        writeContent(backgroundTag, page, new Rectangle2D.Double(left,
                top + page.getHeaderHeight(), width - left - right, height
                        - top - bottom - page.getHeaderHeight()
                        - page.getFooterHeight()), sessionIDInfor, req,
                sessionID);
        
    	hf = page.getFooter();
    	if (hf != null){
    		// One pixel is added to the footer's top when getClientBrowser is not 0. In the
    		// writePage example this gives 931 instead of 930.
    		Rectangle2D footerR = new Rectangle2D.Double(left, height - bottom - page.getFooterHeight() + (WebUtils.getClientBrowser(req) == 0 ? 0 : 1), width - left - right, page.getFooterHeight());
    		if(footerR.getWidth() > 0 && footerR.getHeight() > 0){
        		writeReportHF(backgroundTag, hf, footerR, page, sessionIDInfor, servletFullURL, sessionID);
        	}
    	}
    }

    /**
     * Paints a header or footer into an ARGB image over a white fill, stores the image in the
     * session, and shows it as the CSS background of an absolutely positioned div. The URL is
     * built from the servletURL argument rather than from the request. The caller guarantees a
     * positive width and height before calling.
     */
    private static void writeReportHF(Tag parentTag, ReportHF rhf, Rectangle2D r, ReportPage page, SessionIDInfor sessionIDInfor, String servletURL, String sessionID){
    	Tag hfTag = new Tag("div");
		parentTag.sub(hfTag);
    
    	hfTag.css("overflow", "hidden");
    	hfTag.css("position", "absolute");
    	hfTag.css("left", new StringBuffer().append((int)r.getX()).append("px").toString());
        
    	hfTag.css("top", new StringBuffer().append((int)r.getY()).append("px").toString());
        
    	hfTag.css("width", new StringBuffer().append((int)r.getWidth()).append("px").toString());
        
    	hfTag.css("height", new StringBuffer().append((int)r.getHeight()).append("px").toString());
    	
    	BufferedImage image = new BufferedImage((int)r.getWidth(), (int)r.getHeight(), BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g2d = image.createGraphics();		
    	Rectangle2D bounds = new Rectangle2D.Double(0, 0, r.getWidth(), r.getHeight());
		
    	g2d.setPaint(Color.white);
    	GraphHelper.fill(g2d, bounds);
		
    	// The page number and the total pages are passed so that header and footer fields can show
    	// them.
    	rhf.paint(g2d, bounds, (int)bounds.getWidth(), (int)bounds.getHeight(), page.getCurrentPageNumber(), page.getTotalPages());

    	image.flush();
    	g2d.dispose();
		
		// The index returned by the session identifies this image in the op=page_image URL below.
		int y = sessionIDInfor.addReportPageImage(image);
    	
    	hfTag.css("background-image",
                new StringBuffer().append("url(").append(servletURL).append(
                        "?op=page_image&sessionID=").append(sessionID).append(
                        "&imageIndex=").append(y).append("&format=png)")
                .toString());
    }
    
    /**
     * Converts the page to a Report and measures its content. The base size is the sum of all
     * column widths and all row heights, at least 1 each. It is widened by any float element that
     * extends past it, then grown by 2. The content is optionally centered inside PaintRectangle.
     * The page background is drawn, then a container holding the cell table and the float elements
     * positioned over it.
     */
    private static void writeContent(Tag parentTag, ReportPage page, Rectangle2D PaintRectangle,
            SessionIDInfor sessionIDInfor, HttpServletRequest req,
            String sessionID){
        Report born_report = page.toReport();
        DynamicValueList cList = ReportHelper.getColumnWidthList(born_report);
        DynamicValueList rList = ReportHelper.getRowHeightList(born_report);
        // Math.max keeps both sizes at least 1 for an empty report.
        int contentWidth = Math.max(cList.getRangeValueFromZero(born_report.getColumnCount()), 1);
        int contentHeight = Math.max(rList.getRangeValueFromZero(born_report.getRowCount()), 1);
        
        for(Iterator flotIt = born_report.floatIterator(); flotIt.hasNext();){
        	FloatElement flotEl = (FloatElement)flotIt.next();
            // A float element's x position is the width of all columns before its anchor column
            // plus its own left offset. Example: columns of 80 and 80, anchor column 2 and left
            // distance 10 give 170. Its width and height include one extra pixel.
            int left = cList.getRangeValueFromZero(flotEl.getColumn()) + flotEl.getLeftDistance();
            int top = rList.getRangeValueFromZero(flotEl.getRow()) + flotEl.getTopDistance();
            int width = flotEl.getSize().width + 1;
            int height = flotEl.getSize().height + 1;
            contentWidth = Math.max(contentWidth, left + width);
            contentHeight = Math.max(contentHeight, top + height);
        }
        
        contentWidth += 2;
        contentHeight += 2;
    	
        double placeX = 0;
        double placeY = 0;
        if (page.isHorizontalCenterOnPage()){
            // Centering example: a rectangle 700 wide and content 502 wide give placeX 99. If the
            // content is wider than the rectangle, placeX becomes negative and the content starts
            // left of the rectangle.
            placeX = (PaintRectangle.getWidth() - contentWidth) / 2 ;
        }
        if (page.isVerticalCenterOnPage()){
            placeY = (PaintRectangle.getHeight() - contentHeight) / 2 ;
        }
        
        //画背景
        if (page.getBackground() != null) {
            Tag tag = new Tag("div");
            parentTag.sub(tag);
            tag.css("overflow", "hidden");
            tag.css("position", "absolute");
            // placeX and placeY are doubles, so these values are written like "149.0px".
            tag.css("left", new StringBuffer().append(placeX + PaintRectangle.getX()).append("px").toString());
            tag.css("top", new StringBuffer().append(placeY + PaintRectangle.getY()).append("px").toString());
            tag.css("width", new StringBuffer().append(contentWidth).append("px").toString());
            tag.css("height", new StringBuffer().append(contentHeight).append("px").toString());
            writeBackground(tag, page.getBackground(), new ReportBackgroundDimension(contentWidth, contentHeight), false, sessionID, sessionIDInfor, req);
        }
        
        //主体报表和浮动系留元素的容器
    	Tag elContainerTag = new Tag("div");
		parentTag.sub(elContainerTag);
    	elContainerTag.css("overflow", "hidden");
    	elContainerTag.css("position", "absolute");
    	elContainerTag.css("left", new StringBuffer().append(placeX + PaintRectangle.getX()).append("px").toString());
        
    	elContainerTag.css("top", new StringBuffer().append(placeY + PaintRectangle.getY()).append("px").toString());

    	// The container is 5px larger than the measured content in both directions, leaving room
    	// for borders drawn on the table's outer edge.
    	elContainerTag.css("width", new StringBuffer().append(contentWidth + 5).append("px").toString());
        
    	elContainerTag.css("height", new StringBuffer().append( contentHeight + 5).append("px").toString());
    	
        //画主体报表
		elContainerTag.sub(writeJSReport(born_report, 0, new PageCellWriter(sessionIDInfor, req, sessionID), sessionID, sessionIDInfor, req));
        
        //画浮动系留元素
        for(Iterator flotIt = born_report.floatIterator(); flotIt.hasNext();) {
        	// This second pass recomputes the same geometry as the measuring loop above, so the
        	// two loops must stay in step.
        	FloatElement flotEl = (FloatElement)flotIt.next();
        	Tag flTag = null;
        	NameJavaScriptGroup g = flotEl.getNameHyperlinkGroup();
        	// When the element has hyperlinks, a clickable span wraps the image div, and its
        	// onclick passes the link data from writeJSLinkContent to FR.doHyperlink.
        	if(g != null && g.size() > 0){
        		flTag = new Tag("span");
        		flTag.attr("onclick", new StringBuffer().append("FR.doHyperlink(event ||window.event,").append(writeJSLinkContent(g, req, sessionIDInfor).toString()).append(")").toString());
        		flTag.css("cursor", "pointer");
        	}
    		
            int left = cList.getRangeValueFromZero(flotEl.getColumn()) + flotEl.getLeftDistance();
            int top = rList.getRangeValueFromZero(flotEl.getRow()) + flotEl.getTopDistance();
            int width = flotEl.getSize().width + 1;
            int height = flotEl.getSize().height + 1;
    		Tag imgDivTag = new Tag("div");
    		// Without links, the image div itself is the child added to the container.
    		if(flTag == null){
    			flTag = imgDivTag;
    		} else {
    			flTag.sub(imgDivTag);
    		}
    		elContainerTag.sub(flTag);
    		
    		imgDivTag.css("overflow", "hidden");
    		imgDivTag.css("position", "absolute");
    		imgDivTag.css("left", new StringBuffer().append(left).append("px").toString());
    		imgDivTag.css("top", new StringBuffer().append(top).append("px").toString());
    		imgDivTag.css("width", new StringBuffer().append(width).append("px").toString());
    		imgDivTag.css("height", new StringBuffer().append(height).append("px").toString());
        	writeFloatElementImageValue(imgDivTag, flotEl, width, height, req, sessionIDInfor, sessionID);
        }
    }

    /**
     * A ColorBackground becomes a background-color rule. Any other non-null background is painted
     * into an image of the given dimension, stored in the session, and referenced by URL. A null
     * background, or a zero width or height, writes nothing; the zero check also avoids creating a
     * BufferedImage with a zero size. isRepeat false adds background-repeat:no-repeat.
     */
    public static void writeBackground(Tag tag, Background background, BackgroundDimension d, boolean isRepeat, String sessionID, SessionIDInfor sessionIDInfor, HttpServletRequest req){
        if (background instanceof ColorBackground){
            tag.css("background-color", Utils.javaColorToCSSColor(((ColorBackground)background).getColor()));
        } else if (background != null){
            int width = d.getWidth();
            int height = d.getHeight();
            if (width == 0 || height == 0){
                return;
            }
            
            final BufferedImage image = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = image.createGraphics();
            background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
            image.flush();
            g2d.dispose();
            final int y = sessionIDInfor.addReportPageImage(image);
            
            if (!isRepeat) {
                tag.css("background-repeat", "no-repeat");
            }
            
        	writeBackgroundImageWithURL(tag, req, new StringBuffer()
        			.append(WebUtils.createHttpURL(req))
        			.append("?op=page_image&sessionID=").append(sessionID)
        			.append("&imageIndex=").append(y).append("&format=png")
        			.toString());
        }
    }

	/**
	 * When getClientBrowser returns 0, the image is applied through the AlphaImageLoader filter
	 * property. Any other browser code gets a plain background-image rule.
	 */
	private static void writeBackgroundImageWithURL(Tag tag,
			HttpServletRequest req, String url) {
		if(WebUtils.getClientBrowser(req) == 0){
			tag.css("filter",
					new StringBuffer()
							.append(
									"progid:DXImageTransform.Microsoft.AlphaImageLoader(src='")
							.append(url).append("')").toString());
		} else {
			tag.css("background-image", new StringBuffer().append("url(")
					.append(url).append(")").toString());
		}
	}

    /**
     * A single link produces one object literal. Two or more produce an array, for example " [
     * {...},{...} ]". An empty group produces an empty buffer. Each name is JavaScript-encoded
     * inside single quotes. Each data value is the JavaScript content the link builds from the
     * session's raw parameters, encoded inside double quotes.
     */
    public static StringBuffer writeJSLinkContent(NameJavaScriptGroup g,
            HttpServletRequest req, SessionIDInfor sessionIDInfor){
        final StringBuffer contentBuf = new StringBuffer();
        
        if (g.size() > 1){
            contentBuf.append(" [ ");
        }
        
        for (int i = 0; i < g.size(); i++){
            if (i > 0){
                contentBuf.append(',');
            }
            contentBuf.append('{');
            contentBuf.append(" name : '").append(CodeUtils.javascriptEncode(g.getNameHyperlink(i).getName()));
            contentBuf.append("' , ").append(" data : \"").append(
                    CodeUtils.javascriptEncode(g.getNameHyperlink(i).getJavaScript().createJSContent(req, sessionIDInfor.getRawParametersList()))).append("\"");
            contentBuf.append('}');
        }
        
        if (g.size() > 1){
            contentBuf.append(" ]");
        }
        
        return contentBuf;
    }

    /**
     * Renders a cell's value to size into an image of at least 1x1, so a zero width or height
     * still creates a valid image. The img tag's src is the s.gif resource, and the rendered PNG
     * is applied as its background through writeBackgroundImageWithURL. A chart with a hot
     * hyperlink additionally gets a sibling image map.
     */
    public static void writeCellElementImageValue(Tag parentTag, CellElement ce, int width, int height, HttpServletRequest req, SessionIDInfor sessionIDInfor, String sessionID){
    	BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height),
                BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = image.createGraphics();
        g2d.setPaint(Color.white);
        
        PaintUtils.paintContent(g2d, ce.getValue(), ce.getStyle(), width, height);
        image.flush();
        g2d.dispose();
        final int y = sessionIDInfor.addReportPageImage(image);
    	Tag imgTag = new Tag("img");
		parentTag.sub(imgTag);
    	imgTag.attr("src", new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/s.gif").toString());
        
    	imgTag.css("width", new StringBuffer().append(width).append("px").toString());
        
    	imgTag.css("height", new StringBuffer().append(height).append("px").toString());
        
    	imgTag.css("border", "0");
        
    	writeBackgroundImageWithURL(imgTag, req, new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=page_image&sessionID=").append(sessionID).append("&imageIndex=").append(y).append("&format=png").toString());
        
        final Object value = ce.getValue();
        if (value instanceof Chart && ((Chart)value).getChartDescriptor().getHotHyperlink() != null){
            final int index = y;
            // The session image index makes map names unique. Index 7 gives "#cell_hotmap_7" for
            // usemap and "cell_hotmap_7" for the map's name, because substring(1) drops the '#'.
            final String map_name = new StringBuffer().append("#cell_hotmap_").append(index).toString();
            imgTag.attr("usemap", map_name);
    		parentTag.sub(writeHotMapOfHotHyperlink(req, (Chart)value, map_name.substring(1, map_name.length()), sessionIDInfor));
        }
    }
    
    /**
     * Works like writeCellElementImageValue for float elements, with two differences. It takes no
     * minimum size, because the callers pass the element size plus one. It paints with one pixel
     * less than the image in each direction. Map names use the flot_hotmap_ prefix.
     */
    public static void writeFloatElementImageValue(Tag parentTag, FloatElement flot, int width, int height, HttpServletRequest req, SessionIDInfor sessionIDInfor, String sessionID){

    	BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = image.createGraphics();
        g2d.setPaint(Color.white);
        
    	PaintUtils.paintFloatElement(g2d, flot, width - 1, height - 1);
        
    	image.flush();
    	g2d.dispose();
    	final int y = sessionIDInfor.addReportPageImage(image);
    	Tag imgTag = new Tag("img");
		parentTag.sub(imgTag);
    	imgTag.attr("src", new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/s.gif").toString());
        
    	imgTag.css("width", new StringBuffer().append(width).append("px").toString());
        
    	imgTag.css("height", new StringBuffer().append(height).append("px").toString());
        
    	imgTag.css("border", "0");
        
    	writeBackgroundImageWithURL(imgTag, req, new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=page_image&sessionID=").append(sessionID).append("&imageIndex=").append(y).append("&format=png").toString());
        
        final Object value = flot.getValue();
        if (value instanceof Chart && ((Chart)value).getChartDescriptor().getHotHyperlink() != null){
            final int index = y;
            final String map_name = new StringBuffer().append("#flot_hotmap_").append(index).toString();
            imgTag.attr("usemap", map_name);
    		parentTag.sub(writeHotMapOfHotHyperlink(req, (Chart)value, map_name.substring(1, map_name.length()), sessionIDInfor));
        }
    }

    /**
     * Returns null when the chart has no hot hyperlink. Otherwise it builds an HTML map with one
     * area per coordinate array in the chart's shape map. Each shape entry uses its own clone of
     * the hot hyperlink. Parameters whose value text is "the-First-List" are replaced with the
     * shape's x label, and "the-Second-List" with its series. Area ids are a running count across
     * all entries. The hot hyperlink must implement Hyperlink, because createURL and
     * getTargetFrame are called through that cast.
     */
    public static Tag writeHotMapOfHotHyperlink(HttpServletRequest req, Chart chart, String hotmap_name, SessionIDInfor sessionIDInfor){
        final Map shapeMap = chart.getChartDescriptor().getShapeMap();
        final JavaScript sourceHotHyperlink = chart.getChartDescriptor().getHotHyperlink();
        if (sourceHotHyperlink != null){
			Tag resTag = new Tag("map");
			resTag.attr("name", hotmap_name);
            
            int index = 0;
            for (Iterator entryIt = shapeMap.entrySet().iterator(); entryIt.hasNext();) {
                Map.Entry en = (Map.Entry) entryIt.next();
                ShapeKey shapeKey = (ShapeKey) en.getKey();
                List valueList = (List) en.getValue();                
                
                JavaScript hotHyperlink;
                try{
                	// If cloning fails, the map is returned with only the areas built so far.
                	hotHyperlink = (JavaScript) sourceHotHyperlink.clone();
                } catch (CloneNotSupportedException e){
                    return resTag;
                }
                
                if (hotHyperlink instanceof ReportletHyperlink){
                    Parameter[] parameters = ((ReportletHyperlink) hotHyperlink).getParameters();
                    if (parameters != null){
                        for (int m = 0; m < parameters.length; m++) {
                            Parameter tmpparameter = parameters[m];
                            // Parameter values must not be null, because toString is called on
                            // each one.
                            String strParameter = tmpparameter.getValue().toString();
                            if (strParameter.equals("the-First-List")){
                                tmpparameter.setValue(shapeKey.getXLabel());
                            }
                            if (strParameter.equals("the-Second-List")){
                                tmpparameter.setValue(shapeKey.getSeries());
                            }
                        }
                    }
                }
                if (hotHyperlink instanceof WebHyperlink) {
                    Parameter[] parameters = ((WebHyperlink) hotHyperlink).getParameters();
                    if (parameters != null) {
                        for (int m = 0; m < parameters.length; m++) {
                            Parameter tmpparameter = parameters[m];
                            String strParameter = tmpparameter.getValue().toString();
                            if (strParameter.equals("the-First-List")) {
                                tmpparameter.setValue(shapeKey.getXLabel());
                            }
                            if (strParameter.equals("the-Second-List")) {
                                tmpparameter.setValue(shapeKey.getSeries());
                            }
                        }
                    }
                }
            
                String altString = shapeKey.toString();
                
                // shape is reset once per entry, not once per coordinate array. A later array
                // whose code is not 1, 2 or 3 keeps the previous array's shape; a leading array
                // with such a code keeps circle.
                String shape = "circle";
                for(int j = 0; j < valueList.size(); j++){
                    double[] value = (double[])valueList.get(j);
            
                    // value[0] selects the shape: 1 gives rect, and 2 or 3 give poly. The
                    // remaining elements are the coordinates. An empty array skips the switch and
                    // still yields an area with empty coordinates.
                    if(value.length > 0)
                        switch((int)value[0]){
                            case 1:
                                shape = "rect";
                                break;
            
                            case 2:
                                shape = "poly";
                                break;
            
                            case 3:
                                shape = "poly";
                                break;
                        }

        			Tag areaTag = new Tag("area");
        			resTag.sub(areaTag);
        			
        			areaTag.attr("id", new StringBuffer().append(index).append("").toString());
			        areaTag.attr("shape", shape);
			        areaTag.attr("alt", CodeUtils.htmlEncode(altString));
			        areaTag.attr("href", ((Hyperlink)hotHyperlink).createURL(req, sessionIDInfor.getOriginalParametersList()));
			        areaTag.attr("target", ((Hyperlink)hotHyperlink).getTargetFrame());
			        
					StringBuffer coordsBuf = new StringBuffer();
					// Example: {1, 10, 20, 30, 40} gives shape rect and coords
					// "10.0,20.0,30.0,40.0", since StringBuffer appends doubles with a decimal
					// part.
					for(int k = 1; k < value.length; k++){
						coordsBuf.append(value[k]);
						if(k != value.length - 1){
							coordsBuf.append(",");
						}
					}
					areaTag.attr("coords", coordsBuf.toString());
					index++;
                }
            }
            

        	return resTag;
        } 
        return null;
    }

    /**
     * Builds inline CSS alignment text. Horizontal 2, 0 and 4 give left, center and right;
     * vertical 1, 0 and 3 give top, middle and bottom. Any other value adds nothing for that
     * direction. Example: horizontal 0 and vertical 3 give
     * "text-align:center;vertical-align:bottom;".
     */
    public static StringBuffer writeAlign(Style style){
        StringBuffer alignBuf = new StringBuffer();
        //水平对齐方式
        int horizontalAlignment = style.getHorizontalAlignment();
        if (horizontalAlignment == 2){
            alignBuf.append("text-align:left;");
        } else if (horizontalAlignment == 0){
            alignBuf.append("text-align:center;");
        } else if (horizontalAlignment == 4){
            alignBuf.append("text-align:right;");
        }
        
        //垂直对齐方式
        int verticalAlignment = style.getVerticalAlignment();
        if (verticalAlignment == 1){
            alignBuf.append("vertical-align:top;");
        }	else {
            if (verticalAlignment == 0){
                alignBuf.append("vertical-align:middle;");
            } else {
                if (verticalAlignment == 3){
                    alignBuf.append("vertical-align:bottom;");
                }
            }
        }
        
        return alignBuf;
    }
    
    /**
     * Builds an HTML table: a colgroup sized from the column widths, then one tr per report row. A
     * byte grid, planar, marks which row and column slots are already covered: by a cell, by
     * another cell's span, or by a blank td. Cells are visited row by row. When a cell starts a
     * later row, the current row is finished with blank tds and trs are opened for every row up to
     * the cell's row. Blank tds are then placed before the cell, its span is marked, and
     * cellWriter renders it.
     */
    public static Tag writeJSReport(Report report, int reportIndex,
            CellHtmlWriter cellWriter, String sessionID,
            SessionIDInfor sessionIDInfor, HttpServletRequest req){
        
        int clientBrowser = WebUtils.getClientBrowser(req);
        final Tag tableTag = new Tag("table").cls("x-table")
                .attr("cellSpacing", "0").attr("cellPadding", "0");
        final Tag colgroupTag = new Tag("colgroup");
        tableTag.sub(colgroupTag);
        int columnCount = report.getColumnCount();
        int width = 0;

        for (int i = 0; i < columnCount; i++){
        	int columnWidth = report.getColumnWidth(i);
            colgroupTag.sub(new Tag("col").css("width", new StringBuffer().append(columnWidth).append("px").toString()));
            width += columnWidth;
        }
        
        // The table is one pixel wider than the sum of the column widths.
        tableTag.css("width", new StringBuffer().append(width + 1).append("px").toString());
        final Tag tbodyTag = new Tag("tbody");
        tableTag.sub(tbodyTag);
        // When getClientBrowser returns 1 and the first row has zero height, an extra zero-height
        // row is placed before all others.
        if(1 == clientBrowser && report.getRowHeight(0) == 0){
        	Tag temp_trTag = new Tag("tr").css("height", "0px");
			tbodyTag.sub(temp_trTag);
        	temp_trTag.sub(new Tag("td").css("height", "0px"));
        }
        Tag trTag = null;
        
        int rowCount = report.getRowCount();
        // The grid is rowCount by columnCount. Java already zero-fills new byte arrays, so the
        // inner loop only restates the "free" value 0.
        byte[][] planar = new byte[rowCount][];
        for (int i = 0; i < planar.length; i++){
            byte[] linear = new byte[columnCount];
            for (int j = 0; j < linear.length; j++){
                linear[j] = 0;
            }
            planar[i] = linear;
        }

        // -1 means no tr has been opened yet, so trTag is still null.
        int lastRowPainted = -1;
        CellElement ce = null;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex ++) {
            for (Iterator cells = report.getRow(rowIndex); cells.hasNext();) {
                ce = (CellElement) cells.next();

                int ceRowIndex = ce.getRow();
                int ceColumnIndex = ce.getColumn();
                int ceRowSpan = ce.getRowSpan();
                int ceColumnSpan = ce.getColumnSpan();
                
                // The span is checked as well as the origin. Example: with 5 rows, a cell at row 3
                // with row span 3 ends at row 5, and it is logged and skipped rather than marked
                // in planar.
                if (ceRowIndex < 0
                        || ceRowIndex + ceRowSpan - 1 >= rowCount
                        || ceColumnIndex < 0
                        || ceColumnIndex + ceColumnSpan - 1 >= columnCount){
                    FRContext.getLogger().log(Level.WARNING,
                            new StringBuffer().append(ce).append(" out of Range!").toString());
                } else {
                    if (lastRowPainted < ceRowIndex){
                        // For the first cell, trs are opened for rows 0 through its row, and every
                        // row except the cell's own row is filled with blank tds. Example: a first
                        // cell at row 2 gives delta 3; rows 0 and 1 are fully blank, and row 2
                        // stays open.
                        if (lastRowPainted == -1){
                            int delta = ceRowIndex - lastRowPainted;
                            for (int di = 0; di < delta; di++){
                                int rowHeight = report.getRowHeight(di);
                                trTag = new Tag("tr");
                                tbodyTag.sub(trTag.css("height", new StringBuffer().append(rowHeight).append("px").toString()));
                                // Zero-height rows are hidden only when getClientBrowser returns
                                // 0; other browsers rely on the 0px height.
                                if(rowHeight == 0 && clientBrowser == 0){
                                	trTag.css("display", "none");
                                }
                                if (di != delta - 1){
                                    fillBlankTD(trTag, planar, di, columnCount - 1, reportIndex, sessionID, sessionIDInfor, req);
                                }
                            }
                        } else {
                            // The previous row is completed first. Then rows lastRowPainted+1
                            // through ceRowIndex are opened, and the rows in between are filled
                            // fully blank. Because fillBlankTD skips slots already marked in
                            // planar, columns covered by an earlier row span get no extra td.
                            fillBlankTD(trTag, planar, lastRowPainted, columnCount - 1, reportIndex, sessionID, sessionIDInfor, req);
                            int delta = ceRowIndex - lastRowPainted;
                            for (int di = 1; di <= delta; di++){
                                int r = lastRowPainted + di;
                                int rowHeight = report.getRowHeight(r);
                                trTag = new Tag("tr");
                                tbodyTag.sub(trTag.css("height", new StringBuffer().append(rowHeight).append("px").toString()));
                                if(rowHeight == 0 && clientBrowser == 0){
                                	trTag.css("display", "none");
                                }
                                if (di != delta){
                                    fillBlankTD(trTag, planar, r, columnCount - 1, reportIndex, sessionID, sessionIDInfor, req);
                                }
                            }
                        }
                        lastRowPainted = ceRowIndex;
                    }
                    
                    //填充空格
                    fillBlankTD(trTag, planar, ceRowIndex, ceColumnIndex - 1, reportIndex, sessionID, sessionIDInfor, req);
                    //填充内容格
                    fillContentTD(planar, ceRowIndex, ceColumnIndex, ceRowSpan, ceColumnSpan);
                    // trTag is non-null here because the first in-range cell always opens at least
                    // one row.
                    trTag.sub(cellWriter.cell2Tag(ce, report));
                }
            }
        }

        //将当前行之后所有行都填满
        if (ce != null){
            // ce is the last cell the iterator returned. Its row is completed, the rows it spans
            // after its first get plain trs, and then delta more trs are appended for the rows
            // left below its span. With no cells at all, the table body contains only the optional
            // zero-height row.
            fillBlankTD(trTag, planar, ce.getRow(), columnCount - 1, reportIndex, sessionID, sessionIDInfor, req);
            int rowSpan = ce.getRowSpan();
            for (int ri = 1; ri < rowSpan; ri++){
            	tbodyTag.sub(fillBlankTR(report.getRowHeight(ri + ce.getRow())));
            }

            int delta = rowCount - ce.getRow() - ce.getRowSpan();
            for (int ri = delta; ri > 0; ri--){
            	tbodyTag.sub(fillBlankTR(report.getRowHeight(rowCount - 1 - ri)));
            }
        }
        return tableTag;
    }
    
    /**
     * Adds an empty, default-styled td for every free slot in columns 0 through column of the
     * given row, and marks each one as used. Each td gets an id made of the ColumnRow text for
     * that slot, "-" and the sheet index. A negative column, for example when the cell sits in
     * column 0 and the caller passes column-1, adds nothing.
     */
    private static void fillBlankTD(Tag parentTag, byte[][] planar, int row, int column, final int sheetIndex, String sessionID, SessionIDInfor sessionIDInfor, HttpServletRequest req){
        int startColumn;
        if (column >= 0 && row >= 0){
            for (startColumn=0; startColumn <= column; startColumn++){
                if (planar[row][startColumn] != 0){
                    continue;
                }
                planar[row][startColumn] = 1;
                
                Tag tdTag = new Tag("td");
                parentTag.sub(tdTag);
            	tdTag.attr("id", new StringBuffer().append(ColumnRow.valueOf(startColumn, row)).append("-").append(sheetIndex).toString());
            	style2css(Style.DEFAULT_STYLE, tdTag, BackgroundDimension.NONE, sessionID, sessionIDInfor, req);
            }

        }
    }

    /**
     * Marks the rectangle covered by a cell and its spans as used. The caller must already have
     * range-checked the spans, or this indexes past the grid.
     */
    private static void fillContentTD(byte[][] planar, int row, int column, int rowSpan, int columnSpan){
        int r, c;
        for (r = 0; r < rowSpan; r++){
            for (c = 0; c < columnSpan; c++){
                planar[r + row][c + column] = 1;
            }
        }
    }

    /**
     * A zero height hides the row. Any other height is written from a double, so 20 becomes
     * "20.0px".
     */
    private static Tag fillBlankTR(double rowHeight){
        Tag trTag = new Tag("tr");
        if (rowHeight == 0){
        	trTag.css("display", "none");
        } else {
        	trTag.css("height", new StringBuffer().append(rowHeight).append("px").toString());
        }
        return trTag;
    }

	/**
	 * Every tag gets class fh. Horizontal alignment 2 and vertical alignment 0 add no class; 0 and
	 * 4 add tac and tar, and 1 and 3 add vat and vab. Text styles 0 and 3 give class bw, all
	 * others nw. The background is painted at the given dimension and not repeated.
	 */
	public static void style2css(Style style, Tag tag,
			BackgroundDimension dimension, String sessionID,
			SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		tag.cls("fh");
		
		//水平对齐方式
		switch(style.getHorizontalAlignment()){
		case 2: 
			break;
		case 0:
			tag.cls("tac");
			break;
		case 4:
			tag.cls("tar");
			break;
		default:
			break;
		}
		
		//垂直对齐方式
		switch(style.getVerticalAlignment()){
		case 1:
			tag.cls("vat");
			break;
		case 0:
			break;
		case 3:
			tag.cls("vab");
			break;
		default:
			break;
		}

		border2Class(style, tag);

		//文字换行方式
		if (style.getTextStyle() == 0 || style.getTextStyle() == 3)
		{
			tag.cls("bw");
		} else {
			tag.cls("nw");
		}

		//设置字体
		font2Class(style.getFRFont(), tag);

		//设置背景颜色和背景图片
		writeBackground(tag, style.getBackground(), dimension, false, sessionID, sessionIDInfor, req);
		
		//设置文字缩进留空
		final int lit = style.getPaddingLeft(),
				rit = style.getPaddingRight();
		// Padding below 2 becomes a class such as pl0 or pl1. Above 2 it is inline, for example
		// padding-left:5px. Exactly 2 writes nothing. Right padding follows the same rule with pr
		// classes.
		if(lit < 2){
			tag.cls(new StringBuffer().append("pl").append(style.getPaddingLeft()).toString());
		} else if (lit > 2){
			tag.css("padding-left", new StringBuffer().append(style.getPaddingLeft()).append("px").toString());
		}
		if(rit < 2)
			tag.cls(new StringBuffer().append("pr").append(style.getPaddingRight()).toString());
		else if (rit > 2)
			tag.css("padding-right", new StringBuffer().append(style.getPaddingRight()).append("px;").toString());
		// Vertical text value 1 adds the direction and writing-mode rules; other values add
		// nothing.
		if (style.getVerticalText() == 1) {
			tag.css("direction", "rtl!important");
			tag.css("direction", "inherit");
			tag.css("writing-mode", "tb-rl");
		}

	}

	/**
	 * No border on any side gives b0, and border style 1 in black on all four sides gives b1.
	 * Otherwise each side is handled in the order right, bottom, left, top. Style 1 in black gives
	 * a single class such as br1. A style whose IOHelper width is positive gives a width class, a
	 * line-style class and a color, where black is a class and any other color is inline. Anything
	 * else gives a zero class such as br0.
	 */
	public static void border2Class(Style style, Tag tag) {
		//边框样式。选用了比较多的class来减少css文件的大小。
		if (style.getBorderLeft() == 0 && style.getBorderRight() == 0 && style.getBorderTop() == 0 && style.getBorderBottom() == 0){
		    tag.cls("b0");
		} else if (style.getBorderLeft() == 1 && style.getBorderRight() == 1 && style.getBorderTop() == 1 && style.getBorderBottom() == 1 && ComparatorUtils.equals(style.getBorderLeftColor(), Color.black) && ComparatorUtils.equals(style.getBorderRightColor(), Color.black)
				&& ComparatorUtils.equals(style.getBorderTopColor(), Color.black) && ComparatorUtils.equals(style.getBorderBottomColor(), Color.black)) {
		    tag.cls("b1");
		} else {
		    int bw;
		    
		    if (style.getBorderRight() == 1 && ComparatorUtils.equals(style.getBorderRightColor(), Color.black)){
			    tag.cls("br1");
			} else if ((bw = IOHelper.getBorderWidth(style.getBorderRight())) > 0){
		        tag.cls(new StringBuffer().append("brw").append(bw).toString());
		        tag.cls(__border2Class(style.getBorderRight(), "r"));
			    if (ComparatorUtils.equals(style.getBorderRightColor(), Color.black)){
					tag.cls("brcb");
				} else {
					tag.css("border-right-color", Utils.javaColorToCSSColor(style.getBorderRightColor()));
		        }
			} else {
			    tag.cls("br0");
			}
		    if (style.getBorderBottom() == 1 && ComparatorUtils.equals(style.getBorderBottomColor(), Color.black)){
			    tag.cls("bb1");
			} else if ((bw = IOHelper.getBorderWidth(style.getBorderBottom())) > 0){
		        tag.cls(new StringBuffer().append("bbw").append(bw).toString());
		        tag.cls(__border2Class(style.getBorderBottom(), "b"));
		        if (ComparatorUtils.equals(style.getBorderBottomColor(), Color.black)){
					tag.cls("bbcb");
				} else {
					tag.css("border-bottom-color", Utils.javaColorToCSSColor(style.getBorderBottomColor()));
		        }
			} else {
			    tag.cls("bb0");
			}
		    if (style.getBorderLeft() == 1 && ComparatorUtils.equals(style.getBorderLeftColor(), Color.black)){
		        tag.cls("bl1");
			} else if ((bw = IOHelper.getBorderWidth(style.getBorderLeft())) > 0){
		        tag.cls(new StringBuffer().append("blw").append(bw).toString());
		        tag.cls(__border2Class(style.getBorderLeft(), "l"));
		        if (ComparatorUtils.equals(style.getBorderLeftColor(), Color.black)){
		            tag.cls("blcb");
				} else {
		            tag.css("border-left-color", Utils.javaColorToCSSColor(style.getBorderLeftColor()));
		        }
			} else {
			    tag.cls("bl0");
			}
		    if (style.getBorderTop() == 1 && ComparatorUtils.equals(style.getBorderTopColor(), Color.black)){
		        tag.cls("bt1");
			} else if ((bw = IOHelper.getBorderWidth(style.getBorderTop())) > 0){
		        tag.cls(new StringBuffer().append("btw").append(bw).toString());
		        tag.cls(__border2Class(style.getBorderTop(), "t"));
		        if (ComparatorUtils.equals(style.getBorderTopColor(), Color.black)){
		            tag.cls("btcb");
				} else {
		            tag.css("border-top-color", Utils.javaColorToCSSColor(style.getBorderTopColor()));
				}
			} else {
			    tag.cls("bt0");
			}
		}
	}

    /**
     * Builds "b" + side letter + a line-style suffix. Styles 1, 2 and 5 give ss; 6 gives sd; 7, 9
     * and 11 give sdo; every other value gives sda. Example: side "t" with style 9 gives "btsdo".
     */
    private static String __border2Class(int borderStyle, String d){
        switch (borderStyle){
            case 1:
            case 2:
            case 5:
                return new StringBuffer().append("b").append(d).append("ss").toString();
            
            case 6:
                return new StringBuffer().append("b").append(d).append("sd").toString();
            
            case 7:
            case 9:
            case 11:
                return new StringBuffer().append("b").append(d).append("sdo").toString();
            
            default:
                return new StringBuffer().append("b").append(d).append("sda").toString();
        }
    }
    
    /**
     * A null font adds nothing. Bold and italic add fwb and fsi. The family comes from
     * clsFontFamily or an inline font-family. Size 12 adds nothing, sizes 8 to 26 add f<size> (10
     * gives f10), and other sizes are inline (30 gives font-size:30px). FRFont also adds
     * strikethrough, underline and sub- or superscript classes, and an inline color when the
     * foreground is not black.
     */
    private static void font2Class(Font font, Tag tag){
    	if (font == null){
    		return;
    	}
        //bold
        if(font.isBold()){
            tag.cls("fwb");
        }
        
        //italic
        if(font.isItalic()){
            tag.cls("fsi");
        }
        
        // 字体
        String fontName = font.getName();
        String cls = (String) clsFontFamily.get(fontName);
        if (cls == null) {
            tag.css("font-family", fontName);
        } else if (cls.equals("fnss")){
        }else {
            tag.cls(cls);
        }
        
        int size = font.getSize();
        if (size != 12){
            if (size < 8 || size > 26){
                tag.css("font-size", new StringBuffer().append(font.getSize()).append("px").toString());
            } else {
                tag.cls(new StringBuffer().append("f").append(size).toString());
            }
        }
        
        if (font instanceof FRFont){
            if (((FRFont)font).isStrikethrough()){
                tag.cls("tdst");
            }
            if (((FRFont)font).getUnderline() != 0){
                tag.cls("tdu");
            }
            // Subscript and superscript share the same class, fvsc.
            if (((FRFont)font).isSubscript() || ((FRFont)font).isSuperscript()){
                tag.cls("fvsc");
            }
            Color color = ((FRFont)font).getForeground();
            if (!ComparatorUtils.equals(color, Color.black)){
                tag.css("color", Utils.javaColorToCSSColor(color));
            }
        }
    }
    
    /**
     * Lays out a temporary sheet. Column 0 holds the company, project and concurrency labels on
     * rows 0 to 2. Column 1 holds their editors, each spanning 4 columns. Row 3 holds buttons at
     * columns 1 and 3. The sheet is rendered with a ParameterCellWriter that has no session and no
     * session ID, so cells placed here must not need the session: no combo filters, dictionaries,
     * hyperlinks or image backgrounds.
     */
    public static Tag writeRegForm(HttpServletRequest req){
		final WorkSheet regWS = new WorkSheet();
		regWS.setHeader(0, null);
		regWS.setFooter(0, null);
		regWS.setColumnWidth(0, 100);
        final Tag formTag = new Tag("form").attr("id", "fr_reg_form");
        CellElement pbQCell, pbRCell;
		
		// Labels use horizontal alignment 4, which style2css renders as class tar, and a 13-point
		// Dialog font.
		Style defaultStyle = Style.DEFAULT_STYLE.deriveHorizontalAlignment(4);
		defaultStyle = defaultStyle.deriveFRFont(FRFont.getInstance("Dialog", Font.PLAIN, 13));
		
		CellElement
        companyCellElement = new CellElement(0, 0, new StringBuffer().append(Inter.getLocText("Registration-Company_Name")).append(":").toString());
        regWS.addCellElement(companyCellElement);
		companyCellElement.setStyle(defaultStyle);
		CellElement
        companyEditor = new CellElement(1, 0, 4, 1, new Parameter("companyName"));
        regWS.addCellElement(companyEditor);
		CellElement
        projectCellElement = new CellElement(0, 1, new StringBuffer().append(Inter.getLocText("Registration-Project_Name")).append(":").toString());
        regWS.addCellElement(projectCellElement);
		projectCellElement.setStyle(defaultStyle);
		CellElement
        projectEditor = new CellElement(1, 1, 4, 1, new Parameter("projectName"));
        regWS.addCellElement(projectEditor);
		CellElement
        concurrencyCellElement = new CellElement(0, 2, new StringBuffer().append(Inter.getLocText("Registration-Concurrency")).append(":").toString());
        regWS.addCellElement(concurrencyCellElement);
        concurrencyCellElement.setStyle(defaultStyle);
        Parameter concurrencyPara = new Parameter("concurrency");
        concurrencyPara.setType(1);
		regWS.addCellElement(new CellElement(1, 2, 4, 1, concurrencyPara));

		pbQCell = new CellElement(1, 3, new ParameterButton(Inter.getLocText("Registration-Use_Authorization_File"), 0));
		pbQCell.setStyle(Style.DEFAULT_STYLE.deriveHorizontalAlignment(0));
        regWS.addCellElement(pbQCell);

		pbRCell = new CellElement(3, 3, new ParameterButton(Inter.getLocText("Reset"), 1));
		regWS.addCellElement(pbRCell);

		formTag.sub(writeJSReport(regWS, 0, new ParameterCellWriter(null, req, null), null, null, req));

		// The form size reported to the client is the sheet's total column width plus 10 and total
		// row height plus 45.
		final int width = ReportHelper.getColumnWidthList(regWS).getRangeValueFromZero(regWS.getColumnCount()) + 10;
		final int height = ReportHelper.getRowHeightList(regWS).getRangeValueFromZero(regWS.getRowCount()) + 45;
		
		formTag.attr("title", Inter.getLocText("Registration"))
			.attr("width", new StringBuffer().append("").append(width).toString())
			.attr("height", new StringBuffer().append("").append(height).toString());
        
        return formTag;
    }
    
	/**
	 * Without a user-defined parameter window, the shown parameters are laid out automatically, at
	 * most 3 per row. Each parameter takes two columns, a label then an editor, on odd rows, with
	 * 10px spacer rows in between. Example with 5 parameters: rows 1 and 3 hold 3 and 2
	 * parameters, row 4 is a spacer, the query button spans 6 columns on row 5, and row 6 is a
	 * 10px spacer. With no shown parameters the loop does not run and row stays 0.
	 */
	public static Tag collectParameterWidget(String sessionID, ReportParameterAttr paramAttr,
			SessionIDInfor sessionIDInfor, HttpServletRequest req)
			throws Exception {
		WorkSheet paraWS;
		final Tag formTag = new Tag("div").attr("id", "fr_param_form");
		Style defaultStyle;
		if(!paramAttr.isUserDefineWindow() || paramAttr.getParameterForm() == null){
		    paraWS = new WorkSheet();
		    paraWS.setHeader(0, null);
		    paraWS.setFooter(0, null);
		    
		    defaultStyle = Style.DEFAULT_STYLE.deriveHorizontalAlignment(4);
		    int cpCount = 3;
		    CellElement pNameCell, pCell, pbQCell;
	        int column = 0;
	        int row = 0;
	
			List shownParamList = sessionIDInfor.getShownParameterList();
	        int sCount = shownParamList.size();
	        cpCount = sCount > cpCount ? cpCount : sCount;
	        
			for (int i = 0; i < sCount; i++) {
				Parameter param = (Parameter) shownParamList.get(i);
				column = (i % cpCount) * 2;
				row = (i / cpCount) * 2 + 1;
	            paraWS.setRowHeight(row - 1, 10);
				String name = param.getDisplayName();
				// A blank display name falls back to the parameter's own name.
				if(name == null || name.trim().length() <= 0){
					name = param.getName();
				}
				pNameCell = new CellElement(column, row, new StringBuffer().append(name).append(":").toString());
				pNameCell.setStyle(defaultStyle);
	            paraWS.addCellElement(pNameCell);
				pCell = new CellElement(column+1, row, param);
	            paraWS.addCellElement(pCell);
			}
	
	        paraWS.setRowHeight(row + 1, 10);
	
	        pbQCell = new CellElement(0, row+2, 2 * cpCount, 1, new ParameterButton(Inter.getLocText("Query"), 0));
			pbQCell.setStyle(defaultStyle.deriveHorizontalAlignment(0));

			CellElement pbRCell = new CellElement(cpCount + 1, row + 2, new ParameterButton("Reset", 1));
	
			paraWS.addCellElement(pbQCell);
	        paraWS.addCellElement(new CellElement(0, row + 3));
	        paraWS.setRowHeight(row + 3, 10);
        } else {
        	paraWS = paramAttr.getParameterForm();
        }

		// The size comes from the sheet's full column and row extents and is written only when the
		// window position is 0, padded by 60 and 45.
		final int width = ReportHelper.getColumnWidthList(paraWS).getRangeValueFromZero(paraWS.getColumnCount());
		final int height = ReportHelper.getRowHeightList(paraWS).getRangeValueFromZero(paraWS.getRowCount());
		formTag.sub(writeJSReport(paraWS, 0, new ParameterCellWriter(sessionIDInfor, req, sessionID), sessionID, sessionIDInfor, req));
        
		if (paramAttr.getWindowPosition() == 0){
		    // The window title is HTML-encoded because it is written as an attribute value.
		    formTag.attr("title", CodeUtils.htmlEncode(paramAttr.getParameterWindowTitle()))
		    	.attr("width", new StringBuffer().append("").append(width + 60).toString())
		    	.attr("height", new StringBuffer().append("").append(height + 45).toString());
		}
        
        return formTag;
    }
	
	/**
	 * Serves a dictionary for a combo box. op must have the form dict_<n>, as in the URL built by
	 * ParameterCellWriter; "dict_3" reads dictionary 3. With a key request parameter, only that
	 * key's value is printed. Otherwise it prints an array literal such as
	 * [{value:1,text:"A"},{value:"b",text:"B"}], with keys and values as numbers or quoted
	 * strings. Entries are skipped when the key or value is null, when the filter rejects them, or
	 * when the key repeats. A Calculator is registered with FRCoreContext while the filter runs.
	 */
	public static void dealWithDictionary(HttpServletRequest req,
			HttpServletResponse res, final String op, String sessionID)
			throws IOException {
		// A negative index returns without writing a response.
		int dictIndex = Integer.parseInt(op.split("_")[1]);
		if (dictIndex < 0) {
			return;
		}
		final Map sessionIDMap = FRCoreContext.getSessionIDMap();
		final SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);
		Dictionary dict = sessionIDInfor.getDictionary(dictIndex);
		final Calculator cal = new Calculator();
		cal.setCurrentReport(sessionIDInfor.getOriginalWorkBook());
		FRCoreContext.recordCalculator(cal);

		// A missing dictionary is treated as empty, so the array output is just "[]".
		if (dict == null) {
			dict = Dictionary.EMPTY_DICT;
		}

		final PrintWriter writer = WebUtils
				.createPrintWriter(res, "UTF-8");

        String nKey = WebUtils.getHTTPRequestParameter(req, "key");
        if(nKey != null){
        	Object nValue = dict.get(nKey);
			writer.print(nValue == null ? "" : nValue);
	        writer.flush();
	        writer.close();
	        return;
        }
		writer.print("[");
		boolean follow = false;
		String statement = null;

		String query = WebUtils.getHTTPRequestParameter(req, "query");
		if (query != null && query.length() > 0) {
			try {
				final JSONObject jo = new JSONObject(query);
				// If the query has no __fm__ field, get throws, the error is logged, and the JSON
				// namespace below is not pushed.
				statement = (String) jo.get("__fm__");
				// Only a filter that the template itself gave to this session is evaluated.
				if (!sessionIDInfor.containsDictionaryFilter(statement)) {
					statement = null;
				} else if (statement.startsWith("=")) {
					statement = statement.substring(1);
				}
				// The namespace lets the filter formula read the other fields sent in the query by
				// name.
				cal.pushNameSpace(new JSONNameSpace(jo));
			} catch (JSONException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		final ListSet valueListSet = new ListSet();
		// The session's parameter map list must be non-empty. Its first map supplies values for
		// the table data's parameters before the dictionary entries are read.
		Object obj = sessionIDInfor.getParaMapList().get(0);
		if(obj instanceof Map){
			Map paraMap = (Map)obj;
			if(dict instanceof TableDataDictionary){
				TableDataDictionary tdDict = (TableDataDictionary)dict;
				TableData td = tdDict.getTableData();
				Parameter[] paras = td.getParameters();
				if(paras != null && paras.length > 0){
					for(int i = 0; i < paras.length; i++){
						Parameter para = paras[i];
						para.setValue(paraMap.get(para.getName()));
					}
				}
			}
		}
		for (final Iterator entryIt = dict.entrys(); entryIt.hasNext();) {
			final Dictionary.Entry en = (Dictionary.Entry) entryIt.next();
			final Object key = en.getKey();
			final Object value = en.getValue();
			if (key == null || value == null) {
				continue;
			}
			if (statement != null && cal != null) {
				// The current key is bound to $$$ so the filter can test it. Only a Boolean FALSE
				// result drops the entry; null or any other result keeps it. An evaluation error
				// also drops it.
				cal.set("$$$", key);
				try {
					if (Boolean.FALSE.equals(cal.eval(statement))) {
						continue;
					}
				} catch (UtilEvalError e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					continue;
				}
			}
			// The ListSet removes duplicates by key, so the first entry with a given key is the
			// one written.
			if (!valueListSet.add(key)) {
				continue;
			}
			if (follow) {
				writer.print(",");
			} else {
				follow = true;
			}
			writer.print("{value:");
			if (key instanceof Number) {
				try {
					// numberToString throws for NaN or infinite values; the entry is then written
					// as 0.
					writer.print(JSONObject.numberToString((Number) key));
				} catch (JSONException e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					writer.print("0");
				}
			} else {
				writer.print(JSONObject.quote(key.toString()));
			}
            writer.print(",");
            writer.print("text:");
            if (value instanceof Number) {
                try {
                    writer.print(JSONObject.numberToString((Number) value));
                } catch (JSONException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    writer.print("0");
                }
            } else {
                writer.print(JSONObject.quote(value.toString()));
            }
            writer.print("}");
		}
		writer.print("]");
		writer.flush();
		writer.close();
		FRCoreContext.releaseCalculator();
	}
	
	/**
	 * Resolves formula variables from the dictionary query's JSON object. A ColumnRowRange is
	 * looked up by its text. An exact key is tried first, then the first key that matches ignoring
	 * case, and otherwise lookup falls back to the parent namespace. Example: with {"Region":"N"},
	 * a variable region finds "N" through the case-insensitive scan.
	 */
	private static class JSONNameSpace extends AbstractNameSpace{
		private JSONObject jo;
		
		JSONNameSpace(JSONObject jo){
			this.jo = jo;
		}

		public Object getVariable(Object var, Calculator calculator) {
			Object obj = null;
			
			if (var instanceof ColumnRowRange) {
				var = ((ColumnRowRange)var).toString();
			}
			final String name = var instanceof String ? (String)var : null;
			try {
				obj = jo.get(name);
			} catch (JSONException e) {
			}
			if (obj == null) {
				for (final Iterator attrIt = jo.keys(); attrIt.hasNext();) {
					String key = (String)attrIt.next();
					if(name.equalsIgnoreCase(key)){
						try {
							obj = jo.get(key);
						} catch (JSONException e) {
						}
						break;
					}
				}
			}
			return obj == null ? super.getVariable(var, calculator) : obj;
		}
	}

    /**
     * 获得 Css Link 字符串
     */
    public static String writeCssLink(SessionIDInfor sessionIDInfor, String servletURL){
        // Emits one stylesheet link per CSS import, each on its own line, replacing every
        // "#(servletURL)" with servletURL. The import text is inserted as written. With no imports
        // the result is an empty string.
        ReportWebAttr reportWebAttr = sessionIDInfor.getReportWebAttr();
        StringBuffer csslinkSB = new StringBuffer( "" );
        for( int i = 0; i < reportWebAttr.getCssListSize(); i++ ){
        	csslinkSB.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
        	String importString = reportWebAttr.getCssImport( i );
        	importString = Utils.replaceAllString(importString, "#(servletURL)", servletURL);
        	csslinkSB.append(importString);
        	csslinkSB.append("\"></link>").append("\n");
        }
        return csslinkSB.toString();    
    }
    /**
     * 获得 Js Link 字符串
     */
    public static String writeJsLink(SessionIDInfor sessionIDInfor, String servletURL){
    	// Works like writeCssLink, but emits script tags for the JavaScript imports.
    	ReportWebAttr reportWebAttr = sessionIDInfor.getReportWebAttr();
    	StringBuffer csslinkSB = new StringBuffer( "" );
    	for( int i = 0; i < reportWebAttr.getJSListSize(); i++ ){
    		csslinkSB.append("<script type=\"text/javascript\" src=\"");
    		String importString = reportWebAttr.getJsImport( i );
    		importString = Utils.replaceAllString(importString, "#(servletURL)", servletURL);
    		csslinkSB.append(importString);
    		csslinkSB.append("\"></script>").append("\n");
    	}
    	return csslinkSB.toString();    
    }

    
    /**
     * Renders cells of parameter and registration forms as td tags. Buttons and parameter editors
     * become divs carrying a config attribute that describes the widget; images and text are
     * rendered directly. One writer serves all cells of one form rendering.
     */
    private static class ParameterCellWriter implements CellHtmlWriter{
    	private HttpServletRequest req;
    	private SessionIDInfor sessionIDInfor;
    	private String sessionID;
        /**
         * Created on the first default-value formula and then reused for later cells rendered by
         * this writer.
         */
        private Calculator cal = null;
    	
        public ParameterCellWriter(SessionIDInfor sessionIDInfor, HttpServletRequest req, String sessionID){
	        this.sessionIDInfor = sessionIDInfor;
    		this.req = req;
    		this.sessionID = sessionID;
    	}
        
    	/**
    	 * Builds a td with colSpan and rowSpan, then measures the cell's size in pixels from the
    	 * rows and columns it covers. A tooltip becomes the title, and hyperlinks wrap the content
    	 * in a clickable span. A Formula is replaced by its result before the value type selects a
    	 * button, an editor, an image or text. Finally the style is applied, with padding,
    	 * vertical text and alignment reset for images and editors.
    	 */
    	public Tag cell2Tag(CellElement ce, Report report){
            Tag paraTag = new Tag("td");
            if(ce.getColumnSpan() > 1)
                paraTag.attr("colSpan", new StringBuffer().append(ce.getColumnSpan()).append("").toString());
            if(ce.getRowSpan() > 1)
                paraTag.attr("rowSpan", new StringBuffer().append(ce.getRowSpan()).append("").toString());
            
            //分析出cell占了多少行
            int cellHeight = 0;
            // The height is the sum of the covered row heights. Example: row 2 with row span 2 and
            // heights 20 and 25 gives 45.
            for(int ri = ce.getRow(), rs = ce.getRowSpan() + ce.getRow(); ri < rs; ri++){
            	cellHeight += report.getRowHeight(ri);
            }
	
            // A cell of zero height returns early, without its value or any style classes.
            if(cellHeight == 0){
                paraTag.attr("border-right", "1px solid #C0C0C0");
                paraTag.attr("border-left", "1px solid #C0C0C0");
            	return paraTag;
            }
            
            int cellWidth = 0;
            for(int ci = ce.getColumn(), cs = ce.getColumnSpan() + ce.getColumn(); ci < cs; ci++){
            	cellWidth += report.getColumnWidth(ci);
            }
            
        	CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
            if(cellGUIAttr == null){
        		cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        	}
            
            String tooltip = cellGUIAttr.getTooltipText();
        	if(tooltip != null){
        		paraTag.attr("title", CodeUtils.htmlEncode(tooltip));
        	}
            
            String servletURL = WebUtils.createHttpURL(req);
            
            Tag valWrapTag = paraTag;
            
        	NameJavaScriptGroup links = ce.getNameHyperlinkGroup();
        	if(links != null && links.size() > 0){
        		Tag linkTag = new Tag("span");
        		linkTag.css("cursor", "pointer");
        		linkTag.attr("onclick", new StringBuffer().
        				append("FR.doHyperlink(event ||window.event,").
        				append(HTMLWriterUtils.writeJSLinkContent(links, req, sessionIDInfor)).
        				append(")").toString());
        		paraTag.sub(linkTag);
        		valWrapTag = linkTag;
        	}
            
            Object value = ce.getValue();
            if(value instanceof Formula){
            	value = ((Formula) value).getResult();
            }
            
        	// 图片，图表画在图片上
        	boolean image = false;
        	if (value instanceof ParameterButton) {
        		ParameterButton pButton = (ParameterButton)value;
        		Tag pbTag = new Tag("div");
        		valWrapTag.sub(pbTag);
        		Style style = ce.getStyle();
        		// Alignment 2 gives left and 4 gives right; any other value centers the button.
        		int hAlign = style.getHorizontalAlignment();
        		String align = "center";
        		if(hAlign == 2){
        			align = "left";
        		} else if(hAlign == 4){
        			align = "right";
        		}
        		pbTag.attr("align", align);
            	
        		StringBuffer configSB = new StringBuffer("{");
        		configSB.append("type:'button',");
        		// The name is HTML-encoded and then JSON-quoted. A full config looks like
        		// {type:'button',text:"Query",pbType:0,width:120,height:45}.
        		configSB.append("text:").append(JSONObject.quote(
        				CodeUtils.htmlEncode(pButton.getName()))).append(",");
        		configSB.append("pbType:").append(pButton.getType()).append(",");
        		configSB.append("width:").append(cellWidth).append(",");
        		configSB.append("height:").append(cellHeight).append("");
        		configSB.append("}");
        		pbTag.attr("config", configSB.toString());
			} else if (value instanceof Parameter) {
				Parameter parameter = (Parameter)value;
				CellEditorDef cellEditorDef =
						parameter.getCellEditorDef();
				if(cellEditorDef == null){
					cellEditorDef = new TextCellEditorDef();
				}
				String name = parameter.getName();
		        Object dValue = parameter.getValue();

		        //处理公式。
		        String expression = null;
		        // A default value that is a Formula, or text starting with "=", is evaluated
		        // without its leading "=". Example: "=1+1" evaluates "1+1". If evaluation fails,
		        // the error is ignored and the unevaluated value is used.
		        if(dValue instanceof Formula){
		        	Formula f = (Formula)dValue;
		        	expression = f.getContent().substring(1);
		        } else if(dValue != null && dValue.toString().startsWith("=")){
		        	expression = dValue.toString().substring(1);
		        }
		        if(expression != null){
		        	if(cal == null)
		        		cal = new Calculator();
		        	try {
						dValue = cal.eval(expression);
					} catch (UtilEvalError e) {
					}
		        }

		        // A missing default is sent as an empty string, so toString below never sees null.
		        if(dValue == null){
		        	dValue = "";
		        }

				Tag editorTag = new Tag("div");
				valWrapTag.sub(editorTag);
		        
				StringBuffer propSB = new StringBuffer("{");
				propSB.append("name:").append(JSONObject.quote(
						name)).append(",");
				if (cellEditorDef instanceof DateCellEditorDef) {
					DateCellEditorDef dateCellEditorDef =
							(DateCellEditorDef) cellEditorDef;
                    String formatText = dateCellEditorDef.getFormatText();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(formatText);
                    String valueStr;
                    // A date value is formatted with the editor's own pattern only when the
                    // parameter type is 5 and the value is a Date; otherwise its toString is used.
                    if(parameter.getType() == 5 && dValue instanceof Date){
                        valueStr = dateFormat.format((Date)dValue);
                    }else{
                        valueStr = dValue.toString();
                    }

                    propSB.append("value:").append(JSONObject.quote(valueStr)).append(",");
				} else {
					propSB.append("value:").append(JSONObject.quote(
                            dValue.toString())).append(",");
				}
				propSB.append("width:").append(cellWidth).append(",");
				propSB.append("height:").append(cellHeight).append(",");
				// Every editor definition must extend AbstractCellEditorDef, because this cast is
				// applied to all of them.
				propSB.append("allowBlank:").append(
						((AbstractCellEditorDef)cellEditorDef).isAllowBlank()).
						append(",");
				// Text editors always send -1 for minLength and maxLength.
				if (cellEditorDef instanceof TextCellEditorDef) {
					TextCellEditorDef textCellEditorDef =
							(TextCellEditorDef) cellEditorDef;
					propSB.append("type:'text',");
					propSB.append("minLength:").
							append("-1").
							append(",");
					propSB.append("maxLength:").
							append("-1").
							append(",");
					propSB.append("multiline:").
							append(textCellEditorDef.isMultiLine()).append(",");
					propSB.append("regex:").append(JSONObject.quote(
							textCellEditorDef.getRegex())).
							append(",");
					propSB.append("errorMsg:").append(JSONObject.quote(
							CodeUtils.htmlEncode(textCellEditorDef.
							getErrorMessage())));
				} else if (cellEditorDef instanceof NumberCellEditorDef) {
					NumberCellEditorDef numberCellEditorDef =
							(NumberCellEditorDef) cellEditorDef;
					propSB.append("type:'number',");
					propSB.append("minLength:").
							append("-1").
							append(",");
					propSB.append("maxLength:").
							append("-1").
							append(",");
					propSB.append("minValue:").append(
							numberCellEditorDef.getMinValue()).append(",");
					propSB.append("maxValue:").append(
							numberCellEditorDef.getMaxValue()).append(",");
					propSB.append("maxIntLength:").append(
							numberCellEditorDef.getMaxIntegerLength()).
							append(",");
					propSB.append("maxDecLength:").append(
							numberCellEditorDef.getMaxDecimalLength()).
							append(",");
					
					propSB.append("allowDecimals:").append(
							numberCellEditorDef.isAllowDecimals()).
							append(",");
					propSB.append("allowNegative:").append(
							numberCellEditorDef.isAllowNegative()).
							append("");
				} else if (cellEditorDef instanceof ComboBoxCellEditorDef) {
					ComboBoxCellEditorDef cbCellEditorDef =
							(ComboBoxCellEditorDef)cellEditorDef;
					// Checkbox editors go through this combo branch and differ only in their type
					// value.
					if (cellEditorDef instanceof CheckBoxCellEditorDef) {
						propSB.append("type:'checkbox',");
					} else {
						propSB.append("type:'combo',");
					}
					propSB.append("editable:false,");
					propSB.append("autoMode:true");
					String filter;
					boolean addFilter = (filter = cbCellEditorDef.getFilter()) != null
						 && filter.trim().length() > 0;
					//1.添加过滤条件。
					if (addFilter) {
						// Registering the filter here lets dealWithDictionary evaluate it later.
						// The form must therefore be rendered before the browser requests the
						// dictionary. The filter is sent CJK-encoded under __fm__ in allQuery.
						sessionIDInfor.addDictionaryFilter(filter);
						propSB.append(",");
						propSB.append("allQuery : {__fm__:").append(
								JSONObject.quote(CodeUtils.cjkEncode(cbCellEditorDef.getFilter()))).append("}");
					}
					//2. 添加远程URL获取的配置信息。
					Dictionary dic;
					// The dictionary is registered in the session. Its index forms the remote URL,
					// for example ...?sessionID=<id>&op=dict_2, which dealWithDictionary parses
					// back into index 2.
					if ((dic = cbCellEditorDef.getDictionary()) != null) {
						propSB.append(",");
						propSB.append("mode: 'remote',");
						propSB.append("url:'").append(servletURL).
								append("?sessionID=").append(sessionID).
								append("")
								.append("&op=dict_")
								.append(sessionIDInfor.getDictionaryIndex(dic, true))
								.append("'");
					}
				} else if (cellEditorDef instanceof DateCellEditorDef) {
					DateCellEditorDef dateCellEditorDef =
							(DateCellEditorDef) cellEditorDef;
					// The value was already formatted by the first date branch above; this branch
					// only adds the type and format.
					propSB.append("type:'datetime',");
                    String formatText = dateCellEditorDef.getFormatText();
					propSB.append("format:").append(JSONObject.quote(
							formatText)).append("");
				} else if (cellEditorDef instanceof FileCellEditorDef) {
					// 文件类型没有额外的配置
				}
				propSB.append("}");
				editorTag.attr("config", propSB.toString());
        	} else if (value instanceof Painter || value instanceof Image) {
            	// Painters and images are drawn at the full cell size, then marked as images so
            	// their style is adjusted below.
            	writeCellElementImageValue(valWrapTag, ce, cellWidth, cellHeight, req, sessionIDInfor, sessionID);
            	image = true;
        	} else if(value != null){
                // Any other non-null value is formatted with the cell style's format and
                // HTML-encoded.
                valWrapTag.sub(new TextHtml(CodeUtils.htmlEncode(
                        PaintUtils.valueToText(value, ce.getStyle().getFormat())
                        )));
            }

            Style style = ce.getStyle();
            if(image || value instanceof Parameter){//调整图片和参数位置
        		// Images and editors get zero padding, no vertical text and horizontal alignment
        		// 2, so no alignment class is added.
        		style = style.derivePadding(0, 0).deriveVerticalText(0).deriveHorizontalAlignment(2);
        	}
            // The cell background is sized from the cell's own dimension within the report.
            style2css(style, paraTag, new CellBackgroundDimension(ce, report), sessionID, sessionIDInfor, req);
            
        	return paraTag;
        }
    }
}
