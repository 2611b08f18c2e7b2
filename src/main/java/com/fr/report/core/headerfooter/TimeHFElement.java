/*
 * Date element whose default pattern shows hours, minutes and seconds on a 24-hour clock; the text
 * is still the current moment, formatted on each getText call.
 */
package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * headerfooter element for time
 * 
 */

public class TimeHFElement extends DateHFElement {

    /**
     * The implicit super() first sets DateHFElement's date pattern, which this line then replaces.
     */
    public TimeHFElement() {
        this.setFormat(new SimpleDateFormat("HH:mm:ss"));
    }

    public TimeHFElement(FRFont frFont) {
        this(frFont, new SimpleDateFormat("HH:mm:ss"));
    }

    public TimeHFElement(FRFont frFont, DateFormat format) {
        super(frFont, format);
    }

}
