/*
 * Shows a one-box dialog for a Java regular expression that filters rows through the TxtRootWin
 * singleton. Pressing Enter makes the box lose focus and then regain it. A focus listener saves
 * the typed text when focus is lost. When focus returns it clears the filter for empty text, or
 * compiles and installs the pattern, or reports a syntax error and keeps the dialog open. The
 * listener skips the box's first focus so the dialog does not close as it opens, and Escape closes
 * without changing the filter.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Interactable;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.InteractableComponent;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.TextBox;
import com.googlecode.lanterna.gui.listener.ComponentListener;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexFilterInputTextBox extends Window {

    private final TextBox _regexTextBox;

    public RegexFilterInputTextBox(String title) {
        
        super(title);

        Panel regexPanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);
        Panel labelArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
        Panel regexInputArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);

        labelArea.addComponent(new EmptySpace());
        regexInputArea.addComponent(new EmptySpace());

        labelArea.addComponent(new Label("Enter Java Regex Pattern :"));
        labelArea.addComponent(new Label("(hit enter to disable pattern match)"));

        _regexTextBox = new TextBox("", 60);
        regexInputArea.addComponent(_regexTextBox);

        labelArea.addComponent(new EmptySpace());
        regexInputArea.addComponent(new EmptySpace());

        regexPanel.addComponent(labelArea);
        regexPanel.addComponent(regexInputArea);

        this.addComponent(regexPanel);

        class RegexListener implements ComponentListener {

            /**
             * Counts only the first focus gain. While it is 0, focus losses are ignored; once it
             * is 1, every gain acts on the saved text.
             */
            short callBackEntry;

            /**
             * Text the box held when it last lost focus. It stays null until the first loss after
             * the first focus.
             */
            String regexPatternStr = null;

            public void onComponentInvalidated(Component component) {}

            public void onComponentLostFocus(InteractableComponent interactableComponent) {
                if (callBackEntry != 0) { // ignore first call
                    regexPatternStr = _regexTextBox.getText();
                }
            }

            public void onComponentReceivedFocus(InteractableComponent interactableComponent) {
                String patStr;
                // The box is refilled with the installed pattern, or "" when no filter is set,
                // before the saved text is used. That is why the error path puts the typed text
                // back.
                Pattern pattern = TxtRootWin.getSingletonInstance().getInclRowFilterRegex(); 
                
                patStr = (pattern != null) ? pattern.pattern() : "";
                        
                _regexTextBox.setText(patStr);

                // Empty saved text after the first focus turns the filter off and closes the
                // dialog. Non-empty text is compiled instead.
                if ((callBackEntry != 0) && ((regexPatternStr == null) || (regexPatternStr.length() == 0))) {
                    setPatternString(null);
                } else if (regexPatternStr != null) {
                    try {
                        setRegexPatternFromTextBox(_regexTextBox, regexPatternStr);
                    } catch (PatternSyntaxException pse) {
                        // On a bad pattern such as "ab(", the installed filter stays unchanged,
                        // the error is shown and the typed text is restored so it can be edited.
                        // The return skips close().
                        showPatternError(_regexTextBox, pse, getOwner());
                        
                        _regexTextBox.setText(regexPatternStr);
                        return;
                    }
                } else {
                    // first focus: only count the call
                    callBackEntry++;
                    return;
                }
                close();
            }

        }

        RegexListener regexTBListener = new RegexListener();
        _regexTextBox.addComponentListener(regexTBListener);
        setFocus(_regexTextBox);
        // The box took the focus when it was added, so its first focus is counted here.
        _regexTextBox.onEnterFocus(Interactable.FocusChangeDirection.DOWN);

        Action cancelAction = new Action() {

            public void doAction() {
                close();
            }

        };

        // Escape is bound on both panels so that either one cancels. Cancelling leaves the filter
        // as it was.
        regexPanel.addShortcut(Key.Kind.Escape, cancelAction);
        regexInputArea.addShortcut(Key.Kind.Escape, cancelAction);

    }

    /**
     * The box is the window's only interactable, so Enter cannot move the focus away and back:
     * leave and re-enter it here, which lets the listener act on the entered pattern.
     */
    @Override
    public void onKeyPressed(Key key) {
        if (key.getKind() == Key.Kind.Enter) {
            _regexTextBox.onLeaveFocus(Interactable.FocusChangeDirection.DOWN);
            _regexTextBox.onEnterFocus(Interactable.FocusChangeDirection.DOWN);
            return;
        }
        super.onKeyPressed(key);
    }

    static public void setPatternString(Pattern pat){
        TxtRootWin.getSingletonInstance().setInclRegexFilterRegex(pat);
    }
    static public void setRegexPatternFromTextBox(TextBox regexTextBox, String regexPatternStr)
    throws PatternSyntaxException {
        Pattern pat = null;

        // Pattern.compile throws before setPatternString runs, so a syntax error never replaces
        // the installed filter.
        pat = Pattern.compile(regexPatternStr);
        setPatternString(pat);
    }

    static public void showPatternError(TextBox regexTextBox, PatternSyntaxException pse,
            GUIScreen owner) {

        String msg;

        // Let the users know
        msg = pse.getMessage();

        PopMessage.showMessage("Error", "regex Pattern syntax error please re-enter Pattern: \n" + msg);
    }

}
