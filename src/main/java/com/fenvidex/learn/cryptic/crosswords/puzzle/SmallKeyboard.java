package com.fenvidex.learn.cryptic.crosswords.puzzle;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.fenvidex.learn.cryptic.crosswords.R;

public class SmallKeyboard extends KeyboardView implements KeyboardView.OnKeyboardActionListener {


	CharSequence letters = "QWERTYUIOPASDFGHJKLZXCVBNM\b";

	KeyHandler keyHandler;

	public SmallKeyboard(Context context, AttributeSet attr) {
		this(context, null, attr);
	}

	/**
	 * A null keyHandler is allowed, as the two-argument constructor passes; every key press is
	 * then ignored.
	 */
	public SmallKeyboard(Context context, KeyHandler keyHandler, AttributeSet attr) {
		super(context, attr);

		this.keyHandler = keyHandler;

		// The view is its own listener, so its onKey and onPress receive the key events.
		this.setOnKeyboardActionListener(this);
		this.setKeyboard(new Keyboard(this.getContext(), R.xml.qwerty));

		this.setPreviewEnabled(false); // NOTE Do not show the preview balloons
	}

	public void onKey(int primaryCode, int[] keyCodes) {

		if (keyHandler != null) {

			// Integer.MIN_VALUE marks an ordinary key. For delete and space, the char passed on is
			// the KeyEvent code rather than a typed character, so the handler should test keyCode
			// first.
			int keyCode = Integer.MIN_VALUE;

			// Types of key events that we need to respond to, and return
			// the key code for the main controller to process
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				primaryCode = KeyEvent.KEYCODE_DEL;
				keyCode = KeyEvent.KEYCODE_DEL;
			} else if (primaryCode == ' ') {
				primaryCode = KeyEvent.KEYCODE_SPACE;
				keyCode = KeyEvent.KEYCODE_SPACE;
			} else {
				keyCode = Integer.MIN_VALUE;
			}

			keyHandler.onLetterEntered((char) primaryCode, keyCode);

		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onPress(int primaryCode) {
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			this.setPreviewEnabled(false);
		} else if (primaryCode == ' ') {
			this.setPreviewEnabled(false);
		}
	}

	public void onRelease(int primaryCode) {

	}

	public void onText(CharSequence text) {

	}

	public void swipeDown() {

	}

	public void swipeLeft() {

	}

	public void swipeRight() {

	}

	public void swipeUp() {

	}

}
