/*
 * Holds a fixed, ordered list of custom attribute ids and finds the position of an id in any int
 * array by a linear scan.
 */
package com.alvalin.tws.phoneside.musictransfer.util;

import com.alvalin.tws.phoneside.musictransfer.R;

public final class AttrIndexUtil {
	
	/**
	 * The order of the entries is what matters: there are 16, with R.attr.radius at index 13, so
	 * reordering them shifts every index that indexOf reports.
	 */
	public static final int[] attrIds = new int[] {
		R.attr.normal_background_color,
		R.attr.pressed_background_color,
		R.attr.normal_background_border_color,
		R.attr.focused_background_border_color,
		R.attr.pressed_background_border_color,
		R.attr.disabled_background_border_color,
		R.attr.normal_background_border_width,
		R.attr.focused_background_border_width,
		R.attr.pressed_background_border_width,
		R.attr.disabled_background_border_width,
		R.attr.progress_color,
		R.attr.progress_border_color,
		R.attr.text,
		R.attr.radius,
	    R.attr.text_color,
	    R.attr.text_size
	};
	
	/**
	 * Returns the first matching index, or -1 when the id is absent or ids is empty.
	 */
	public static int indexOf(int id, int[] ids){
		int resultIndex = -1;
		for(int i = 0; i < ids.length; i++){
			if(id == ids[i]){
				resultIndex = i;
				break;
			}
		}
		return resultIndex;
	}	
}
