package com.selrario.menassah.customviews;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3-D about its vertical centre line (the Y axis), from one angle to another.
 */
public class Flip3dAnimation extends Animation {

	/**
	 * Milliseconds for each turn; a turn that comes back takes twice as long.
	 */
	private static final long DURATION = 300;

	private final float _fromDegrees;
	private final float _toDegrees;
	private float _centerX;
	private float _centerY;
	private Camera _camera;

	public Flip3dAnimation(float fromDegrees, float toDegrees) {
		_fromDegrees = fromDegrees;
		_toDegrees = toDegrees;
	}

	/**
	 * The centre is taken from the view's size here, so a view that has not been laid out yet
	 * still turns about its middle.
	 */
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		_centerX = width / 2.0f;
		_centerY = height / 2.0f;
		_camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = _fromDegrees + ((_toDegrees - _fromDegrees) * interpolatedTime);
		Matrix matrix = t.getMatrix();

		_camera.save();
		_camera.rotateY(degrees);
		_camera.getMatrix(matrix);
		_camera.restore();

		// The camera turns about the view's top-left corner; moving there and back makes it turn
		// about the centre.
		matrix.preTranslate(-_centerX, -_centerY);
		matrix.postTranslate(_centerX, _centerY);
	}

	/**
	 * Turns v from start to end degrees. With turnBack the view then turns from end back to start,
	 * so a flip to 90 (edge on) ends facing the front again; without it the view stays at end.
	 */
	public static void applyRotation(View v, float start, float end, boolean turnBack) {
		Flip3dAnimation rotation = new Flip3dAnimation(start, end);
		rotation.setDuration(DURATION);
		rotation.setInterpolator(new AccelerateDecelerateInterpolator());
		if (turnBack) {
			rotation.setRepeatCount(1);
			rotation.setRepeatMode(Animation.REVERSE);
		} else {
			rotation.setFillAfter(true);
		}
		v.startAnimation(rotation);
	}
}
