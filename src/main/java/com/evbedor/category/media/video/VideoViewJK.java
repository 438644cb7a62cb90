/*
 * RelativeLayout subclass with only a context constructor and no added behavior.
 */
package com.evbedor.category.media.video;

import android.content.Context;
import android.widget.RelativeLayout;

public class VideoViewJK extends RelativeLayout
{
	public VideoViewJK(Context context)
	{
		super(context);
	}
}
