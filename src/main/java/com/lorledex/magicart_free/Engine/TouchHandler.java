/*
 * Keeps each pointer's last position and down state, and queues one TouchEvent per reported
 * pointer change. onTouch fills both on the UI thread, while the render thread reads the state
 * through the getters and takes the queue with getTouchEvents, all under this object's lock.
 */
package com.lorledex.magicart_free.Engine;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the render view's touches on the UI thread and hands them to the render thread. Each
 * finger is known by its pointer id: the first finger is 0 and the second 1.
 */
public class TouchHandler implements View.OnTouchListener {
	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_UP = 1;
	public static final int TOUCH_DRAGGED = 2;
	/**
	 * add drops pointer ids from 10 up, so neither their events nor their state are kept.
	 */
	private static final int MAX_POINTERS = 10;

	public static class TouchEvent {
		public int type;
		public int pointer;
		public int x, y;
	}

	private final boolean[] isTouched = new boolean[MAX_POINTERS];
	private final int[] touchX = new int[MAX_POINTERS];
	private final int[] touchY = new int[MAX_POINTERS];
	private List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();

	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// For these actions the action index names the one pointer that went down or up: a
			// second finger landing gives POINTER_DOWN with its own index, and its id 1 becomes a
			// TOUCH_DOWN for pointer 1.
			add(event, index, TOUCH_DOWN, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			add(event, index, TOUCH_UP, false);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture lifts every pointer it still reports, so no finger stays marked
			// as down.
			for (int i = 0; i < event.getPointerCount(); i++)
				add(event, i, TOUCH_UP, false);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move reports every pointer at once, so each finger gets its own TOUCH_DRAGGED even
			// if only one of them moved.
			for (int i = 0; i < event.getPointerCount(); i++)
				add(event, i, TOUCH_DRAGGED, true);
			break;
		}
		// Consuming the down is what lets the view keep sending this gesture's later events.
		return true;
	}

	private void add(MotionEvent event, int index, int type, boolean down) {
		int pointer = event.getPointerId(index);
		if (pointer >= MAX_POINTERS)
			return;
		TouchEvent touchEvent = new TouchEvent();
		touchEvent.type = type;
		touchEvent.pointer = pointer;
		touchEvent.x = touchX[pointer] = (int) event.getX(index);
		touchEvent.y = touchY[pointer] = (int) event.getY(index);
		isTouched[pointer] = down;
		touchEvents.add(touchEvent);
	}

	public synchronized boolean isTouchDown(int pointer) {
		return pointer >= 0 && pointer < MAX_POINTERS && isTouched[pointer];
	}

	public synchronized int getTouchX(int pointer) {
		return pointer >= 0 && pointer < MAX_POINTERS ? touchX[pointer] : 0;
	}

	public synchronized int getTouchY(int pointer) {
		return pointer >= 0 && pointer < MAX_POINTERS ? touchY[pointer] : 0;
	}

	/**
	 * Hands over the events that came since the last call.
	 */
	public synchronized List<TouchEvent> getTouchEvents() {
		List<TouchEvent> events = touchEvents;
		// The caller owns the returned list; events that arrive afterwards go into the fresh one.
		touchEvents = new ArrayList<TouchEvent>();
		return events;
	}

	/**
	 * Drops the pending events and counts every finger as lifted.
	 */
	public synchronized void clear() {
		touchEvents.clear();
		for (int i = 0; i < MAX_POINTERS; i++)
			isTouched[i] = false;
	}
}
