/*
 * Blank filler component that paints its whole area with spaces in a chosen theme category, so the
 * padding shows that category's colors instead of staying unstyled.
 */
package com.ibm.datatools.dsweb.otstext.custom;

import com.googlecode.lanterna.gui.TextGraphics;
import com.googlecode.lanterna.gui.Theme;
import com.googlecode.lanterna.gui.component.EmptySpace;

public class StylishSpace extends EmptySpace{
	
	 private Theme.Category _style;
     @Override
     public void repaint(TextGraphics graphics) {
         graphics.applyTheme(_style);
         graphics.fillArea(' ');
     }
     
     public StylishSpace(Theme.Category style, int width, int height){
    	 super(width, height);
    	 this._style=style;
     }
}
