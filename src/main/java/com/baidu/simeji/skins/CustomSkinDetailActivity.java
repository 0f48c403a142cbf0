/*
 * Shows the detail screen for one custom skin passed in as JSON in the launching intent. It
 * decodes the skin, checks the local skin database to see whether the signed-in account owns it,
 * and shows an info row and a stats row in a RecyclerView. It then fetches comments from the
 * server and merges them in below. The steps run as one bolts Task chain that hops between the UI
 * and background executors, passing data through the fields skinData, ownedByUser and isLocalSkin,
 * so each step depends on the step before it having written them. onDestroy undoes what onCreate
 * sets up: it unregisters the hide-share receiver and cancels any skin zip download the info
 * binder may have started.
 */
package com.baidu.simeji.skins;

import com.baidu.alredor.skins.CustomRatingDialog;
import com.baidu.alredor.skins.SkinKeyboardPreviewFragment;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.alredor.account.dialog.LoginDialog;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.multitype.DiffListAdapter;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.database.LocalSkinDao;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.content.adapter.CategoryHeaderAdapter;
import com.baidu.simeji.skins.content.adapter.CommentBinder;
import com.baidu.simeji.skins.content.adapter.CommentEmptyBinder;
import com.baidu.simeji.skins.content.adapter.binder.SkinInfoBinder;
import com.baidu.simeji.skins.content.adapter.binder.SkinStatsBinder;
import com.baidu.simeji.skins.content.item.CategoryItem;
import com.baidu.simeji.skins.content.model.CommentEmptyItem;
import com.baidu.simeji.skins.content.model.CommentItem2;
import com.baidu.simeji.skins.content.model.SkinInfoItem;
import com.baidu.simeji.skins.content.model.SkinStatsItem;
import com.baidu.simeji.skins.content.itemdata.CommentItem;
import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.widget.dialog.FacebookDialog;
import com.google.gson.Gson;
import com.zalbetia.R;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class CustomSkinDetailActivity extends BaseActivity {

    RecyclerView recyclerView;
    DiffListAdapter adapter;
    /**
     * Replaced by the Gson result in the first task step; a report click before that step runs
     * reads this empty instance's skinId.
     */
    CustomDownloadItem.CustomDownloadSkin skinData = new CustomDownloadItem.CustomDownloadSkin();
    /**
     * Set to true in the background step when any local database row for this skin has the
     * signed-in uid in its account column. Nothing shown resets it to false.
     */
    boolean ownedByUser;
    boolean isLocalSkin;
    View includedActionBar;
    private SkinInfoBinder skinItemHandler;
    private LinearLayout commentLayout;
    private View loadingView;
    /**
     * Removes the fragment tagged "SkinKeyboardPreviewFragment" when the hide-share action
     * arrives, and does nothing if that fragment is not attached.
     */
    private BroadcastReceiver hideShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("alredor.action.hide.share")) {
                SkinKeyboardPreviewFragment previewFragment = (SkinKeyboardPreviewFragment) getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
                if (previewFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(previewFragment).commit();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_custom_skin_detail);
        // The layout supplies its own action bar view (in_actionbar), so the base activity's bar
        // is hidden to avoid showing two.
        actionBar.actionbarView.setVisibility(View.GONE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("alredor.action.hide.share");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or the unregister throws.
        registerReceiver(hideShareReceiver, filter);

        includedActionBar = findViewById(R.id.in_actionbar);
        ImageView ivReturn = (ImageView) includedActionBar.findViewById(R.id.action_bar_icon);
        ivReturn.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_back_drawable));
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Reuses the variable for the report icon. The click reads skinData.skinId when it
        // happens, so it sees the decoded skin once the first task step has run.
        ivReturn = (ImageView) includedActionBar.findViewById(R.id.report);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDialogFragment.show(getSupportFragmentManager(), skinData.skinId);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Kept in a field because onDestroy reads this binder's skin and download listener to
        // cancel its download.
        skinItemHandler = new SkinInfoBinder(this);
        adapter = new DiffListAdapter();
        // Every item put into the list later must be one of these five registered classes so the
        // adapter can find a binder for it.
        adapter.register(SkinInfoItem.class, skinItemHandler);
        adapter.register(SkinStatsItem.class, new SkinStatsBinder());
        adapter.register(CategoryItem.class, new CategoryHeaderAdapter());
        adapter.register(CommentItem2.class, new CommentBinder());
        adapter.register(CommentEmptyItem.class, new CommentEmptyBinder());
        recyclerView.setAdapter(adapter);


        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loaded account info counts as signed in and opens the rating dialog; otherwise
                // the login dialog is shown instead.
                if (AccountManager2.getInstance().loadAccountInfo() != null) {
                    CustomRatingDialog.showDialog(getSupportFragmentManager(), skinData.skinId);
                } else {
                    LoginDialog.show(getSupportFragmentManager());
                }
            }
        });

        final Intent intent = getIntent();
        // First step, on the UI thread: reads both extras and decodes the JSON. isLocalSkin
        // defaults to false when the extra is absent.
        Task.call(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                if (intent != null) {
                    String skin = intent.getStringExtra("custom_skin_bean");
                    isLocalSkin = intent.getBooleanExtra("is_local_skin", false);
                    Gson gson = new Gson();
                    skinData = gson.fromJson(skin, CustomDownloadItem.CustomDownloadSkin.class);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {

            // Runs on a background executor so the database query stays off the main thread. It
            // walks every row returned for the skin id and marks ownership when any row's account
            // equals the signed-in server uid.
            @Override
            public Object then(Task<Object> task) throws Exception {
                String accountUid = "";
                AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
                if (accountInfo != null) {
                    accountUid = accountInfo.serverUid;
                }
                LocalSkinDao dao = new LocalSkinDao(App.getInstance());
                Cursor c = dao.querySkinById(skinData.skinId);
                if (c != null) {
                    // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body
                    // never runs.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String account = c.getString(c.getColumnIndex("account"));
                        if (account.equals(accountUid)) {
                            ownedByUser = true;
                        }
                        c.moveToNext();
                    }
                    c.close();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {

            // Back on the UI thread: sets the title and builds the list with the info item first
            // and the stats item second, which is the order they are shown in. If skinData is
            // null, an empty list is returned.
            @Override
            public Object then(Task<Object> task) throws Exception {
                TextView titleTv = (TextView) includedActionBar.findViewById(R.id.action_bar_title);
                titleTv.setText(skinData.title);

                ItemList list = new ItemList();
                if (skinData != null) {
                    SkinInfoItem skinInfoItem = new SkinInfoItem();
                    skinInfoItem.skin = skinData;
                    skinInfoItem.ownedByUser = ownedByUser;
                    skinInfoItem.isLocalSkin = isLocalSkin;
                    SkinStatsItem stats = new SkinStatsItem();
                    stats.comments = skinData.comments;
                    stats.downloads = skinData.downloads;
                    stats.star = skinData.star;
                    stats.uploader = skinData.uploader;

                    list.add(skinInfoItem);
                    list.add(stats);
                }
                return list;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) throws Exception {
                // The ItemList returned by the previous continuation arrives here as the task
                // result.
                ItemList items = (ItemList) task.getResult();
                adapter.setItems(items);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            // continueWith also runs after a faulted step, so the fault check stops comments from
            // loading. waitForCompletion blocks this background thread until the UI-side merge
            // inside loadComments has finished.
            @Override
            public Object then(Task<Object> task) throws Exception {
                if (task.isFaulted()) {
                    return null;
                }

                Task<Object> loadCommentsTask = loadComments();
                loadCommentsTask.waitForCompletion();
                if (loadCommentsTask.isFaulted()) {
                    loadCommentsTask.getError().getMessage();
                }

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the account manager as well as to the base class.
        AccountManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FacebookDialog.updateCondition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(hideShareReceiver);
        // skinItemHandler is set in onCreate, so this block is skipped only if the activity is
        // destroyed before that point.
        if (skinItemHandler != null) {
            // Cancel a skin package download that may still be running
            SkinInfoBinder binder = skinItemHandler;
            App app = App.getInstance();
            if (binder.skin != null) {
                // Builds a DownloadInfo from the binder's skin and listener with md5 checking on
                // and hands it to cancelDownload. The target path is the external "gallery" files
                // dir plus "/<skinId>.zip"; for example, skinId abc gives .../gallery/abc.zip.
                NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, binder.downloadListener);
                info.checkMd5 = true;
                info.md5 = binder.skin.zipMd5;
                info.link = binder.skin.zip;
                info.path = ExternalStrageUtil.getExternalFilesDir(app, "gallery").toString() + "/" + binder.skin.skinId + ".zip";
                info.local = binder.skin.skinId;
                NetworkUtils.cancelDownload(info);
            }
        }
    }

    /**
     * Loads comments in two phases: a background HTTP GET and parse, then a merge on the UI
     * thread. The returned task faults if the fetch, the JSON parsing or the merge throws.
     */
    public Task<Object> loadComments() {
        return Task.call(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                if (DebugLog.DEBUG) {
                    DebugLog.d("CustomSkinDetailActivit", "开始执行loadCommentsTask方法");
                }
                // Requests page 1 with count 100, so only this single page of comments is ever
                // asked for.
                String url = ServerConfig.ApiUrls.commentListUrl + "?uuid=" + AlredorMultiProcessPreference.getUserId(App.getInstance()) + "&sid=" + skinData.skinId + "&page=" + 1 + "&count=" + 100;
                String result = NetworkUtils.get(url);
                if (DebugLog.DEBUG) {
                    DebugLog.d("CustomSkinDetailActivit", "result:" + result);
                }
                // A null response becomes an empty list, which the merge below treats as nothing
                // to add.
                if (result == null) {
                    return new ItemList();
                }

                JSONObject object = new JSONObject(result);
                // Only errno 0 is parsed; any other value yields an empty list.
                if (object.optInt("errno") == 0) {
                    Gson gson = new Gson();
                    ItemList list = new ItemList();
                    CommentItem item = gson.fromJson(object.getString("data"), CommentItem.class);
                    for (int i = 0; i < item.list.size(); i++) {
                        // The header is added only before the first comment, so it appears only
                        // when at least one comment exists.
                        if (i == 0) {
                            CategoryItem header = new CategoryItem();
                            header.title = "Comments";
                            header.color = "#ffffff";
                            list.add(header);
                        }
                        CommentItem.Comment comment = item.list.get(i);
                        CommentItem2 comment2 = new CommentItem2();
                        comment2.avatar = comment.userPortrait;
                        comment2.content = comment.comment;
                        comment2.score = comment.star;
                        comment2.author = comment.userName;
                        list.add(comment2);
                    }
                    // With no comments, the result is a single CommentEmptyItem. With 3 comments
                    // it is the header plus 3 items, 4 in total.
                    if (list.size() == 0) {
                        list.add(new CommentEmptyItem());
                    }
                    return list;
                }

                return new ItemList();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWithTask(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                // The loading view is hidden before the fault check, so it is hidden on both
                // success and failure.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                if (task.isFaulted()) {
                    // Rethrowing makes the returned task faulted, which the caller in onCreate
                    // checks.
                    throw task.getError();
                }

                ItemList itemList = (ItemList) task.getResult();

                // The adapter's own data list is edited in place and then passed back to setItems.
                List oldList = adapter.data;
                int oldLength = oldList != null ? oldList.size() : 0;

                // Replace the previous comment entries with the freshly loaded ones
                if (oldLength > 0 && itemList.size() > 0) {
                    // Only when both lists are non-empty, the old comment header, comments and
                    // empty marker are removed before the new items are appended, so repeated
                    // loads don't duplicate them, while the info and stats items stay. If either
                    // list is empty, the adapter gets back its current data unchanged.
                    Iterator<Object> it = oldList.iterator();
                    Object next = null;

                    while (it.hasNext()) {
                        next = it.next();
                        if (next instanceof CommentEmptyItem || next instanceof CategoryItem || next instanceof CommentItem2) {
                            it.remove();
                        }
                    }
                    oldList.addAll(itemList);
                }
                adapter.setItems(oldList);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * content must be the skin JSON that onCreate decodes into CustomDownloadSkin; isLocalSkin is
     * carried through to the info item.
     */
    public static void start(Context context, String content, boolean isLocalSkin) {
        Intent intent = new Intent(context, CustomSkinDetailActivity.class);
        intent.putExtra("custom_skin_bean", content);
        intent.putExtra("is_local_skin", isLocalSkin);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reacts only to a denial for either storage request code, and only when a result is
        // present.
        if ((requestCode == ExternalStrageUtil.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON
                || requestCode == ExternalStrageUtil.REQUEST_CODE_ASK_PERMISSON_DO_NOTHING)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // When no rationale is to be shown after a denial, the user has chosen not to be asked
            // again, so a flag is saved to record the missing storage permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "no_storage_permission_warning", true);
            }
        }
    }
}
