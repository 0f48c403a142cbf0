/*
 * Lets the user choose a keyboard skin from a five-card carousel. Apply either applies the preset
 * theme for the selected card and opens SkinIndexActivity, or, on the customize card at position
 * 2, requests storage permission before opening the skin index. Preset skin entries arrive
 * asynchronously through dataObserver into skinList; the observer is registered in onCreate and
 * unregistered in onDestroy. On first display a hand hint animation plays twice, advancing the
 * carousel each time. While it runs, animating blocks carousel touches and Apply clicks, and a
 * preference saved when it finishes stops it from playing again.
 */
package com.baidu.simeji.settings.guide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.impl.DataManager;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.permission.PermissionCallback;
import com.baidu.simeji.permission.PermissionManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.data.PresetSkinData;
import com.baidu.simeji.skins.data.SkinDataProvider;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.IndicatorLayout;
import com.baidu.simeji.widget.carousel.CarouselView;
import com.zalbetia.R;

import java.util.List;

public class GuideSelectSkinActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        CarouselView.CarouselScrollListener {
    private static final String TAG = "GuideSelectSkinActivity";
    private CarouselView carousel;
    private IndicatorLayout indicator;
    private Button applyButton;
    /**
     * Shared skin data source taken from DataManager; held so onDestroy can unregister the same
     * observer.
     */
    private SkinDataProvider galleryData;
    /**
     * Stays null until the first onDataChanged, and Apply on a preset card does nothing before
     * then.
     */
    private List<SkinEntry> skinList;
    private View handAnim;
    /**
     * True from the start of the hint animation until its second run ends. While true, onTouch
     * consumes carousel touches and Apply is ignored.
     */
    private boolean animating;
    /**
     * Counts finished animation runs: 0 after the first, 1 after the second.
     */
    private int animationStage;
    /**
     * Each run plays in two stages: the start posts a carousel step, and the end either queues the
     * next run or cleans up.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public final void onAnimationStart(Animation animation) {
            // The carousel advances 700 ms into the 900 ms slide, so the card moves while the hand
            // is still travelling.
            handAnim.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Wraps to the first card after the last, e.g. with 5 cards position 4 goes to
                    // 0.
                    int pos = (carousel.getSelectedItemPosition() == carousel.getCount() - 1) ? 0 : carousel
                            .getSelectedItemPosition() + 1;
                    carousel.scrollToChild(pos);
                    carousel.invalidate();
                    if (DebugLog.DEBUG)
                        DebugLog.d(TAG, "scrollToChild: " + pos);
                }
            }, 700);
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // After the first run, a second one starts 80 ms later, giving two carousel steps in
            // total.
            if (animationStage == 0) {
                handAnim.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (DebugLog.DEBUG)
                            DebugLog.d(TAG, "onAnimationEnd: ");
                        startHandAnimation();
                    }
                }, 80);
            } else if (animationStage == 1) {
                // After the second run the hand is hidden, Apply is shown with the customize
                // label, and the shown flag is saved so startHandAnimation skips it next time.
                handAnim.clearAnimation();
                handAnim.setVisibility(View.GONE);
                applyButton.setText(R.string.guide_custom);
                applyButton.setVisibility(View.VISIBLE);
                AlredorPreference.saveBooleanPreference(App.getInstance(), "pref_animation_show", true);
                animating = false;
            }
            // Incremented after the stage check, so the first end sees 0 and the second sees 1.
            animationStage++;
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideHelper.getInstance();
        setContentView(R.layout.activity_guide_select_skin);
        carousel = (CarouselView) findViewById(R.id.carouselView);
        carousel.setCarouselScrollListener(this);
        applyButton = (Button) findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
        handAnim = findViewById(R.id.hand_anim);
        // Touches are routed through onTouch, which swallows them while animating.
        carousel.setOnTouchListener(this);
        // Every card shares one 215x136 dp layout, converted to pixels for the current display.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DisplayUtils.dipToPx(App.getInstance(), 215.0F), DisplayUtils.dipToPx(App.getInstance(), 136.0F));

        // Card order fixes the positions used elsewhere: 0 sakura, 1 indigo, 2 customize, 3 dark,
        // 4 the last preset. onClick and onPositionChanged rely on these indexes.
        ImageView imageView = (ImageView) View.inflate(this, R.layout.widget_guide_skin, null);
        imageView.setImageResource(R.drawable.card_sakura);
        imageView.setLayoutParams(layoutParams);
        carousel.addView(imageView);

        imageView = (ImageView) View.inflate(this, R.layout.widget_guide_skin, null);
        imageView.setImageResource(R.drawable.card_indigo);
        imageView.setLayoutParams(layoutParams);
        carousel.addView(imageView);

        imageView = (ImageView) View.inflate(this, R.layout.widget_guide_skin, null);
        imageView.setImageResource(R.drawable.card_customize);
        imageView.setLayoutParams(layoutParams);
        // The customize card is the only one added with this activity as a second argument.
        carousel.addView(imageView, this);

        imageView = (ImageView) View.inflate(this, R.layout.widget_guide_skin, null);
        imageView.setImageResource(R.drawable.card_dark);
        imageView.setLayoutParams(layoutParams);
        carousel.addView(imageView);

        imageView = (ImageView) View.inflate(this, R.layout.widget_guide_skin, null);
        imageView.setImageResource(R.drawable.card_xiaomi);
        imageView.setLayoutParams(layoutParams);
        carousel.addView(imageView);
        // Called after all five cards are added, before getCount is read for the indicator.
        carousel.notifyDataSetChanged();

        indicator = (IndicatorLayout) findViewById(R.id.indicator);
        indicator.setIndicatorNum(carousel.getCount());
        // Syncs the indicator and Apply label with the initial selection, since no scroll callback
        // has fired yet.
        onPositionChanged(carousel.getSelectedItemPosition());

        // DataManager returns a shared provider for the key; registering under PresetSkinData.TAG
        // fills skinList once preset data is available.
        galleryData = (SkinDataProvider) DataManager.getInstance().acquire("key_gallery_data");
        galleryData.registerObserver(PresetSkinData.TAG, dataObserver);
        StatisticUtil.recordId(100452);
        // The hint starts 200 ms after creation rather than immediately.
        handAnim.postDelayed(new Runnable() {
            @Override
            public final void run() {
                DebugLog.d(TAG, "onCreate: ");
                startHandAnimation();
            }
        }, 200);

    }

    @Override
    public final void logDisplayed() {
        super.logDisplayed();
        // Closes the jump timer for the move from the user guide to this screen.
        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("guiding_for_user_jump_to_guiding_select_skin_activity");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                // Apply is ignored while the hint animation runs, so the card it lands on is not
                // applied mid-scroll.
                if (animating) {
                    return;
                }
                // The selected position decides the action: 2 means customize, any other applies a
                // preset.
                int position = carousel.getSelectedItemPosition();
                // The request code must match the check in onRequestPermissionsResult.
                if (position == 2) {
                    PermissionManager.getInstance().requestPermission(this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            jumpToSkinIndex();
                            StatisticUtil.recordId(100453);
                            finish();
                        }
                    }, PermissionHelper.STORAGE_PERMISSIONS, ExternalStrageUtil.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
                } else if (skinList != null) {
                    // Stays 0 unless a matching preset is found; it becomes the default theme
                    // index passed to SkinIndexActivity.
                    int index = 0;
                    for (SkinEntry entry : skinList) {
                        String id = null;
                        // Maps the card position to a preset skin name; position 3 (the dark card)
                        // maps to "black".
                        switch (position) {
                            case 0:
                                id = "sakura";
                                break;
                            case 1:
                                id = "indigo";
                                break;
                            case 3:
                                id = "black";
                                break;
                            case 4:
                                id = "xiaomi";
                                break;
                            default:
                                id = "white";
                                break;
                        }
                        if (TextUtils.equals(entry.skinName, id)) {
                            // The index is the skin's position in PresetSkinData.ids, or 0 if the
                            // name is not listed there.
                            index = 0;
                            for (int i = 0; i < PresetSkinData.ids.length; i++) {
                                if (TextUtils.equals(entry.skinName, PresetSkinData.ids[i])) {
                                    index = i;
                                    break;
                                }
                            }
                            // Applies the first matching entry and stops scanning.
                            entry.applyTheme(this, 5);
                            StatisticUtil.recordValue(200321, entry.skinName);
                            break;
                        }
                    }
                    // The skin index opens even when no entry matched, in which case the default
                    // theme index stays 0.
                    Intent intent = new Intent(this, SkinIndexActivity.class);
                    intent.putExtra("extra_entry", 19);
                    intent.putExtra("extra_default_theme_index", index);
                    // NEW_TASK with CLEAR_TOP reuses an existing SkinIndexActivity instance in its
                    // task and removes activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the skin index for the customize path on tab 0, with entry code 6.
     */
    private void jumpToSkinIndex() {
        Intent intent = new Intent(this, SkinIndexActivity.class);
        intent.putExtra("extra_entry", 6);
        intent.putExtra("extra_input_type", "skin_type");
        intent.putExtra("tab_page", 0);
        // CLEAR_TASK with NEW_TASK discards the whole existing task before the skin index starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SafeStarter.start(this, intent);
    }

    /**
     * Receives preset skin entries from the provider; the loop only logs in debug builds.
     */
    private final DataObserver<List<SkinEntry>> dataObserver = new DataObserver<List<SkinEntry>>() {
        @Override
        public final void onDataChanged(List<SkinEntry> data) {
            skinList = data;
            for (SkinEntry entry : data) {
                if (DebugLog.DEBUG)
                    DebugLog.d(TAG, "onDataChanged: " + entry.skinName + ", title" + entry.getStatKey());
            }
        }
    };

    @Override
    public void onPositionChanged(int position) {
        indicator.setSelectPosition(position);
        // Only the customize card gets the customize label; every other card shows apply.
        applyButton.setText(position == 2 ? R.string.guide_custom : R.string.guide_apply);
    }

    @Override
    public void onPositionClicked(int position) {
        // Acts only on a tap of the customize card while it is already the selected one; taps on
        // other cards are ignored here.
        if (position == carousel.getSelectedItemPosition() &&
                position == 2) {
            PermissionHelper helper = new PermissionHelper(this);
            // Unlike Apply, this path asks through PermissionHelper, so the answer arrives in
            // onRequestPermissionsResult instead of a callback.
            if (helper.isAnyDenied(PermissionHelper.STORAGE_PERMISSIONS)) {
                helper.requestPermissions(this, PermissionHelper.STORAGE_PERMISSIONS, ExternalStrageUtil.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            } else {
                jumpToSkinIndex();
                StatisticUtil.recordId(100454);
                finish();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the provider no longer calls into this
        // activity.
        galleryData.unregisterObserver(PresetSkinData.TAG, dataObserver);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the skin index is then started before
        // the explicit finish.
        super.onBackPressed();
        jumpToSkinIndexNewTask();
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the carousel cannot be dragged while the hint
        // runs.
        return animating;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check matters because an interrupted permission request delivers empty result
        // arrays.
        if (requestCode == ExternalStrageUtil.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON &&
                grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jumpToSkinIndex();
                finish();
            } else {
                // shouldShowRequestPermissionRationale returning false after a denial means the
                // system will not ask again, so the warning flag is saved for later use.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)) {
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                            "no_storage_permission_warning", true);
                }
                Toast.makeText(App.getInstance(), App.getInstance().getText(R.string
                                .permission_external_storage_denied), Toast.LENGTH_LONG)
                        .show();
                // Even on denial the user still lands in the skin index, without the extras the
                // granted path sends.
                jumpToSkinIndexNewTask();
                finish();
            }
        }
    }

    private void jumpToSkinIndexNewTask() {
        Intent intent = new Intent(this, SkinIndexActivity.class);
        // No extras are added, so the skin index opens in its default state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // Plays the hand hint animation until it has been shown once
    private void startHandAnimation() {
        if (!AlredorPreference.getBooleanPreference(this, "pref_animation_show", false)) {
            // Set before the animation starts so touches and Apply are blocked from the first
            // frame.
            animating = true;
            // Slides the hand 88 dp to the right over 900 ms.
            Animation translateAnimation = new TranslateAnimation(0, DisplayUtils.dipToPx(App
                    .getInstance(), 88.0F), 0, 0);
            // With fillAfter false the hand snaps back to its start after each run, ready for the
            // next.
            translateAnimation.setFillAfter(false);
            translateAnimation.setDuration(900);
            translateAnimation.setAnimationListener(animationListener);
            handAnim.startAnimation(translateAnimation);
        } else {
            // When the animation has been shown before, the hand is hidden and animating stays
            // false, so the carousel responds at once.
            handAnim.setVisibility(View.GONE);
        }
    }
}
