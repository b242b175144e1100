/*
 * Fills one row of a top-100 clan list from a Top100ClansItem. The static getViewWithParam does
 * the binding, so it needs only a Context, an optional view to reuse and the item. getView feeds
 * it entries from the list given to the constructor. Positions 1 to 3 show an image from
 * RankHelper, and higher positions show the number as text.
 */
package com.zalrovan.warfacewidget.rank.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.rank.RankHelper;
import com.zalrovan.warfacewidget.rank.data.Top100ClansItem;

import java.util.ArrayList;

public class Top100ClansModelAdapter extends ArrayAdapter<Top100ClansItem> {

    public final String className = Top100ClansModelAdapter.class.getCanonicalName();
    /**
     * Holds the same list object passed to the super constructor, and getView reads rows from it
     * by position.
     */
    private ArrayList<Top100ClansItem> listTop100ClansItems;

    public Top100ClansModelAdapter(Context context, int textViewResourceId, ArrayList<Top100ClansItem> top100Clans) {
        super(context, textViewResourceId, top100Clans);
        this.listTop100ClansItems = top100Clans;
    }

    /**
     * Reuses v when given and otherwise inflates a fresh row. With a null item, the view comes
     * back unchanged, so a recycled row keeps the previous item's content.
     */
    public static View getViewWithParam(final Context context, View v, final Top100ClansItem top100ClansItem) {
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the row's root layout parameters are not resolved
            // against any parent.
            v = vi.inflate(R.layout.top100clans_list_item_widget_layout, null);
        }
        if (top100ClansItem != null) {
            ImageView rankImageView = (ImageView) v.findViewById(R.id.widget_rank_top100clans_list_item_rank_image);
            TextView clanNameTextView = (TextView) v.findViewById(R.id.widget_rank_top100clans_list_item_clanname);
            TextView ownerNameTextView = (TextView) v.findViewById(R.id.widget_rank_top100clans_list_item_ownernickname);
            TextView posTextView = (TextView) v.findViewById(R.id.widget_rank_top100clans_list_item_pos);
            TextView pos2TextView = (TextView) v.findViewById(R.id.widget_rank_top100clans_list_item_pos2);
            TextView pos3TextView = (TextView) v.findViewById(R.id.widget_rank_top100clans_list_item_pos3);

            // Both visibilities are set on every call because a recycled row may still show the
            // other mode. For example, position 7 sets the text "7" and hides the image, while
            // position 2 shows RankHelper's image and hides the text.
            if (top100ClansItem.getPos() > 3) {
                posTextView.setText(String.format("%s", top100ClansItem.getPos()));
                posTextView.setVisibility(View.VISIBLE);
                rankImageView.setVisibility(View.GONE);
            } else {
                rankImageView.setImageResource(RankHelper.getImageIdForRank(top100ClansItem.getPos()));
                posTextView.setVisibility(View.GONE);
                rankImageView.setVisibility(View.VISIBLE);
            }

            clanNameTextView.setText(top100ClansItem.getClanName());
            ownerNameTextView.setText(top100ClansItem.getOwnerNickname());
            // Formatting with %s shows each value's string form as text.
            pos2TextView.setText(String.format("%s", top100ClansItem.getPos2()));
            pos3TextView.setText(String.format("%s", top100ClansItem.getPos3()));
        }
        return v;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The position indexes the constructor's list directly, so an index outside it throws.
        return getViewWithParam(getContext(), v, listTop100ClansItems.get(position));
    }
}
