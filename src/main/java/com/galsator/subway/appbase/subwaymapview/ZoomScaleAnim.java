package com.galsator.subway.appbase.subwaymapview;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ZoomScaleAnim extends Animation {

	// 시작 매트릭스, 종료 매트릭스의 9개 파라메타
	private float[] startValues = new float[9];
	private float[] endValues = new float[9];
	private float[] values = new float[9];
	
	/**
	 * The matrix is scaled by zoomLevel (a ratio to its current scale) around the screen point
	 * focusX/focusY, and that point ends at destX/destY.
	 */
	public ZoomScaleAnim(Matrix matrix, float focusX, float focusY, float destX, float destY, float zoomLevel, int duration) {
		this(matrix, endMatrix(matrix, focusX, focusY, destX, destY, zoomLevel), duration);
	}
	
	/** 지정된 포인트를 중심으로 줌 */
	public ZoomScaleAnim(Matrix matrix, float pointX, float pointY, float zoomLevel, int duration) {
		this(matrix, pointX, pointY, pointX, pointY, zoomLevel, duration);
	}
	
	public ZoomScaleAnim(Matrix startMatrix, Matrix endMatrix, int duration) {
		// The values are copied, since the view keeps changing its matrix while this runs.
		startMatrix.getValues(startValues);
		endMatrix.getValues(endValues);
		setDuration(duration);
	}
	
	private static Matrix endMatrix(Matrix matrix, float focusX, float focusY, float destX, float destY, float zoomLevel) {
		// This is a copy, so the view's own matrix is untouched until the animation applies.
		Matrix endMatrix = new Matrix(matrix);
		endMatrix.postScale(zoomLevel, zoomLevel, focusX, focusY);
		// The focus point does not move while scaling, so this shift carries it to the
		// destination. For example, focus (100, 200) and dest (540, 960) shift by (440, 760).
		endMatrix.postTranslate(destX - focusX, destY - focusY);
		return endMatrix;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Each frame is the whole matrix, every value taken between the start and the end.
		for (int i=0; i<9; i++) {
			// Each value changes linearly. Halfway through, a scale going from 1 to 3 is 2.
			values[i] = startValues[i] + (endValues[i] - startValues[i]) * interpolatedTime;
		}
		// This replaces the transformation's matrix rather than combining with it.
		t.getMatrix().setValues(values);
	}
}
