/*
 * Shows the user's liked ranking entries in a list, with local entries ahead of online ones and a
 * badge and vote count on each row. refreshData rebuilds the list from LikedRankingStore on every
 * resume and after the row menu dialog completes. On the first refresh of the fragment instance,
 * refreshData also starts fetchVotes. fetchVotes asks the server for each entry's vote count on a
 * worker thread and posts the changed entries back through the handler, where they are saved and
 * shown. A tips banner above the list appears on a limited number of refreshes, counted down in a
 * multi-process preference, and tapping the banner or its cancel icon dismisses it for good.
 */
package com.baidu.simeji.self;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountAddButtonView;
import com.baidu.simeji.account.AccountPresenter;
import com.baidu.simeji.base.BaseFragment;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.ranking.model.DicRankingData;
import com.baidu.simeji.ranking.model.EmojiRankingModel;
import com.baidu.simeji.ranking.model.LikedRankingStore;
import com.baidu.simeji.ranking.model.api.RankingUrls;
import com.baidu.simeji.ranking.view.container.RankingTipsActivity;
import com.baidu.simeji.ranking.view.dialog.RankingMenuDialog;
import com.baidu.simeji.ranking.widget.RankingEmojiTextView;
import com.baidu.simeji.ranking.widget.RankingListView;
import com.baidu.simeji.skins.SkinManager;
import com.baidu.alredor.util.ClickThrottle;
import com.android.inputmethod.latin.SoundManager;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MyBoxRankingFragment extends BaseFragment implements View.OnClickListener {

    public static final MyBoxRankingFragment newInstance() {
        return new MyBoxRankingFragment();
    }

    /**
     * Set on the first refreshData call, so vote fetching runs at most once per fragment instance.
     */
    private boolean initialized;
    private View emptyView;
    private RankingItemAdapter adapter;
    /**
     * The list the adapter shows; refreshData reorders it in place and assigns it to adapter.data.
     */
    private List<DicRankingData> rankingData;
    private RankingListView rankingListView;
    private View addView;
    private View tipsView;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; fetchVotes posts
     * its results through it.
     */
    private Handler handler = new Handler();

    /**
     * Refreshes after the row menu dialog completes, so changes made there show at once.
     */
    private RankingMenuDialog.Callback rankingChangeListener = new RankingMenuDialog.Callback() {
        @Override
        public void onComplete() {
            refreshData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_ranking_mybox, container, false);
        rankingListView = (RankingListView) view.findViewById(R.id.list);
        rankingListView.setInCoordinateLayout(true);
        adapter = new RankingItemAdapter(getContext());
        rankingListView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty);
        addView = view.findViewById(com.facebook.R.id.add);
        AccountAddButtonView accountAddButtonView = new AccountAddButtonView(addView);
        // The presenter gets its view before bind() is called.
        AccountPresenter accountPresenter = new AccountPresenter();
        accountPresenter.view = accountAddButtonView;
        accountPresenter.bind();
        addView.setOnClickListener(this);
        rankingListView.setAddView((ImageView) addView);

        tipsView = view.findViewById(R.id.ranking_mybox_tips);
        tipsView.setOnClickListener(this);
        ImageView cancel = (ImageView) tipsView.findViewById(R.id.ranking_mybox_tips_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the banner from its current offset to one full width further right over
                // 500 ms. Only when the animation ends is the banner hidden and the show counter
                // set to 0, so it never appears again.
                float x = tipsView.getTranslationX();
                ObjectAnimator animator = ObjectAnimator.ofFloat(tipsView, "translationX", new float[]{x, tipsView.getMeasuredWidth()});
                animator.setDuration(500);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setTipsVisible(View.GONE);
                        AlredorMultiProcessPreference.saveIntPreference(getContext(), KEY_TIPS_SHOW, 0);
                    }
                });
                animator.start();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-reads the store, so entries liked elsewhere appear when the user comes
        // back.
        refreshData();
    }

    public final void refreshData() {
        // adapter is null before onCreateView, so a call that early does nothing.
        if (null == adapter) {
            return;
        }
        rankingData = LikedRankingStore.getInstance().getItems(getContext());
        List<DicRankingData> customEmojiItems = new ArrayList<DicRankingData>();
        List<DicRankingData> onlineEmojiItems = new ArrayList<DicRankingData>();
        // Every entry from the store is flagged as marked and split into local and online lists
        // that keep their relative order. For example, [online A, local B, online C, local D]
        // becomes [B, D, A, C].
        for (DicRankingData data : rankingData) {
            data.mIsMarked = true;
            if (data.mIsLocal) {
                customEmojiItems.add(data);
            } else {
                onlineEmojiItems.add(data);
            }
        }
        // The list is refilled in place, so the adapter receives the same list object, now ordered
        // local first.
        rankingData.clear();
        rankingData.addAll(customEmojiItems);
        rankingData.addAll(onlineEmojiItems);
        adapter.data = rankingData;
        if (!initialized) {
            initialized = true;
            fetchVotes(rankingData);
        }
        // The banner shows only when there are entries and it is not already visible, so refreshes
        // while it is on screen do not use up a showing. With the counter unset it reads 3, shows
        // the banner and stores 2; after three showings it reads 0 and the banner stays hidden.
        if (rankingData != null && rankingData.size() > 0 && tipsView.getVisibility() != View.VISIBLE) {
            int tipsShow = AlredorMultiProcessPreference.getIntPreference(getContext(), KEY_TIPS_SHOW,
                    KEY_TIPS_SHOW_TIMES);
            if (tipsShow > 0) {
                setTipsVisible(View.VISIBLE);
                AlredorMultiProcessPreference.saveIntPreference(getContext(), KEY_TIPS_SHOW, tipsShow - 1);
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void fetchVotes(List<DicRankingData> data) {
        // Copies the entries into a separate list, so later refreshData calls that clear and
        // refill rankingData do not disturb the worker's loop. The entry objects themselves are
        // shared and updated in place.
        final List<DicRankingData> itemsNeedFetchVotes = new LinkedList<>();
        itemsNeedFetchVotes.addAll(data);
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<DicRankingData> changeResults = new ArrayList<>();
                    for (int i = 0; i < itemsNeedFetchVotes.size(); i++) {
                        DicRankingData dic = itemsNeedFetchVotes.get(i);
                        try {
                            String response;
                            JSONObject voteJson;

                            // Entries with neither an id nor a guid cannot be queried and are
                            // skipped. A missing guid is filled from the id, which also changes
                            // the entry itself.
                            if (TextUtils.isEmpty(dic.mId) && TextUtils.isEmpty(dic.mGuid)) {
                                continue;
                            }
                            if (TextUtils.isEmpty(dic.mGuid)) {
                                dic.mGuid = dic.mId;
                            }
                            String voteUrl = RankingUrls.GET_VOTE_URL + "?guid=" + dic.mGuid;
                            UrlFetcher voteFetch = new UrlFetcher(voteUrl);
                            ServerJsonConverter voteConvert = new ServerJsonConverter(voteFetch);
                            // The response must be a JSON array whose first object carries vote
                            // and title; an empty response, an empty array or a blank vote skips
                            // the entry.
                            response = voteConvert.fetch();
                            if (TextUtils.isEmpty(response)) {
                                continue;
                            }
                            JSONArray res = new JSONArray(response);
                            if (res.length() <= 0) {
                                continue;
                            }
                            voteJson = res.getJSONObject(0);

                            if (voteJson == null || TextUtils.isEmpty(voteJson.optString("vote"))) {
                                continue;
                            }
                            // A vote that is not an integer throws NumberFormatException, which is
                            // caught below so that only this entry is skipped.
                            int vote = Integer.valueOf(voteJson.optString("vote"));
                            String stroke = voteJson.optString("title");
                            // Only a non-negative vote that differs from the current count is
                            // applied. For example, with a count of 4, a vote of 7 sets the count
                            // to 7 and takes the title as stroke, while a vote of -1 or 4 leaves
                            // the entry unchanged.
                            if (vote != dic.mMarkNum && vote >= 0) {
                                dic.mMarkNum = vote;
                                dic.mStroke = stroke;
                                changeResults.add(dic);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    final List<DicRankingData> dataToUpdate = changeResults;
                    // Nothing is posted when no count changed, so the list is redrawn only when
                    // something changed.
                    if (handler != null && dataToUpdate.size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int i = 0; i < dataToUpdate.size(); i++) {
                                        DicRankingData dicToUpdate = dataToUpdate.get(i);
                                        // For local entries only the count is updated in the
                                        // ranking model; online entries are saved as a whole.
                                        if (dicToUpdate.mIsLocal) {
                                            EmojiRankingModel.getInstance().updateMarkNum(dicToUpdate);
                                        } else {
                                            // the cast picks the Object overload
                                            EmojiRankingModel.getInstance().saveData(dicToUpdate);
                                        }
                                    }
                                    // Re-reads the store so the saved counts show. Because
                                    // initialized is already true, this refresh does not start
                                    // another fetch.
                                    refreshData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * The preference under KEY_TIPS_SHOW holds how many more times the banner may show;
     * KEY_TIPS_SHOW_TIMES is the value used while it is unset.
     */
    private static final String KEY_TIPS_SHOW = "key_ranking_tips_show";
    private static final int KEY_TIPS_SHOW_TIMES = 3;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.facebook.R.id.add:
                StatisticUtil.recordId(100046);
                SoundManager.getInstance().playKeyFeedback(v);
                // While skins are not ready, the tap only calls prepare and does not start
                // SelfActivity.
                if (!SkinManager.getInstance().isReady(getContext())) {
                    SkinManager.getInstance().prepare(getActivity());
                } else {
                    SelfActivity.start(true);
                }
                break;
            case R.id.ranking_mybox_tips:
                StatisticUtil.recordId(100397);
                // Opening the tips screen also sets the counter to 0, so the banner is never shown
                // again.
                startActivity(new Intent(getActivity(), RankingTipsActivity.class));
                setTipsVisible(View.GONE);
                AlredorMultiProcessPreference.saveIntPreference(getContext(), KEY_TIPS_SHOW, 0);
                break;
            default:
                break;
        }
    }

    private void updateEmptyState() {
        // On API 18 and above the views are left untouched once the hosting activity is destroyed;
        // below that, the same update runs without the check. With no entries, the banner is
        // hidden and the empty view replaces the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!this.getActivity().isDestroyed()) {
                if (rankingData.size() == 0) {
                    setTipsVisible(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    rankingListView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    rankingListView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (rankingData.size() == 0) {
                setTipsVisible(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                rankingListView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                rankingListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rankingListView != null) {
            // Cancels the list view's pending task and drops the reference, so the task cannot run
            // after the fragment is destroyed.
            RankingListView listView = rankingListView;
            listView.handler.removeCallbacks(listView.pendingTask);
            listView.pendingTask = null;
        }
    }

    private void setTipsVisible(int status) {
        // While the banner shows, the list gets a 56dp top padding, converted to pixels. Hiding
        // the banner resets the top padding to 0; the other three paddings are kept.
        if (status == View.VISIBLE) {
            tipsView.setVisibility(View.VISIBLE);
            rankingListView.setPadding(rankingListView.getPaddingLeft(), DisplayUtils.dipToPx(App.getInstance(), 56.0F), rankingListView.getPaddingRight(), rankingListView.getPaddingBottom());
        } else {
            tipsView.setVisibility(View.GONE);
            rankingListView.setPadding(rankingListView.getPaddingLeft(), 0, rankingListView.getPaddingRight(), rankingListView.getPaddingBottom());
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped before any statistic is recorded.
            if (ClickThrottle.isThrottled()) {
                return;
            }
            Object holder = v.getTag();
            StatisticUtil.recordValue(200203, "mybox");

            // The tag is the row's view holder, set in getView. Its data entry goes to the menu
            // dialog, and rankingChangeListener refreshes the list when the dialog completes.
            if (holder instanceof RankingItemViewHolder) {
                final RankingItemViewHolder viewHolder = (RankingItemViewHolder) holder;
                RankingMenuDialog.showWithCallback(getFragmentManager(), viewHolder.data, "All-mybox", rankingChangeListener);
            }
        }
    };

    /**
     * Caches each row's child views once per inflated row; marked and data are reset or replaced
     * on every bind.
     */
    final class RankingItemViewHolder extends RecyclerView.ViewHolder {
        TextView rankNumText;
        TextView strokeText;
        ImageView rankIcon;
        TextView sharedNumText;
        RankingEmojiTextView candidateText;
        View itemContainer;
        View customImageBadge;
        View divider;
        public boolean marked;
        public DicRankingData data;

        public RankingItemViewHolder(View itemView) {
            super(itemView);
            candidateText = (RankingEmojiTextView) itemView.findViewById(R.id.candidate_text);
            divider = itemView.findViewById(R.id.divider);
            strokeText = (TextView) itemView.findViewById(R.id.stroke_text);
            sharedNumText = (TextView) itemView.findViewById(R.id.shared_num);
            itemContainer = itemView.findViewById(R.id.item_container);
            customImageBadge = itemView.findViewById(R.id.custom_image);
            rankIcon = (ImageView) itemView.findViewById(R.id.rank_icon);
            rankNumText = (TextView) itemView.findViewById(R.id.rank_num);
        }
    }

    final class RankingItemAdapter extends BaseAdapter {
        private Context context;
        List<DicRankingData> data;

        public RankingItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // data is null until the first refreshData call, so the list has no rows until then.
            if (null != data) {
                return data.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever refreshData reorders the
            // entries.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankingItemViewHolder holder;
            // A row is inflated only when no recycled view is passed in; recycled views already
            // carry their holder as a tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dictionay_ranking_item, parent, false);
                holder = new RankingItemViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (RankingItemViewHolder) convertView.getTag();
            DicRankingData item = (DicRankingData) getItem(position);
            holder.candidateText.setText(item.mCandidate);
            holder.strokeText.setText(item.mStroke);
            if (item.mIsLocal) {
                holder.customImageBadge.setVisibility(View.VISIBLE);
            } else {
                holder.customImageBadge.setVisibility(View.GONE);
            }

            // A count of 0 is shown as 1 and also written back into the entry, so the entry holds
            // 1 from then on.
            item.mMarkNum = item.mMarkNum == 0 ? 1 : item.mMarkNum;
            holder.sharedNumText.setText("" + item.mMarkNum);

            // The container carries the holder as its tag so that itemClickListener can reach the
            // row's data.
            holder.itemContainer.setOnClickListener(itemClickListener);
            holder.itemContainer.setTag(holder);
            holder.marked = false;
            holder.data = item;

            String rankType = item.rankType;
            // Trending, top and latest each show their own badge plus "No." and rankNum, so
            // rankNum 3 shows "No.3". Any other type hides both the badge and the number.
            switch (rankType) {
                case "trending":
                    holder.rankIcon.setVisibility(View.VISIBLE);
                    holder.rankNumText.setVisibility(View.VISIBLE);
                    holder.rankIcon.setImageResource(R.drawable.badge_trending);
                    holder.rankNumText.setText(String.format("No.%1$d", item.rankNum));
                    break;
                case "top":
                    holder.rankIcon.setVisibility(View.VISIBLE);
                    holder.rankNumText.setVisibility(View.VISIBLE);
                    holder.rankIcon.setImageResource(R.drawable.badge_top);
                    holder.rankNumText.setText(String.format("No.%1$d", item.rankNum));
                    break;
                case "latest":
                    holder.rankIcon.setVisibility(View.VISIBLE);
                    holder.rankNumText.setVisibility(View.VISIBLE);
                    holder.rankIcon.setImageResource(R.drawable.badge_new);
                    holder.rankNumText.setText(String.format("No.%1$d", item.rankNum));
                    break;
                default:
                    holder.rankIcon.setVisibility(View.GONE);
                    holder.rankNumText.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }
    }


}
