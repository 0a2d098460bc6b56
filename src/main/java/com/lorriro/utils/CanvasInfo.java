/*
 * Holds the four integer edges of a rectangle: left, right, top and bottom.
 */
package com.lorriro.utils;

public class CanvasInfo {
	public int left,right,top,bottom;
}
