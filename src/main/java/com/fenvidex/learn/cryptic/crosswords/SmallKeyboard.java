/*
 * On-screen QWERTY keyboard laid out from R.xml.qwerty; it handles its own key actions and passes
 * each key to a LetterListener as a character and a key code. Delete and space are translated to
 * KeyEvent codes, while other keys arrive as their character with Integer.MIN_VALUE as the code.
 * Key previews are switched off.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class SmallKeyboard extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    LetterListener keyListener;
    CharSequence keys = "QWERTYUIOPASDFGHJKLZXCVBNM\b";

    public SmallKeyboard(Context context, AttributeSet attrs) {
        // The XML constructor has no listener, so key presses are dropped until keyListener is
        // assigned.
        this(context, null, attrs);
    }

    public SmallKeyboard(Context context, LetterListener keyListener, AttributeSet attrs) {
        super(context, attrs);
        this.keyListener = keyListener;
        setOnKeyboardActionListener(this);
        setKeyboard(new Keyboard(getContext(), R.xml.qwerty));
        setPreviewEnabled(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (keyListener != null) {
            // MIN_VALUE marks an ordinary key: pressing Q sends ('Q', MIN_VALUE). For delete and
            // space, both values become the KeyEvent code, so the char passed is that code cast to
            // char.
            int keyCode = Integer.MIN_VALUE;
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                primaryCode = KeyEvent.KEYCODE_DEL;
                keyCode = KeyEvent.KEYCODE_DEL;
            } else if (primaryCode == ' ' ) {
                primaryCode = KeyEvent.KEYCODE_SPACE;
                keyCode = KeyEvent.KEYCODE_SPACE;
            }
            keyListener.onLetterSet((char) primaryCode, keyCode);
        }
    }

    @Override
    public void onPress(int primaryCode) {
        // Keeps previews off for delete and space presses.
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // switch off preview for erasing letters
            setPreviewEnabled(false);
        } else if (primaryCode == ' ') {
            setPreviewEnabled(false);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }


    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }
}
