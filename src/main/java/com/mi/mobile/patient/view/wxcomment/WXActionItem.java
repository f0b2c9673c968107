/*
 * Holds the title and icon of one popup menu item; the icon is resolved from its resource id once,
 * in the constructor.
 */
package com.mi.mobile.patient.view.wxcomment;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单（收藏、赞、评论）中的一项：标题和图标
 */
public class WXActionItem {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public WXActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
