/*
 * Runs an interactive particle screen. The constructor builds a World and a ParticleSystem from
 * the settings and seeds particles from the pixels of a logo bitmap. Each Update turns touches
 * into explosions, deintegration fields or concentration effects, then updateGestures replays the
 * current effect and the particle system steps forward. Draw fades or clears the background before
 * painting particles and an optional equalizer. The touch code, updateGestures and
 * updateVisualizer all share midPoint, oldDist/newDist, angle and effect, so a gesture keeps
 * acting after the touch that set it. sendEvent lets the host trigger shakes, clears, tutorial
 * steps and world rebuilds.
 */
package com.lorledex.magicart_free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.lorledex.magicart_free.Engine.Game;
import com.lorledex.magicart_free.Engine.KeyboardHandler;
import com.lorledex.magicart_free.Engine.ParticleSystem;
import com.lorledex.magicart_free.Engine.Screen;
import com.lorledex.magicart_free.Engine.TouchHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameScreen extends Screen {
	/**
	 * Event codes dispatched by sendEvent.
	 */
	public static final int
	EVENT_SHAKE = 1,
	EVENT_CLEAR = 2,
	EVENT_RECREATED = 3,
	EVENT_TUTORIAL_OFF = 4,
	EVENT_CLEAR_TOUCH = 5,
	EVENT_TUTORIAL_NEXT = 6;
	
	/**
	 * oldDist is the finger spacing when a gesture starts and newDist the current spacing; their
	 * difference sizes explosions. newDistBase keeps the last pinch spacing, which
	 * updateVisualizer uses as its base.
	 */
	private float  oldDist = 1f;
	private float  newDist = 0f;
	private float  newDistBase = newDist;
	private int    oldAngle, angle = 0, angleBase = angle;
	/**
	 * Set only when a two-finger touch starts more than 10 px apart; drag handling for pinches
	 * depends on it.
	 */
	private boolean Zoom = false;
	/**
	 * Reused buffer: midPoint() writes into this array and returns it.
	 */
	private float[]        midPoint = {0,0};
	public  Bitmap         background;
	/**
	 * Zero means idle; a positive value is the seconds since a back press that the game accepted.
	 */
	private float          ExitCounter = 0;
	
	/**
	 * pressed keeps updateGestures replaying the effect. canpaint is false during a two-finger
	 * gesture so that drags do not paint. explode is consumed by the next Update, and clear by the
	 * next Draw.
	 */
	private boolean   pressed = false, canpaint = true, explode = false, clear = false;
	/**
	 * 2 means explosion and 3 means concentration. The value is not reset on release, so AutoMode
	 * keeps replaying the last gesture.
	 */
	private int       effect = 0;
	/**
	 * Once an outward pinch has fired, the inward branch stays blocked until the fingers lift.
	 */
	private boolean   out = false;
	
	/**
	 * Tutorial stage; 0 disables every stage check. Stages 2, 4, 6 and 8 advance here and are
	 * reported to the activity.
	 */
	private int       Tutorial;
	private int       ShakeAction;
	private boolean   Eternity, AutoMode, AnnihilationExplosion, Paint, WhiteStartLogo;
	private boolean   RandomHue, ShowEq, Visualizer, VisCreate, Annihilation, SaveStateUndo;
	private int       RelaxTime, BackgroundColor;
	private float     VisSize;
	private int       Frequence, ExplosionType;
	private int       VisAngle;
	private int       PaintNumber, PaintDispersion;
	
	private int PartColor;
	
	// Вращения экрана
	private int 	 orientation, oldOrientation, startOrientation;
	// Для одного пальца
	private boolean  OneTouch;
	private int      OneTouchMode;
	
	
	
	// Эквалайзер
	private int mDivisions = 2;
	/**
	 * Scratch values shared by onRender and updateVisualizer. prevDB and dir remember the last
	 * level and the swing direction between calls.
	 */
	private byte imag, real;
	private float magnitude;
	private int   dbValue, prevDB = 0, dir = 1;
	private float[] mFFTPoints;
	
	
	private World  world;
	private Paint  paint, whitepaint;
	private ParticleSystem  pe;
	private Bitmap frameBitmap;
	public void setFrameBitmap(Bitmap b){
		frameBitmap = b;
	}
	public Bitmap getFrameBitmap(){
		return frameBitmap;
	}
	
	public GameScreen(Game game, Settings settings) {
		super(game);
        // Settings must be loaded before the logo loop below, which reads WhiteStartLogo.
        loadSettings(settings);
        // Создаем мир
        world = new World(game.getWidth(),game.getHeight());
        
        
        // Вспоминаем все параметры экрана
        oldOrientation = game.getOrientation(); 
        startOrientation = oldOrientation;
        // Создаем систему
        pe = new ParticleSystem(world);
        pe.settingsUpdated(settings);
        whitepaint = new Paint();
        whitepaint.setTextSize(15);
        whitepaint.setColor(Color.WHITE);
        whitepaint.setAntiAlias(true);
        
        
        
        paint = new Paint();
        
        
     // Показываем стартовое лого
        // Случайные шаг и размер частиц стартового лого
		int lvlplus = 3, lvl = 3, sizerand = 3;
        Random random = new Random();
        // nextInt(5) yields 0 to 4, and 0 keeps the defaults of 3, 3, 3. lvl is the row step,
        // lvlplus the column step, and sizerand is passed to AddParticle.
        switch (random.nextInt(5)){
        case 1: lvlplus = 3; lvl = 3; sizerand = 4; break;
        case 2: lvlplus = 4; lvl = 4; sizerand = 3; break;
        case 3: lvlplus = 2; lvl = 6; sizerand = 4; break;
        case 4: lvlplus = 6; lvl = 6; sizerand = 5; break;
        default: break;
        }
        Bitmap startlogo = BitmapFactory.decodeResource(game.getContext().getResources(), R.drawable.ma);
        if (startlogo!=null){
        	int Width = startlogo.getWidth();
        	int Height = startlogo.getHeight();
        
        	// Centres the logo; for example, a world 800 wide and a logo 200 wide give cX = 300.
        	int cX = (world.Width/2)-(Width/2);
        	int cY = (world.Height/2)-(Height/2);
        	// Rows are scanned from the bottom up, so particles are added bottom row first.
        	for (int Y=Height-1; Y>=0; Y-=lvl)
        		for (int X=0; X<Width; X+=lvlplus){
        			int Pixel = startlogo.getPixel(X, Y);
        			// The unsigned shift extracts alpha as 0 to 255. Fully transparent pixels and
        			// opaque black pixels are skipped.
        			if ((Pixel>>>24)>0&&Pixel!=Color.BLACK){
        				// ORing with 0xFFFFFF turns the RGB white and keeps the pixel's alpha.
        				if (WhiteStartLogo) Pixel|=0xFFFFFF;
        				pe.AddParticle(cX+X, cY+Y, Pixel, sizerand);
        			}}
}
	}

	@Override
	public void Update(float dt) {
		// Key events are read outside the pause check, so the back button still works while
		// paused.
		List<KeyboardHandler.KeyEvent> keyEvents = game.getKey().getKeyEvents();
		
		if (!Pause){
			List <TouchHandler.TouchEvent> touchEvents = game.getTouch().getTouchEvents();
			
			// Эпическое очищение гравитационных точек
			if (!OneTouch) world.ClearGravityPoints();
			
			// Взрыв от встряхивания телефона
			if (explode){
				int w = (world.Width)/2;
				int h = (world.Height)/2;
				// A shake explosion sits at the centre, with both size values equal to the world
				// height.
				world.AddGravityPoint(w, h, World.TYPE_EXPLOSION, World.EFFECT_EPICENTER, 0, h*2, h*2);
				explode = false;
			}
			
			for (int i = 0; i < touchEvents.size(); i++) {
				TouchHandler.TouchEvent event;
				// Stops the loop if the event list has shrunk while it is read.
				try{
					event = touchEvents.get(i);
				} catch(IndexOutOfBoundsException e) {break;}
				
				// Если нажатие
				if (event.type == TouchHandler.TOUCH_DOWN){
					TouchHandler t = game.getTouch();
					
					// Сохранение состояния при первом касании
					if (SaveStateUndo && event.pointer < 2){
						// Saves undo state only when pointer 0 is down and pointer 1 is not, which
						// is the first finger of a gesture.
						if (t.isTouchDown(0) && !t.isTouchDown(1)) game.sendMessage(MainActivity.MESSAGE_SAVE, 0);
						}
					// The second finger of a pinch does not pick a new hue.
					if (RandomHue && event.pointer!=1) randomColor();
					
					 //Проверяем режим множественных нажатий
            		if (!OneTouch){
            			// Проверка на второй палец и его присутствие на экране
            			if (event.pointer < 2 && t.isTouchDown(0) && t.isTouchDown(1)){
            				oldDist = spacing(t);
            				oldAngle = direction(t);
            				// Spacing of 10 px or less never starts a pinch, which keeps tiny
            				// distances out of the threshold checks.
            				if (oldDist>10){ Zoom = true;}
            				midPoint = midPoint(t, midPoint);  
            				// Выставляем флаг
            				canpaint = false;
            				}
            			}else{
            				// In one-touch mode the touch-down point becomes the fixed anchor for
            				// the drag.
            				midPoint[0] = event.x;
            				midPoint[1] = event.y;
            				
            				switch (OneTouchMode) {
            				case 0: break;
            				case 1:
            					if (AutoMode) world.ClearGravityPoints();
            					// oldAngle = -1 marks the start angle as unknown until the drag
            					// leaves the anchor. angleBase adds a 90-degree offset.
            					oldAngle =-1; angleBase = 90;
            					oldDist = 1f;
            					newDist = oldDist;
            					
            					break;
            				case 2:
            					if (AutoMode) world.ClearGravityPoints();
            					oldAngle =-1; angleBase = 90;
            					oldDist = 1f;
            					newDist = oldDist;
            					if (AnnihilationExplosion)
            						world.AddDeintegrationField(event.x, event.y, World.TYPE_DEINTEGRATION, oldDist);
            					else{
            						// The point starts with size 1; later drags resize it through
            						// setPointAngleSize.
            						world.AddGravityPoint(event.x, event.y, World.TYPE_EXPLOSION, ExplosionType, 90+angleBase, oldDist, oldDist);}
            					break;
    						default: break;
            					
            				}
            				
            			}
				}
				// Если движение
				if (event.type == TouchHandler.TOUCH_DRAGGED){
         			if (!OneTouch && Zoom && event.pointer < 2){
         				newDist = spacing(game.getTouch());
         				newDistBase = newDist;
         				// Взрыв при увеличении
         				if (newDist>oldDist+10){
         					out = true;
         					pressed = true;
         					angle = direction(game.getTouch())-oldAngle;
         					angleBase = angle;
         					midPoint = midPoint(game.getTouch(), midPoint);
         					
         					effect = 2;
         					if (AnnihilationExplosion){
         						world.AddDeintegrationField(midPoint[0], midPoint[1], World.TYPE_DEINTEGRATION, newDist-oldDist);
         					} else{
         						world.AddGravityPoint(midPoint[0], midPoint[1], World.TYPE_EXPLOSION, ExplosionType, 90+angle, newDist-oldDist, newDist-oldDist);}
         					if (Tutorial>0) {						
         						// Проверяем стадию
         						if (Tutorial==4){
         							// Stage 4 needs a spread of more than 40 px, and stage 8 needs
         							// a twist of more than 30 degrees.
         							if (newDist-oldDist>40){
         								Tutorial++;
         								game.sendMessage(MainActivity.MESSAGE_TUTORIAL, Tutorial);
         							}
         							// Проверяем стадию
         						}else if (Tutorial==8){
         							if (Math.abs(angle)>30){
         								Tutorial++;
         								game.sendMessage(MainActivity.MESSAGE_TUTORIAL, Tutorial);
         							}
         						}         							
         					}
         					//Взрыв при уменьшении
         				}else{ 
         					// The !out check stops a shrinking pinch from turning into
         					// concentration after an explosion has already fired in the same
         					// gesture.
         					if (!out && newDist<oldDist-10){
         						pressed = true;
         						angle = direction(game.getTouch())-oldAngle;
         						angleBase = angle;
             					midPoint = midPoint(game.getTouch(), midPoint);
             					effect = 3;
             					pe.AddEffect(midPoint[0], midPoint[1], ParticleSystem.EFFECT_CONCENTRATION, 50, -angle, PartColor,(int)newDist);
             					// Проверяем стадию
             					if (Tutorial>0) {
             						if (Tutorial==6){
             							// Stage 6 needs a pinch-in of more than 40 px.
             							if (oldDist-newDist>40){
             								Tutorial++;
             								game.sendMessage(MainActivity.MESSAGE_TUTORIAL, Tutorial);
             							}         					
             						}	
             					}
         						}
         					}
         			}else if (OneTouch&&OneTouchMode!=0){
         				if (OneTouch){
         					// Определяем дистанцию
         					newDist = spacing(midPoint,event.x,event.y);
         					// Первый запуск определяем угол
         					if (oldAngle<0){
         						// The start angle is taken only once the finger is more than 5 px
         						// from the anchor, because atan2 of a tiny offset is erratic.
         						if (newDist>5)
         							oldAngle = direction(midPoint,event.x,event.y);}
         					angle = direction(midPoint,event.x,event.y);
         					
         					switch (OneTouchMode) {
         					case 0: break;
         					case 1: pe.AddEffect(midPoint[0], midPoint[1], ParticleSystem.EFFECT_CONCENTRATION, 30, angle-oldAngle, PartColor,(int)newDist ); break;
         					case 2: world.setPointAngleSize(angle-oldAngle+angleBase, newDist); break;
         					default: break;
         					}
         				}
         			}
         			else if(event.pointer>1 || canpaint){	
         				if (Paint){//int type, int number, int angle, int color, int disp
         					if (!Annihilation)
         						pe.AddEffect(event.x, event.y, ParticleSystem.EFFECT_CONCENTRATION, PaintNumber, 0, PartColor, PaintDispersion*2);
         					else
         						world.AddDeintegrationField(event.x, event.y, World.TYPE_DEINTEGRATION, PaintDispersion*2);
         					}
         				// Проверяем стадию эффектов
         				if (Tutorial==2){
     						Tutorial++;
     						game.sendMessage(MainActivity.MESSAGE_TUTORIAL, Tutorial);
     					}         					
         			}
         			// Если отпускание
         		}else if (event.type == TouchHandler.TOUCH_UP){
         			// Only the two pinch pointers end a pinch.
         			if (event.pointer<2){
         				Zoom = false; pressed = false;
         				// Если окончательное отпускание
         				TouchHandler t = game.getTouch();
						// Painting resumes only after both of the first two pointers are up.
						if (!t.isTouchDown(0) && !t.isTouchDown(1)){
							canpaint = true;
							}
         				out = false;
         			}
         			
         			// Убираем точку
         			if (OneTouch && !AutoMode) world.ClearGravityPoints();
         			
         		}
         	}
			
			// Обрабатываем жесты
			updateGestures();
			
			// Обновляем частицы
			pe.Update(dt);	
		}
		
		// Обработка кликов по кнопкам
		int len = keyEvents.size();
		for (int i = 0; i < len; i++) {
			KeyboardHandler.KeyEvent event = keyEvents.get(i);
			if (event.type == KeyboardHandler.KEY_DOWN){	
				// Кнопка НАЗАД
				if (event.keyCode == KeyEvent.KEYCODE_BACK){	
					// Если была нажата в течении 1.6 сек закрыть активити
					if (ExitCounter >0){
						game.backPressed(true);
					}else{
						// A tiny non-zero value starts the timer. A second back press within 1.6 s
						// then calls backPressed(true).
						if (game.backPressed(false)) ExitCounter = 0.0001f;
					}
					
				}
			}
		}
		// Проверяем время меню
		if (ExitCounter > 0){
			// At about 60 fps with dt 0.016, the window closes after roughly 100 frames.
			if (ExitCounter>=1.6f){
				ExitCounter= 0f;
			}else{
				ExitCounter += dt;}
		}
	}
	
	/**
	 * Replays the last effect each frame while a finger is down or AutoMode is on. Because Update
	 * clears the gravity points in multi-touch mode, this re-adds the explosion every frame.
	 */
	private void updateGestures() {
		if (pressed||AutoMode){
			switch (effect){
			case  2:  
				if (!OneTouch){
					if (AnnihilationExplosion){
						world.AddDeintegrationField(midPoint[0], midPoint[1], World.TYPE_DEINTEGRATION, newDist-oldDist);
					} else{
						world.AddGravityPoint(midPoint[0], midPoint[1], World.TYPE_EXPLOSION, ExplosionType, 90+angle, newDist-oldDist, newDist-oldDist);}
				} else world.setPointAngleSize(angle-oldAngle+angleBase, newDist);
				break;
			case  3: 
				pe.AddEffect(midPoint[0], midPoint[1], ParticleSystem.EFFECT_CONCENTRATION, 50, -angle, PartColor,(int)newDist);
				break;
			}

		}
	}

	@Override
	public void Draw(Canvas canvas, float smooth) {
		// Перерисовываем фон

		if (!Pause){
		// With trails off, a clear wipes the canvas to transparent before the background is
		// redrawn.
		if (!Eternity&&clear){
			Paint p = new Paint();
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			p.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);
		}
		if (!Eternity || clear){
		if (background!=null){
			Rect dstRect = new Rect(); 
			// Drawing at alpha 130 - RelaxTime fades the previous frame instead of erasing it; for
			// example, RelaxTime 30 gives alpha 100. A clear uses 255 to cover the frame fully.
			// With Eternity on, nothing is drawn unless a clear is pending, so trails stay.
			paint.setAlpha((clear?255:130-RelaxTime));
		    canvas.save();
		    int or = getOrientation();
		    // A value of ±2 from getOrientationRotate means a quarter turn. The canvas is rotated,
		    // and the translate brings the bitmap back into view.
		    if (or>1){
		    	canvas.rotate(90);
		    	canvas.translate(0, -background.getHeight());
		    }else if(or<-1){
		    	canvas.rotate(-90);
		    	canvas.translate(-background.getWidth(), 0);
		    }
			// The clip bounds after rotation become the destination rect, so the bitmap fills the
			// rotated view.
			canvas.getClipBounds(dstRect);
		    canvas.drawBitmap(background, null, dstRect, paint);
		    canvas.restore(); 
		}else{
			paint.setColor(BackgroundColor);
			paint.setAlpha((clear?255:130-RelaxTime));
			canvas.drawColor(paint.getColor());
		}}
		if(clear)clear = false;
		
		
		// Отрисовываем систему
		pe.Draw(canvas);
		// Рисуем Эквалайзер
		if (Visualizer){
			if (ShowEq&&mFFTPoints!=null){
				// The equalizer is drawn with the particle system's paint.
				canvas.drawLines(mFFTPoints, pe.paint);
			}
		}
		}
	}

	@Override
	public void Pause(boolean bool) {
		Pause = bool;
		
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {

	}
	
	//=======  ===  ===  ===  =======\\
	//		   Доп функции            \\
	//=======  ===  ===  ===  =======//

	
	private float spacing(TouchHandler touch) {
			// Distance between pointer 0 and pointer 1; points (0,0) and (30,40) give 50.
			float x = touch.getTouchX(0) - touch.getTouchX(1);
			float y = touch.getTouchY(0) - touch.getTouchY(1);
			return (float)Math.sqrt(x * x + y * y);
	} 
	private float spacing(float[] oldPoint, int event_x, int event_y) {
			float x = oldPoint[0] - event_x;
			float y = oldPoint[1] - event_y;
			return (float)Math.sqrt(x * x + y * y);
	} 
	private float[] midPoint(TouchHandler event, float[] point) {

			// Writes into the caller's array rather than allocating a new one.
			point[0] = (event.getTouchX(0)+event.getTouchX(1))/2;
			point[1] = (event.getTouchY(0)+event.getTouchY(1))/2;
			
			return point;
		
	}
	/**
	 * Angle in degrees of the vector from pointer 0 to pointer 1, from -180 to 180, truncated to
	 * an int.
	 */
	private int direction(TouchHandler event){
		float deltax = (event.getTouchX(1)-event.getTouchX(0));
		float deltay = (event.getTouchY(1)-event.getTouchY(0));
		
		return (int)(Math.toDegrees(Math.atan2(deltay, deltax)));
	}
	private int direction(float[] oldPoint, int event_x, int event_y) {
			// Measures from the finger toward the anchor. Start and current angles use the same
			// formula, so their difference is still the rotation.
			float deltax = oldPoint[0] - event_x;
			float deltay = oldPoint[1] - event_y;
			
			return (int)(Math.toDegrees(Math.atan2(deltay, deltax)));
			}
	public void renderEQ(byte[] fftBytes) {
		// create an array of floats long enough to map
		// one float to each point, line or vertice. It
		// will be 4 times as many points as there are
		// bytes in the fft.
		if (mFFTPoints == null || mFFTPoints.length < fftBytes.length * 4) {
			// The buffer only ever grows, so a shorter FFT reuses the larger array.
			mFFTPoints = new float[fftBytes.length * 4];
		}

		// Fill the line points.
			this.onRender(fftBytes);
		
	}
	
	public void onRender(byte[] fftBytes) {
		
		// Centres the bars, and is clamped to 0 when the FFT is wider than half the world.
		int offset = world.Width/2 - (fftBytes.length);
		if (offset <0)offset = 0;
		
		// With mDivisions 2, each bar reads bytes 2i and 2i+1, and bars sit 4 px apart; with
		// offset 0, i = 3 puts a bar at x = 11.
		for (int i = 0; i < fftBytes.length / mDivisions; i++) {

				// turn a pair of bytes into a vertical line whose height is the
				// magnitude (in dB) of the combined real(i) and imaginary(i+1)
				// components of the fft. The line rises from the bottom
				// of the view area.
				mFFTPoints[i * 4] = (offset+i * 2 * mDivisions-1);
				mFFTPoints[i * 4 + 2] = (offset+i * 2 * mDivisions-1);
				real = fftBytes[mDivisions * i];
				imag = fftBytes[mDivisions * i + 1];
				magnitude = (real * real + imag * imag);
				dbValue = (int) (10 * Math.log10(magnitude));
				mFFTPoints[i * 4 + 1] = world.Height;
				// The bar height is 2·dB − 10 above the bottom; 20 dB puts the top at Height − 30.
				mFFTPoints[i * 4 + 3] = world.Height - (dbValue * 2 - 10);

			
		}
		
		
	}
	@Override
	public void updateVisualizer(byte[] bytes) {
		
		if(ShowEq)renderEQ(bytes);
		
		// Reacts only while a point exists and the last gesture was an explosion.
		if (world.point!=null&&effect==2){
			int maxDB = 0;
			// Checks the two bins x = 2F+1 and 2F+2 and keeps the louder one; F = 0 reads bytes 2
			// to 5.
			for (int x = Frequence*2+1; x<Frequence*2+3; x++){
			real = bytes[mDivisions * x];
			imag = bytes[mDivisions * x + 1];
			magnitude = (real * real + imag * imag);
			dbValue = (int) (10 * Math.log10(magnitude));
			if (dbValue>maxDB) maxDB = dbValue;
			}
			// Setting oldDist to 0 makes newDist − oldDist in updateGestures equal to the boosted
			// newDist.
			oldDist=0;
			newDist = newDistBase+((maxDB)*VisSize);
			// The swing direction flips whenever the level rises, so the explosion angle wobbles
			// with the beat.
			if (maxDB>prevDB) dir*=-1;
			angle = angleBase-(int)((maxDB)*VisSize)*dir+VisAngle;
			// Spawns particles only on a rising level above 10 dB.
			if (VisCreate && maxDB>prevDB&&maxDB>10){
				pe.AddEffect(midPoint[0], midPoint[1], ParticleSystem.EFFECT_CONCENTRATION, (int)((maxDB)*VisSize)+1, 0, PartColor, 5);
			}
			prevDB = maxDB;
		}
	}
	
	@Override
	public void settingsUpdated(Settings settings) {
		loadSettings(settings);
		pe.settingsUpdated(settings);
	}
	
	/**
	 * Copies settings into fields. settingsUpdated separately passes them on to the particle
	 * system.
	 */
	private void loadSettings(Settings settings){

		Paint = settings.Paint;
		AutoMode = settings.AutoMode;
		ExplosionType = settings.ExplosionType;
		
		Visualizer = settings.Visualizer;
		VisCreate = settings.VisCreate;
		ShowEq = settings.ShowEq;
		RelaxTime = settings.RelaxTime;
		Frequence = settings.Frequence;
		// Multiplier applied to the dB level; the +1 keeps it at least 1 when the setting is 0.
		VisSize = (settings.VisSize/100)+1;
		VisAngle = settings.VisAngle;
		
		PaintNumber = settings.PaintNumber;
		PaintDispersion = settings.PaintDispersion;
		
		Eternity = settings.Eternity;
		Annihilation = settings.Annihilation;
		
		AnnihilationExplosion = settings.AnnihilationExplosion;
		ShakeAction = settings.ShakeAction;		
		
		WhiteStartLogo = settings.WhiteStartLogo;
		PartColor = settings.Color;
		RandomHue = settings.RandomHue;
		
		OneTouch = settings.OneTouch;
		OneTouchMode = settings.OneTouchMode;
		
		BackgroundColor = settings.BackgroundColor;
		
		SaveStateUndo = settings.SaveStateUndo;
	}
	
	@Override
	public void sendEvent(int event, Integer...integers) {
		switch (event){
		
		case EVENT_TUTORIAL_OFF:
			Tutorial = 0;
			break;
		case EVENT_SHAKE:
			int w = (world.Width)/2;
			int h = (world.Height)/2;
			switch (ShakeAction) {
			case 0:
				// Deferred to Update, which adds the explosion after its per-frame clear of
				// gravity points.
				explode = true;
				break;
			case 1:
				break;
			case 2:
				pe.AddEffect(w, h, ParticleSystem.EFFECT_CONCENTRATION, 500, 0, PartColor, h);
				break;
			case 3:
				break;
			case 4:
				// A shake clear only resets the drawing; particles remain, unlike EVENT_CLEAR,
				// which also empties the system.
				clear = true;
				
				break;

			default:
				break;
			}
			break;
		case EVENT_CLEAR:
			clear = true;	
			pe.clear();
			break;
		case EVENT_RECREATED:
			// The orientation change is computed and passed on before the new world replaces the
			// old one.
			world = new World(game.getWidth(),game.getHeight());
			pe.setOrientationChanged(getOrientationRotate());
			pe.setWorld(world);
			break;
		case EVENT_CLEAR_TOUCH:
			canpaint = true;
			break;
		case EVENT_TUTORIAL_NEXT:
			// integers[0] must be present.
			Tutorial = integers[0];
		default:
			break;
		}
		
	}
	/**
	 * Keeps the saturation, value and alpha of PartColor and picks a random hue from 0 to 359.
	 */
	private void randomColor(){
		float[] hsv = {0,1,1};
		Color.colorToHSV(PartColor, hsv);
		hsv[0] = pe.rnd.nextInt(360);
		PartColor = Color.HSVToColor(Color.alpha(PartColor), hsv);
	}
	@Override
	public int getOrientation(){
		return orientation;
	}
	/**
	 * Returns 0 when unchanged and ±2 for a quarter turn. The result is stored in orientation,
	 * which Draw reads. A half turn leaves it at 1.
	 */
	private int getOrientationRotate(){
		// Вращение
		int newOrientation = game.getOrientation(); 
		orientation = 1;
		if (oldOrientation!=newOrientation){
			switch (oldOrientation) {
			case 0: 
				// For example, going from 0 to 1 gives −2, and going from 0 to 3 gives 2.
				if (newOrientation == 1) orientation = -2;
				else if (newOrientation == 3) orientation = 2;
				break;
			case 1:
				if (newOrientation == 2) orientation = -2;
				else if (newOrientation == 0) orientation = 2;
				break;
			case 2: 
				if (newOrientation == 3) orientation = -2;
				else if (newOrientation == 1) orientation = 2;
				break;
			case 3: 
				if (newOrientation == 0) orientation = -2;
				else if (newOrientation == 2) orientation = 2;
				break;
			}
			// The sign flips when either orientation is opposite the starting one. With start 0,
			// going from 1 to 2 gives −2, then flips to 2 because (2+2)%4 = 0.
			if ((newOrientation+2)%4==startOrientation || (oldOrientation+2)%4==startOrientation) orientation = -orientation;
			oldOrientation = newOrientation;
		} 
		else  orientation = 0;
		return orientation;
	}
	@Override
	public ArrayList<ParticleSystem.Particle> getParticleList() {
		return pe.getParticleList();
	}
	@Override
	public void setParticleList(ArrayList<ParticleSystem.Particle> list) {
		pe.setParticleList(list);
		
	}
}
