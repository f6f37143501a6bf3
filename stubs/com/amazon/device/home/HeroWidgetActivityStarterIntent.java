package com.amazon.device.home;

/**
 * Stand-in (see HomeManager): a widget intent that starts the named activity.
 */
public class HeroWidgetActivityStarterIntent extends HeroWidgetIntent
{
	public HeroWidgetActivityStarterIntent(String target)
	{
		super(target);
	}
}
