/*
 * Shows a list of tweets handed in through get: get parcels them into the fragment's arguments,
 * onActivityCreated reads them back and wraps them in an adapter that fills the item_tweet layout
 * with each tweet's text and date. Through TitledItem it reports a title string resource and 0 as
 * its subtitle.
 */
package com.syvilio.oxbump.conditions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.conditions.data.TwitterItem;
import com.syvilio.oxbump.fragments.TitledItem;
import com.syvilio.oxbump.utils.PaddedListFragment;
import com.syvilio.oxbump.view.ViewBinder;

import java.util.ArrayList;

/**
 * Lists every tweet of the feed, text and date.
 */
public class TweetListFragment extends PaddedListFragment implements TitledItem {

    private static final String DATA_TWEETS = "tweets";

    /**
     * The tweets travel in the arguments bundle so they survive recreation.
     */
    public static TweetListFragment get(ArrayList<TwitterItem> tweets) {
        TweetListFragment fragment = new TweetListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(DATA_TWEETS, tweets);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the arguments that get sets; a fragment made with the bare constructor has none to
        // read here.
        ArrayList<TwitterItem> tweets = getArguments().getParcelableArrayList(DATA_TWEETS);
        setListAdapter(new TweetAdapter(getActivity(), tweets));
    }

    @Override
    public int getTitle() {
        return R.string.title_tweets;
    }

    @Override
    public int getSubtitle() {
        return 0;
    }

    private static class TweetAdapter extends ArrayAdapter<TwitterItem> {

        public TweetAdapter(Context context, ArrayList<TwitterItem> tweets) {
            super(context, R.layout.item_tweet, tweets);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list has none to recycle; a recycled row keeps its
            // old values, so both text fields are set on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_tweet, parent, false);
            }
            TwitterItem item = getItem(position);
            ViewBinder.bind(convertView, R.id.tweet_text, item.getTweet());
            ViewBinder.bind(convertView, R.id.tweet_updated, item.getDateTime());
            return convertView;
        }
    }
}
