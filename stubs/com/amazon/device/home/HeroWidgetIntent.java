package com.amazon.device.home;

/**
 * Stand-in (see HomeManager): what a tap on a widget entry sends to the named receiver, with its
 * data in the extra "com.amazon.device.home.extra.HERO_WIDGET_DATA".
 */
public class HeroWidgetIntent
{
	private final String target;
	private String data;

	public HeroWidgetIntent(String target)
	{
		this.target = target;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getData()
	{
		return data;
	}

	public String getTarget()
	{
		return target;
	}
}
