/*
 * Keeps the particles of one World in a list, adds single particles or randomized bursts, and on
 * each Update moves them, pushes them near the world's gravity point, deletes them near its
 * deintegration point and either bounces them off or drops them at the borders. Draw then paints
 * every particle with the shared Paint. Feature flags are copied in by settingsUpdated, and the
 * inner Particle constructors read them, so settings should be applied before particles are made.
 * Until then MaxCount is 0 and AddEffect adds nothing. An orientation change is stored by
 * setOrientationChanged and applied once to every particle during the next Update.
 */
package com.lorledex.magicart_free.Engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorledex.magicart_free.Settings;
import com.lorledex.magicart_free.World;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Random;

public class ParticleSystem {
	
	public Paint paint;
	public Random rnd;
	
	World world;
	/**
	 * Border limits for bouncing and removal, and the extents used when rotating particles on an
	 * orientation change.
	 */
	private int Width, Height;
	
	private ArrayList<Particle> list;
	private int MaxCount;
	private boolean SolidBorder;
	private boolean Tail;
	private boolean ColorAnimation;
	private boolean ColorTransfusion;
	private boolean AA;
	private boolean Annihilation;
	private boolean AnnihilationExplosion;
	private boolean ParticlesCustomSize;
	private boolean ParticlesRandomSize;
	private int ParticleSize;
	private boolean Parallax;
	private boolean Microbes;
	
	public static final int EFFECT_EXPLOSION = 2;
	public static final int EFFECT_CONCENTRATION = 3;
	/**
	 * Added to the caller's angle for explosion particles; see AddEffect.
	 */
	public static final int EXPLOSION_OUT = 90;
	
	/**
	 * Sign gives the rotation direction and 0 means none; Update resets it after one pass, so each
	 * change is applied once.
	 */
	private int orientationChanged = 0;
	
	public ParticleSystem(World _world) {
		world = _world;
		Width = _world.Width;
		Height = _world.Height;
        list = new ArrayList<Particle>();
        paint = new Paint();
        rnd = new Random();
	}
	
	public void setWorld(World _world) {
		// Пересоздание списка частиц не нужно
		world = _world;
		Width = _world.Width;
		Height = _world.Height;
	}
	
	/**
	 * Skips the MaxCount check; the particle gets a random angle, zero speed and rainbow hue
	 * cycling.
	 */
	public void AddParticle(float p_x, float p_y, int _color) {
		Particle t = new Particle(
				(int)p_x, 
				(int)p_y, 
				true, _color);
		list.add(t);
	}
	
    /**
     * Same as above, but the particle is drawn with a stroke width of _size.
     */
    public void AddParticle(float p_x, float p_y, int _color, int _size) {
    	Particle t = new Particle(
    			(int)p_x, 
    			(int)p_y,
    			true, _color, _size);
    	list.add(t);
    }
    
    public void AddEffect(float p_x, float p_y, int type, 
    		int count, int _angle, int _color, int size) {
    	if (size <= 0 || count < 1 || list == null) return;
    	
    	switch (type) {
		case EFFECT_EXPLOSION:
			// Burst size is count/2 plus a random 0..count/2, plus 1; for count 10 this gives 6 to
			// 11 particles, and for count 1 it gives exactly 1.
			int particles = (count / 2) + rnd.nextInt((count / 2) + 1) + 1;
			for (int i = 0; i < particles; ++i) {
				// At capacity, each remaining iteration removes the oldest particle instead of
				// adding, so a burst at the limit frees room rather than growing the list.
				if (list.size() < MaxCount) {
					int ang = rnd.nextInt(360);
					// Passing size*5 sets the speed in the constructor: size 12 gives _size 60, so
					// speed 10 plus a random 0..7.
					Particle t = new Particle(
							rnd,
							(int)p_x, 
							(int)p_y, 
							_angle + EXPLOSION_OUT - ang, 
							_color,
							size * 5);
					list.add(t);
				} else if (list.size() > 0)
					list.remove(0);
			}
			break;
		case EFFECT_CONCENTRATION:
			particles = (count / 2) + rnd.nextInt((count / 2) + 1) + 1;
			for (int i = 0; i < particles; ++i) {
				if (list.size() < MaxCount) {
					int ang = rnd.nextInt(360);
					// Each particle starts up to size/2 from the centre, offset along ang+180.
					int distance = rnd.nextInt(size) / 2;
					Particle t = new Particle(
							rnd,
							(int)(p_x + distance * 
									Math.sin(Math.toRadians(ang + 180))), 
							(int)(p_y + distance * 
									Math.cos(Math.toRadians(ang + 180))), 
							_angle + 180 - ang, 
							_color,
							size * 2);
					list.add(t);
				} else  if (list.size() > 0)
					list.remove(0);
			}
			break;
		default:
			break;
		}
    	
	}
	
	/**
	 * Walks backward, so removing index i only shifts particles already visited. An
	 * IndexOutOfBoundsException ends the pass silently, and orientationChanged is still cleared.
	 */
	public void Update(float dt) {
		try {
			for (int i = list.size() - 1; i >= 0; --i) {
				Particle t = list.get(i);
				if (t != null) {
					if (orientationChanged != 0)
						t.changeOrientation(orientationChanged);
					
					t.Update(dt);
					// At MaxCount a Microbes spawn drops particles from the front, moving t down.
					while (i >= 0 && (i >= list.size() || list.get(i) != t)) --i;
					
					float[] pts = t.pts;
					
					if (world.point != null) {
						World.GravityPoint gp = world.point;
						float dist = distance(gp.x, gp.y, pts[0], pts[1]);
						// Only particles within gp.size react, and nearer ones get more speed:
						// gravity 100 at distance 30 gives 70, or 350 for concentration. gp.effect
						// selects the angle mode in setVelocity.
						if (dist < gp.size) {
							// particle is in dispersion range 
							int dir = direction (gp.x, gp.y, pts[0], pts[1]);
							if (gp.type == World.TYPE_EXPLOSION) {
								// The heading is the gravity angle plus the direction from the
								// point to the particle.
								t.setVelocity((int)gp.angle + dir, 
										gp.gravity - dist, gp.effect);
							} else if (gp.type == World.TYPE_CONCENTRATION) {
								t.setVelocity(
										(int)gp.angle + 90, 
										(gp.gravity - dist) * 5, gp.effect);
							}
						}
					}
					
					// Removal happens only while one of the annihilation flags is on; a removed
					// particle skips the border handling.
					World.GravityPoint deint = world.deintegration;
					// Уничтожить частицы в этой точке
					if ((Annihilation || AnnihilationExplosion) && 
							deint != null &&
							distance(deint.x, deint.y, pts[0], pts[1]) < deint.size &&
							list.size() > i) {
						list.remove(i);
					}
					
					// Отразить частицу от границы
					else if (SolidBorder) {
						// Snaps the particle onto the edge it crossed and reverses that axis of
						// its motion.
						if (pts[0] <= 0)
							t.inverse(0, -1);
						else if (pts[0] >= Width)
							t.inverse(Width, -1);
						
						if (pts[1] <= 0)
							t.inverse(-1, 0);
						else if (pts[1] >= Height)
							t.inverse(-1, Height);
					}
					// Разрушить частицу, если она пересекла границу
					else
						if ((pts[0] < 0 || pts[0] > Width
								|| pts[1] < 0 || pts[1] > Height)
								&& (list.size() > i))
							list.remove(i);
	
				}
			}
		} catch (IndexOutOfBoundsException e) { }
		orientationChanged = 0;
	}
	
	public void setOrientationChanged(int orientation) {
		orientationChanged = orientation;
	}
	
	public void Draw(Canvas canvas) {
		if (paint != null) {
			// If the list shrinks during the pass, the index error ends drawing for this frame.
			for (int i = list.size() - 1; i >= 0; --i) {
				try {
					Particle t = list.get(i);
					if (t != null) {
						t.Draw(canvas, paint);
					}
				} catch (IndexOutOfBoundsException e) { return; }
			}
		}
	}

	private float distance(float p1_x, float p1_y, 
			float p2_x, float p2_y) {
		float x = p1_x - p2_x;
		float y = p1_y - p2_y;
		return (float)Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Angle in degrees from p1 to p2, in the range -180..180; a point directly right gives 0, and
	 * one directly below (larger y) gives 90.
	 */
	private int direction(float p1_x, float p1_y, 
			float p2_x, float p2_y) {
		// ур-е (1): Tan(Ang*Pi/180)=(Y2-Y1)/(X2-X1)
		float x = p2_x - p1_x;
		float y = p2_y - p1_y;
		return (int)Math.toDegrees(Math.atan2(y, x));
	}
	
	/**
	 * Inner class: the outer flags are read at construction and on Update, and it uses the outer
	 * rnd, Width, Height and AddEffect.
	 */
	public class Particle {
		
	    /**
	     * Hue, saturation and value; Update rebuilds color from these each frame.
	     */
	    float[] hsv = {0, 1, 1};
	    
	    private float[] vel;
	    public float[] pts;
	    
	    /**
	     * Cached direction for angle+90; it must be recomputed whenever angle changes.
	     */
	    private float _cos;
	    private float _sin;
	    private float velocity;
	    private int color;
	    private int angle;
	    private boolean recolorDir = false;
	    private boolean rainbow = false;
	    /**
	     * Position before the latest move; Draw joins it to the current point as a trail.
	     */
	    private Vector2 tail;
	    private int size;
	    private boolean particleCustomSize = false;
	    /**
	     * Scales both movement and deceleration; with Parallax on it is a random 0.05 to 2.0.
	     */
	    private float parallax = 1;
	    
		public Particle(int _x, int _y, boolean animated, int _color) {
			rainbow = animated;
			
			pts = new float[2];
			pts[0] = _x;
			pts[1] = _y;
			
			vel = new float[2];
			vel[1] = 0;
			vel[0] = 0;
			
			if (Tail)
				tail = new Vector2(_x, _y);
			
			color = _color;
			Color.colorToHSV(color, hsv);
			
			setVelocity(rnd.nextInt(360), 0, 0);
			if (Parallax)
				parallax = 0.05f + rnd.nextFloat() * 1.95f;
		}
		
		public Particle(int _x, int _y, boolean animated, int _color, int _size) {
			this(_x, _y, animated, _color);
			size = _size;
			particleCustomSize = true;
		}
		
		public Particle(Random rnd, int _x, int _y, int _angle, int _color, int _size) {
			pts = new float[2];
			pts[0] = _x;
			pts[1] = _y;
			
			vel = new float[2];
			vel[1] = 0;
			vel[0] = 0;
			
			if (Tail)
				tail = new Vector2(_x, _y);
			
			int speed = _size / 6;
			// The bound must be positive for nextInt; for _size below 8 the random part is 0.
			int randomSpeed = (_size / 8) > 0 ? rnd.nextInt((_size / 8) + 1) : 0;
			setVelocity(_angle, speed + randomSpeed, 0);
			rainbow = ColorTransfusion;
			
			// With random size on, this is 0..ParticleSize inclusive.
			size = ParticlesRandomSize ? rnd.nextInt(ParticleSize + 1) : ParticleSize;
			particleCustomSize = ParticlesCustomSize;
			
			if (Parallax)
				parallax = 0.05f + rnd.nextFloat() * 1.95f;
			
			color = _color;
			Color.colorToHSV(color, hsv);
		}
		
		/**
		 * Arrays are cloned so the snapshot does not share positions or colour with the live
		 * particle. With null input, fields keep their defaults and pts stays null.
		 */
		public Particle(Particle particle) {
			if (particle != null) {
					angle = particle.angle;
				    color = particle.color;
				    pts = particle.pts.clone();
				    velocity = particle.velocity;
				    _cos = particle._cos;
				    _sin = particle._sin;
				    vel = particle.vel.clone();
				    recolorDir = particle.recolorDir;
				    rainbow = particle.rainbow;
				    if (particle.tail != null)
				    	tail = new Vector2(particle.tail);
				    hsv = particle.hsv.clone();
				    size = particle.size;
				    particleCustomSize = particle.particleCustomSize;
				    parallax = particle.parallax;
			}
		}
		
		/**
		 * A negative argument leaves that axis alone. Only _cos or _sin is negated and angle is
		 * kept, so a later recompute from angle drops the reflection.
		 */
		public void inverse(int p_x, int p_y) {
			if (p_x >= 0) {
				pts[0] = p_x;
				_cos = -_cos;
			}

			if (p_y >= 0) {
				pts[1] = p_y;
				_sin = -_sin;
			}
		}
		
		/**
		 * type picks how _angle combines with the current angle. Type 0 replaces it, and type 2
		 * moves it by _angle toward _angle: 30 with 100 gives 130. Unknown types keep the angle.
		 * The speed is always replaced.
		 */
		public void setVelocity(int _angle, float _velocity, int type) 
		{
			switch (type) {
				case 0:
					angle = _angle;
					break;
					
				case 2:
					if (angle < _angle) angle += _angle;
					else if (angle > _angle) angle -= _angle;
					break;
					
				case 3:
					angle = _angle * _angle;
					break;
					
				case 4:
					angle += _angle / 2;
					break;
					
				case 5:
					angle += _angle * 10;
					break;
					
				case 6: 
					angle = _angle * 3;
					break;
					
				case 7:
					angle -= _angle * 3;
					break;
					
				case 8:
					angle -= _angle / 3;
					break;
					
				case 9:
					angle +=  _angle / 10;
					break;
					
				case 10:
					angle = _angle * 2;
					break;
					
				default:
					// other effects keep the current angle
					break;
			}
			
			velocity = _velocity;
			// With the +90 offset, angle 0 gives _cos 0 and _sin 1, and Update subtracts these, so
			// the particle moves up the screen.
			_cos = (float)Math.cos(Math.toRadians(angle + 90));
			_sin = (float)Math.sin(Math.toRadians(angle + 90));
		}
		
		public void Update(float dt) {
			
			// The trail end is recorded before moving, so it lags by one step.
			if (tail != null) {
				tail.x = pts[0];
				tail.y = pts[1];
			}
			
			if (Microbes) {
				// A nearly stopped particle has a 5% chance each update to spawn 2 or 3 particles
				// of its own colour. At MaxCount this can remove particles from the front of the
				// list during the outer Update loop.
				if (velocity < dt && rnd.nextFloat() > 0.95f)
					AddEffect(pts[0], pts[1], EFFECT_CONCENTRATION, 2, 
						angle, color, 10);
			}
			
			pts[0] -= _cos * velocity * dt * parallax;
			pts[1] -= _sin * velocity * dt * parallax;
			velocity -= 10 * dt * parallax;
			
			if (rainbow) {
				// Hue advances one degree per update and wraps past 360.
				hsv[0] = hsv[0] + 1;
				if (hsv[0] > 360) hsv[0] = 0; 
				
			} else if (ColorAnimation){
				// Saturation swings between 0 and 1 in steps of 0.005.
				if (recolorDir == false) {
					hsv[1] = hsv[1] - 0.005f;
					if (hsv[1] <= 0) recolorDir = true;
				} else {
					hsv[1] = hsv[1] + 0.005f;
					if (hsv[1] >= 1) recolorDir = false;
				}
			}
			
			// Keeps the original alpha and applies only the new hue and saturation.
			color = Color.HSVToColor(Color.alpha(color), hsv);
			
			if (velocity < 0) velocity = 0;
			
		}
		
		public void Draw(Canvas canvas, Paint paint) {
			// A stroke width of 0 draws Android hairline points.
			if (particleCustomSize)
				paint.setStrokeWidth(size);
			else
				paint.setStrokeWidth(0);
			
			if (tail != null) {
				
				canvas.drawLine(pts[0], pts[1], 
						tail.x, tail.y, 
						paint);
			}
			
			paint.setColor(color);
			canvas.drawPoints(pts, paint);
		}
		
		/**
		 * Rotates the position and trail a quarter turn. For positive orientation the point
		 * becomes (Width - y, x): with Width 480, (100, 200) becomes (280, 100). Angle turns 90
		 * with it, and the direction is recomputed.
		 */
		public void changeOrientation(int orientation) {
			
			float temp = pts[0];
			
			if (orientation > 0) {
				
				pts[0] = Width - pts[1];
				pts[1] = temp;
				if (tail != null) {
					temp = tail.x;
					tail.x = Width - tail.y;
					tail.y = temp;
				}
				angle += 90;
				
			} else if (orientation < 0) {
				
				pts[0] = pts[1];
				pts[1] = Height - temp;
				if (tail != null) {
					temp = tail.x;
					tail.x = tail.y;
					tail.y = Height - temp;
				}
				angle -= 90;
			} 

			_cos = (float)Math.cos(Math.toRadians(angle + 90));
			_sin = (float)Math.sin(Math.toRadians(angle + 90));
		}
	}
	
	public void clear() {
		list.clear();
	}

	/**
	 * Returns a deep copy, or null if the list changed during copying.
	 */
	public ArrayList<Particle> getParticleList() {
		ArrayList<Particle> list = null;
		try {
			list = cloneList(this.list);
		} catch (ConcurrentModificationException e) {
			// скопировать не удалось, список юзается
		}
		return list;
	}
	
	public void setParticleList(ArrayList<Particle> list) {
		clear();
		// Adopts the given list itself rather than a copy.
		this.list = list;
	}
	
	public ArrayList<Particle> cloneList(ArrayList<Particle> list) 
			throws ConcurrentModificationException {
	    ArrayList<Particle> clone = new ArrayList<Particle>(list.size());
	    for (Particle item : list) clone.add(new Particle(item));
	    return clone;
	}
	
	public void settingsUpdated(Settings settings) {
		Tail = settings.Tail;
		ColorAnimation = settings.ColorAnimation;
		ColorTransfusion = settings.ColorTransfusion;
		// Paint is replaced only when the anti-alias setting actually changes.
		if (AA != settings.AA) {
			AA = settings.AA;
			if (AA) paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			else paint = new Paint();
		}
		MaxCount = settings.MaxCount;
		Annihilation = settings.Annihilation;
		AnnihilationExplosion = settings.AnnihilationExplosion;
		ParticlesCustomSize = settings.ParticlesCustomSize;
		ParticleSize = settings.ParticleSize;
		ParticlesRandomSize = settings.ParticlesRandomSize;
		Parallax = settings.Parallax;
		Microbes = settings.Microbes;
		SolidBorder = settings.SolidBorder;
	}
}
