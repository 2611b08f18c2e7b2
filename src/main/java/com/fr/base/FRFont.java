/*
 * Extends the AWT font with a foreground colour, an underline kind, strikethrough, shadow,
 * superscript and subscript, and hands out shared instances. Every getInstance overload passes its
 * values on to the nine-argument one, which looks in a static WeakHashMap under a key holding all
 * nine values and builds a font only on a miss. The apply methods copy the current values with one
 * replaced and go through the same factory. No method here changes a font after construction, so
 * clone returns the instance itself and readResolve routes deserialized fonts through the same
 * cache.
 */
package com.fr.base;

import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.InvalidObjectException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 其依赖FRFont是字符和文本的属性类。它描述了字形特征，例如其字体名称和类，其大小、样式、变换和其他几种属性。
 *   它由Style里面的fRFont属性使用。
 *
 */
public class FRFont extends Font implements Cloneable {
	
	private static final long serialVersionUID = -4341538101804628719L;
	
    /**
     * Shared by getInstance and readResolve, mapping FK keys to FRFont values. A WeakHashMap holds
     * keys weakly, and each key is created inside the call that stores it, so an entry can vanish
     * after garbage collection. The next request then builds a new font that is equal but not
     * identical.
     */
    private static Map initializeFRFont = new WeakHashMap(); 

    private Color foreground = Color.black; //前景色
    /**
     * Kept as a byte: the constructor narrows the int argument, so only values from -128 to 127
     * come back unchanged from getUnderline.
     */
    private byte underline = 0;
    private boolean strikethrough = false;
    private boolean shadow = false;
    private boolean superscript = false;
    private boolean subscript = false;

  /**
    * 获取一个默认的FRFont.
    */
    public static FRFont getInstance(){
    	// Logical family "Dialog", style 0 (plain), size 11, black, with no decorations.
    	return getInstance("Dialog", 0, 11);
    }
    
  /**
    * 获取根据传入的Font创建一个FRFont.
    * @param font 标准字体
    */
    public static FRFont getInstance(Font font){
    	// Only the name, style and size of the given font carry over; colour and decorations take
    	// the defaults of the three-argument overload.
    	return getInstance(font.getName(), font.getStyle(), font.getSize());
    }
    
  /**
    * 获取一个FRFont.
    * @param familyName 字体族名称
    * @param style 字型，如Font.BOLD等
    * @param size 字体大小
    */
    public static FRFont getInstance(String familyName, int style, int size){
    	return getInstance(familyName, style, size, Color.black, 0, false, false, false, false);
    }
    
   /**
    * 获取一个FRFont.
    * @param familyName 字体族名称
    * @param style 字型，如Font.BOLD等
    * @param size 字体大小
    * @param foreground 前景色
    */
    public static FRFont getInstance(String familyName, int style, int size, Color foreground){
    	return getInstance(familyName, style, size, foreground, 0, false, false, false, false);
    }
    
   /**
    * 获取一个FRFont.
    * @param familyName 字体族名称
    * @param style 字型，如Font.BOLD等
    * @param size 字体大小
    * @param foreground 前景色
    * @param underline 下划线 0 未设定, 1 单下划线，2 双下划线等
    */
    public static FRFont getInstance(String familyName, int style, int size, Color foreground, int underline){
    	return getInstance(familyName, style, size, foreground, underline, false, false, false, false);
    }
    
   /**
    * 获取一个FRFont.
    * @param familyName 字体族名称
    * @param style 字型，如Font.BOLD等
    * @param size 字体大小
    * @param foreground 前景色
    * @param underline 下划线 0 未设定, 1 单下划线，2 双下划线等
    * @param strikethrough 中划线
    * @param shadow 阴影
    * @param superscript 上标
    * @param subscript 下标
    */
    public static FRFont getInstance(String familyName, int style, int size, Color foreground, int underline, boolean strikethrough, boolean shadow, boolean superscript, boolean subscript){
        // Two requests share a font only when all nine values are equal; a null family name or
        // colour is accepted in the key.
        FK key = new FK(familyName, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
        Object valueFont = initializeFRFont.get(key);
        if (valueFont != null) {
            return (FRFont) valueFont;
        }

        FRFont frfont = new FRFont(familyName, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
        initializeFRFont.put(key, frfont);
        return frfont;
    }
    
    private FRFont(String familyName, int style, int size, Color foreground, int underline, boolean strikethrough, boolean shadow, boolean superscript, boolean subscript){
    	// Font's constructor stores family, style and size; the other six attributes live only in
    	// this subclass.
    	super(familyName, style, size);
    	
    	this.foreground = foreground;
    	this.underline = (byte)underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
        this.superscript = superscript;
        this.subscript = subscript;
    }
    
   /**
    * 返回字型名称
    * @return 字型名称
    */
    public String getStyleName(){
    	int style = this.getStyle();
    	
    	// The style is compared as a whole value: 1 gives bold, 2 italic, 3 bold-italic, and any
    	// other value, including 0, gives plain. Each text is looked up through Inter.
    	if(style == Font.BOLD) {
    		return Inter.getLocText("FRFont-bold");
    	} else if(style == Font.ITALIC){
    		return Inter.getLocText("FRFont-italic");
    	} else if(style == (Font.BOLD | Font.ITALIC)){
    		return Inter.getLocText("FRFont-bolditalic");
    	} else {
    		return Inter.getLocText("FRFont-plain");
    	}
    }
    
   /**
    * 根据字体族名称设置，返回更改字体族名称后的新字体
    * @param familyName 字体族名称
    * @return  新字体
    */
    public FRFont applyName(String familyName){
        // Reads Font's protected name, style and size fields plus this font's own attributes,
        // swapping in one argument. For example, applySize(14) on an 11-point bold red font
        // returns a 14-point bold red font and leaves this one as it was.
        return getInstance(familyName, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 根据字形设置，返回更改字形后的新字体
    * @param style 字形
    * @return 新字体
    */
    public FRFont applyStyle(int style){
        return getInstance(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 根据字体大小，返回更改字体大小后的新字体
    * @param size 字体大小
    * @return 新字体
    */
    public FRFont applySize(int size){
        return getInstance(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 根据颜色，返回更改颜色后的新字体
    * @param foreground 颜色
    * @return  新字体
    */
    public FRFont applyForeground(Color foreground){
        return getInstance(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 根据下划线要求，返回更改下划线后的新字体
    * @param underline 下划线 0 未设定, 1 单下划线，2 双下划线等
    * @return  新字体
    */
    public FRFont applyUnderline(int underline){
        return getInstance(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 根据删除线线要求，返回更改删除线后的新字体 
    * @param strikethrough 删除线
    * @return  新字体
    */
    public FRFont applyStrikethrough(boolean strikethrough){
        return getInstance(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 根据阴影线要求
    * @param shadow 阴影
    * @return 新字体
    */
    public FRFont applyShadow(boolean shadow){
        return getInstance(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 根据上标要求
    * @param superscript 上标
    * @return 新字体
    */
    public FRFont applySuperscript(boolean superscript){
        return getInstance(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 根据下标要求
    * @param subscript 下标
    * @return  新字体
    */
    public FRFont applySubscript(boolean subscript){
       return getInstance(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }
    
   /**
    * 返回颜色
    * @return 颜色
    */
    public Color getForeground(){
    	return this.foreground;
    }
   
   /**
    * 返回下划线
    * @return int 下划线 0 未设定, 1 单下划线，2 双下划线等
    */
    public int getUnderline(){
    	return this.underline;
    }
    
   /**
    * 是否有删除线
    * @return 是否有删除线
    */
    public boolean isStrikethrough(){
    	return this.strikethrough;
    }
    
   /**
    * 是否有阴影
    * @return 是否有阴影 
    */
    public boolean isShadow(){
    	return this.shadow;
    }
    
   /**
    * 是否是上标
    * @return 是上标
    */
    public boolean isSuperscript(){
    	return this.superscript;
    }
    
   /**
    * 是否是下标
    * @return 是下标
    */
    public boolean isSubscript(){
    	return this.subscript;
    }
    
    public int hashCode() {
    	// Only Font's hash and the foreground colour are mixed in. Fonts that differ just in their
    	// decorations get the same hash, and equals tells them apart.
    	int h = super.hashCode();
    	
		if (foreground != null) {
	        h += foreground.hashCode();
	    }
	    
        return h;
    }
    
    public boolean equals(Object object) {
    	if(object == this){
    		return true;
    	}

        if (object == null || !(object instanceof FRFont)) {
        	return false;
        }
        
        FRFont newFRFont = (FRFont) object;
        // super.equals compares the Font attributes. The colour is then compared null-tolerantly
        // through ComparatorUtils, and the five decoration values one by one.
        return super.equals(object)
                && ComparatorUtils.equals(newFRFont.getForeground(), this.getForeground())
                && newFRFont.getUnderline() == this.getUnderline()
                && newFRFont.isStrikethrough() == this.isStrikethrough()
                && newFRFont.isShadow() == this.isShadow()
                && newFRFont.isSuperscript() == this.isSuperscript()
                && newFRFont.isSubscript() == this.isSubscript();
    }
    
    public Object clone() throws CloneNotSupportedException{
    	// Returns the same shared instance rather than a copy.
    	return this;
    }

    /**
     * Value key for the cache, holding the same nine attributes that getInstance receives.
     */
    private static class FK {
        String name;
        int style;
        int size;
        Color foreground;
        int underline;
        boolean strikethrough;
        boolean shadow;
        boolean superscript;
        boolean subscript;
       
        FK(FRFont frFont) {
        	// Lets readResolve look up a deserialized font under the same values getInstance would
        	// use.
        	this(frFont.name, frFont.style, frFont.size, frFont.foreground, frFont.underline, frFont.strikethrough, frFont.shadow, frFont.superscript, frFont.subscript);
        }

        FK(String name, int style, int size, Color foreground, int underline, boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
            this.name = name;
            this.style = style;
            this.size = size;
            this.foreground = foreground;
            this.underline = underline;
            this.strikethrough = strikethrough;
            this.shadow = shadow;
            this.superscript = superscript;
            this.subscript = subscript;            
        }

        public int hashCode() {
            // XORs only the name, style, size and colour; the other five fields are checked in
            // equals. For example, style 1 with size 12 contributes 1^12 = 13 before the name and
            // colour hashes are mixed in.
            return (name != null ? name.hashCode() : 0) ^ style ^ size ^ (foreground != null ? foreground.hashCode() : 0);
        }

        public boolean equals(Object obj) {
        	if(obj == this){
        		return true;
        	}
        	
            if (!(obj instanceof FK)) {
                return false;
            }
            
            FK key = (FK) obj;
            // Returns false when exactly one name is null; the comparison below treats two null
            // names as equal.
            if (name == null && key.name != null || key.name == null && name != null) {
                return false;
            }
            return (name == null || name.equals(key.name))
                    && style == key.style
                    && size == key.size
                    && ComparatorUtils.equals(foreground, key.foreground)
                    && underline == key.underline
                    && strikethrough == key.strikethrough
                    && shadow == key.shadow
                    && superscript == key.superscript
                    && subscript == key.subscript;
        }
    }
    
   /**
    * 确保既没有按照不正确的子类实现readResolve
    */
    protected Object readResolve() throws InvalidObjectException {
    	// Requires the exact runtime class, loading the FRFont Class object into frFontClass on
    	// first use. A subclass instance fails with InvalidObjectException.
    	if (getClass() != (frFontClass != null ? frFontClass : (frFontClass = classForName("com.fr.base.FRFont")))) {
    		throw new InvalidObjectException("subclass didn't correctly implement readResolve");
    	}

    	// Returns the cached equal font if there is one. Otherwise it registers this deserialized
    	// object, so later getInstance calls with the same values return it.
    	FK key = new FK(this);
        Object res = initializeFRFont.get(key);
        if (res == null) {
            res = this;
            initializeFRFont.put(key, res);
        }
        
        return res;
    }

    /**加载类，找不到时把ClassNotFoundException转为NoClassDefFoundError抛出*/
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked error, so callers need no checked-exception
            // handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Set on the first readResolve call and reused afterwards.
     */
    static Class frFontClass;//FRFont类的缓存
}
