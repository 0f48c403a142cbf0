/*
 * Lets the user pick device images through a two-page ViewPager. Page 0 is a PhotoFragment fed the
 * scanned albums, and page 1 is an AlbumFragment fed the selected photos; two tabs and a sliding
 * underline switch between them. Resumes, retries and changes to the external images table call
 * checkPermission, which on grant starts an ImageScanner on its own thread. The scanner's callback
 * posts messages to UiHandler, which stores the result on the activity on the main thread and
 * refills the fragment adapters. The static currentTab value decides which list the empty view
 * reflects and what back does.
 */
package com.baidu.alredor.skins.customskin.imagepicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.permission.PermissionCallback;
import com.baidu.simeji.permission.PermissionManager;
import com.baidu.alredor.permission.PermissionRequester;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.customskin.PickerLoadTask;
import com.baidu.simeji.util.ImageScanner;
import com.baidu.simeji.util.ScanRunnable;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.baidu.simeji.skins.customskin.imagepicker.PhotoItem;
import com.baidu.simeji.skins.customskin.imagepicker.PathUtil;
public class ImagePickerActivity extends BaseActivity implements View.OnClickListener {
    private static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    /**
     * Computed once at class load as the root path with its final character dropped, so a root of
     * "/sdcard/" would give "/sdcard".
     */
    private static final String pathPrefix = PathUtil.getRootPath().substring(0, PathUtil.getRootPath().length()-1);
    /**
     * Square thumbnail sized by album_select_width, with a left margin of a tenth of that width;
     * built in onCreate.
     */
    private LinearLayout.LayoutParams thumbLayoutParams;
    private ImagePickerActivity.TabAdapter pagerAdapter;
    TextView photoTab;
    TextView albumTab;
    SettingTopView topView;
    ViewPager viewPager;
    RelativeLayout tabsLayout;
    View emptyView;
    ImageView tabLine;
    /**
     * Full screen width in pixels. The tab underline is half of it and slides across the other
     * half.
     */
    int tabWidth;
    /**
     * Replaced as a whole by each scan result in UiHandler. selectedPhotos is the subset of these
     * whose albumId is in selectedIds.
     */
    List<PhotoItem> photos = new ArrayList<>();
    List<ImageInfo2> albums = new ArrayList<>();
    /**
     * Stays the same list object across scans: UiHandler clears and refills it. The album page and
     * its empty-view check both use it.
     */
    List<PhotoItem> selectedPhotos = new ArrayList<>();
    private View permissionView;
    private Button permissionButton;
    private List<Integer> selectedIds = new ArrayList<>();
    private Context appContext;
    RecyclerView recyclerView = null;
    private ProgressDialog progressDialog = null;
    private ContentObserver mediaObserver;
    /**
     * Nulled in onDestroy. The scan callbacks check for null, so results that arrive after
     * destruction are dropped.
     */
    private UiHandler uiHandler = new UiHandler(this);
    /**
     * True means the next onResume runs a permission check. onRequestPermissionsResult clears it,
     * so the resume that follows the system dialog only sets it again.
     */
    private boolean resumed = false;
    private PermissionRequester permissionRequester;
    private AlbumFragment albumFragment;
    private PhotoFragment photoFragment;
    /**
     * Static, so its value is shared by all instances and outlives the activity. It starts at
     * TAB_QUIT, so back closes the screen until showContent or a page change sets another tab.
     */
    static volatile int currentTab = TabType.TAB_QUIT;
    /**
     * The most recent scan thread, kept so stopLoading can interrupt it and wait for it, both
     * before a new scan and on destroy.
     */
    private Thread loadThread;

    /**
     * Builds the launch intent with the given type in extra_tip. CLEAR_TOP closes any activities
     * that sit above an existing instance of this screen in the task.
     */
    public static Intent createIntent(int type) {
        Intent intent = new Intent(App.getInstance(), ImagePickerActivity.class);
        intent.putExtra("extra_tip", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per instance and unregistered in onDestroy. The observer is built on
        // uiHandler, so onChange runs on that handler's thread. It rescans through checkPermission
        // whenever the external images table itself changes; descendant URIs are not watched.
        if (mediaObserver == null) {
            mediaObserver = new ContentObserver(uiHandler) {
                @Override
                public final void onChange(boolean selfChange) {
                    checkPermission(false);
                }
            };
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    false, mediaObserver);
        }
        // The Home key ends the screen with the same cancel result, and the same extra_entry value
        // of 2, as back does.
        setHomeKeyListener(new HomeKeyListener() {
            @Override
            public final void onHomeKeyPressed() {
                Intent intent = new Intent();
                intent.putExtra("extra_entry", 2);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        registerHomeKeyReceiver();
        // The shared action bar is hidden; SettingTopView supplies the title bar and the back icon
        // instead.
        actionBar.actionbarView.setVisibility(View.GONE);
        setContentView(R.layout.albums_activity);

        appContext = getApplicationContext();

        topView = (SettingTopView) findViewById(R.id.albums_top_view);
        viewPager = (ViewPager) findViewById(R.id.albums_pager);
        tabsLayout = (RelativeLayout) findViewById(R.id.layout_albums_tabs);
        photoTab = (TextView) findViewById(R.id.albums_tab_photo);
        albumTab = (TextView) findViewById(R.id.albums_tab_album);
        emptyView = findViewById(R.id.image_picker_empty_view);
        topView.setBackgroundColor(getResources().getColor(R.color.action_bar_color_for_xiaomi));
        topView.centerTitle();
        permissionView = findViewById(R.id.image_picker_permission_view);
        permissionButton = (Button) findViewById(R.id.btn_permission_open);
        tabLine = (ImageView) findViewById(R.id.albums_tab_line);
        tabWidth = DisplayUtils.getScreenWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
        // There are two tabs, so the underline spans half the screen.
        lp.width = tabWidth / 2;
        tabLine.setLayoutParams(lp);

        // Created up front so UiHandler can reach them before the pager asks for them.
        // TabAdapter.instantiateItem swaps in whichever instances the fragment manager actually
        // attaches.
        albumFragment = AlbumFragment.newInstance();
        photoFragment = PhotoFragment.newInstance();
        actionBar.actionbarView.getTitleView().setClickable(false);

        pagerAdapter = new TabAdapter(this.getSupportFragmentManager());
        topView.setImageResource(R.drawable.actionbar_quit_drawable);
        viewPager.setAdapter(pagerAdapter);
        topView.setLeftIconClickListener(this);
        // Page 1 is paired with TAB_ALBUMS and page 0 with TAB_PHOTOS throughout this class,
        // matching onPageSelected.
        photoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                currentTab = TabType.TAB_ALBUMS;
            }
        });
        albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                currentTab = TabType.TAB_PHOTOS;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
                // The underline offset follows the scroll. On a 1080 px screen, position 0 with
                // offset 0.5 gives 0.5 * 1080 / 2 = 270 px, halfway to the second slot at 540 px.
                // The product is taken in float before the int cast.
                lp.leftMargin = (int)((position + positionOffset)* tabWidth /2);
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    currentTab = TabType.TAB_ALBUMS;
                } else {
                    currentTab = TabType.TAB_PHOTOS;
                }
                // Each page's empty view tracks the list its fragment shows, as UiHandler hands
                // them out: page 1 checks selectedPhotos and page 0 checks albums.
                if (currentTab == TabType.TAB_ALBUMS) {
                    photoTab.setEnabled(false);
                    albumTab.setEnabled(true);
                    if (selectedPhotos.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    photoTab.setEnabled(true);
                    albumTab.setEnabled(false);
                    if (albums.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager dragging and 0 is idle. The empty view is hidden while the
                // finger moves, then recomputed with the onPageSelected rules once scrolling
                // stops.
                if (state == 1) {
                    emptyView.setVisibility(View.GONE);
                }else if (state ==0){
                    if (currentTab == TabType.TAB_ALBUMS) {
                        photoTab.setEnabled(false);
                        albumTab.setEnabled(true);
                        if (selectedPhotos.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        photoTab.setEnabled(true);
                        albumTab.setEnabled(false);
                        if (albums.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Retries the permission request and, on grant, the scan.
                checkPermission(false);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a dimension of 60 px gives a 60 by 60 thumbnail with a 6 px left margin.
        int thumbWidth = (int) getResources().getDimension(R.dimen.album_select_width);
        thumbLayoutParams = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
        thumbLayoutParams.setMargins(thumbWidth / 10, 0, 0, 0);
        permissionRequester = new PermissionRequester();
        // Makes the first onResume after creation run the permission check and the scan.
        resumed = true;
        Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra("extra_tip", 0);
            intent.putExtra("extra_tip", 0);
        }
        // Records that the user has entered this screen. It is written only when the flag is not
        // already set.
        if(!AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),"key_user_enter_custom_thme_layout",false)){
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),"key_user_enter_custom_thme_layout",true);
        }
        // Runs on the shared worker pool, apart from loadThread, so stopLoading does not touch it.
        WorkerThreadPool.getInstance().execute(new PickerLoadTask());
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is false only right after onRequestPermissionsResult, which has already loaded
        // images or shown the permission view. Skipping the check then keeps a denial from
        // re-prompting as soon as the system dialog closes.
        if (resumed) {
            // Passing true sets the requester's skipCheck if permission is still denied.
            checkPermission(true);
        } else {
            resumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drop a pending permission dialog
        PermissionRequester requester = permissionRequester;
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state is
        // saved. The getActivity check skips a dialog that is no longer attached, and clearing the
        // field keeps a later pause from dismissing it again.
        if (requester.dialog != null && requester.dialog.getActivity() != null) {
            requester.dialog.dismissAllowingStateLoss();
            requester.dialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan thread is joined before the handler goes away. Removing queued messages and
        // nulling uiHandler then makes any late callback skip posting.
        stopLoading();
        dismissProgress();
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    private void showContent() {
        // Resets currentTab to TAB_PHOTOS, the value paired with page 0, and reveals the pager,
        // tabs and title.
        currentTab = TabType.TAB_PHOTOS;
        viewPager.setVisibility(View.VISIBLE);
        tabsLayout.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        topView.setTitle(getString(R.string.skin_select_image));
    }

    private void checkPermission(final boolean refresh) {
        PermissionManager.getInstance();
        // On grant, the permission view is hidden and a scan starts. On denial, the content is
        // hidden and permissionRequester asks again.
        PermissionManager.requestPermission(
                this,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        permissionView.setVisibility(View.GONE);
                        loadImages();
                    }

                    @Override
                    public void onDenied() {
                        topView.setTitle(getString(R.string.skin_select_image));
                        emptyView.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        tabsLayout.setVisibility(View.GONE);
                        // The permission view appears only once the no_storage_permission_warning
                        // flag is stored. onRequestPermissionsResult stores it when the system
                        // will no longer show the prompt.
                        if(AlredorMultiProcessPreference.getBooleanPreference(ImagePickerActivity.this,"no_storage_permission_warning",false)){
                            permissionView.setVisibility(View.VISIBLE);
                        }
                        // Only denials reached from onResume set skipCheck;
                        // onRequestPermissionsResult clears it again.
                        if (refresh) {
                            permissionRequester.skipCheck = true;
                        }
                        permissionRequester.request(ImagePickerActivity.this, PermissionHelper.STORAGE_PERMISSIONS);
                    }
                },
                PermissionHelper.STORAGE_PERMISSIONS);
    }

    private void loadImages() {
        // Any earlier scan is stopped first, so at most one scan thread from this activity posts
        // results.
        stopLoading();
        ImageScanner.ScanCallback callback = new ImageScanner.ScanCallback() {
            @Override
            public void onLoaded(PickerData data) {
                // Results go through uiHandler as what=1 with the PickerData in obj. The null
                // check drops results that land after onDestroy.
                if (uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = data;
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError() {
                if (uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = -1;
                    uiHandler.sendMessage(msg);
                }
            }

            // An empty library is reported the same way as a failure: what=-1 and the error toast.
            @Override
            public void onEmpty() {
                onError();
            }
        };
        // Uses a dedicated Thread rather than the worker pool, so stopLoading can interrupt and
        // join exactly this scan.
        Runnable task = new ScanRunnable(new ImageScanner(callback));
        Thread thread = new Thread(task);
        thread.start();
        loadThread = thread;
    }

    private void stopLoading() {
        if (loadThread == null) {
            return;
        }
        // join blocks the caller until the scan ends; an InterruptedException is only logged.
        if (loadThread.isAlive()) {
            loadThread.interrupt();
            try {
                loadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View view) {
        handleBack();
    }

    /**
     * TAB_PERMISSION returns to page 0 of the content and refreshes the empty view from albums.
     * The three other tab values end the screen with RESULT_CANCELED and extra_entry 2, and any
     * other value does nothing.
     */
    private void handleBack() {
        switch (currentTab) {
            case TabType.TAB_PERMISSION:
                showContent();
                viewPager.setCurrentItem(0);
                if (albums.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case TabType.TAB_ALBUMS:
            case TabType.TAB_PHOTOS:
            case TabType.TAB_QUIT:
                Intent intent = new Intent();
                intent.putExtra("extra_entry", 2);
                setResult(RESULT_CANCELED, intent);
                finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is acted on at key release and consumed.
            case KeyEvent.KEYCODE_BACK: {
                handleBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null) {
            return;
        }
        // Only this requester's code is handled. An empty grantResults means the request was
        // interrupted, and nothing changes.
        if (requestCode == PermissionRequester.REQUEST_CODE) {
            if (grantResults.length > 0) {
                // Clearing resumed makes the onResume that follows the system dialog skip its own
                // check. skipCheck is reset for the next request.
                resumed = false;
                permissionRequester.skipCheck = false;
                // Only the first permission's result decides the outcome.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionView.setVisibility(View.GONE);
                    loadImages();
                } else {
                    permissionView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    tabsLayout.setVisibility(View.GONE);
                    // After a denial, shouldShowRequestPermissionRationale returning false means
                    // the system will not prompt again. The stored flag lets later onDenied calls
                    // show the permission view.
                    boolean forbid = !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                    if(forbid){
                        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),"no_storage_permission_warning",true);
                    }
                }
            }
        }
    }

    /**
     * Scan result. selectedIds are matched against the images' album ids to rebuild the selection.
     */
    public static final class PickerData {
        public List<PhotoItem> images;
        public List<ImageInfo2> albums;
        public List<Integer> selectedIds;
    }

    /**
     * Values for the static currentTab. TAB_ALBUMS pairs with page 1 and TAB_PHOTOS with page 0.
     */
    static final class TabType {
        public static final int TAB_ALBUMS = 1;
        public static final int TAB_PHOTOS = 2;
        public static final int TAB_PERMISSION = 3;
        public static final int TAB_QUIT = 4;
    }

    static final class UiHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed activity alive; messages
         * for a collected activity are dropped.
         */
        WeakReference<ImagePickerActivity> activityRef;

        UiHandler(ImagePickerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            ImagePickerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                case 1:
                    PickerData data = (PickerData) message.obj;
                    // what=1: the scan's lists are assigned directly, so the activity holds the
                    // same list objects as PickerData.
                    activity.selectedIds = data.selectedIds;
                    activity.albums = data.albums;
                    activity.photos = data.images;
                    activity.dismissProgress();
                    activity.selectedPhotos.clear();
                    // Rebuilds the selection by comparing each photo's albumId with every selected
                    // id; the break adds a photo only once. For example, selectedIds [3, 7] and
                    // photos with albumIds 3, 5, 7 keep the first and third photos.
                    for (PhotoItem photoItem : activity.photos) {
                        if (photoItem != null) {
                            int id = photoItem.albumId;
                            for (Integer item : activity.selectedIds) {
                                if (id == item) {
                                    activity.selectedPhotos.add(photoItem);
                                    break;
                                }
                            }
                        }
                    }
                    if (activity.albumFragment == null) {
                        activity.albumFragment = AlbumFragment.newInstance();
                    }
                    // Adapters are filled only when the fragments have already built them;
                    // otherwise the lists stay on the activity.
                    if (activity.albumFragment.adapter != null) {
                        activity.albumFragment.adapter.setItems(activity.selectedPhotos);
                    }
                    // Returns to page 0, the page paired with TAB_PHOTOS, which showContent sets
                    // below.
                    activity.viewPager.setCurrentItem(0);
                    if (activity.photoFragment.adapter != null) {
                        activity.photoFragment.adapter.setItems(activity.albums);
                    }
                    activity.dismissProgress();
                    activity.showContent();
                    break;
                case 0:
                    // what=0: any existing dialog is dismissed first so only one shows, then an
                    // indeterminate, non-cancelable progress dialog opens. Failures, such as a
                    // window that is already gone, are logged.
                    try {
                        activity.dismissProgress();
                        activity.progressDialog = ProgressDialog.show(
                                activity,
                                activity.getString(R.string.chooser_please_wait_text),
                                activity.getString(R.string.skin_crop_loading_img),
                                true,
                                false);
                        activity.progressDialog.setCancelable(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // what=-1 shows a long error toast and closes the progress dialog.
                    ToastManager.getInstance().showToast(activity.getString(R.string.image_picker_open_photo_album_error), Toast.LENGTH_LONG);
                    activity.dismissProgress();
                    break;
            }
        }
    }

    private void dismissProgress() {
        try {
            // Clearing the field turns repeated calls into no-ops. Exceptions from dismiss are
            // logged, not thrown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void logDisplayed() {
        super.logDisplayed();
        // Once the screen is reported displayed, both jump trackers named for ways into this
        // screen are ended.
        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("skin_index_jump_to_image_picker_activity");
        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("self_jump_to_image_picker_activity");
    }

    /**
     * Two pages: 0 is PhotoFragment and 1 is AlbumFragment. getItem builds a fragment only when
     * the fragment manager has none for that page. So instantiateItem re-reads whichever instance
     * is attached, including ones restored after recreation, and keeps the activity fields
     * pointing at it.
     */
    protected final class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int pos) {

            if (pos == 1) {
                if (albumFragment == null) {
                    albumFragment = AlbumFragment.newInstance();
                }
                return albumFragment;
            }
            if (pos == 0) {
                if (photoFragment == null) {
                    photoFragment = PhotoFragment.newInstance();
                }
                return photoFragment;
            }
            // Not reached while getCount returns 2.
            return null;
        }

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 1) {
                albumFragment = (AlbumFragment) fragment;
            } else if (position == 0) {
                photoFragment = (PhotoFragment) fragment;
            }
            return fragment;
        }
    }
}
