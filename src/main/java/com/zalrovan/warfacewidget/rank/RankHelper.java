/*
 * Maps a rank number to a drawable id, or cuts that rank's 32-pixel icon out of a bundled image.
 */
package com.zalrovan.warfacewidget.rank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrovan.warfacewidget.R;

import java.io.IOException;
import java.io.InputStream;

public class RankHelper {
	private final static int[] imageIds = {R.drawable.rank_1, R.drawable.rank_2, R.drawable.rank_3, R.drawable.rank_other};

	public static int getImageIdForRank (int rank) {
		// Ranks 1 to 3 get their own drawable; 0, negatives and anything above 3 fall to the last
		// entry.
		return (rank > 3 || rank < 1 ? imageIds[3] : imageIds[rank - 1]);
	}
	
	public static Bitmap getRankImage(Context context, int rank) {
		InputStream ims;
		Bitmap rankImg = null;
		try {
			ims = context.getAssets().open("ratings/ranks_all.png");
			Bitmap allRanksImage = BitmapFactory.decodeStream(ims);
			ims.close();
			// sprite sheet: ranks stacked vertically, 32x32 each
			int yOffset = (rank - 1) * 32;
			rankImg = Bitmap.createBitmap(allRanksImage, 0, yOffset, 32, 32);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null when the asset cannot be opened.
		return rankImg;		
	}
}
