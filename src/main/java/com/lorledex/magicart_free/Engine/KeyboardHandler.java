package com.lorledex.magicart_free.Engine;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the render view's key presses for the render thread. Back is consumed here, so the
 * screen decides what it does.
 */
public class KeyboardHandler implements View.OnKeyListener {
	public static final int KEY_DOWN = 0;
	public static final int KEY_UP = 1;

	public static class KeyEvent {
		public int type;
		public int keyCode;
	}

	private List<KeyEvent> keyEvents = new ArrayList<KeyEvent>();

	@Override
	public synchronized boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
		int action = event.getAction();
		if (action != android.view.KeyEvent.ACTION_DOWN && action != android.view.KeyEvent.ACTION_UP)
			return false;
		KeyEvent keyEvent = new KeyEvent();
		keyEvent.type = action == android.view.KeyEvent.ACTION_DOWN ? KEY_DOWN : KEY_UP;
		keyEvent.keyCode = keyCode;
		keyEvents.add(keyEvent);
		return keyCode == android.view.KeyEvent.KEYCODE_BACK;
	}

	/**
	 * Hands over the key events that came since the last call.
	 */
	public synchronized List<KeyEvent> getKeyEvents() {
		List<KeyEvent> events = keyEvents;
		keyEvents = new ArrayList<KeyEvent>();
		return events;
	}

	public synchronized void clear() {
		keyEvents.clear();
	}
}
