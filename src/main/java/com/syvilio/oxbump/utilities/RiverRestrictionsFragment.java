/*
 * Shows the restriction entries for a chosen river, term and day, and opens the full text of a
 * rule when one is tapped. The three radio groups share one listener, which reads all three
 * checked ids and hands them to a RestrictionDecider; that decider is given the list's adapter and
 * the restriction map loaded from resources. The adapter lays the entries out as two titled
 * sections. Tapping a row shows the rule text in an overlay, and the back key or a tap on the
 * overlay hides it again. The views must be found in onCreateView before onActivityCreated fills
 * them.
 */
package com.syvilio.oxbump.utilities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.utils.AnimationFactory;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.fragments.CustomStackable;
import com.syvilio.oxbump.fragments.TitledItem;
import com.syvilio.oxbump.utilities.data.Restriction;
import com.syvilio.oxbump.utilities.data.RestrictionFactory;
import com.syvilio.oxbump.view.DynamicRadioGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RiverRestrictionsFragment extends Fragment implements View.OnClickListener, CustomStackable, TitledItem {

    /**
     * Created in onActivityCreated from the adapter and the loaded map; the radio listener
     * forwards every selection change into it.
     */
    private RestrictionDecider mRestrictionDecider;

    private DynamicRadioGroup mRiverGroup;
    private DynamicRadioGroup mTermGroup;
    private DynamicRadioGroup mDayGroup;

    private ListView mListView;
    /**
     * Overlay holding the rule text; a row click fades it in, and a tap on it or the back key
     * fades it out.
     */
    private View mRestrictionRule;
    private TextView mRestrictionRuleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_river_restrictions, container, false);

        mRiverGroup = (DynamicRadioGroup) v.findViewById(R.id.radios_river);
        mTermGroup = (DynamicRadioGroup) v.findViewById(R.id.radios_terms);
        mDayGroup = (DynamicRadioGroup) v.findViewById(R.id.radios_days);

        // One shared listener, so a change in any group sends the current state of all three
        // groups, not just the one that changed.
        mRiverGroup.setOnCheckedChangeListener(mRadioListener);
        mTermGroup.setOnCheckedChangeListener(mRadioListener);
        mDayGroup.setOnCheckedChangeListener(mRadioListener);

        mListView = (ListView) v.findViewById(R.id.restrictions_list);

        mRestrictionRule = v.findViewById(R.id.restriction_rule_holder);
        mRestrictionRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationFactory.fadeScaleOut(mRestrictionRule);
            }
        });
        mRestrictionRuleText = (TextView) v.findViewById(R.id.restriction_rule_view);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keyed by the entries of R.array.restriction_keys; see RestrictionFactory.
        Map<String, Restriction> restrictions = RestrictionFactory.loadRestrictions(getActivity());

        RestrictionArrayAdapter adapter = new RestrictionArrayAdapter(this);
        mListView.setAdapter(adapter);

        // The radio listener calls into this decider, so it must exist before any radio button is
        // checked; the radio items are set only after it is built.
        mRestrictionDecider = new RestrictionDecider(adapter, restrictions);

        //set up radio buttons
        mRiverGroup.setItems(R.array.rivers);
        mTermGroup.setItems(R.array.terms);
        mDayGroup.setItems(R.array.days);
    }

    /**
     * A field initializer runs when the fragment is constructed, so the listener already exists
     * when onCreateView attaches it.
     */
    private RadioGroup.OnCheckedChangeListener mRadioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            updateSelections();
        }
    };

    private void updateSelections() {
        // RadioGroup returns -1 for a group with nothing checked, and that value is passed on
        // unchanged.
        int riverId = mRiverGroup.getCheckedRadioButtonId();
        int termId = mTermGroup.getCheckedRadioButtonId();
        int dayId = mDayGroup.getCheckedRadioButtonId();

        mRestrictionDecider.updateSelections(riverId, termId, dayId);
    }

    /**
     * The adapter makes this fragment the click listener of every restriction row, so v is a row.
     * The row's rule text becomes a raw resource name: for example "A 1.2" becomes "a_1_2", which
     * is looked up as "rule_a_1_2". Only dots and spaces are replaced. getIdentifier returns 0
     * when there is no such resource, and then the click does nothing.
     */
    @Override
    public void onClick(View v) {
        TextView ruleHolder = (TextView) v.findViewById(R.id.restriction_rule);
        String rule = ruleHolder.getText().toString().toLowerCase().replace(".", "_").replace(" ", "_");
        int resource = getResources().getIdentifier("rule_" + rule, "raw", getActivity().getPackageName());

        if(resource != 0) {
            try {
                mRestrictionRuleText.setText(Html.fromHtml(getStringFromRaw(resource)));
                mRestrictionRuleText.setLinksClickable(true);
                // LinkMovementMethod is what makes the links in the rendered HTML respond to taps.
                mRestrictionRuleText.setMovementMethod(LinkMovementMethod.getInstance());
                AnimationFactory.fadeScaleIn(mRestrictionRule);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the whole raw resource into a string in chunks of 1024 characters, using the
     * platform's default charset. The loop stops when read returns -1 at the end of the stream.
     */
    private String getStringFromRaw(int resource) throws IOException {
        InputStream in_s = getResources().openRawResource(resource);
        InputStreamReader reader = new InputStreamReader(in_s);

        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[1024];
        int count;
        while((count = reader.read(buffer)) > 0) {
            builder.append(buffer, 0, count);
        }
        reader.close();

        return builder.toString();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the back press was used to close the overlay, and false so the caller
        // handles it otherwise.
        if(AnimationFactory.viewIsShowing(mRestrictionRule)) {
            AnimationFactory.fadeScaleOut(mRestrictionRule);
            return true;
        }

        return false;
    }

    /**
     * Positions run: a title at 0, then the restrictions, a second title at restrictions + 1, then
     * the considerations. For example, with 2 restrictions and 1 consideration: 0 is a title, 1–2
     * are restrictions, 3 is a title and 4 is the consideration.
     */
    public static class RestrictionArrayAdapter extends ArrayAdapter<Restriction> {

        private static final int TYPE_TITLE = 0;
        private static final int TYPE_RESTRICTION = 1;

        /**
         * Pass one of these to add(Restriction, int) to choose the section.
         */
        public static final int RESTRICTION = 0;
        public static final int CONSIDERATION = 1;

        private List<Restriction> mRestrictionList;
        private List<Restriction> mConsiderationList;

        private final RiverRestrictionsFragment mFragment;

        public RestrictionArrayAdapter(RiverRestrictionsFragment fragment) {
            super(fragment.getActivity(), R.layout.item_restriction);
            mFragment = fragment;
            mRestrictionList = new ArrayList<>();
            mConsiderationList = new ArrayList<>();
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0 || position == mRestrictionList.size() + 1) ? TYPE_TITLE : TYPE_RESTRICTION;
        }

        /**
         * Any type other than RESTRICTION or CONSIDERATION stores nothing, but the list is still
         * notified.
         */
        public void add(Restriction object, int type) {
            if(type == RESTRICTION) {
                mRestrictionList.add(object);
            }
            if(type == CONSIDERATION) {
                mConsiderationList.add(object);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The 2 counts the two title rows, so even with both lists empty the list shows both
            // headers.
            return mRestrictionList.size() + mConsiderationList.size() + 2;
        }

        @Override
        public void clear() {
            mRestrictionList.clear();
            mConsiderationList.clear();
        }

        @Override
        public Restriction getItem(int position) {
            // Only valid for item positions; a title position has no item. For the example above,
            // getItem(4) reads index 4 - 2 - 2 = 0 of the considerations.
            return (position < mRestrictionList.size() + 1) ? mRestrictionList.get(position - 1) :
                mConsiderationList.get(position - mRestrictionList.size() - 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(getItemViewType(position) == TYPE_RESTRICTION) {
                // Title rows are bare TextViews, so a recycled title view is inflated again as a
                // restriction row; getView tells the two kinds apart only by this check.
                if(convertView == null || convertView instanceof TextView) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_restriction, null);
                }

                Restriction item = getItem(position);
                ((TextView) convertView.findViewById(R.id.restriction_time)).setText(item.getTime());
                ((TextView) convertView.findViewById(R.id.restriction_text)).setText(item.getText());
                ((TextView) convertView.findViewById(R.id.restriction_rule)).setText(item.getRule());

                // The fragment's onClick later reads R.id.restriction_rule from this row.
                convertView.setOnClickListener(mFragment);

            } else {
                if(convertView == null || !(convertView instanceof TextView)) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_restriction_title, null);
                }

                // The first title is at position 0; the only other title is the considerations
                // header.
                int titleRes = (position == 0) ? R.string.restriction : R.string.considerations;
                ((TextView) convertView).setText(titleRes);
            }

            return convertView;
        }

    }

    @Override
    public int getTitle() {
        return R.string.title_restrictions;
    }

    @Override
    public int getSubtitle() {
        return 0;
    }
}
