/*
 * Converts between dip and pixels and sizes a three-column photo grid. Window width and spacing
 * are cached in static fields, and getSuitableSpacing relies on getWindowWidth having filled the
 * width first.
 */
package com.sohu.sonmi.utils;

import android.app.Activity;
import android.content.Context;

public class DisplayUtils {
	private static int windowWidth = -1;
	private static int itemSpacing = -1;
	private static int photoSize = -1;
	public static int dip2px(Context context, float dipValue) { 
	        final float scale = context.getResources().getDisplayMetrics().density; 
	        // Adding 0.5 before the cast rounds to the nearest pixel: 3dip at density 1.5 is 4.5 +
	        // 0.5 = 5.
	        return (int) (dipValue * scale + 0.5f); 
	}
 
	public static int px2dip(Context context, float pxValue) { 
	        final float scale = context.getResources().getDisplayMetrics().density; 
	        return (int) (pxValue / scale + 0.5f); 
	}
	
	public static int getSuitablePhotoSize(Context context) {
		if(photoSize > 0) return photoSize;
		int spacing = getSuitableSpacing(context);
		// The context must be an Activity. For example, width 720 with spacing 3 gives 714 / 3 =
		// 238 per photo.
		int photoSize = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth()
				- spacing * 2;
		return photoSize / 3;
	}

	public static int getSuitableSpacing(Context context) {
		if(itemSpacing <= 0) {
			// Called for its side effect of filling windowWidth, which isSpacingActual reads.
			getWindowWidth(context);
			int spacing = dip2px(context, 1);
			// Example: width 720 with 1dip = 2px gives 716 % 3 = 2, so spacing becomes 3 and 714 % 3 =
			// 0. Each step shifts the remainder by 2 mod 3, so at most two steps are needed.
			boolean isAllJustifiy = isSpacingActual(spacing);
			// 增大间距直到窗口宽度减去两个间距后能被 3 整除
			while(!isAllJustifiy) {
				spacing += 1;
				isAllJustifiy = isSpacingActual(spacing);
			}
			itemSpacing = spacing;
			return itemSpacing;
		} else {
			return itemSpacing;
		}
	}

	private static boolean isSpacingActual(int spacing) {
		// True when the two spacings leave a width that splits evenly into three columns.
		return (windowWidth - spacing * 2) % 3 == 0;
	}
	
	public static int getWindowWidth(Context context) {
		if(windowWidth < 0 && context instanceof Activity)
			windowWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		return windowWidth;
	}
	
}
