/*
 * Feeds the navigation drawer from a list of string resource IDs. Each row's text is resolved
 * through the activity, and the resource ID doubles as the row's item ID. Every row reports
 * disabled while the activity's getAllowedSettings returns false. removeBuyUnlimitedImages drops
 * the purchase entry and refreshes the list.
 */
package com.fennelia.privateimages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MenuBarAdapter extends BaseAdapter {
    private List<Integer> mDrawerListItems = new ArrayList<>();
    private final SafePicActivity safePicActivity;

    public MenuBarAdapter(SafePicActivity safePicActivity) {
        this.safePicActivity = safePicActivity;

        // This order fixes the positions; removeBuyUnlimitedImages relies on the buy entry sitting
        // at index 3.
        mDrawerListItems.add(R.string.menu_switch_gallery);
        mDrawerListItems.add(R.string.menu_import);
        mDrawerListItems.add(R.string.menu_change_password);
        mDrawerListItems.add(R.string.menu_buy_unlimited);
        mDrawerListItems.add(R.string.menu_licenses);
    }

    @Override
    public boolean isEnabled(int position) {
        return safePicActivity.getAllowedSettings() && super.isEnabled(position);
    }

    @Override
    public int getCount() {
        return mDrawerListItems.size();
    }

    @Override
    public String getItem(int position) {
        return safePicActivity.getString(mDrawerListItems.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Returning the resource ID lets click handling identify an entry by its string rather
        // than by its position.
        return mDrawerListItems.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        TextView textView = (TextView) view;
        // A recycled row is reused as is; only its text is replaced.
        if (textView == null) {
            textView = (TextView) safePicActivity.getLayoutInflater().inflate(R.layout.drawer_row, parent, false);
        }

        textView.setText(getItem(position));

        return textView;
    }

    public final void removeBuyUnlimitedImages() {
        // Index 3 is menu_buy_unlimited because of the order in which the constructor adds
        // entries.
        mDrawerListItems.remove(3);
        notifyDataSetChanged();
    }
}
