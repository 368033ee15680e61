package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose selected item is drawn grown by animationScale and moved by animationOffsetY;
 * animationDuration is how long the gallery takes to settle on an item.
 */
public class AnimatedSizingGallery extends Gallery {
	/**
	 * Multiplier the selected child is drawn at; 1 (the default) leaves it unchanged.
	 */
	private float scale;
	private float offsetY;

	public AnimatedSizingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedSizingGallery);
		scale = a.getFloat(R.styleable.AnimatedSizingGallery_animationScale, 1f);
		offsetY = a.getDimension(R.styleable.AnimatedSizingGallery_animationOffsetY, 0);
		setAnimationDuration(a.getInt(R.styleable.AnimatedSizingGallery_animationDuration, 400));
		a.recycle();
		// Without this, Gallery never calls getChildStaticTransformation, and the selected item
		// would be drawn at its normal size.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// The Transformation is reused from child to child, so it is cleared before any matrix is
		// set.
		t.clear();
		if (child != getSelectedView()) {
			// False leaves every child but the selected one untransformed.
			return false;
		}
		// Scales about the child's centre. For example, at scale 1.2 a 100px-wide child grows 10px
		// on each side.
		t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		// Post-translating applies after the scale, so offsetY moves the item by exactly that many
		// pixels, unscaled.
		t.getMatrix().postTranslate(0, offsetY);
		return true;
	}
}
