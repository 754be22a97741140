/*
 * Connects a soft keyboard to an AnswerView. Its editable buffer is the view's spannableText, and
 * key-up events become deletes, keyboard dismissal or typed letters. Key-down events are ignored,
 * and every event is reported as handled.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class AnswerInputConnection extends BaseInputConnection {

    private AnswerView answerView;

    private SpannableStringBuilder editable = new SpannableStringBuilder();

    AnswerInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        answerView = (AnswerView) targetView;
        // Replaces the empty builder from the field initialiser, so getEditable returns the view's
        // own text.
        editable = answerView.spannableText;
    }

    @Override
    public Editable getEditable() {
        return editable;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            answerView.deleteBackward();
        } else if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            answerView.hideKeyboard();
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // getUnicodeChar reflects the event's meta state, so the letter may be upper or lower
            // case; only key codes A to Z are passed on.
            char letter = (char) event.getUnicodeChar();
            if (event.getKeyCode() >= KeyEvent.KEYCODE_A && event.getKeyCode() <= KeyEvent.KEYCODE_Z) {
                answerView.typeLetter(letter);
            }
        }
        return true;
    }
}
