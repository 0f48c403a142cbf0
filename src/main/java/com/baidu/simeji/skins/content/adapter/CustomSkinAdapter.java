/*
 * Binds one skin row in a list that mixes category headers and skins, and lets that row delete its
 * skin. bindItem does the full setup: the preview, the contribute bar's state and click handling,
 * the applied, progress and delete overlays, a row tap that is forwarded to the listener given to
 * the constructor, and the delete handler. bind handles partial rebinds: when payloads are present
 * it refreshes only the applied mark and the delete button. The delete handler puts a new list
 * into categoryAdapter.data and posts the removal notice. It then acts on the entry's type, and
 * for custom skins it records the deletion for the account and calls the server on a background
 * task.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.account.AccountPresenter;
import com.baidu.simeji.account.ContributeBarBinder;
import com.baidu.alredor.account.dialog.LoginDialog;
import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.simeji.common.multitype.MultiTypeAdapter;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.model.Placeholder;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.content.item.ManageCategoryItem;
import com.baidu.simeji.skins.content.item.SkinCategory;
import com.baidu.simeji.skins.customskin.CustomSkinDialog;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.simeji.skins.entry.OnlineSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.store.SkinRecordStore;
import com.baidu.simeji.skins.widget.CustomContributeBar;
import com.baidu.simeji.skins.widget.SkinCategoryAdapter;
import com.baidu.alredor.util.ClickThrottle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a SkinCategory row in the custom-skin list: preview, applied mark, progress overlay,
 * delete button and contribute bar. Deleting edits the list held by categoryAdapter directly.
 */
public final class CustomSkinAdapter extends ItemBinder {
    /**
     * Called for taps on the whole row, but only while the bound item is not in editing mode.
     */
    View.OnClickListener contributeClickListener;
    /**
     * Its data list is read, copied and replaced by the delete handler, which expects SkinCategory
     * rows mixed with ManageCategoryItem headers.
     */
    MultiTypeAdapter categoryAdapter;

    /**
     * The row layout is inflated without attaching it to parent; the holder's constructor sets the
     * image heights from the screen width once, at creation time.
     */
    @Override
    @NonNull
    public final RecyclerView.ViewHolder createViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_one_custom_skin, parent, false);
        return new CustomSkinViewHolder(v);
    }

    /**
     * On each full bind every overlay's visibility is set again, so a recycled holder shows only
     * this item's state. Fresh listeners are installed that capture this item, its entry and the
     * context.
     */
    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                               @NonNull final Object data) {
        CustomSkinViewHolder holder = (CustomSkinViewHolder) viewHolder;
        final SkinCategory item = (SkinCategory) data;

        final Context context = holder.itemView.getContext();

        final SkinEntry entry = item.entry;

        holder.skinImage.setVisibility(View.VISIBLE);
        holder.contributeBar.setVisibility(View.VISIBLE);
        // FIT_XY stretches the preview to the image bounds without keeping its aspect ratio; the
        // bounds come from the height set in the holder.
        holder.skinImage.setScaleType(ImageView.ScaleType.FIT_XY);
        entry.loadBoxImage(holder.skinImage);

        if (entry instanceof CustomSkinEntry) {
            int state = ((CustomSkinEntry) entry).priority;
            // Priorities 0 and 2 both map to bar state 0, and any other value maps to 1; for
            // example, priority 1 gives state 1.
            if (state == 0) {
                holder.contributeBar.setState(0);
            } else if (state == 2) {
                holder.contributeBar.setState(0);
            } else {
                holder.contributeBar.setState(1);
            }

            // The account is read once, at bind time. The click listener below uses this snapshot,
            // so a login made after binding is only seen once the row is bound again.
            AccountInfo info = AccountManager2.getInstance().loadAccountInfo();

            ContributeBarBinder binder = new ContributeBarBinder(holder.contributeBar);
            // A new binder and a new presenter are built on every bind, and the binder is assigned
            // before refresh() is called.
            AccountPresenter presenter = new AccountPresenter();
            presenter.binder = binder;
            presenter.refresh();

            final AccountInfo finalInfo = info;
            holder.contributeBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no account, the login dialog is shown, but only when the context is a
                    // support FragmentActivity; with any other context the tap is ignored.
                    if (finalInfo == null) {
                        if (context instanceof android.support.v4.app.FragmentActivity) {
                            LoginDialog.show(((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager());
                        }
                    } else {
                        // For a logged-in user, only a priority 0 skin opens CustomSkinDialog, and
                        // not while the row is in editing mode. The dialog gets the preview path
                        // and the entry as pendingEntry, and statistic 100664 is recorded.
                        if (((CustomSkinEntry) entry).priority == 0) {
                            if (!item.editing && context instanceof android.support.v4.app.FragmentActivity) {
                                CustomSkinDialog dialog = CustomSkinDialog.create(((android.support.v4.app.FragmentActivity)
                                        context).getSupportFragmentManager(), ((CustomSkinEntry) entry).getPreviewPath());
                                dialog.pendingEntry = (CustomSkinEntry) entry;
                                StatisticUtil.recordId(100664);
                            }
                        }
                    }
                }
            });

        } else {
            holder.contributeBar.setVisibility(View.GONE);
        }

        holder.contributeBar.setVisibility(View.GONE);

        // An applied skin shows the selected mark and hides the progress and delete overlays. For
        // any other skin, the delete button appears only when the entry is downloadable and the
        // row is in editing mode.
        if (entry.isApplied()) {
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.progressImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
            holder.progressImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
            if (entry.isDownloadable() && item.editing) {
                holder.deleteImage.setVisibility(View.VISIBLE);
            } else {
                holder.deleteImage.setVisibility(View.GONE);
            }
        }

        // A custom skin with priority 2 overrides the states set above: the progress overlay shows
        // and the selected mark hides, even when the skin is applied, while the delete button
        // keeps the state chosen above.
        if (entry instanceof CustomSkinEntry && ((CustomSkinEntry) entry).priority == 2) {
            holder.selectedImage.setVisibility(View.GONE);
            holder.progressImage.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In editing mode a row tap does nothing, so the only action left is the delete
                // button.
                if (!item.editing) {
                    contributeClickListener.onClick(v);
                }
            }
        });

        // contributeClickListener receives the row view, and that view's tag is this entry.
        holder.itemView.setTag(entry);

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ClickThrottle reports the click as throttled, the tap is dropped before the
                // list is touched.
                if (ClickThrottle.isThrottled()) {
                    return;
                }

                // By default one row is removed, at the skin's own position; the header check
                // below may widen this to two rows.
                int rangeRemovedCount = 1;
                List<Object> objectList = (List<Object>) categoryAdapter.data;
                if (objectList != null) {
                    // The handler works on a copy and stops if the item is no longer in the list.
                    // This keeps categoryAdapter.data and the removal notice in step.
                    int removePosition = objectList.indexOf(data);
                    List<Object> objects = new ItemList();
                    objects.addAll(objectList);
                    if (removePosition == -1) {
                        return;
                    }
                    objects.remove(removePosition);

                    // a category header left without items is removed together with the skin
                    for (int i = 1; i < objects.size(); ++i) {
                        // Example: [header A, skin, header B] becomes [A, B] once the skin is
                        // gone. At i=1 both neighbours are headers, so A at index 0 is removed
                        // too, removePosition becomes 0 and the count becomes 2. That covers rows
                        // 0 and 1 of the old list, which are the header and the skin right after
                        // it. The scan stops at the first such pair.
                        if (objects.get(i) instanceof ManageCategoryItem &&
                                objects.get(i - 1) instanceof ManageCategoryItem) {
                            objects.remove(i - 1);
                            removePosition = i - 1;
                            rangeRemovedCount = 2;
                            break;
                        }
                    }
                    // The data is swapped before the notice is posted, so RecyclerView finds the
                    // smaller count when it handles the removal.
                    categoryAdapter.data = objects;

                    categoryAdapter.notifyItemRangeRemoved(removePosition, rangeRemovedCount);

                    // Only downloadable entries go on to the per-type handling; any other entry
                    // gets the mybox_skin_delete_failed toast.
                    if (entry.isDownloadable()) {
                        // Online skins go through SkinThemeManager.removeSkin and record 200100.
                        // Custom skins record 200099 and call register. Download and APK skins
                        // record 200100 and call register, and any other type only calls register.
                        if (entry instanceof OnlineSkinEntry) {
                            SkinThemeManager.getInstance().removeSkin(entry);
                            StatisticUtil.recordValue(200100, entry.skinName);
                        } else if (entry instanceof DownloadSkinEntry) {
                            StatisticUtil.recordValue(200100, entry.skinName);
                            entry.register(v.getContext());
                        } else if (entry instanceof CustomSkinEntry) {
                            StatisticUtil.recordValue(200099, entry.skinName);

                            entry.register(context);

                            // The name is copied into a final local so the background Callable can
                            // use it after the handler returns.
                            final String skinName = entry.skinName;
                            // remember the deletion for the account, then ask the server to delete the skin
                            Task.callInBackground(new Callable<Object>() {
                                @Override
                                public Object call() throws JSONException {
                                    // The Placeholder event is posted before the account check, so
                                    // it goes out even when no one is logged in.
                                    EventBus.getDefault().post(new Placeholder());
                                    AccountInfo info = AccountManager2.getInstance().loadAccountInfo();
                                    if (info != null) {
                                        String serverUid = info.serverUid;
                                        // delete_list is a JSON object that maps a serverUid to
                                        // the names of its deleted skins, and it defaults to {}.
                                        // Example: deleting skinA as account u1 turns {} into
                                        // {"u1":["skinA"]}; a later delete appends to that list,
                                        // repeats included.
                                        String stored = AlredorMultiProcessPreference.getStringPreferenceByName(
                                                App.getInstance(), "alredor_multi_account_preference",
                                                "delete_list", "{}");
                                        Gson gson = new Gson();
                                        HashMap<String, List<String>> map = gson.fromJson(stored,
                                                new TypeToken<HashMap<String, List<String>>>() {}.getType());
                                        List<String> list = map.get(serverUid);
                                        if (list == null) {
                                            list = new ArrayList<>();
                                        }
                                        list.add(skinName);
                                        map.put(serverUid, list);
                                        String json = gson.toJson(map);
                                        AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(),
                                                "alredor_multi_account_preference", "delete_list", json);

                                        String uuid = AlredorMultiProcessPreference.getUserId(App.getInstance());

                                        // The request is a GET with uuid, access_token and sid
                                        // appended as query parameters to the deleteUserSkinUrl
                                        // endpoint.
                                        String result = NetworkUtils.get(ServerConfig.ApiUrls.deleteUserSkinUrl
                                                + "?uuid=" + uuid
                                                + "&access_token=" + info.accessToken
                                                + "&sid=" + skinName);
                                        // Only errno 0 removes the SkinRecordStore record, and
                                        // optInt also reads a missing errno as 0. Any other
                                        // result, or a null response, throws, which leaves the
                                        // bolts Task faulted; the delete_list entry saved above is
                                        // kept in every case.
                                        if (result != null) {
                                            JSONObject jsonObject = new JSONObject(result);
                                            int errno = jsonObject.optInt("errno");

                                            if (errno == 0) {
                                                SkinRecordStore.removeRecord(info.serverUid, skinName);
                                            } else {
                                                throw new RuntimeException("contribute to server fail result is " + result);
                                            }
                                        } else {
                                            throw new RuntimeException("contribute to server fail result is null");
                                        }
                                    }

                                    return null;
                                }
                            });
                        } else if (entry instanceof ApkSkinEntry) {
                            StatisticUtil.recordValue(200100, entry.skinName);
                            entry.register(v.getContext());
                        } else {
                            entry.register(v.getContext());
                        }
                    } else {
                        Toast.makeText(context, R.string.mybox_skin_delete_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Calls without payloads fall back to the ItemBinder default. With any payload, only the
     * applied mark and the delete button are refreshed, and the preview, the progress overlay and
     * the listeners stay as the last full bind left them.
     */
    @Override
    public final void bind(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item,
                               @NonNull List payloads) {
        CustomSkinViewHolder viewHolder = (CustomSkinViewHolder) holder;
        SkinCategory entry = (SkinCategory) item;
        if (payloads.isEmpty()) {
            super.bind(viewHolder, entry, payloads);
            return;
        }

        viewHolder.itemView.getContext();
        SkinEntry skinEntry = entry.entry;
        if (skinEntry.isApplied()) {
            viewHolder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedImage.setVisibility(View.GONE);
            // The delete button shows only for a downloadable, unapplied entry in editing mode;
            // every other case falls through to GONE below.
            if (skinEntry.isDownloadable() && entry.editing) {
                viewHolder.deleteImage.setVisibility(View.VISIBLE);
                return;
            }
        }
        viewHolder.deleteImage.setVisibility(View.GONE);
    }

    /**
     * Holds the row's image views and contribute bar. Their heights are fixed once, when the
     * holder is created, so they follow the screen width at that moment.
     */
    public static final class CustomSkinViewHolder extends RecyclerView.ViewHolder {
        private ImageView skinImage;
        private ImageView selectedImage;
        private CustomContributeBar contributeBar;
        private ImageView deleteImage;
        private ImageView progressImage;

        public CustomSkinViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            contributeBar = itemView.findViewById(R.id.contribute_layout);

            skinImage = itemView.findViewById(R.id.skin_img);
            // Height for a three-column cell is (screenWidth − 40dp) / 3 at a 14:21 ratio.
            // Example: at 1080px wide with 40dp as 120px, 960 / 3 = 320 and 320 × 14 / 21 ≈ 213px;
            // the selected mark gets the same height.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            skinImage.getLayoutParams().height = (int) ((screenWidth - DisplayUtils.dipToPx(context, 40f)) / 3.0 *
                    14.0 / 21.0);
            selectedImage = itemView.findViewById(R.id.skin_selected_img);
            selectedImage.getLayoutParams().height = (int) ((screenWidth - DisplayUtils.dipToPx(context, 40f)) /
                    3.0 * 14.0 / 21.0);

            deleteImage = itemView.findViewById(R.id.img_delete);

            progressImage = itemView.findViewById(R.id.skin_progress_img);
            // The progress overlay spans the image plus the contribute bar's layout height. That
            // height must be a fixed size in the layout, because wrap_content or match_parent
            // would add a negative constant.
            progressImage.getLayoutParams().height = skinImage.getLayoutParams().height +
                    contributeBar.getLayoutParams().height;
        }
    }

    /**
     * Both arguments are used only by the click handlers that bindItem sets.
     */
    public CustomSkinAdapter(SkinCategoryAdapter adapter, View.OnClickListener listener) {
        this.categoryAdapter = adapter;
        contributeClickListener = listener;
    }
}
