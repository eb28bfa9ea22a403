package com.peldevia.utillibrary.wrap;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utility class to wrap a container's first view with a WrapperLayout.
 */
public class ViewWrapper {

	/**
	 * Wrap the content of an Activity
	 * @param activity the Activity to wrap
	 */
	public static void wrapContent(Activity activity) {
		// Get the content ViewGroup of this Activity
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		wrapFirstChild(content);
	}

	/**
	 * Wrap the content of a Fragment
	 * @param fragment the Fragment to wrap
	 */
	public static void wrapContent(Fragment fragment) {
		// Get the parent ViewGroup of this Fragment's view
		ViewGroup parent = (ViewGroup) fragment.getView().getParent();
		wrapFirstChild(parent);
	}

	/**
	 * Wrap a ViewGroup's first view with a WrapperLayout
	 * @param parent the ViewGroup to wrap
	 */
	public static void wrapFirstChild(ViewGroup parent) {
		// A view can have only one parent, so the child is detached before the wrapper adopts it.
		// Adding it while still attached would throw.
		View child = parent.getChildAt(0);
		parent.removeView(child);

		// Keep the first child's size for the wrapper
		ViewGroup.LayoutParams lp = child.getLayoutParams();

		WrapperLayout wrapper = new WrapperLayout(child.getContext());
		wrapper.addView(child);

		// Only the child's width and height carry over to the wrapper, not margins or other
		// params. The wrapper is added after any remaining children.
		parent.addView(wrapper, new ViewGroup.LayoutParams(lp.width, lp.height));
	}

}
