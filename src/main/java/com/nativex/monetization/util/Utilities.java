/*
 * Formats values as strings: the current time as epoch milliseconds in decimal, and a color's red,
 * green and blue channels as six lowercase hex digits.
 */
package com.nativex.monetization.util;

import android.graphics.Color;

public class Utilities
{
	public static String getDateTimeUtcAsString()
	{
		long currenttime = System.currentTimeMillis();
		return currenttime + "";
	}
	
	public static String convertColorToRGBHex(int color)
	{
		String colorString = "";
		
		colorString += convertColorPartToHex(Color.red(color));
		colorString += convertColorPartToHex(Color.green(color));
		colorString += convertColorPartToHex(Color.blue(color));
		
		return colorString;
	}
	
	private static String convertColorPartToHex(int color)
	{
		String hexString = Integer.toHexString(color);
		
		// Pads single digits to keep two per channel, so 10 gives "a" and then "0a".
		if (hexString.length() == 1)
			hexString = "0" + hexString;
		
		return hexString;
	}
}
