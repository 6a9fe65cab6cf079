/*
 * Shows a read-only list of blade names, each row drawn with a blade picture on the left and an
 * optional shard picture on the right. Three string arrays are read in parallel by position: the
 * names give the row count and text, while the other two hold drawable resource names resolved
 * when a row is shown. Rows are disabled, so they cannot be tapped.
 */
package com.syvilio.oxbump.utilities;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.utils.PaddedListFragment;

public class BladesColoursFragment extends PaddedListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new BladesAdapter(getActivity()));
    }

    private class BladesAdapter extends ArrayAdapter<String> {

        private final String[] mBladeNames;
        private final String[] mPicIds;
        private final String[] mShardIds;

        public BladesAdapter(Context context) {
            // The base adapter holds no items; getCount and getView are overridden to read the
            // arrays directly.
            super(context, android.R.layout.simple_list_item_1);
            mBladeNames = context.getResources().getStringArray(R.array.blade_names);
            mPicIds = context.getResources().getStringArray(R.array.blade_pictures);
            mShardIds = context.getResources().getStringArray(R.array.blade_shards);
        }

        @Override
        public int getCount() {
            // The row count comes from the names array, so the picture and shard arrays must be at
            // least as long.
            return mBladeNames.length;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // A recycled row is reused when offered; a fresh one is inflated only when there
                // is none.
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            TextView convert = (TextView)convertView;

            Drawable bladeDrawable = getBladeImageForPosition(position);
            Drawable shardDrawable = getShardImageForPosition(position);

            convert.setText(mBladeNames[position]);
            convert.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.blade_padding));
            convert.setCompoundDrawablesWithIntrinsicBounds(bladeDrawable, null , shardDrawable, null);

            // An animated drawable only plays once started, so each bound row starts its blade
            // animation.
            if(bladeDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable)bladeDrawable).start();
            }

            return convert;
        }

        private Drawable getShardImageForPosition(int position) {
            int resId = getResources().getIdentifier(mShardIds[position], "drawable", getContext().getPackageName());
            // A shard name that matches no drawable gives id 0, and the row then shows no
            // right-hand image.
            return resId != 0 ? getResources().getDrawable(resId) : null;
        }

        private Drawable getBladeImageForPosition(int position) {
            int resId = getResources().getIdentifier(mPicIds[position], "drawable", getContext().getPackageName());
            return getResources().getDrawable(resId);
        }
    }
}
