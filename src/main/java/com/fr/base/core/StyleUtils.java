/*
 * Builds derived cell styles for a report. applyCellStyle takes the differences between an old and
 * a new style and replays only those differences onto a third style. Any attribute on which old
 * and new agree is left as the third style already has it. The font setters here each read the
 * style's FRFont, or the default font from FRContext when the style has none, change one property
 * and derive a style from the result. Two further helpers turn a Format or an FRFont into a
 * string.
 */
package com.fr.base.core;

import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.Background;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.logging.Level;

public class StyleUtils {

    /**
     * Every member is static, so the constructor is private and no instance is created.
     */
    private StyleUtils() {
    }

    /**
     * 修改CellStyle
     *
     * @param oldStyle    老风格
     * @param newStyle    将要修改的风格
     * @param changeStyle 要应用的风格
     * @return 风格
     */
    public static Style applyCellStyle(Style oldStyle, Style newStyle, Style changeStyle) {
        // A null target yields null at once, before the null old and new styles are replaced.
        if (changeStyle == null) {
            return changeStyle;
        }
        // A null old or new style is treated as Style.DEFAULT_STYLE, so a missing side counts as
        // the default values when differences are sought. For example, a null oldStyle with a
        // newStyle whose top border is not the default copies that top border onto changeStyle.
        oldStyle = (oldStyle == null) ? Style.DEFAULT_STYLE : oldStyle;
        newStyle = (newStyle == null) ? Style.DEFAULT_STYLE : newStyle;

        // 格式的比较，如果相同则跳过
        if (!ComparatorUtils.equals(newStyle.getFormat(), oldStyle.getFormat())) {
            // When the formats differ, the new one is copied as it is: null clears changeStyle's
            // format, otherwise a clone is set so the result does not share newStyle's Format
            // instance.
            if (newStyle.getFormat() == null) {
                changeStyle = changeStyle.deriveFormat(null);
            } else {
                changeStyle = changeStyle.deriveFormat((Format) newStyle.getFormat().clone());
            }
        }

        // 字体的比较，如果相同则跳过
        if (!ComparatorUtils.equals(newStyle.getFRFont(), oldStyle.getFRFont())) {
            // Differing fonts are handled in three cases. A null new font clears the font, and a
            // null old font copies the whole new font. Otherwise each property is compared and
            // only the changed ones are applied through the setters below, so changeStyle keeps
            // its own values for the rest. For example, with old size 10, new size 12, and
            // changeStyle at size 9 and bold, the result is size 12 and still bold.
            FRFont newFont = newStyle.getFRFont();
            FRFont oldFont = oldStyle.getFRFont();
            if (newFont == null) {
                changeStyle = changeStyle.deriveFRFont(null);
            } else if (oldFont == null) {
                changeStyle = changeStyle.deriveFRFont(newFont);
            } else {
                // Each setter starts from changeStyle's current font, or the default font when it
                // has none, so each call builds on the result of the one before.
                if (!ComparatorUtils.equals(newFont.getFontName(), oldFont.getFontName())) {
                    changeStyle = StyleUtils.setReportFontName(changeStyle, newFont.getFontName());
                }
                if (newFont.getStyle() != oldFont.getStyle()) {
                    changeStyle = StyleUtils.setReportFontStyle(changeStyle, newFont.getStyle());
                }
                if (newFont.getSize() != oldFont.getSize()) {
                    changeStyle = StyleUtils.setReportFontSize(changeStyle, newFont.getSize());
                }
                if (!ComparatorUtils.equals(newFont.getForeground(), oldFont.getForeground())) {
                    changeStyle = StyleUtils.setReportFontForeground(changeStyle, newFont.getForeground());
                }
                if (newFont.getUnderline() != oldFont.getUnderline()) {
                    // The int variant is used so the exact underline value of the new font is
                    // copied, not just on or off.
                    changeStyle = StyleUtils.setReportFontUnderline2(changeStyle, newFont.getUnderline());
                }
                if (newFont.isStrikethrough() != oldFont.isStrikethrough()) {
                    changeStyle = StyleUtils.setReportFontStrikethrough(changeStyle, newFont.isStrikethrough());
                }
                if (newFont.isShadow() != oldFont.isShadow()) {
                    changeStyle = StyleUtils.setReportFontShadow(changeStyle, newFont.isShadow());
                }
                if (newFont.isSuperscript() != oldFont.isSuperscript()) {
                    changeStyle = StyleUtils.setReportSuperscript(changeStyle, newFont.isSuperscript());
                }
                if (newFont.isSubscript() != oldFont.isSubscript()) {
                    changeStyle = StyleUtils.setReportSubscript(changeStyle, newFont.isSubscript());
                }
            }
        }

        // 背景的比较，如果相同则跳过
        if (!ComparatorUtils.equals(newStyle.getBackground(), oldStyle.getBackground())) {
            if (newStyle.getBackground() == null) {
                // 如果是null， 则直接将Style的背景变为null
                changeStyle = changeStyle.deriveBackground(null);
            } else {
                try {
                    // The background is cloned so the result holds its own copy; if cloning fails,
                    // the warning is logged and changeStyle keeps its previous background.
                    changeStyle = changeStyle.deriveBackground((Background) newStyle.getBackground().clone());
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }

        // 边框的比较，如果相同则跳过
        int bt = changeStyle.getBorderTop();
        // The eight border values start from changeStyle, because deriveBorder below replaces all
        // eight at once. Sides where old and new agree thus keep changeStyle's width and color.
        int bb = changeStyle.getBorderBottom();
        int bl = changeStyle.getBorderLeft();
        int br = changeStyle.getBorderRight();
        Color tc = changeStyle.getBorderTopColor();
        Color bc = changeStyle.getBorderBottomColor();
        Color lc = changeStyle.getBorderLeftColor();
        Color rc = changeStyle.getBorderRightColor();
        // Set when any width or color differs; when none does, deriveBorder is skipped and the
        // border stays as it is.
        boolean needReset = false;
        if (newStyle.getBorderTop() != oldStyle.getBorderTop()) {
            bt = newStyle.getBorderTop();
            needReset = true;
        }
        if (newStyle.getBorderLeft() != oldStyle.getBorderLeft()) {
            bl = newStyle.getBorderLeft();
            needReset = true;
        }
        if (newStyle.getBorderBottom() != oldStyle.getBorderBottom()) {
            bb = newStyle.getBorderBottom();
            needReset = true;
        }
        if (newStyle.getBorderRight() != oldStyle.getBorderRight()) {
            br = newStyle.getBorderRight();
            needReset = true;
        }
        if (!ComparatorUtils.equals(newStyle.getBorderTopColor(), oldStyle.getBorderTopColor())) {
            tc = newStyle.getBorderTopColor();
            needReset = true;
        }
        if (!ComparatorUtils.equals(newStyle.getBorderLeftColor(), oldStyle.getBorderLeftColor())) {
            lc = newStyle.getBorderLeftColor();
            needReset = true;
        }
        if (!ComparatorUtils.equals(newStyle.getBorderBottomColor(), oldStyle.getBorderBottomColor())) {
            bc = newStyle.getBorderBottomColor();
            needReset = true;
        }
        if (!ComparatorUtils.equals(newStyle.getBorderRightColor(), oldStyle.getBorderRightColor())) {
            rc = newStyle.getBorderRightColor();
            needReset = true;
        }
        if (needReset) {
            // Arguments go in top, bottom, left, right order, each width followed by its color,
            // unlike the order of the checks above.
            changeStyle = changeStyle.deriveBorder(bt, tc, bb, bc, bl, lc, br, rc);
        }

        // 水平对齐的比较，如果相同则跳过
        if (newStyle.getHorizontalAlignment() != oldStyle.getHorizontalAlignment()) {
            // This and the following attributes are single values compared with !=. Each one that
            // differs is copied from newStyle, and the rest keep changeStyle's value.
            changeStyle = changeStyle.deriveHorizontalAlignment(newStyle.getHorizontalAlignment());
        }

        // 垂直对齐的比较，如果相同则跳过
        if (newStyle.getVerticalAlignment() != oldStyle.getVerticalAlignment()) {
            changeStyle = changeStyle.deriveVerticalAlignment(newStyle.getVerticalAlignment());
        }

        // 文本类型的比较，如果相同则跳过
        if (newStyle.getTextStyle() != oldStyle.getTextStyle()) {
            changeStyle = changeStyle.deriveTextStyle(newStyle.getTextStyle());
        }

        // 图片布局的比较，如果相同则跳过
        if (newStyle.getImageLayout() != oldStyle.getImageLayout()) {
            changeStyle = changeStyle.deriveImageLayout(newStyle.getImageLayout());
        }

        // 竖直排版的比较，如果相同则跳过
        if (newStyle.getVerticalText() != oldStyle.getVerticalText()) {
            changeStyle = changeStyle.deriveVerticalText(newStyle.getVerticalText());
        }

        // 文字方向的比较，如果相同则跳过
        if (newStyle.getTextDirection() != oldStyle.getTextDirection()) {
            changeStyle = changeStyle.deriveTextDirection(newStyle.getTextDirection());
        }

        // 文字旋转的比较，如果相同则跳过
        if (newStyle.getRotation() != oldStyle.getRotation()) {
            changeStyle = changeStyle.deriveRotation(newStyle.getRotation());
        }

        // 左缩进的比较，如果相同则跳过
        if (newStyle.getPaddingLeft() != oldStyle.getPaddingLeft()) {
            changeStyle = changeStyle.derivePaddingLeft(newStyle.getPaddingLeft());
        }

        // 右缩进的比较，如果相同则跳过
        if (newStyle.getPaddingRight() != oldStyle.getPaddingRight()) {
            changeStyle = changeStyle.derivePaddingRight(newStyle.getPaddingRight());
        }

        // 行上面的空格数目的比较，如果相同则跳过
        if (newStyle.getSpacingBefore() != oldStyle.getSpacingBefore()) {
            changeStyle = changeStyle.deriveSpacingBefore(newStyle.getSpacingBefore());
        }

        // 行下面的空格数目的比较，如果相同则跳过
        if (newStyle.getSpacingAfter() != oldStyle.getSpacingAfter()) {
            changeStyle = changeStyle.deriveSpacingAfter(newStyle.getSpacingAfter());
        }

        // 行间距的比较，如果相同则跳过
        if (newStyle.getLineSpacing() != oldStyle.getLineSpacing()) {
            changeStyle = changeStyle.deriveLineSpacing(newStyle.getLineSpacing());
        }

        // Each derive result was reassigned to changeStyle, so this is the style after every
        // applied difference. When old and new match everywhere, it is the same object that was
        // passed in.
        return changeStyle;
    }


    /**
     * 设置字型名称.
     *
     * @param oldStyle 原style
     * @param name     字型名
     */
    public static Style setReportFontName(Style oldStyle, String name) {
        // The fallback to the default font lets a style without a font still receive a name; only
        // the name is replaced.
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }

        FRFont derivedFont = frFont.applyName(name);
        return oldStyle.deriveFRFont(derivedFont);
    }

    /**
     * 设置字型风格.
     *
     * @param oldStyle 原style
     * @param style    字型风格
     */
    public static Style setReportFontStyle(Style oldStyle, int style) {
        // The value goes to applyStyle as a whole java.awt.Font style mask, such as Font.BOLD |
        // Font.ITALIC. Unlike the bold and italic helpers below, no existing bits of the font are
        // merged in here.
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }

        FRFont derivedFont = frFont.applyStyle(style);
        return oldStyle.deriveFRFont(derivedFont);
    }

    /**
     * 加粗非粗体字型.
     *
     * @param oldStyle 原style
     */
    public static Style boldReportFont(Style oldStyle) {
        // Sets bold while keeping the font's italic state.
        return innerBoldCellFont(oldStyle, true);
    }

    /**
     * 去粗体字型.
     *
     * @param oldStyle 原style
     */
    public static Style unBoldReportFont(Style oldStyle) {
        // Clears bold while keeping the font's italic state.
        return innerBoldCellFont(oldStyle, false);
    }

    /**
     * 加粗或去粗体字型.
     *
     * @param oldStyle 原style
     * @param bold     加粗或去粗
     */
    private static Style innerBoldCellFont(Style oldStyle, boolean bold) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }

        // The new mask is built from the bold flag plus the font's current italic state. An italic
        // font made bold gets Font.BOLD | Font.ITALIC (1 | 2 = 3), and unbolding it leaves
        // Font.ITALIC (2).
        int style = Font.PLAIN;
        if (bold) {
            style = frFont.isItalic() ? Font.BOLD | Font.ITALIC : Font.BOLD;
        } else {
            style = frFont.isItalic() ? Font.ITALIC : Font.PLAIN;
        }

        FRFont derivedFont = frFont.applyStyle(style);
        return oldStyle.deriveFRFont(derivedFont);
    }

    /**
     * 设置斜体字型.
     *
     * @param oldStyle 原style
     */
    public static Style italicReportFont(Style oldStyle) {
        // Sets italic while keeping the font's bold state.
        return innerItalicCellFont(oldStyle, true);
    }

    /**
     * 去斜体字型.
     *
     * @param oldStyle 原style
     */
    public static Style unItalicReportFont(Style oldStyle) {
        // Clears italic while keeping the font's bold state.
        return innerItalicCellFont(oldStyle, false);
    }

    /**
     * 设置快速设置斜体字型或去斜体字型.
     *
     * @param border   加斜或去斜
     * @param oldStyle 原style
     */
    private static Style innerItalicCellFont(Style oldStyle, boolean border) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }

        // Mirrors the bold helper: the font's current bold state is kept and only italic follows
        // border. A bold font made italic gets 3, and made non-italic gets Font.BOLD (1).
        int style = Font.PLAIN;
        if (border) {
            style = frFont.isBold() ? Font.BOLD | Font.ITALIC : Font.ITALIC;
        } else {
            style = frFont.isBold() ? Font.BOLD : Font.PLAIN;
        }

        FRFont derivedFont = frFont.applyStyle(style);
        return oldStyle.deriveFRFont(derivedFont);
    }

    /**
     * 设置是否划除字型.
     *
     * @param oldStyle      原style
     * @param strikethrough 是否划除字型
     */
    public static Style setReportFontStrikethrough(Style oldStyle,
                                                   boolean strikethrough) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }
        // Only the strikethrough flag changes; the other font properties come from the style's
        // font or the default.
        frFont = frFont.applyStrikethrough(strikethrough);

        return oldStyle.deriveFRFont(frFont);
    }


    /**
     * 设置阴影字.
     *
     * @param oldStyle 原style
     * @param shadow   阴影
     */
    public static Style setReportFontShadow(Style oldStyle, boolean shadow) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }
        // Only the shadow flag changes, on the style's font or the default font.
        frFont = frFont.applyShadow(shadow);

        return oldStyle.deriveFRFont(frFont);
    }


    /**
     * 设置上标.
     *
     * @param oldStyle    原style
     * @param superscript 上标
     */
    public static Style setReportSuperscript(Style oldStyle, boolean superscript) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }
        // Only the superscript flag changes; subscript is passed through untouched here.
        frFont = frFont.applySuperscript(superscript);

        return oldStyle.deriveFRFont(frFont);
    }

    /**
     * 设置下标.
     *
     * @param oldStyle  原style
     * @param subscript 下标
     */
    public static Style setReportSubscript(Style oldStyle, boolean subscript) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }
        // Only the subscript flag changes; superscript is passed through untouched here.
        frFont = frFont.applySubscript(subscript);

        return oldStyle.deriveFRFont(frFont);
    }

    /**
     * 设置下划线.
     *
     * @param border   加划或去划
     * @param oldStyle 原style
     */
    public static Style setReportFontUnderline(Style oldStyle, boolean border) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }
        // 1: 单下划线, 0: 无下划线
        if (border) {
            // true maps to the value 1 and false to 0, so other underline kinds can be set only
            // through setReportFontUnderline2.
            frFont = frFont.applyUnderline(1);
        } else {
            frFont = frFont.applyUnderline(0);
        }

        return oldStyle.deriveFRFont(frFont);
    }

    /**
     * 设置下划线.
     *
     * @param oldStyle  原style
     * @param underline 下划线
     */
    public static Style setReportFontUnderline2(Style oldStyle, int underline) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }
        // The int is handed to applyUnderline with no range check in this method.
        frFont = frFont.applyUnderline(underline);

        return oldStyle.deriveFRFont(frFont);
    }


    /**
     * 设置字号.
     *
     * @param oldStyle 原style
     * @param size     字号
     */
    public static Style setReportFontSize(Style oldStyle, int size) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }

        // For example, a style without a font given size 12 gets the default font at size 12.
        FRFont derivedFont = frFont.applySize(size);
        return oldStyle.deriveFRFont(derivedFont);
    }

    /**
     * 设置前景色.
     *
     * @param oldStyle   原style
     * @param foreground 前景色
     */
    public static Style setReportFontForeground(Style oldStyle,
                                                Color foreground) {
        FRFont frFont = oldStyle.getFRFont();
        if (frFont == null) {
            DefaultValues v = FRContext.getDefaultValues();
            frFont = v.getFRFont();
        }
        // The color, null included, is passed to applyForeground as given.
        frFont = frFont.applyForeground(foreground);

        return oldStyle.deriveFRFont(frFont);
    }


    /**
     * 格式类型到字符串的转换
     */
    public static String formatToPattern(Format type) {
        // Only SimpleDateFormat and DecimalFormat have a pattern to return. Null and any other
        // Format give an empty string, so callers cannot tell null from an unsupported type.
        if (type == null) {
            return "";
        }
        if (type instanceof SimpleDateFormat) {
            // For example, a SimpleDateFormat built from yyyy-MM-dd returns yyyy-MM-dd.
            return ((SimpleDateFormat) type).toPattern();
        } else if (type instanceof DecimalFormat) {
            return ((DecimalFormat) type).toPattern();
        } else {
            return "";
        }
    }

    /**
     * 字型到字符串的转换
     */
    public static String frFontToString(FRFont frFont) {
        // Null gives an empty string; otherwise the form is [family,style name,size], so a 12
        // point font yields a string ending in ,12].
        if (frFont == null) {
            return "";
        }

        return "[" + frFont.getFamily() + "," + frFont.getStyleName() + ","
                + frFont.getSize() + "]";
    }

}
