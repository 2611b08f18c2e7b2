/*
 * Holds static GUI resources for the cell editor: two custom cursors built when the class loads, a
 * lazily created blank icon and aggregate-function array, a table of border style codes, and three
 * lookups that map a header/footer element to its localized label, insert tooltip and icon. All
 * three lookups test the element's exact runtime class against the same eight element types in the
 * same order, so adding a type means extending each chain alike.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.core.headerfooter.DateHFElement;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.NewLineHFElement;
import com.fr.report.core.headerfooter.NumberOfPageHFElement;
import com.fr.report.core.headerfooter.PageNumberHFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.core.headerfooter.TimeHFElement;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.Icon;

/**
 * Class for GUI Constants.
 */
public class GUIConstants {

	/**
	 * Filled by getBlankIcon on its first call and shared by every caller after that.
	 */
	private static Icon blankIcon = null;// 重用的icon，空白
	

	/**
	 * 单元格默认启用Cursor
	 */
	public static final Cursor CellDefaultCursor = Toolkit.getDefaultToolkit().createCustomCursor(
			BaseUtils.readImage("/com/fr/cell/images/cursor/cell_default.png"),
			new Point(16, 16), "CellDefaultCursor");
	/**
	 * Like CellDefaultCursor, built during class initialization with its hotspot at pixel (16, 16)
	 * of the image, so the image is read as soon as the class is first used.
	 */
	public static final Cursor DrawCursor = Toolkit.getDefaultToolkit().createCustomCursor(
			BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_draw.png"),
			new Point(16, 16), "DrawCursor");
	/**
	 * Stays null until getFunctionArray fills it, so code that reads this public field directly
	 * before that call sees null.
	 */
	public static DataFunction[] FunctionArray = null;

	/**
	 * 重用的icon，空白
	 * 
	 * @return 空白icon
	 */
	public static Icon getBlankIcon() {
		// Reads the image only the first time; later calls return the same Icon instance.
		if (blankIcon == null) {
			blankIcon = BaseUtils.readIcon("/com/fr/cell/images/blank.gif");
		}
		return blankIcon;
	}

	
	
	/**
	 * 单元格边框样式数组
	 */
    public static int[] BorderlineStyleArray = {
        1, 2, 3, 4, 14, 5,
        6, 7, 8, 9, 10, 11
        , 12, 13
   };
	
    /**
     * Private, so the class serves only as a holder of static members.
     */
    private GUIConstants() {
	}

	/*
	 * @create FunctionArray
	 * 
	 * @return DataFunction[]
	 */
	public static DataFunction[] getFunctionArray() {
		// Builds the array once. The order sum, average, max, min, count, none fixes each
		// function's index for callers that pick one by position, and the same array instance is
		// returned on every call.
		if (FunctionArray == null) {
			FunctionArray = new DataFunction[] { new SumFunction(),
					new AverageFunction(), new MaxFunction(),
					new MinFunction(), new CountFunction(), new NoneFunction() };
		}
		return FunctionArray;
	}
	
	
	 public static String getHFELementText(HFElement element){
	    	// Uses equals on the exact class, so a subclass of TextHFElement does not match and
	    	// falls through to the undefined text; a null element throws NullPointerException at
	    	// getClass.
	    	if(element.getClass().equals(TextHFElement.class)){
	    		return Inter.getLocText("Text");
	    	} else if(element.getClass().equals(FormulaHFElement.class)){
	    		return Inter.getLocText("Formula");
	    	} else if(element.getClass().equals(PageNumberHFElement.class)){
	    		return Inter.getLocText("HF-Page_Number");
	    	} else if(element.getClass().equals(NumberOfPageHFElement.class)){
	    		return Inter.getLocText("HF-Number_of_Page");
	    	} else if(element.getClass().equals(DateHFElement.class)){
	    		return Inter.getLocText("Date");
	    	} else if(element.getClass().equals(TimeHFElement.class)){
	    		return Inter.getLocText("Time");
	    	} else if(element.getClass().equals(ImageHFElement.class)){
	    		return Inter.getLocText("Image");
	    	} else if(element.getClass().equals(NewLineHFElement.class)){
	    		return Inter.getLocText("HF-New_Line");
	    	}
	    	
	    	// Reached for any class outside the eight listed, giving the localized "HF-Undefined"
	    	// text.
	    	return Inter.getLocText("HF-Undefined");
	    }
	    
	    /**
	     * Follows getHFELementText branch for branch but returns the tooltip text for inserting
	     * that element type.
	     */
	    public static String getHFELementInsertToolTip(HFElement element){
	    	if(element.getClass().equals(TextHFElement.class)){
	    		return Inter.getLocText("HF-Insert_Text");
	    	} else if(element.getClass().equals(FormulaHFElement.class)){
	    		return Inter.getLocText("HF-Insert_Formula");
	    	} else if(element.getClass().equals(PageNumberHFElement.class)){
	    		return Inter.getLocText("HF-Insert_Page_Number");
	    	} else if(element.getClass().equals(NumberOfPageHFElement.class)){
	    		return Inter.getLocText("HF-Insert_Number_of_Page");
	    	} else if(element.getClass().equals(DateHFElement.class)){
	    		return Inter.getLocText("HF-Insert_Date");
	    	} else if(element.getClass().equals(TimeHFElement.class)){
	    		return Inter.getLocText("HF-Insert_Time");
	    	} else if(element.getClass().equals(ImageHFElement.class)){
	    		return Inter.getLocText("HF-Insert_Image");
	    	} else if(element.getClass().equals(NewLineHFElement.class)){
	    		return Inter.getLocText("HF-Insert_New_Line");
	    	}
	    	
	    	// The fallback for unlisted classes uses the key "Undefined".
	    	return Inter.getLocText("Undefined");    	
	    }
	    
	    /**
	     * Calls BaseUtils.readIcon on every call, unlike getBlankIcon, which keeps its icon in a
	     * field; matching uses the same exact-class order as the two text lookups.
	     */
	    public static Icon getHFElementIcon(HFElement element){
	    	
	    	if(element.getClass().equals(TextHFElement.class)){
	    		return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/text.png");
	    	} else if(element.getClass().equals(FormulaHFElement.class)){
	    		return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/formula.png");    		
	    	} else if(element.getClass().equals(PageNumberHFElement.class)){
	    		return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/page.png");
	    	} else if(element.getClass().equals(NumberOfPageHFElement.class)){
	    		return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/pages.png");    		
	    	} else if(element.getClass().equals(DateHFElement.class)){
	    		return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/date.png");
	    	} else if(element.getClass().equals(TimeHFElement.class)){
	    		return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/time.png");    		
	    	} else if(element.getClass().equals(ImageHFElement.class)){
	    		return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/image.png");
	    	} else if(element.getClass().equals(NewLineHFElement.class)){
	    		return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/newLine.png");    		
	    	}	    	
	    	
	    	// Any element outside the eight known classes gets the undefined image.
	    	return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/undefined.png");
	    	
	    }

}
