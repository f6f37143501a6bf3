package com.amazon.device.home;

import android.content.Context;

/**
 * Stand-in for the home-screen launcher's widget service of a device that these machines lack.
 * It keeps the numeric badge and the last widget given to it, where a test or the example can
 * read them; removeWidget drops the widget.
 */
public class HomeManager
{
	private static HomeManager instance;
	private int numericBadge;
	private GroupedListHeroWidget widget;

	public static synchronized HomeManager getInstance(Context context)
	{
		if (context == null)
			throw new IllegalArgumentException("context is null");
		if (instance == null)
			instance = new HomeManager();
		return instance;
	}

	public void updateNumericBadge(int number)
	{
		numericBadge = number;
	}

	public void updateWidget(GroupedListHeroWidget widget)
	{
		this.widget = widget;
	}

	public void removeWidget()
	{
		widget = null;
	}

	public int getNumericBadge()
	{
		return numericBadge;
	}

	public GroupedListHeroWidget getWidget()
	{
		return widget;
	}
}
