/*
 * Feeds an ExpandableListView from a flat list of ExpandableItem, one group per item: title items
 * become header rows with no children, and content items become question rows with exactly one
 * answer child. Group and child view types come from each item's isTitle flag and AnswerStyle
 * ordinal, and getGroupView and getChildView inflate or recycle the matching layout, keeping view
 * holders in the row tag. The adapter is also the group click listener; it animates the arrow and
 * divider and passes the position to onStyleCommSelected, which an answer-text click also reaches.
 */
package com.baidu.alredor.widget.expandableview;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.plutus.PlutusProxy;
import com.zalbetia.R;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

    /**
     * Stored as passed in, and every count and lookup reads it live, so its order fixes the group
     * positions.
     */
    private List<ExpandableItem> mExpandableItems;

    /**
     * Group view types must lie in 0 to getGroupTypeCount() - 1, that is 0 or 1.
     */
    private static final int GROUP_TITLE = 0;
    private static final int GROUP_QUESTION = 1;

    /**
     * Angles in degrees: the arrow swings a half turn back to its resting angle of 0.
     */
    private static final float ROTATED_POSITION = 180f;
    private static final float INITIAL_POSITION = 0f;

    private LayoutInflater layoutInflater;

    /**
     * View holders live in the row view's tag, so a recycled convertView skips the findViewById
     * lookups.
     */
    static class TitleGroupViewHolder {
        TextView tvTitle;
        ImageView ivTitle;

        private TitleGroupViewHolder() {}
    }

    static class QuestionGroupViewHolder {
        ImageView ivArrow;
        TextView tvTitle;
        View viewDivider;

        private QuestionGroupViewHolder() {}
    }

    static class ChildViewHolder {
        TextView tvAnswer;

        private ChildViewHolder() {}
    }

    public ExpandableListAdapter(Context context, List<ExpandableItem> expandableItems) {
        this.mExpandableItems = expandableItems;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getGroupCount() {
        return mExpandableItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A question group has one child, its answer; a title group has none to show.
        return mExpandableItems.get(groupPosition).isTitle ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mExpandableItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child object is the group's own item, because one content item holds both the
        // question and its answer.
        return mExpandableItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has at most one child, so this id is always 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift whenever the list changes, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The list recycles views per type from getGroupType, so a non-null convertView here
        // already has the layout for this branch.
        if (getGroupType(groupPosition) == GROUP_TITLE) {
            // The cast holds for rows built by TitleExpandableItem, because in this code only its
            // constructors set isTitle to true.
            ExpandableItem.TitleExpandableItem item = (ExpandableItem.TitleExpandableItem) getGroup(groupPosition);
            TitleGroupViewHolder titleGroupViewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_faq_title, parent, false);
                titleGroupViewHolder = new TitleGroupViewHolder();
                titleGroupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_faq_title);
                titleGroupViewHolder.ivTitle = (ImageView) convertView.findViewById(R.id.iv_faq_title);
                convertView.setTag(titleGroupViewHolder);
            } else {
                titleGroupViewHolder = (TitleGroupViewHolder) convertView.getTag();
            }
            titleGroupViewHolder.ivTitle.setImageDrawable(item.icon);
            titleGroupViewHolder.tvTitle.setText(item.title);
        } else if (getGroupType(groupPosition) == GROUP_QUESTION) {
            String title = ((ExpandableItem.ContentExpandableItem) getGroup(groupPosition)).titleQuestion;
            QuestionGroupViewHolder questionGroupViewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_faq_question, parent, false);
                questionGroupViewHolder = new QuestionGroupViewHolder();
                questionGroupViewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_faq_quest_arrow);
                questionGroupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_faq_quest_title);
                questionGroupViewHolder.viewDivider = convertView.findViewById(R.id.view_divide);
                convertView.setTag(questionGroupViewHolder);
            } else {
                questionGroupViewHolder = (QuestionGroupViewHolder) convertView.getTag();
            }

            // Draws the first occurrence of the marker text "badicon" as an inline emoji image.
            // For example, in "Looks badicon?" the seven characters starting at index 6 are
            // replaced on screen by the drawable, while the rest of the text stays as it is.
            if (!TextUtils.isEmpty(title) && title.contains("badicon")) {
                ImageSpan is = new ImageSpan(App.getInstance(), R.drawable.faq_bad_emoji);

                String subTitle = "badicon";
                SpannableString ss = new SpannableString(title);
                int start = title.indexOf(subTitle);
                ss.setSpan(is, start, start + subTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionGroupViewHolder.tvTitle.setText(ss);
            } else {
                questionGroupViewHolder.tvTitle.setText(title);
            }
            questionGroupViewHolder.ivArrow.setImageResource(R.drawable.faq_arrow_down);
            // An expanded question shows the up arrow and hides the divider, so the answer sits
            // directly under it; a collapsed question shows the divider again.
            if (isExpanded) {
                questionGroupViewHolder.ivArrow.setImageResource(R.drawable.faq_arrow_up);
                questionGroupViewHolder.viewDivider.setVisibility(View.GONE);
            } else {
                questionGroupViewHolder.ivArrow.setImageResource(R.drawable.faq_arrow_down);
                questionGroupViewHolder.viewDivider.setVisibility(View.VISIBLE);
            }

        }


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // STYLE_1 and STYLE_2 children are static layouts with nothing to bind, so a recycled view
        // is returned unchanged; its view type guarantees that it has the same layout.
        if (getChildType(groupPosition, childPosition) == ExpandableItem.AnswerStyle.STYLE_1.ordinal()) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_setting_faq_question1, parent, false);
            }
        } else if (getChildType(groupPosition, childPosition) == ExpandableItem.AnswerStyle.STYLE_2.ordinal()) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_setting_faq_question2, parent, false);
            }
        } else if (getChildType(groupPosition, childPosition) == ExpandableItem.AnswerStyle.STYLE_COMM.ordinal()) {

            ChildViewHolder childViewHolder;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = layoutInflater.inflate(R.layout.layout_setting_faq_question_comm, parent, false);
                childViewHolder.tvAnswer = (TextView) convertView.findViewById(R.id.tv_faq_answer);
                // The listener is attached once per inflated view and outlives group changes, so
                // it reads the group position from the view's tag instead of capturing it.
                childViewHolder.tvAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception from the tag cast or the call is swallowed, so a failure
                        // there leaves the click as a no-op.
                        try {
                            onStyleCommSelected((Integer) v.getTag(), v);
                        } catch (Exception e) {
                        }
                    }
                });
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // The tag is set again on every bind, because recycled views move between groups.
            childViewHolder.tvAnswer.setTag(groupPosition);
            ExpandableItem.ContentExpandableItem actualItem = (ExpandableItem.ContentExpandableItem) mExpandableItems.get(groupPosition);
            childViewHolder.tvAnswer.setText(actualItem.answer);
        }

        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Four child types, one per AnswerStyle value, since getChildType returns those ordinals.
        return 4;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        ExpandableItem item = mExpandableItems.get(groupPosition);
        if (!item.isTitle) {
            return ((ExpandableItem.ContentExpandableItem) item).childType.ordinal();
        } else {
            // Title groups report NULL's ordinal 0; they have no children, so the list view does
            // not request a child view for them.
            return ExpandableItem.AnswerStyle.NULL.ordinal();
        }
    }

    @Override
    public int getGroupType(int groupPosition) {
        ExpandableItem item = mExpandableItems.get(groupPosition);
        if (item.isTitle) {
            return GROUP_TITLE;
        } else {
            return GROUP_QUESTION;
        }

    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View referencedView, int groupPosition, long id) {
        View viewDivider = referencedView.findViewById(R.id.view_divide);
        onExpansionToggled((ImageView) referencedView.findViewById(R.id.iv_faq_quest_arrow), viewDivider, parent.isGroupExpanded(groupPosition));
        onStyleCommSelected(groupPosition, referencedView);

        return false;
    }

    /**
     * Only the group at position 5 triggers the QA mode call, with the clicked view passed on as
     * params; every other position does nothing.
     */
    private void onStyleCommSelected(int groupPosition, Object params) {
        if (5 == groupPosition) {
            PlutusProxy.getInstance().triggerQaMode(App.getInstance(), params);
        }
    }

    /**
     * Both directions animate from a half turn back to 0 over 200 ms around the arrow's center
     * (0.5 and 0.5 relative to itself): collapsing runs from -180, expanding from 180. The divider
     * is switched at once to match the new state, as getGroupView does. Below HONEYCOMB nothing
     * happens, not even the divider change.
     */
    private void onExpansionToggled(ImageView ivArrow, View viewDivider, boolean wasExpanded) {
        if (ivArrow == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotate;
            if (wasExpanded) {
                rotate =
                        new RotateAnimation(
                                -ROTATED_POSITION,
                                INITIAL_POSITION,
                                RotateAnimation.RELATIVE_TO_SELF,
                                0.5f,
                                RotateAnimation.RELATIVE_TO_SELF,
                                0.5f);
                viewDivider.setVisibility(View.VISIBLE);
            } else {
                rotate =
                        new RotateAnimation(
                                ROTATED_POSITION,
                                INITIAL_POSITION,
                                RotateAnimation.RELATIVE_TO_SELF,
                                0.5f,
                                RotateAnimation.RELATIVE_TO_SELF,
                                0.5f);
                viewDivider.setVisibility(View.GONE);
            }

            rotate.setDuration(200);
            // Fill-after keeps the arrow at its final angle once the animation ends.
            rotate.setFillAfter(true);
            ivArrow.startAnimation(rotate);
        }
    }
}
