package com.welvobex;

import android.graphics.drawable.Drawable;

/* Item is one installed application in the exceptions list: its icon, label and package name */
public class Item
{
	int id;
	Drawable icon;
	String caption;
	/**
	 * The package name, as saved in Exceptions1 and matched against foreground process names.
	 */
	String pFullName;

	public Item(int id, Drawable icon, String caption, String pFullName)
	{
		this.id = id;
		this.icon = icon;
		this.caption = caption;
		this.pFullName = pFullName;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public String getCaption()
	{
		return caption;
	}

	public String getPFullName()
	{
		return pFullName;
	}
}
