/*
 * Base for the game's screens: it holds the Game and a Pause flag that Render reads to skip
 * drawing. Subclasses supply updating and drawing, lifecycle calls, orientation, events,
 * visualizer bytes, particle list get and set, and settings updates. setGame rebinds the screen to
 * another Game.
 */
package com.lorledex.magicart_free.Engine;

import android.graphics.Canvas;

import com.lorledex.magicart_free.Settings;

import java.util.ArrayList;

public abstract class Screen {
    protected Game game;
    protected boolean Pause = false;
     
    public Screen(Game game) {
        this.game = game;
    }
     
    public abstract void Update(float deltaTime);  
    public abstract void Draw(Canvas cgfx, float deltaTime);  
    public abstract void Pause(boolean main); 
    public abstract void resume();
    public abstract void dispose();
	public abstract void pause();
	public abstract int getOrientation();
	public abstract void sendEvent(int event, Integer... value);
	public abstract void updateVisualizer(byte[] bytes);
	public abstract ArrayList<ParticleSystem.Particle> getParticleList();
	public abstract void setParticleList
						(ArrayList<ParticleSystem.Particle> list);
	public abstract void settingsUpdated(Settings settings);
	
	public void setGame(Game game) {
		this.game = game;
	}
}
