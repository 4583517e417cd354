package me.velronia.circularbutton.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

// The library's own R holds the ids of another build's resource table (attributes as type 4),
// which Debian's aapt cannot give: it numbers attributes first. The app's R holds the same
// styleable with the ids of the resources this build makes.
import com.lorledex.magicart_free.R;

/**
 * A round button: a filled circle in buttonColor inside a shadow ring of shadowPercents of its
 * radius in shadowColor, with its icon (android:src) centred on it. Pressed, the circle turns a
 * darker shade.
 */
public class CircularButton extends ImageView {
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int buttonColor;
	private int pressedColor;
	private float shadowPercents;

	public CircularButton(Context context) {
		this(context, null);
	}

	public CircularButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularButton);
		buttonColor = a.getColor(R.styleable.CircularButton_buttonColor, Color.GRAY);
		shadowPaint.setColor(a.getColor(R.styleable.CircularButton_shadowColor, 0x40000000));
		shadowPercents = a.getFloat(R.styleable.CircularButton_shadowPercents, 0f);
		a.recycle();

		float[] hsv = new float[3];
		Color.colorToHSV(buttonColor, hsv);
		hsv[2] *= 0.7f;
		pressedColor = Color.HSVToColor(Color.alpha(buttonColor), hsv);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		canvas.drawCircle(cx, cy, radius, shadowPaint);
		circlePaint.setColor(isPressed() ? pressedColor : buttonColor);
		canvas.drawCircle(cx, cy, radius * (1 - shadowPercents / 100f), circlePaint);
		super.onDraw(canvas);
	}
}
