/*
 * Array adapter for top-user rows, each showing a rank image, a name and a rating. The binding
 * sits in the static getViewWithParam, so code that has no adapter instance can fill the same
 * layout. getView calls it with the adapter's context and the item at the position.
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
import com.zalrovan.warfacewidget.rank.data.TopUsersItem;

import java.util.ArrayList;

public class TopUsersModelAdapter extends ArrayAdapter<TopUsersItem> {

    public final String className = TopUsersModelAdapter.class.getCanonicalName();
    /**
     * The same list object is handed to the superclass, so the adapter and getList work on one
     * list; getList returns that list, not a copy.
     */
    private ArrayList<TopUsersItem> listTopUsersItems;

    public TopUsersModelAdapter(Context context, int textViewResourceId, ArrayList<TopUsersItem> topUsers) {
        super(context, textViewResourceId, topUsers);
        this.listTopUsersItems = topUsers;
    }

    public ArrayList<TopUsersItem> getList() {
        return listTopUsersItems;
    }

    public static View getViewWithParam(final Context context, View v, final TopUsersItem topUsersItem) {
        // A recycled row is reused as it is; only a null view is inflated, with no parent.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.top_users_list_item_widget_layout, null);
        }
        // With a null item the view is returned unchanged and keeps whatever it showed before.
        if (topUsersItem != null) {
            ImageView rankImageView = (ImageView) v.findViewById(R.id.rank_user_rank_image);
            TextView nameTextView = (TextView) v.findViewById(R.id.rank_user_name);
            TextView ratingTextView = (TextView) v.findViewById(R.id.rank_user_rating);

            rankImageView.setImageBitmap(RankHelper.getRankImage(context, topUsersItem.getRank()));
            nameTextView.setText(topUsersItem.getName());
            // The rating is shown as its %s text form.
            ratingTextView.setText(String.format("%s", topUsersItem.getUserRating()));
        }
        return v;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        return getViewWithParam(getContext(), v, listTopUsersItems.get(position));
    }
}
