/*
 * A SurfaceView driving the render thread. resume starts run, which first paints the background
 * and an optional frame bitmap into the offscreen framebuffer, rotated by the current screen's
 * orientation. It then loops: time step scaled by speed, Update the current screen, Draw into the
 * framebuffer, and copy the framebuffer stretched onto the surface. pause stops the loop and waits
 * for the thread. Screenshot writes the framebuffer out as a PNG.
 */
package com.lorledex.magicart_free.Engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorledex.magicart_free.MainActivity;
import com.lorledex.magicart_free.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Render extends SurfaceView implements Runnable {
	
	MainActivity game; 
	Bitmap framebuffer;
	SurfaceHolder holder;
	Thread renderThread = null;
	/**
	 * Volatile because the render thread polls it while resume and pause set it from another
	 * thread.
	 */
	volatile boolean running = false; 
	private Settings settings;
    /**
     * Multiplies each frame's time step; 2.0 makes the simulation run twice as fast.
     */
    private float speed = 1.0f;
    Bitmap frameBitmap;
    Bitmap background;
	Paint paint;
	Canvas buffer;

	public Render(MainActivity game, Bitmap framebuffer, Settings settings) {
		super(game);
		this.game = game;
        this.holder = getHolder();
        this.framebuffer = framebuffer;
        paint = new Paint();
        this.settings = settings;
    }
	
    /**
     * Drawn once at the start of the next run, then cleared.
     */
    public void setFrameBitmap(Bitmap t) {
    	frameBitmap = t;
	}
    
    public void setBackgroundImage(Bitmap background) {
    	this.background = background;
	}
    
    public void updateSettings(Settings settings) {
    	this.settings = settings;
    }
	
	public void resume() {
		running = true;
		renderThread = new Thread(this);
		// NORM_PRIORITY+4 is 9, just under the maximum of 10.
		renderThread.setPriority(Thread.NORM_PRIORITY+4);
		renderThread.start();	
    }
	
    public void setSpeed(float speed) {
        this.speed = speed;
    }
	
	@Override
	public void run() {
		
		Rect dstRect = new Rect();
        long startTime = System.nanoTime();
        
        buffer = new Canvas(this.framebuffer);
        
        // drawing background
        paint.setARGB(settings.MBlur + 55, 255, 255, 255);
        if (background != null) {
        	buffer.save();
            int orientation = game.getCurrentScreen().getOrientation();
            // Rotates about the origin, then translates by the bitmap's extent to bring it back
            // into view. Clip bounds read afterwards are in rotated coordinates, so the background
            // fills the view.
            if (orientation > 0) {
            	buffer.rotate(90, 0, 0);
            	buffer.translate(0, -background.getHeight());
            } else if (orientation < 0) {
            	buffer.rotate(-90, 0, 0);
            	buffer.translate(-background.getWidth(), 0);
            }
        	buffer.getClipBounds(dstRect);
        	buffer.drawBitmap(background, null, dstRect, paint);
        	buffer.restore();
        }
        // drawing the frame bitmap on it once
        if (frameBitmap != null) {
            buffer.save();
            int orientation = game.getCurrentScreen().getOrientation();
            if (orientation > 0) {
            	buffer.rotate(90, 0, 0);
            	buffer.translate(0, -frameBitmap.getHeight());
            } else if (orientation < 0) {
            	buffer.rotate(-90, 0, 0);
            	buffer.translate(-frameBitmap.getWidth(), 0);
            }
    		buffer.drawBitmap(frameBitmap, 0, 0, null);
    		buffer.restore();
			// Cleared so a later resume does not stamp it again.
			frameBitmap = null;
		}
        
        // main game loop
        while(running) {
        	// Spins without sleeping until the surface exists.
        	if (!holder.getSurface().isValid())
        		continue; 
        	
        	// Nanoseconds converted to seconds since the previous iteration.
        	float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();
            deltaTime *= speed;
            
            game.getCurrentScreen().Update(deltaTime);
            // While paused, drawing and posting are skipped, but startTime keeps advancing, so
            // unpausing does not produce one huge step.
            if (game.getCurrentScreen().Pause)
				continue; 
            game.getCurrentScreen().Draw(buffer, deltaTime);

			// drawing on the screen
            Canvas canvas = holder.lockCanvas();
            if (canvas != null){
            	canvas.getClipBounds(dstRect);
        		// Stretches the whole framebuffer to the surface's clip bounds.
        		canvas.drawBitmap(framebuffer, null, dstRect, paint);
        		holder.unlockCanvasAndPost(canvas);
            }
        }
    }
     
	/**
	 * Retries join after interrupts until the thread has ended; resume must have created
	 * renderThread first.
	 */
	public void pause() {    
        running = false;
        while(true) {
            try {
                renderThread.join();
                break;
            } catch (InterruptedException e) { }  	
        }
    }
		
	/**
	 * Saves under the external storage image/MagicArt folder as MA_ plus a timestamp plus .png,
	 * creating the folder if absent. Returns the full path, or null if opening, compressing or
	 * closing fails.
	 */
	public String Screenshot() {
		
        FileOutputStream fos;
        
    	CharSequence n = "MA_" + 
    			DateFormat.format("yyyyMMdd_HHmmss", 
    					System.currentTimeMillis()) + ".png";
    	String root = Environment.getExternalStorageDirectory().getAbsolutePath(); 
    	String mScreenshotPath = root + "/image/MagicArt/";
    	File folder = new File(mScreenshotPath);
    	if (!folder.exists()){
    	  new File(mScreenshotPath).mkdirs();
    	}
    	
    	
    	File file = new File(mScreenshotPath + n); 
    	try {
	        fos = new FileOutputStream(file);
	        boolean saved = framebuffer.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        fos.close();
	        if (!saved) return null;
        } catch (FileNotFoundException e) { return null;
        } catch (IOException e) { return null;
        }
    	
	    return mScreenshotPath + n;
	}
}
