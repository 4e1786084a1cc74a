/*
 * A PointF that can scale itself to unit length and give the signed angle, in degrees, from one
 * vector to another.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor;

import android.graphics.PointF;

class VectorPoint extends PointF {

	public VectorPoint() {
		super();
	}

	public void normalize() {
		float length = (float) Math.sqrt((x * x) + (y * y));
		x /= length;
		y /= length;
	}

	/**
	 * Both arguments are normalized in place, changing the callers' vectors. The result lies
	 * between -360 and 360; for example, (1,0) to (0,1) gives 90.
	 */
	public static float angleBetween(VectorPoint v1, VectorPoint v2) {
		float angle;
		
		v1.normalize();
		v2.normalize();
		
		double theta = Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x);

		angle = (float) (theta * (180/Math.PI));
		
		return angle;
	}
}
