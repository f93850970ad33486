/*
 * Stand-in for the flat menu button the terminal monitor uses: served lanterna 2.1.9 has no
 * PlainButton. It is a lanterna Button that is created the same way.
 */
package com.googlecode.lanterna.gui.component;

import com.googlecode.lanterna.gui.Action;

public class PlainButton extends Button {
    public PlainButton(String text, Action onPressEvent) {
        super(text, onPressEvent);
    }
}
