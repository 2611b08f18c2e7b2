/*
 * Marks a float editor event, carrying only its source object.
 */
package com.fr.cell.event;

import java.util.EventObject;

public class FloatEditorEvent extends EventObject {

    public FloatEditorEvent(Object source) {
        super(source);
    }
}
