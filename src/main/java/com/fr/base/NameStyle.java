package com.fr.base;

import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.io.InvalidObjectException;
import java.text.Format;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 一个已经命名的式样,一个类型为Style的单件模式
 * 
 */
public class NameStyle extends Style {
	
	private static final long serialVersionUID = 3025586536902826179L;

	/**
	 * Map from style name to the single NameStyle for that name. Keys are weakly held, so an entry
	 * lasts only while the name string is reachable elsewhere.
	 */
	private static Map initializeStyle = new WeakHashMap();
	
	public static NameStyle getInstance(String name) {
		// An absent or non-NameStyle value is replaced. The recursive call then finds the instance
		// just stored and returns it.
		Object v = initializeStyle.get(name);
		if(v instanceof NameStyle) {
			return (NameStyle)v;
		}
		initializeStyle.put(name, new NameStyle(name));
		return getInstance(name);
	}
	
    /**
     * The only identity of this style: equals, hashCode, the cache and readResolve all use just
     * this name.
     */
    private String _name;
    /**
     * Transient, so it is not serialized. It is re-read from the configuration on every access, so
     * a deserialized instance needs no restore step.
     */
    private transient Style _style;
      
    private NameStyle(String name) {
        _name = name;
    }
    
    public String getName(){
    	return _name;
    }
    
    public void refreshStyle(){
        // An unknown name falls back to Style.DEFAULT_STYLE, so _style is never null after this
        // call.
        _style = FRContext.getConfigManager().getStyle(_name);
        if(_style == null){
            _style = Style.DEFAULT_STYLE;
        }
    }
    
    // 每次都从配置中重新读取式样
    private Style createStyle(){
        // Every getter and derive call re-reads the configuration, so edits to the named style
        // show up at once. Two successive getters can see different versions if the configuration
        // changes between them.
        refreshStyle();
        return this._style;
    }
    
    /**
     * 返回派生背景的新式样
     * @param background 一个新背景 
     * @return 封装背景的新式样
     */
    public Style deriveBackground(Background background) {
        // The result is whatever the currently configured style derives; this NameStyle itself is
        // left unchanged.
        return createStyle().deriveBackground(background);
    }

    /**
     * 返回派生边颜色的新式样
     * @param border_top 上边框
     * @param border_top_color 上边框颜色
     * @param border_bottom 下边框
     * @param border_bottom_color 下边框颜色
     * @param border_left 左边框
     * @param border_left_color 左边框颜色
     * @param border_right 右边框
     * @param border_right_color 右边框颜色
     * @return 一个新式样
     */
    public Style deriveBorder(int border_top, Color border_top_color,
                              int border_bottom, Color border_bottom_color,
                              int border_left, Color border_left_color,
                              int border_right, Color border_right_color) {
        return createStyle().deriveBorder(border_top, border_top_color,
                border_bottom, border_bottom_color,
                border_left, border_left_color,
                border_right, border_right_color);
    }

    /**
     * 返回划分背景和边框的新式样
     * @return 一个新式样
     */
    public Style deriveBorderBackgroundNone() {
        return createStyle().deriveBorderBackgroundNone();
    }

    /**
     * 返回派生底边颜色的新式样
     * @param border_bottom 下边框
     * @param border_bottom_color 下边框颜色
     * @return 一个新式样
     */
    public Style deriveBorderBottom(int border_bottom, Color border_bottom_color) {
        return createStyle().deriveBorderBottom(border_bottom, border_bottom_color);
    }

    /**
     * 返回派生左颜色边线的新式样
     * @param border_left 左边框
     * @param border_left_color 左边框颜色
     * @return 一个新式样
     */
    public Style deriveBorderLeft(int border_left, Color border_left_color) {
        return createStyle().deriveBorderLeft(border_left, border_left_color);
    }

    /**
     * 返回派生右边线颜色的新式样
     * @param border_right 右边框
     * @param border_right_color 右边框颜色
     * @return 一个新式样
     */
    public Style deriveBorderRight(int border_right, Color border_right_color) {
        return createStyle().deriveBorderRight(border_right, border_right_color);
    }

    /**
     * 返回上边线派生颜色的新式样
     * @param border_top 上边框
     * @param border_top_color 上边框颜色
     * @return 一个新式样
     */
    public Style deriveBorderTop(int border_top, Color border_top_color) {
        return createStyle().deriveBorderTop(border_top, border_top_color);
    }

    /**
     * 返回引出关联编码新式样
     * @param format 格式
     * @return 一个新式样
     */
    public Style deriveFormat(Format format) {
        return createStyle().deriveFormat(format);
    }

    /**
     * 返回派生字体关联新式样
     * @param frFont 字体样式
     * @return 一个新式样
     */
    public Style deriveFRFont(FRFont frFont) {
        return createStyle().deriveFRFont(frFont);
    }
    
    /**
     * 返回派生水平，对齐属性关联新式样
     * @param horizontal_alignment 对齐属性
     * @return 一个新式样
     */
    public Style deriveHorizontalAlignment(int horizontal_alignment) {
        return createStyle().deriveHorizontalAlignment(horizontal_alignment);
    }
    
    /**
     * 派生一个新的图片布局方式样式
     * @param imageLayout 图片布局方式
     * @return 一个新式样
     */
    public Style deriveImageLayout(int imageLayout) {
        return createStyle().deriveImageLayout(imageLayout);
    }
    
    /**
     * 派生一个新的行间距样式
     * @param lineSpacing 行间距
     * @return 一个行间距新样式
     */
    public Style deriveLineSpacing(int lineSpacing) {
        return createStyle().deriveLineSpacing(lineSpacing);
    }

    /**
     * 返回派生左和右边空白关联新式样
     * @param padding_left 左边空白
     * @param padding_right 右边空白
     * @return 一个新式样
     */
    public Style derivePadding(int padding_left, int padding_right) {
        return createStyle().derivePadding(padding_left, padding_right);
    }

    
    /**
     * 返回派生左边空白关联新式样
     * @param padding 左边空白
     * @return 一个新式样
     */
    public Style derivePaddingLeft(int padding) {
        return createStyle().derivePaddingLeft(padding);
    }

    /**
     * 返回派生右边空白关联新式样
     * @param padding 右边空白
     * @return 一个新式样
     */
    public Style derivePaddingRight(int padding) {
        return createStyle().derivePaddingRight(padding);
    }

    /**
     * 返回派生转动角度的新式样
     * @param rotation 转动角度 
     * @return 一个新式样
     */
    public Style deriveRotation(int rotation) {
        return createStyle().deriveRotation(rotation);
    }

    /**
     * 向后相关间距新式样
     * @param spacing_after 向后间距
     * @return 一个新式样
     */
    public Style deriveSpacingAfter(int spacing_after) {
        return createStyle().deriveSpacingAfter(spacing_after);
    }

    /**
     * 前向间距
     * @param spacing_before 前向间距
     * @return 一个新式样
     */
    public Style deriveSpacingBefore(int spacing_before) {
        return createStyle().deriveSpacingBefore(spacing_before);
    }

    /**
     * 文本方向式样
     * @param textDirection 文本方向
     * @return 一个新式样
     */
    public Style deriveTextDirection(int textDirection) {
        return createStyle().deriveTextDirection(textDirection);
    }    
    
    /**
     * 文本样式
     * @param textStyle 文本样式
     * @return 一个新式样
     */
    public Style deriveTextStyle(int textStyle) {
        return createStyle().deriveTextStyle(textStyle);
    }

    /**
     * 垂直对齐
     * @param vertical_alignment 垂直对齐
     * @return 一个新式样
     */
    public Style deriveVerticalAlignment(int vertical_alignment) {
        return createStyle().deriveVerticalAlignment(vertical_alignment);
    }    
    
    /**
     * 竖排文字
     * @param verticalText 竖排文字
     * @return 一个新式样
     */
    public Style deriveVerticalText(int verticalText) {
        return createStyle().deriveVerticalText(verticalText);
    }

    /**
     * 返回背景
     * @return 一个背景
     */
    public Background getBackground() {
        return createStyle().getBackground();
    }

    /**
     * 下边框
     * @return int
     */
    public int getBorderBottom() {
        return createStyle().getBorderBottom();
    }

    /**
     * 下框颜色
     * @return 颜色
     */
    public Color getBorderBottomColor() {
        return createStyle().getBorderBottomColor();
    }

    /**
     * 左边框
     * @return int
     */
    public int getBorderLeft() {
        return createStyle().getBorderLeft();
    }

    /**
     * 左框颜色
     * @return 颜色
     */
    public Color getBorderLeftColor() {
        return createStyle().getBorderLeftColor();
    }

    /**
     * 右边框
     * @return int
     */
    public int getBorderRight() {
        return createStyle().getBorderRight();
    }

    /**
     * 右框颜色
     * @return 颜色
     */
    public Color getBorderRightColor() {
        return createStyle().getBorderRightColor();
    }

    /**
     * 上边框
     * @return int
     */
    public int getBorderTop() {
        return createStyle().getBorderTop();
    }

    /**
     * 上框颜色
     * @return 颜色
     */
    public Color getBorderTopColor() {
        return createStyle().getBorderTopColor();
    }
    
    /**
     * 返回编码
     * @return 格式
     */
    public Format getFormat() {
        return createStyle().getFormat();
    }

    /**
     * 返回字符式样
     * @return 字体
     */
    public FRFont getFRFont() {
        return createStyle().getFRFont();
    }

    /**
     * 水平对齐
     * @return int
     */
    public int getHorizontalAlignment() {
        return createStyle().getHorizontalAlignment();
    }    
    
    /**
     * 图片布局方式
     * @return int
     */
    public int getImageLayout() {
        return createStyle().getImageLayout();
    }
    
    /**
     * 行间距
     * @return byte
     */
    public byte getLineSpacing(){
    	return createStyle().getLineSpacing();
    }

    /**
     * 左边空白
     * @return int
     */
    public int getPaddingLeft() {
        return createStyle().getPaddingLeft();
    }

    /**
     * 右边空白
     * @return int
     */
    public int getPaddingRight() {
        return createStyle().getPaddingRight();
    }

    /**
     * 转动角度
     * @return int
     */
    public int getRotation() {
        return createStyle().getRotation();
    }

    /**
     * 向后间距
     * @return byte
     */
    public byte getSpacingAfter() {
        return createStyle().getSpacingAfter();
    }

    /**
     * 前向间距
     * @return byte
     */
    public byte getSpacingBefore() {
        return createStyle().getSpacingBefore();
    }    
    
    /**
     * 文本方向
     * @return int
     */
    public int getTextDirection() {
        return createStyle().getTextDirection();
    }
    
    /**
     * 文本样式
     * @return int
     */
    public int getTextStyle() {
        return createStyle().getTextStyle();
    }

    /**
     * 垂直对齐
     * @return int
     */
    public int getVerticalAlignment() {
        return createStyle().getVerticalAlignment();
    }    
    
    /**
     * 竖排文字
     * @return int
     */
    public int getVerticalText() {
        return createStyle().getVerticalText();
    }

    public int hashCode(){
        // A null name hashes to 0, matching equals, which compares names only.
        return (_name == null) ? 0 : _name.hashCode();
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        
        if (!(object instanceof NameStyle)) {
            return false;
        }
        
        return ComparatorUtils.equals(_name, ((NameStyle)object)._name);
    }
    
    public Object clone() throws CloneNotSupportedException{
        // Returns this, since the only state is the name and a copy would equal the original
        // anyway.
        return this;
    }
    
    /**
     * 确保既没有按照不正确的子类实现readResolve
     */
    protected Object readResolve() throws InvalidObjectException {
    	// The class is looked up once and kept in nameStyleClass. An instance of any other class
    	// is rejected.
    	if (getClass() != (nameStyleClass != null ? nameStyleClass : (nameStyleClass = classForName("com.fr.base.NameStyle")))) {
    		throw new InvalidObjectException("subclass didn't correctly implement readResolve");
    	}

        // Swaps the deserialized copy for the registered instance of its name, or registers this
        // one, so each name maps to one object.
        Object res = initializeStyle.get(_name);
        if( !(res instanceof NameStyle)){
            res = this;
            initializeStyle.put(_name, this);
        }
        
        return res;
    }
    
    /**加载类，找不到时把ClassNotFoundException转为NoClassDefFoundError抛出*/
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class nameStyleClass;//NameStyle类的缓存

}
