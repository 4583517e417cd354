/*
 * Declares what a running game offers its screens: input handlers, the Android context, size and
 * orientation, screen switching, back-press handling, event messages and a menu.
 */
package com.lorledex.magicart_free.Engine;

import android.content.Context;

public interface Game {
    TouchHandler getTouch();
    KeyboardHandler getKey();
    Screen getCurrentScreen();
    Context getContext();
    int getOrientation();

    Screen getStartScreen();
    int getWidth();
    int getHeight();
    
    void setScreen(Screen screen);
    boolean backPressed(boolean main);

	void sendMessage(int event, int value);

	void showMenu();
}
