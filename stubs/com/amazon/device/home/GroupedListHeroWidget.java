package com.amazon.device.home;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in (see HomeManager): a widget of grouped list entries. The empty-list label and the star
 * rating are taken and not kept, as nothing reads them.
 */
public class GroupedListHeroWidget
{
	public enum VisualStyle { DEFAULT }

	public enum MiniVisualStyle { THUMBNAILS }

	private List<Group> groups;

	public void setGroups(List<Group> groups)
	{
		this.groups = groups;
	}

	public List<Group> getGroups()
	{
		return groups;
	}

	public void setEmptyListProperty(EmptyListProperty emptyListProperty)
	{
	}

	public static class Group
	{
		private List<ListEntry> listEntries;

		public void setListEntries(List<ListEntry> listEntries)
		{
			this.listEntries = listEntries;
		}

		public List<ListEntry> getListEntries()
		{
			return listEntries;
		}
	}

	public static class EmptyListProperty
	{
		public void setLabel(String label)
		{
		}

		public void setContentIntent(HeroWidgetIntent contentIntent)
		{
		}
	}

	public static class ListEntry
	{
		private HeroWidgetIntent contentIntent;
		private String primaryText;
		private String secondaryText;
		private Uri primaryIcon;

		public ListEntry(Context context)
		{
		}

		public ListEntry setContentIntent(HeroWidgetIntent contentIntent)
		{
			this.contentIntent = contentIntent;
			return this;
		}

		public ListEntry setVisualStyle(VisualStyle visualStyle)
		{
			return this;
		}

		public ListEntry setPrimaryText(String primaryText)
		{
			this.primaryText = primaryText;
			return this;
		}

		public ListEntry setSecondaryText(String secondaryText)
		{
			this.secondaryText = secondaryText;
			return this;
		}

		public ListEntry setPrimaryIcon(Uri primaryIcon)
		{
			this.primaryIcon = primaryIcon;
			return this;
		}

		public ListEntry setStarRating(float starRating)
		{
			return this;
		}

		public HeroWidgetIntent getContentIntent()
		{
			return contentIntent;
		}

		public String getPrimaryText()
		{
			return primaryText;
		}

		public String getSecondaryText()
		{
			return secondaryText;
		}

		public Uri getPrimaryIcon()
		{
			return primaryIcon;
		}
	}
}
