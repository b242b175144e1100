/*
 * Maps a player class code from Top100Item to the drawable shown for it.
 */
package com.zalrovan.warfacewidget.rank;

import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.rank.data.Top100Item;

public class ClassHelper {

	public static int getImageIdForClass(int typeClass) {
		// Exact matches only: for example, 4 yields class_sniper, while 0, 5 or any other code
		// falls back to ic_launcher.
		return (typeClass == Top100Item.ASSAULT_CLASS_TYPE ? R.drawable.class_assault :
			(typeClass == Top100Item.MEDIC_CLASS_TYPE ? R.drawable.class_medic :
				(typeClass == Top100Item.SNIPER_CLASS_TYPE ? R.drawable.class_sniper : 
					(typeClass == Top100Item.ENGINEER_CLASS_TYPE ? R.drawable.class_engineer : R.drawable.ic_launcher))));
	}
}
