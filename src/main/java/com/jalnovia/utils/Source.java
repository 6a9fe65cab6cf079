/*
 * Contract for a counted collection whose items are read by position.
 */
package com.jalnovia.utils;

public interface Source<T> {
	
	public int getCount();
	
	public T getAtPosition(int position);
}
