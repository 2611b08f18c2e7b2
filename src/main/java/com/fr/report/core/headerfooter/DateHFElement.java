/*
 * Text element whose shown text is the current date, formatted each time getText is called instead
 * of being stored; the default pattern is year-month-day and any Format can be set. A clone gets
 * its own copy of the format, so changing one element's format leaves the other alone.
 */
package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * headerfooter element for date
 * 
 */
public class DateHFElement extends TextHFElement {

    private Format dateFormat = null;


    public DateHFElement() {
        // The implicit super() first runs TextHFElement's no-arg constructor, giving empty text
        // and the default font, before the format is set.
        this.setFormat(new SimpleDateFormat("yyyy-MM-dd"));
    }

    public DateHFElement(FRFont frFont) {
        this(frFont, new SimpleDateFormat("yyyy-MM-dd"));
    }

    public DateHFElement(FRFont frFont, DateFormat format) {
        super("", frFont);
        setFormat(format);
    }

    /**
     * Evaluated on every call, so two calls can give different text; it needs a non-null format.
     */
    public String getText() {
        return getFormat().format(Calendar.getInstance().getTime());

    }

    public Format getFormat() {
        return dateFormat;

    }

    public void setFormat(Format dateFormat) {
        this.dateFormat = dateFormat;

    }

    public Object clone() throws CloneNotSupportedException {
        DateHFElement newElement = (DateHFElement) super.clone();
        if (this.getFormat() != null) {
            newElement.setFormat((Format) this.getFormat().clone());
        }
        return newElement;
    }

}
