/*
 * Declares a one-method callback that hands a boolean value to its listener.
 */
package com.ralrevel.price.component;

public interface BooleanCallback {
	public void onChanged(boolean value);
}
