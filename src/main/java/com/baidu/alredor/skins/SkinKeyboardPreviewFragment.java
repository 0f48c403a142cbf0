/*
 * Shows a full-screen keyboard preview for a skin and offers share buttons over it. The caller
 * sets the public fields skin, applySkin, isShareEnabled, isShareFailed and showPopAnimation
 * before the view is created. onViewCreated builds the title and icon row, saves the apply
 * preference, focuses the edit field and keeps asking the input method to show the keyboard every
 * 300 ms until it does or onStop clears keyboardRetryEnabled. PopAnimaDialog calls back onPopEnd
 * to reveal the icons and title. A share tap first goes through a storage permission request, then
 * closes the preview, records statistics and calls skin.share with this fragment as listener, so
 * onShared or onShareFailed run later. A background tap, a hidden keyboard and onStop all close
 * the preview through dismissPreview, which removes the preview and asks the host screen to show
 * its add view again.
 */
package com.baidu.alredor.skins;

import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.GalleryListFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseFragment;
import com.baidu.alredor.common.share.ShareHelper;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.suggestions.CenteredDrawableSpan;
import com.baidu.alredor.permission.PermissionCallback;
import com.baidu.simeji.permission.PermissionManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.self.SkinLocalFragment;
import com.baidu.simeji.skins.data.PresetSkinData;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.sticker.widget.SoftKeyboardListenLayout;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.widget.CustomEmojiEditText;
import com.baidu.alredor.widget.PopAnimaDialog;
import com.zalbetia.R;

/**
 * Acts as click listener for the share icons, as share listener for skin.share, and as the pop
 * animation callback. The public fields below are read in onViewCreated, so they must be set
 * before the fragment's view is created.
 */
public final class SkinKeyboardPreviewFragment extends BaseFragment implements View.OnClickListener, ShareListener, PopAnimaDialog.PopAnimaCallback {
    private static final String TAG = "SkinKeyboardPreviewFragment";
    /**
     * May be null when handed in. onViewCreated then replaces it with a ResourceSkinEntry for the
     * current theme name, so after that point the methods below read it without a null check.
     */
    public SkinEntry skin;
    /**
     * Written to the "key_skin_apply" preference in onViewCreated. When false,
     * "key_skin_animation_count" is also reset to 0.
     */
    public boolean applySkin;
    /**
     * Selects which statistic ids onClick and onShared record. It is checked before isShareFailed,
     * so when both are true only the enabled branch runs.
     */
    public boolean isShareEnabled = false;
    /**
     * Read only when isShareEnabled is false. In onClick, a true value suppresses the per-platform
     * share statistics. In onShared and onViewCreated, it selects the "failed" statistic for the
     * preset skin.
     */
    public boolean isShareFailed = false;
    /**
     * When false, the PopAnimaDialog is still created, but showDialog is not called.
     */
    public boolean showPopAnimation = true;
    /**
     * Kept hidden until onPopEnd. After that, the layout listener switches it between VISIBLE and
     * INVISIBLE depending on whether the title is on screen.
     */
    View titleContainer;
    /**
     * Holds the share icon views added by ShareHelper.addShareIcons. onPopEnd starts one animation
     * per child.
     */
    ViewGroup iconContainer;
    /**
     * Cleared in onStop to stop the keyboard retry loop. It is set back to true in onViewCreated so
     * that a re-created view retries again.
     */
    boolean keyboardRetryEnabled = true;
    /**
     * Created with the looper of the thread that constructs the fragment. It carries the keyboard
     * retry runnable and the delayed dialog dismiss.
     */
    Handler handler = new Handler();
    /**
     * Becomes true in onPopEnd. Until then onLayoutFinished returns at once, so layout passes
     * during the pop animation cannot reveal the title or icons early.
     */
    boolean popEnded;
    private PopAnimaDialog popDialog;
    private RelativeLayout actionBarEditLayout;
    ImageView closeButton;
    CustomEmojiEditText editText;
    private TextWatcher textWatcher;
    /**
     * Set in onGranted before skin.share is called, so onShared can tell which button started the
     * share. It stays 0 until the first granted share, and in that case onShared's switch falls to
     * default with an empty platform.
     */
    private int shareButtonId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onCreateView");
        }
        // Inflated with attachToRoot false. onViewCreated casts this root to
        // SoftKeyboardListenLayout, so the layout's root element must be that class.
        return inflater.inflate(R.layout.layout_keyboard_preview, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onViewCreated");
        }

        // Reset here because onStop sets it to false. Without this, a view re-created after a stop
        // would try to show the keyboard only once.
        keyboardRetryEnabled = true;

        // Checked before the null fallback further down, so this statistic is recorded only for a
        // skin supplied by the caller.
        if (skin != null) {
            StatisticUtil.recordId(130);
        }

        // A tap anywhere on the root background saves the hide-keyboard preference and hides the
        // input method. dismissPreview(true) then saves the same preference again and closes the
        // preview.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the input method is hidden, so the flag is already stored when
                // the hide takes effect.
                AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "key_hide_keyboard", true);
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dismissPreview(true);
            }
        });

        actionBarEditLayout = (RelativeLayout) view.findViewById(R.id.action_bar_edit_layout);
        iconContainer = (ViewGroup) view.findViewById(R.id.icon_container);
        titleContainer = view.findViewById(R.id.title_container);
        closeButton = (ImageView) view.findViewById(R.id.action_bar_x);
        // Clearing the text fires the watcher below, which hides this button again because the
        // length becomes 0.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while there is text. For example, typing "a" gives
                // length 1, so the button becomes VISIBLE; setText("") gives length 0, so it
                // becomes GONE.
                closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText = (CustomEmojiEditText) view.findViewById(R.id.action_bar_edit);
        editText.addTextChangedListener(textWatcher);

        // Evaluated before the fallback skin is assigned, so a null skin counts as non-custom and
        // shows download_title. The value is final because the layout listener below also reads it
        // to pick which title to measure.
        final boolean isCustom = skin != null && skin.getType() == 1;
        // icons
        ShareHelper.addShareIcons((LinearLayout) view.findViewById(R.id.icon_container), getContext(), this);
        if (isCustom) {
            String customText = getResources().getString(R.string.skin_keyboard_preview_text_custom);
            // Finds the last "%1$s" placeholder in the custom title string. If found, the four
            // characters of the placeholder are covered with a centred drawable span. For example,
            // in "Share %1$s now" the index is 6 and the span runs from 6 to 10. If the string has
            // no placeholder, the index is -1 and the text is shown unchanged with no icon.
            int willReplaceIndex = customText.lastIndexOf("%1$s");
            SpannableString ss = new SpannableString(customText);
            if (willReplaceIndex != -1) {
                Drawable icon = getResources().getDrawable(R.drawable.share_theme_emoji2);
                // SPAN_EXCLUSIVE_INCLUSIVE only matters if text were inserted at the span's end.
                // The SpannableString is not edited afterwards, so the span stays exactly over the
                // placeholder.
                ss.setSpan(new CenteredDrawableSpan(icon), willReplaceIndex, willReplaceIndex + 4,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            TextView customerTitle = (TextView) view.findViewById(R.id.customer_title);
            customerTitle.setText(ss);
            customerTitle.setVisibility(View.VISIBLE);
        } else {
            // The non-custom case only makes the existing download_title view visible; its text
            // comes from the layout.
            view.findViewById(R.id.download_title).setVisibility(View.VISIBLE);
        }

        // Requires the root view from onCreateView to be a SoftKeyboardListenLayout; otherwise
        // this cast throws.
        SoftKeyboardListenLayout root = (SoftKeyboardListenLayout) view;
        root.setOnSoftKeyboardListener(new SoftKeyboardListenLayout.EmptySoftKeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                super.onKeyboardHidden();
                // Closing the keyboard by other means closes the preview with false. Unlike the
                // background tap, it does not save the "key_hide_keyboard" preference.
                dismissPreview(false);
            }
        });
        // Runs after each layout pass of the root. Once the pop animation has ended, it hides the
        // title and icon rows when the visible title has been pushed above the screen.
        SoftKeyboardListenLayout.OnLayoutListener listener = new SoftKeyboardListenLayout.OnLayoutListener() {
            @Override
            public void onLayoutFinished() {
                if (!popEnded) {
                    return;
                }
                int[] location = new int[2];
                view.findViewById(isCustom ? R.id.customer_title : R.id.download_title).getLocationOnScreen(location);
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, location[0] + ":" + location[1]);
                }
                // A negative y on screen means the title's top edge is above the display, for
                // example when the keyboard shifts the content up. INVISIBLE keeps the rows' space
                // in the layout, so hiding them does not move the title again.
                if (location[1] < 0) {
                    titleContainer.setVisibility(View.INVISIBLE);
                    iconContainer.setVisibility(View.INVISIBLE);
                } else {
                    titleContainer.setVisibility(View.VISIBLE);
                    iconContainer.setVisibility(View.VISIBLE);
                }
            }
        };
        // Adds to the root's layoutListeners collection directly; nothing in this class removes
        // the listener.
        root.layoutListeners.add(listener);

        if (skin == null) {
            // Fallback when no skin was supplied: a resource entry named after the current theme.
            // The numeric arguments are zero and the trailing string is empty.
            skin = new ResourceSkinEntry(SkinTheme.currentThemeName(), 0, 0, 0, "");
            StatisticUtil.recordId(100709);
        }


        App.getInstance();
        String key = skin.getStatKey();
        if (skin instanceof ResourceSkinEntry) {
            // The length check guards the index 4 access. The statistic is recorded only when the
            // stat key equals the fifth preset name.
            if (PresetSkinData.names.length >= 5 && key.equals(PresetSkinData.names[4])) {
                if (isShareEnabled) {
                    // Like the preset checks in onClick and onShared, isShareEnabled wins over
                    // isShareFailed, and nothing is recorded when both are false.
                    StatisticUtil.recordId(100682);
                } else if (isShareFailed) {
                    StatisticUtil.recordId(100683);
                }
            }
        }

        // apply
        AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "key_skin_apply", applySkin);
        // Only when the skin is not being applied is the animation counter reset to 0. An apply
        // keeps the stored count.
        if (!applySkin) {
            AlredorMultiProcessPreference.saveIntPreference(getContext(), "key_skin_animation_count", 0);
        }

        // The field is emptied, made focusable and given focus before showSoftInput is called,
        // because the input method only shows for a view that holds focus.
        editText.setText("");
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // showKeyboard returns false when the input method did not accept the request, for example
        // before the window has focus. In that case the runnable below retries every 300 ms.
        if (!showKeyboard()) {
            // keep retrying until the keyboard shows or the fragment stops
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each run tries once. On failure it reposts itself only while
                    // keyboardRetryEnabled is true, so onStop ends the loop at the next tick. A
                    // success ends it without reposting.
                    if (!showKeyboard()) {
                        if (keyboardRetryEnabled) {
                            handler.postDelayed(this, 300);
                        }
                    }
                }
            }, 300);
        }

        // Created even when showPopAnimation is false, because onPopEnd and onDestroyView dismiss it
        // unconditionally.
        popDialog = new PopAnimaDialog(getContext(), this);
        // Without braces this if controls only the showDialog call below it.
        if (showPopAnimation)
            popDialog.showDialog();
    }

    /**
     * Called by PopAnimaDialog when its animation ends. It sets popEnded first so the layout
     * listener starts managing visibility, then reveals the icons, title and edit bar.
     */
    @Override
    public void onPopEnd() {
        popEnded = true;
        // The dialog is dismissed 650 ms later rather than at once. This runnable is not removed
        // anywhere, and it reads popDialog when it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popDialog.dismiss();
            }
        }, 650);
        iconContainer.setVisibility(View.VISIBLE);
        // Starts one animation from PopAnimaDialog.generateIconAnima for each share icon. The
        // container is made visible first, so the animations run on shown views.
        for (int i = 0; i < iconContainer.getChildCount(); i++) {
            PopAnimaDialog.generateIconAnima(iconContainer.getChildAt(i)).start();
        }
        titleContainer.setVisibility(View.VISIBLE);
        actionBarEditLayout.setVisibility(View.VISIBLE);
        // Fades the title container from alpha 0f to 1f using PopAnimaDialog's helper; the result
        // is not stored.
        PopAnimaDialog.getAlphaAnimation(titleContainer, 200, 0, 0f, 1f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onDestroyView");
        }
        // Detaches the watcher added in onViewCreated so it no longer runs for this view.
        // popDialog is always set in onViewCreated, so the dismiss below does not depend on
        // showPopAnimation.
        editText.removeTextChangedListener(textWatcher);
        popDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onDestroy");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 105 is handled here. An empty grantResults array, as with a cancelled
        // request, does nothing.
        if (requestCode == 105) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // On a denial with no rationale to show, meaning the system will no longer prompt,
                // a flag is stored in "no_storage_permission_warning". The toast below appears for
                // every denial under this code.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "no_storage_permission_warning", true);
                }
                Toast.makeText(App.getInstance(), App.getInstance().getText(R.string.permission_external_storage_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Closes the preview and lets the host screen recover. It returns early when the fragment has
     * no context or activity. It acts only for SkinIndexActivity and SelfActivity hosts. In any
     * other activity, only the optional preference is written. It can run several times, for
     * example on a background tap and then again in onStop.
     */
    private void dismissPreview(boolean hideKeyboard) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (hideKeyboard) {
            // Only callers passing true, which are the background tap and a granted share, persist
            // the hide flag. Keyboard-hidden and onStop pass false.
            AlredorMultiProcessPreference.saveBooleanPreference(context, "key_hide_keyboard", true);
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Both supported activities expose getSupportFragmentManager. The branch only chooses the
        // cast; the same tag lookup follows for either host.
        if (activity instanceof SkinIndexActivity || activity instanceof SelfActivity) {
            FragmentManager fragmentManager;
            if (activity instanceof SkinIndexActivity)
                fragmentManager = ((SkinIndexActivity) activity).getSupportFragmentManager();
            else
                fragmentManager = ((SelfActivity) activity).getSupportFragmentManager();
            SkinIndexFragment indexFragment = (SkinIndexFragment) fragmentManager.findFragmentByTag(SkinIndexFragment.TAG);
            // When the host holds the index fragment, closing is delegated to its hidePreview.
            // Otherwise, this preview is looked up by TAG and removed with a plain commit.
            if (indexFragment != null) {
                indexFragment.hidePreview();
            } else {
                SkinKeyboardPreviewFragment fragment = (SkinKeyboardPreviewFragment) fragmentManager.findFragmentByTag(TAG);
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
            // The edit bar is hidden and focus cleared before the input method is asked to hide,
            // so the field cannot pull the keyboard back up.
            actionBarEditLayout.setVisibility(View.GONE);
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            FragmentActivity host = getActivity();
            if (host != null && host instanceof SkinIndexActivity) {
                SkinIndexActivity indexActivity = (SkinIndexActivity) host;
                if (indexActivity.themeFragment != null) {
                    SkinIndexFragment themeFragment = indexActivity.themeFragment;
                    // The gallery list fragment is created on demand so the add view can be reset
                    // even if the gallery was never opened. The galleryFragment field is then cast
                    // to GalleryListFragment.
                    if (themeFragment.galleryFragment == null) {
                        themeFragment.galleryFragment = GalleryListFragment.newInstance(themeFragment);
                    }
                    GalleryListFragment galleryList = (GalleryListFragment) themeFragment.galleryFragment;
                    // Clearing addViewShown lets firstShowAddView show the add view again. If the
                    // list view does not exist yet, only the flag is reset.
                    galleryList.addViewShown = false;
                    if (galleryList.themeListView != null) {
                        galleryList.themeListView.firstShowAddView();
                    }
                }
            } else if (host != null && host instanceof SelfActivity) {
                SelfActivity selfActivity = (SelfActivity) host;
                // Takes the first entry of the SelfActivity fragment list as the local skins
                // fragment. The add button is re-shown through that fragment's handler after 100
                // ms, and only when the button view exists.
                SkinLocalFragment localFragment = (SkinLocalFragment) selfActivity.fragments.get(0);
                if (localFragment != null && localFragment.addButton != null) {
                    localFragment.handler.postDelayed(new com.baidu.simeji.self.ShowAddButtonRunnable(localFragment), 100);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onStop");
        }
        // Stops the keyboard retry loop before the preview closes. A pending runnable still runs
        // once more but will not repost.
        keyboardRetryEnabled = false;

        // Leaving the screen always closes the preview, without saving the hide-keyboard
        // preference.
        dismissPreview(false);
    }

    /**
     * Returns the result of InputMethodManager.showSoftInput for the edit field. The onViewCreated
     * retry loop depends on a false result to keep trying.
     */
    boolean showKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(editText, 0);
    }

    /**
     * Every share icon tap asks PermissionManager for the storage permissions with request code 0.
     * All sharing work happens in onGranted, so a denied request closes nothing and shares nothing
     * from here.
     */
    @Override
    public void onClick(final View view) {
        String[] PERMISSIONS = PermissionHelper.STORAGE_PERMISSIONS;
        int REQUEST_CODE = 0;
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                // The preview is closed and the hide flag saved before the share is started.
                dismissPreview(true);

                // Stored so onShared can map the clicked button back to a platform name.
                shareButtonId = view.getId();
                App.getInstance();
                // The statistic key is read before the null check below, so skin must already be
                // set. onViewCreated guarantees this by its fallback.
                String key = skin.getStatKey();
                final String platform;
                if (skin != null) {
                    // Each known button sets a platform label, records statistics and calls
                    // skin.share with a target package string. The share and more buttons both
                    // pass "PACKAGE_MORE". Every case uses the same pattern. When sharing is
                    // enabled, a type 1 skin records its value plus id 100097. A download or APK
                    // entry, or a resource entry, records its own value plus 100092. When sharing
                    // is not enabled and has not failed, a fixed value plus 100092 is recorded.
                    // When it failed, nothing is recorded. For example, fb with a
                    // DownloadSkinEntry and isShareEnabled records 200027 with the key, then
                    // 100092.
                    switch (view.getId()) {
                        case R.id.share_fab_share:
                            platform = "share";
                            if (isShareEnabled) {
                                // Checked before the instanceof tests, so a type 1 skin records
                                // the custom statistics whatever its class. A skin matching none
                                // of the three branches records nothing here but is still shared.
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200177, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200178, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200190, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200179, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "PACKAGE_MORE", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_fb:
                            platform = "fb";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200023, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200027, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200184, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200040, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "com.facebook.katana", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_twitter:
                            platform = "twitter";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200024, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200028, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200182, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200041, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "com.twitter.android", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_whatsapp:
                            platform = "whatsapp";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200025, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200029, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200183, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200042, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "com.whatsapp", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_instagram:
                            platform = "ins";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200026, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200030, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200181, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200043, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "com.instagram.android", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_messenger:
                            platform = "messenger";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200162, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200163, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200185, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200164, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "com.facebook.orca", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_snapchat:
                            platform = "snapchat";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200165, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200166, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200186, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200167, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "com.snapchat.android", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_kik:
                            platform = "kik";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200168, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200169, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200187, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200170, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "kik.android", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_more:
                            platform = "more";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200174, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200175, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200189, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200176, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "PACKAGE_MORE", SkinKeyboardPreviewFragment.this);
                            break;
                        // The two skype buttons share one label and the same statistic ids, and
                        // differ only in the package name passed to skin.share.
                        case R.id.share_fab_skype_raider:
                            platform = "skype";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200171, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200172, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200188, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200173, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "com.skype.raider", SkinKeyboardPreviewFragment.this);
                            break;
                        case R.id.share_fab_skype_polaris:
                            platform = "skype";
                            if (isShareEnabled) {
                                if (skin.getType() == 1) {
                                    StatisticUtil.recordValue(200171, key);
                                    StatisticUtil.recordId(100097);
                                } else if (skin instanceof DownloadSkinEntry || skin instanceof ApkSkinEntry) {
                                    StatisticUtil.recordValue(200172, key);
                                    StatisticUtil.recordId(100092);
                                } else if (skin instanceof ResourceSkinEntry) {
                                    StatisticUtil.recordValue(200188, key);
                                    StatisticUtil.recordId(100092);
                                }
                            } else {
                                if (!isShareFailed) {
                                    StatisticUtil.recordValue(200173, key);
                                    StatisticUtil.recordId(100092);
                                }
                            }
                            skin.share(getContext(), "com.skype.polaris", SkinKeyboardPreviewFragment.this);
                            break;
                        // An unrecognised id gets an empty label and no share call. The preset
                        // statistic below can still be recorded with that empty label.
                        default:
                            platform = "";
                            break;
                    }
                    // Like the checks in onViewCreated and onShared, the key must equal the fifth
                    // preset name. Here the statistic carries the platform label chosen above.
                    if (skin instanceof ResourceSkinEntry) {
                        if (PresetSkinData.names.length >= 5 && key.equals(PresetSkinData.names[4])) {
                            if (isShareEnabled) {
                                StatisticUtil.recordValue(200485, platform);
                            } else if (isShareFailed) {
                                StatisticUtil.recordValue(200486, platform);
                            }
                        }
                    }
                }
            }
        };

        // Requests the storage permissions from PermissionManager with the callback above;
        // permissionCallback.onGranted is where sharing continues.
        PermissionManager.getInstance().requestPermission(getActivity(),
                permissionCallback,
                PERMISSIONS,
                REQUEST_CODE);
    }

    @Override
    public void onShareFailed(String reason) {
        // Records the reason passed in and shows the gallery_share_no_app toast.
        StatisticUtil.recordValue(200429, reason);
        // The toast text is the fixed gallery_share_no_app string, whatever reason was passed in.
        ToastManager.getInstance().showToast(R.string.gallery_share_no_app, Toast.LENGTH_SHORT);
    }

    /**
     * Called by the share flow on success. It turns the stored shareButtonId back into a platform
     * label, and an unknown or unset id leaves it empty. It then records the preset-only statistic
     * below.
     */
    @Override
    public void onShared() {
        App.getInstance();
        // As in onClick, skin is read without a check. It relies on onViewCreated having replaced
        // a null skin.
        String key = skin.getStatKey();
        String platform = "";
        switch (shareButtonId) {
            case R.id.share_fab_fb:
                platform = "fb";
                break;
            case R.id.share_fab_instagram:
                platform = "ins";
                break;
            case R.id.share_fab_kik:
                platform = "kik";
                break;
            case R.id.share_fab_messenger:
                platform = "messenger";
                break;
            case R.id.share_fab_more:
                platform = "messenger";
                break;
            case R.id.share_fab_share:
                platform = "share";
                break;
            case R.id.share_fab_skype_polaris:
                platform = "skype";
                break;
            case R.id.share_fab_skype_raider:
                platform = "skype";
                break;
            case R.id.share_fab_snapchat:
                platform = "snapchat";
                break;
            case R.id.share_fab_twitter:
                platform = "twitter";
                break;
            case R.id.share_fab_whatsapp:
                platform = "whatsapp";
                break;
            default:
                break;
        }
        // Share stats are recorded only for the preset skin at index 4, split by enabled or
        // failed sharing.
        if (skin instanceof ResourceSkinEntry) {
            // The length guard prevents an out-of-range read when fewer than five preset names
            // exist.
            if (PresetSkinData.names.length >= 5 && key.equals(PresetSkinData.names[4])) {
                if (isShareEnabled) {
                    StatisticUtil.recordValue(200487, platform);
                } else if (isShareFailed) {
                    StatisticUtil.recordValue(200488, platform);
                }
            }
        }
    }
}
