/*
 * Describes one cell's look (format, font, background, four borders with colours, alignment, text
 * layout, rotation, image layout, padding and spacing) as a value that is never changed after it
 * is built. Every derive method copies the current fields, swaps in the values it was given, and
 * passes them to the private getInstance. That method interns the result in a shared weak cache,
 * so equal styles come back as one shared object. readResolve sends deserialized styles through
 * the same cache. equals, hashCode and the cache depend on each other: a field added to one must
 * be handled in all three.
 */
package com.fr.base;

import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.Format;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 这个类是用以定义一组样式的属性
 */
public class Style implements Serializable, Cloneable {

	/**
	 * Fixed stream identifier; serialized styles keep loading only while the field layout stays
	 * compatible with it.
	 */
	private static final long serialVersionUID = -1675056857456167839L;

	/**
	 * Cache that interns styles: each key maps to a weak reference to itself, so equal styles resolve to one shared
	 * instance. It is declared before DEFAULT_STYLE and BORDER_STYLE because their static blocks
	 * already derive styles through it, and static initializers run in textual order.
	 */
	private static Map initializeStyle = new WeakHashMap();

	/**
	 * Values for textStyle, 0 to 3. The field starts at 0, TextStyle_WrapText.
	 */
	public final static byte TextStyle_WrapText = 0;

	public final static byte TextStyle_SingleLine = 1;

	public final static byte TextStyle_SingleLineAdjustFont = 2;

	public final static byte TextStyle_MultiLineAdjustFont = 3;
	
	/**
	 * Values for verticalText; the field starts at HORIZONTALTEXT (0).
	 */
	public final static byte VERTICALTEXT = 1;

	public final static byte HORIZONTALTEXT = 0;
	
	/**
	 * Values for textDirection; the field starts at RIGHT_TO_LEFT (0).
	 */
	public final static byte LEFT_TO_RIGHT = 1;

	public final static byte RIGHT_TO_LEFT = 0;

	/**
	 * Builds a style with the field defaults and the context's default font, then returns the
	 * cached equal style if one is still reachable. Otherwise it registers and returns the new
	 * one.
	 */
	public static Style getInstance() {
		Style style = new Style();
		// There are two misses: no entry at all gives a null ref, and an entry whose referent was
		// collected gives a null from ref.get(). Both fall through to registering the new style.
		WeakReference ref = (WeakReference) initializeStyle.get(style);
		Object achieveStyle = ref == null ? null : ref.get();
		if (achieveStyle != null) {
			return (Style) achieveStyle;
		} else {
			// The value is a WeakReference rather than the style itself. A strong value pointing
			// back at its own key would keep the key reachable, and the entry could never be
			// dropped.
			initializeStyle.put(style, new WeakReference(style));
			return style;
		}
	}

	/**
	 * Shared tail of every derive method. It takes ints so callers need no casts, and the private
	 * constructor narrows them.
	 */
	private static Style getInstance(Background background, Format format,
			FRFont frFont, int border_top, Color border_top_color,
			int border_bottom, Color border_bottom_color, int border_left,
			Color border_left_color, int border_right, Color border_right_color,
			int horizontal_alignment, int vertical_alignment, int textStyle,
			int verticalText, int textDirection, int rotation, int imageLayout,
			int paddingLeft, int paddingRight, int spacingBefore,
			int spacingAfter, int lineSpacing) {
		// The candidate is built first because the lookup needs it as a key. It is thrown away
		// when an equal style is already cached.
		Style style = new Style(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout,
				paddingLeft, paddingRight, spacingBefore, spacingAfter, lineSpacing);
		// The lookup uses equals and hashCode, so any style with the same field values matches,
		// whichever method built it.
		WeakReference ref = (WeakReference) initializeStyle.get(style);
		Object achieveStyle = ref == null ? null : ref.get();
		if (achieveStyle != null) {
			return (Style) achieveStyle;
		} else {
			initializeStyle.put(style, new WeakReference(style));
			return style;
		}
	}

	/**
	 * Read through ComparatorUtils in equals but left out of hashCode. Styles that differ only in
	 * format share a hash code and are told apart by equals.
	 */
	private Format format = null; // 格式

	private FRFont frFont = null; // 字体

	private Background background = null; // 背景

	/**
	 * A byte, like the other three border types. The value is stored as given, with no check
	 * against a set of known kinds.
	 */
	private byte border_top = 0; // 上边框类型

	private byte border_left = 0; // 左边框类型

	private byte border_bottom = 0; // 下边框类型

	private byte border_right = 0; // 右边框类型

	/**
	 * The colours default to black and are never replaced with null by this class. hashCode calls
	 * hashCode() on all four, so they must not be null.
	 */
	private Color border_top_color = Color.black; // 上边框颜色

	private Color border_left_color = Color.black; // 左边框颜色

	private Color border_bottom_color = Color.black; // 下边框颜色

	private Color border_right_color = Color.black; // 右边框颜色

	/**
	 * Defaults to 2, and the constructor copies it without checking.
	 */
	private byte horizontal_alignment = 2; // 水平属性

	private byte vertical_alignment = 0; // 垂直对齐

	private byte textStyle = TextStyle_WrapText; // 是单行文本, 多行文本还是自适应格

	private byte verticalText = HORIZONTALTEXT; // 是否竖排
	
	private byte textDirection = RIGHT_TO_LEFT; // 从右向左还是从左向右

	/**
	 * A short, not a byte like most other fields, so it holds -32768..32767. For example, rotation
	 * 90 is kept as 90, but 40000 becomes -25536 when cast.
	 */
	private short rotation = 0; // 旋转角度

	/**
	 * Defaults to 3; deriveImageLayout copies the given value through unchanged.
	 */
	private byte imageLayout = 3; // 图片类型

	/**
	 * The padding and spacing fields are bytes, so 0..127 keeps its value; 200 is stored as -56.
	 */
	private byte paddingLeft = 2; // 左缩进

	private byte paddingRight = 2; // 右缩进
	
	private byte spacingBefore = 0; // 段前距

	private byte spacingAfter = 0; // 段后距

	private byte lineSpacing = 0; // 行间距
	
	/**
	 * 默认样式
	 */
	public static Style DEFAULT_STYLE = new Style();
	static{
		// FRContext must already supply default values when this class loads, because this static
		// block and the constructor both call it.
		DefaultValues dv = FRContext.getDefaultValues();
		// Reassigns the field to the interned instance, so callers later share DEFAULT_STYLE with
		// any equal style.
		DEFAULT_STYLE = DEFAULT_STYLE.deriveFRFont(dv.getFRFont());
	}
    
    /**
     * 界边文本框的样式
     */
    public static Style BORDER_STYLE = new Style();
    
    static {
        // Starts from the default font, like DEFAULT_STYLE, so the two styles differ only in their
        // borders.
        DefaultValues dv = FRContext.getDefaultValues();
    	BORDER_STYLE = BORDER_STYLE.deriveFRFont(dv.getFRFont());
    	// Sets border type 1 in black on all four sides; the result is also interned.
    	BORDER_STYLE = BORDER_STYLE.deriveBorder(1, Color.black,
                1, Color.black,
                1, Color.black,
                1, Color.black);
    }

	/**
	 * 构造函数
	 */
	protected Style() {
		// Only the font comes from the context. Every other field keeps its declared initializer,
		// so styles built here compare equal whenever the context returns equal fonts.
		DefaultValues dv = FRContext.getDefaultValues();
		frFont = dv.getFRFont();
	}

	/**
	 * Every int is narrowed with a cast, so out-of-range values wrap silently instead of failing.
	 * For example, imageLayout 300 is stored as 44.
	 */
	private Style(Background background, Format format, FRFont frFont,
			int border_top, Color border_top_color, int border_bottom,
			Color border_bottom_color, int border_left, Color border_left_color,
			int border_right, Color border_right_color, int horizontal_alignment,
			int vertical_alignment, int textStyle, int verticalText, int textDirection,
			int rotation, int imageLayout, int paddingLeft, int paddingRight,
			int spacingBefore, int spacingAfter, int lineSpacing) {
		this.background = background;
		this.format = format;
		this.frFont = frFont;
		this.border_top = (byte) border_top;
		this.border_top_color = border_top_color;
		this.border_bottom = (byte) border_bottom;
		this.border_bottom_color = border_bottom_color;
		this.border_left = (byte) border_left;
		this.border_left_color = border_left_color;
		this.border_right = (byte) border_right;
		this.border_right_color = border_right_color;
		this.horizontal_alignment = (byte) horizontal_alignment;
		this.vertical_alignment = (byte) vertical_alignment;
		this.textStyle = (byte) textStyle;
		this.verticalText = (byte) verticalText;
		this.textDirection = (byte) textDirection;
		this.rotation = (short) rotation;
		this.imageLayout = (byte) imageLayout;
		this.paddingLeft = (byte) paddingLeft;
		this.paddingRight = (byte) paddingRight;
		this.spacingBefore = (byte) spacingBefore;
		this.spacingAfter = (byte) spacingAfter;
		this.lineSpacing = (byte) lineSpacing;
	}

	/**
	 * 复制格式到一个新的实例 (newInstance)
	 */
	public Style deriveFormat(Format format) {
		// The new format replaces the current one; all other fields carry over, and the receiver
		// itself stays unchanged.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * Starts from DEFAULT_STYLE, so the result has the default font and no background or borders,
	 * plus the given format.
	 */
	public static Style getInstance(Format format) {
	    return DEFAULT_STYLE.deriveFormat(format);
	}
	
	/**
	 * 复制字体到一个新的实例 (newInstance)
	 * @param frFont 字体
	 * @return 新的实例
	 */
	public Style deriveFRFont(FRFont frFont) {
		// Passing null here stores a null font. getFRFont later replaces it with the context
		// default.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * Same base as the other static getInstance overloads: DEFAULT_STYLE with one field replaced.
	 */
	public static Style getInstance(FRFont frFont) {
	    return DEFAULT_STYLE.deriveFRFont(frFont);
	}
	
	/**
	 * 复制背景到一个新的实例 (newInstance)
	 * @param background 背景
	 * @return 新的实例
	 */
	public Style deriveBackground(Background background) {
		// Whether the background enters hashCode depends on its type (see hashCode); equals
		// compares it in every case.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * Wraps DEFAULT_STYLE.deriveBackground for callers that start from the default style.
	 */
	public static Style getInstance(Background background) {
	    return DEFAULT_STYLE.deriveBackground(background);
	}
	
	//-------------去掉背景与四边框
	public Style deriveBorderBackgroundNone() {
		// The border types become 0 but the border colours are kept. Two styles that differed only
		// in colour stay distinct after this call.
		return getInstance(null, format, frFont, 0,
				border_top_color, 0, border_bottom_color,
				0, border_left_color, 0,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}

	/**
	 * 复制边框到一个新的实例 (newInstance)
	 * @param border_top 上边框
	 * @param border_top_color 上边框颜色
	 * @param border_bottom 下边框
	 * @param border_bottom_color 下边框颜色
	 * @param border_left 左边框
	 * @param border_left_color 左边框颜色
	 * @param border_right 右边框
	 * @param border_right_color 右边框颜色
	 * @return 新的实例
	 */
	public Style deriveBorder(int border_top, Color border_top_color,
			int border_bottom, Color border_bottom_color, int border_left,
			Color border_left_color, int border_right, Color border_right_color) {
		// All four sides are replaced together; the single-side methods below change one side and
		// keep the other three.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制上边框到一个新的实例 (newInstance)
	 * @param border_top 上边框
	 * @param border_top_color 上边框颜色
	 * @return 新的实例
	 */
	public Style deriveBorderTop(int border_top, Color border_top_color) {
		// Only the top type and colour change.
		return getInstance(background, format, frFont, border_top, border_top_color,
				border_bottom, border_bottom_color, border_left,
				border_left_color, border_right, border_right_color,
				horizontal_alignment, vertical_alignment, textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制下边框到一个新的实例 (newInstance)
	 * @param border_bottom 下边框
	 * @param border_bottom_color 下边框颜色
	 * @return 新的实例
	 */	
	public Style deriveBorderBottom(int border_bottom, Color border_bottom_color) {
		// Only the bottom type and colour change.
		return getInstance(background, format, frFont, border_top, border_top_color,
				border_bottom, border_bottom_color, border_left,
				border_left_color, border_right, border_right_color,
				horizontal_alignment, vertical_alignment, textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}	
	
	/**
	 * 复制左边框到一个新的实例 (newInstance)
	 * @param border_left 左边框
	 * @param border_left_color 左边框颜色
	 * @return 新的实例
	 */	
	public Style deriveBorderLeft(int border_left, Color border_left_color) {
		// Only the left type and colour change.
		return getInstance(background, format, frFont, border_top, border_top_color,
				border_bottom, border_bottom_color, border_left,
				border_left_color, border_right, border_right_color,
				horizontal_alignment, vertical_alignment, textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制右边框到一个新的实例 (newInstance)
	 * @param border_right 右边框
	 * @param border_right_color 右边框颜色
	 * @return 新的实例
	 */	
	public Style deriveBorderRight(int border_right, Color border_right_color) {
		// Only the right type and colour change.
		return getInstance(background, format, frFont, border_top, border_top_color,
				border_bottom, border_bottom_color, border_left,
				border_left_color, border_right, border_right_color,
				horizontal_alignment, vertical_alignment, textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}

	/**
	 * 复制水平属性到一个新的实例 (newInstance)
	 * @param horizontal_alignment 水平属性
	 * @return 新的实例
	 */	
	public Style deriveHorizontalAlignment(int horizontal_alignment) {
		// The value passes through the byte cast in the private constructor.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制垂直属性到一个新的实例 (newInstance)
	 * @param vertical_alignment 垂直属性
	 * @return 新的实例
	 */		
	public Style deriveVerticalAlignment(int vertical_alignment) {
		// The value is stored as given; nothing checks it against a set of allowed values.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制文本属性到一个新的实例 (newInstance)
	 * @param textStyle 文本属性
	 * @return 新的实例
	 */		
	public Style deriveTextStyle(int textStyle) {
		// Expects one of the TextStyle_ constants, though any int is accepted and cast.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
                textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制文本方向到一个新的实例 (newInstance)
	 * @param textDirection 文本方向
	 * @return 新的实例
	 */		
	public Style deriveTextDirection(int textDirection) {
		// Expects LEFT_TO_RIGHT or RIGHT_TO_LEFT, though any int is accepted.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
                textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}	
	
	/**
	 * 复制竖排文本属性到一个新的实例 (newInstance)
	 * @param verticalText 竖排文本属性
	 * @return 新的实例
	 */			
	public Style deriveVerticalText(int verticalText) {
		// Expects VERTICALTEXT or HORIZONTALTEXT, though any int is accepted.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制旋转角度到一个新的实例 (newInstance)
	 * @param rotation 旋转角度
	 * @return 新的实例
	 */			
	public Style deriveRotation(int rotation) {
		// Cast to short; the range is -32768..32767.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制图片布局到一个新的实例 (newInstance)
	 * @param imageLayout 图片布局
	 * @return 新的实例
	 */			
	public Style deriveImageLayout(int imageLayout) {
		// The new imageLayout replaces the current one; every other field carries over.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制填充到一个新的实例 (newInstance)
	 * @param paddingLeft 左填充
	 * @param paddingRight 右填充
	 * @return 新的实例
	 */		
	public Style derivePadding(int paddingLeft, int paddingRight) {
		// Sets both paddings in one interned step, instead of chaining two derive calls that would
		// intern a style in between.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}

	/**
	 * 复制左填充到一个新的实例 (newInstance)
	 * @param paddingLeft 左填充
	 * @return 新的实例
	 */	
	public Style derivePaddingLeft(int paddingLeft) {
		// Keeps paddingRight and replaces only the left side.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}

	/**
	 * 复制右填充到一个新的实例 (newInstance)
	 * @param paddingRight 右填充
	 * @return 新的实例
	 */		
	public Style derivePaddingRight(int paddingRight) {
		// Keeps paddingLeft and replaces only the right side.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制段前距到一个新的实例 (newInstance)
	 * @param spacingBefore 段前距
	 * @return 新的实例
	 */	
	public Style deriveSpacingBefore(int spacingBefore) {
		// Byte-cast like the other spacing fields.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}
	
	/**
	 * 复制段后距到一个新的实例 (newInstance)
	 * @param spacingAfter 段后距
	 * @return 新的实例
	 */	
	public Style deriveSpacingAfter(int spacingAfter) {
		// Byte-cast like the other spacing fields.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}	

	/**
	 * 复制行间距到一个新的实例 (newInstance)
	 * @param lineSpacing 行间距
	 * @return 新的实例
	 */	
	public Style deriveLineSpacing(int lineSpacing) {
		// Byte-cast like the other spacing fields.
		return getInstance(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout, paddingLeft,
				paddingRight, spacingBefore, spacingAfter, lineSpacing);
	}		
	
	/**
	 * return 字体
	 */
	public FRFont getFRFont() {
		// A lazy fill that writes to the field. equals reads through this getter, so comparing a
		// style can change its font from null to the default.
		if (frFont == null) { // 字体为空时使用默认字体
			frFont = FRContext.getDefaultValues().getFRFont();
		}
		return frFont;
	}

	/**
	 * return 格式
	 */
	public Format getFormat() {
		// May be null; the class never supplies a default format.
		return format;
	}

	/**
	 * return 背景
	 */
	public Background getBackground() {
		// May be null, for example after deriveBorderBackgroundNone.
		return background;
	}

	/**
	 * return 上边框
	 */
	public int getBorderTop() {
		// The byte field widens to int, so a stored -56 is returned as -56, not 200.
		return border_top;
	}

	/**
	 * return 左边框
	 */
	public int getBorderLeft() {
		return border_left;
	}

	/**
	 * return 下边框
	 */
	public int getBorderBottom() {
		return border_bottom;
	}

	/**
	 * return 右边框
	 */
	public int getBorderRight() {
		return border_right;
	}

	/**
	 * return 上边框颜色
	 */
	public Color getBorderTopColor() {
		return border_top_color;
	}

	/**
	 * return 左边框颜色
	 */
	public Color getBorderLeftColor() {
		return border_left_color;
	}

	/**
	 * return 下边框颜色
	 */
	public Color getBorderBottomColor() {
		return border_bottom_color;
	}

	/**
	 * return 右边框颜色
	 */
	public Color getBorderRightColor() {
		return border_right_color;
	}

	/**
	 * return 水平属性
	 */
	public int getHorizontalAlignment() {
		return horizontal_alignment;
	}

	/**
	 * return 垂直属性
	 */
	public int getVerticalAlignment() {
		return vertical_alignment;
	}

	/**
	 * return 文本属性
	 */
	public int getTextStyle() {
		// Returns one of the TextStyle_ values if the style was built with one.
		return textStyle;
	}
	
	/**
	 * return 是否竖排
	 */
	public int getVerticalText() {
		return verticalText;
	}
	
	/**
	 * return 文本方向
	 */
	public int getTextDirection() {
		return textDirection;
	}

	/**
	 * return 旋转角度
	 */
	public int getRotation() {
		// Widened from the short field.
		return rotation;
	}

	/**
	 * return 图片布局
	 */
	public int getImageLayout() {
		return imageLayout;
	}

	/**
	 * return 左填充
	 */
	public int getPaddingLeft() {
		return paddingLeft;
	}

	/**
	 * return 右填充
	 */
	public int getPaddingRight() {
		return paddingRight;
	}
	
	/**
	 * return 段前距
	 */
	public byte getSpacingBefore(){
		// Returns the raw byte, unlike the padding getters, which widen to int.
		return spacingBefore;
	}
	
	/**
	 * return 段后距
	 */
	public byte getSpacingAfter(){
		return spacingAfter;
	}
	
	/**
	 * return 行间距
	 */
	public byte getLineSpacing(){
		return lineSpacing;
	}

	/**
     * This method must be the same with equals() !!!!!
     */
    public int hashCode() {
        // Combines the fields with XOR, so the same value on two sides cancels. For example,
        // border_top 1 and border_bottom 1 give 1 ^ 1 = 0, the same as both 0; equals then tells
        // the two styles apart. frFont is read directly rather than through getFRFont, so it must
        // be non-null here.
        int code = border_top ^ border_bottom ^ 
                   border_left ^ border_right ^ 
                   border_top_color.hashCode() ^
                   border_bottom_color.hashCode() ^
                   border_left_color.hashCode() ^
                   border_right_color.hashCode() ^
                   frFont.hashCode() ^
                   horizontal_alignment ^
                   imageLayout ^
                   verticalText ^
                   paddingLeft ^
                   paddingRight ^
                   rotation ^
                   textDirection ^
                   textStyle ^
                   vertical_alignment ^
                   spacingBefore ^
                   spacingAfter ^
                   lineSpacing;
        // Only ColorBackground instances add to the hash. Other backgrounds leave it unchanged,
        // which is still consistent, because styles equal under equals have equal backgrounds and
        // so equal hash codes.
        if(background instanceof ColorBackground){
        	code = code ^ background.hashCode();        	
        }
	    return code;
    }

    /**
     * 测试这个Style是否与newStyle相同
     * @param object 要进行比较的Style
     * @return 如果两者相同, 返回true
     */
    public boolean equals(Object object) {
        // Same-instance shortcut; with interning, equal styles are usually the same object.
        if( object == this ) {
            return true;
        }
        if( !(object instanceof Style) ) {
            return false;
        }
        Style newStyle = (Style)object;
        // Compares through the getters, so getFRFont may fill a null font first. Object fields go
        // through ComparatorUtils.equals; primitives use ==.
        return  ComparatorUtils.equals(newStyle.getFormat(), this.getFormat()) &&
                ComparatorUtils.equals(newStyle.getFRFont(), this.getFRFont()) &&
                ComparatorUtils.equals(newStyle.getBackground(), this.getBackground()) &&
                newStyle.getBorderTop() == this.getBorderTop() &&
                newStyle.getBorderLeft() == this.getBorderLeft() &&
                newStyle.getBorderBottom() == this.getBorderBottom() &&
                newStyle.getBorderRight() == this.getBorderRight() &&
                ComparatorUtils.equals(newStyle.getBorderTopColor(), this.getBorderTopColor()) &&
                ComparatorUtils.equals(newStyle.getBorderLeftColor(), this.getBorderLeftColor()) &&
                ComparatorUtils.equals(newStyle.getBorderBottomColor(), this.getBorderBottomColor()) &&
                ComparatorUtils.equals(newStyle.getBorderRightColor(), this.getBorderRightColor()) &&
                newStyle.getHorizontalAlignment() == this.getHorizontalAlignment() &&
                newStyle.getVerticalAlignment() == this.getVerticalAlignment() &&
                newStyle.getTextStyle() == this.getTextStyle() &&
                newStyle.getVerticalText() == this.getVerticalText() &&
                newStyle.getTextDirection() == this.getTextDirection() &&
                newStyle.getRotation() == this.getRotation() &&
                newStyle.getImageLayout() == this.getImageLayout() &&
                newStyle.getPaddingLeft() == this.getPaddingLeft() &&
                newStyle.getPaddingRight() == this.getPaddingRight() &&
                newStyle.getSpacingBefore() == this.getSpacingBefore() &&
                newStyle.getSpacingAfter() == this.getSpacingAfter() &&
                newStyle.getLineSpacing() == this.getLineSpacing();
    }
    
    /**
     * Returns the receiver itself, so a clone is the same shared instance as the original.
     */
    public Object clone() throws CloneNotSupportedException {
    	return this;
    }
    
    /**
     * 反序列化时返回缓存中相同的样式实例
     * @return 缓存中的样式
     * @throws InvalidObjectException 子类没有实现readResolve时抛出
     */
    protected Object readResolve() throws InvalidObjectException {
        // Loads the Style class once through classForName and keeps it in styleClass. The check is
        // an exact class match, so any subclass instance reaching here throws.
        if (getClass() != (styleClass == null ? (styleClass = classForName("com.fr.base.Style")) : styleClass)) {
            throw new InvalidObjectException("subclass didn't correctly implement readResolve");
        }
        // Deserialization produces a fresh object. Looking it up collapses it onto a reachable
        // equal style, so interning holds across streams too.
        WeakReference ref = (WeakReference) initializeStyle.get(this);
        Object res = ref == null ? null : ref.get();
        // No live match: the object read from the stream becomes the cached instance for its
        // value.
        if (res == null) {
            res = this;
            initializeStyle.put(this, new WeakReference(res));
        }
        return res;
    }

     /**
      * Filled on the first readResolve call and reused after that; its visibility is package-wide.
      */
     static Class styleClass = null;

    // 按名称加载类, 找不到时抛出NoClassDefFoundError
     static Class classForName(String className) {
        // A missing class becomes NoClassDefFoundError, an unchecked error, so readResolve needs
        // no extra throws clause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
  
}
