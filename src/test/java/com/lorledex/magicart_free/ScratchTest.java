package com.lorledex.magicart_free;

import android.content.res.TypedArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void t() {
		TypedArray a = RuntimeEnvironment.getApplication().obtainStyledAttributes(R.style.ToolButton, me.velronia.circularbutton.lib.R.styleable.CircularButton);
		System.out.println("SCRATCH " + a.length() + " " + Integer.toHexString(a.getColor(0, 1)) + " " + a.getFloat(2, -1) + " idx " + a.getIndexCount());
		TypedArray b = RuntimeEnvironment.getApplication().obtainStyledAttributes(R.style.ToolButton, new int[]{android.R.attr.layout_width, R.attr.buttonColor});
		System.out.println("SCRATCH b " + b.getIndexCount() + " " + b.peekValue(0) + " " + b.peekValue(1));
		TypedArray c = RuntimeEnvironment.getApplication().obtainStyledAttributes(R.style.ToolButton, new int[]{R.attr.buttonColor});
		System.out.println("SCRATCH c " + c.getIndexCount() + " " + c.peekValue(0));
		TypedArray d = RuntimeEnvironment.getApplication().obtainStyledAttributes(R.style.ToolButton, new int[]{R.attr.buttonColor, R.attr.shadowColor, R.attr.shadowPercents});
		System.out.println("SCRATCH d " + d.getIndexCount() + " " + d.peekValue(0));
		System.out.println("SCRATCH " + Integer.toHexString(R.attr.buttonColor) + " " + RuntimeEnvironment.getApplication().getResources().getResourceName(0x7f010047));
	}
}
