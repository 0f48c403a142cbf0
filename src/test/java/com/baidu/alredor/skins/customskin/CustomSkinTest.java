package com.baidu.alredor.skins.customskin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.gallery.path.GalleryPathResolver;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.alredor.skins.customskin.imagepicker.AlbumFragment;
import com.baidu.alredor.skins.customskin.imagepicker.ImagePickerActivity;
import com.baidu.alredor.skins.customskin.imagepicker.PhotoFragment;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ZipCustomTheme;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.CustomAreaActivity;
import com.baidu.simeji.skins.CustomAreaFragment;
import com.baidu.simeji.skins.CustomSkinDetailActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.SkinStoreTest;
import com.baidu.simeji.skins.customskin.CustomSkinDialog;
import com.baidu.simeji.skins.customskin.cropper.CropActivity;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zalbetia.R;
import com.zalbetia.standin.UploadRoutes;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalbetia.start.ProgramStart.settle;
import static com.zalbetia.start.ProgramStart.userPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: signed in, a custom skin made from a picture of the device: picked in the picker, cropped, a
 * button and a font chosen, saved; it is applied to the keyboard and listed in my box; uploaded, my box's
 * uploads tab lists it, and its row opens the skin's detail, whose Apply applies it.
 * Job 29: a skin one account uploaded is listed in the store's custom area; signed out, the user downloads it
 * from its detail and applies it to the keyboard.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomSkinTest {

    @Test
    public void pictureCropSaveApplyAndList() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        File photo = ProgramStart.devicePhoto("beach.png", 90, 60, Color.rgb(0, 150, 136));
        ProgramStart.devicePhoto("sunset.png", 60, 90, Color.rgb(255, 112, 67)).setLastModified(photo.lastModified() + 60000);

        // My box's add button opens the editor, as SelfActivity starts it; the editor opens the picker.
        Intent selfIntent = new Intent(RuntimeEnvironment.getApplication(), SelfActivity.class).putExtra("start_custom_skin", true);
        Activity self = Robolectric.buildActivity(SelfActivity.class, selfIntent).setup().get();
        ShadowActivity.IntentForResult editorIntent = shadowOf(self).getNextStartedActivityForResult();
        signIn((FragmentActivity) self);
        Activity editor = Robolectric.buildActivity(CustomSkinActivity.class, editorIntent.intent).setup().get();
        Activity pickerActivity = picker(editor);
        RecyclerView albums = (RecyclerView) page(pickerActivity, PhotoFragment.class).getView();
        for (int i = 0; i < 50 && (albums.getChildCount() == 0 || ((ImageView) albums.getChildAt(0)).getDrawable() == null); i++) {
            settle();
        }
        // The first page shows the album, its newest photo as the cover.
        assertEquals(1, albums.getChildCount());
        assertTrue(((ImageView) albums.getChildAt(0)).getDrawable() != null);
        // The photos tab shows both photos, newest first; the user taps the older one, the beach.
        userPause();
        pickerActivity.findViewById(R.id.albums_tab_photo).performClick();
        settle();
        RecyclerView photos = (RecyclerView) page(pickerActivity, AlbumFragment.class).getView();
        for (int i = 0; i < 50 && (photos.getChildCount() < 2 || ((ImageView) photos.getChildAt(1)).getDrawable() == null); i++) {
            settle();
        }
        assertEquals(2, photos.getChildCount());
        assertTrue(((ImageView) photos.getChildAt(0)).getDrawable() != null && ((ImageView) photos.getChildAt(1)).getDrawable() != null);
        userPause();
        photos.getChildAt(1).performClick();
        shadowOf(editor).receiveResult(pickerActivity.getIntent(), shadowOf(pickerActivity).getResultCode(), shadowOf(pickerActivity).getResultIntent());
        assertEquals(Uri.fromFile(photo), crop(editor).getParcelableExtra("imguri"));
        // The editor lists the key styles; the user picks one.
        RecyclerView buttons = (RecyclerView) page(editor, ButtonFragment.class).getView();
        // The first is the default, borderless style.
        userPause();
        buttons.getChildAt(0).performClick();
        settle();
        // On their tabs the user picks the first effect, font and key sound after the defaults.
        pick(editor, 1, EffectFragment.class);
        pick(editor, 2, FontFragment.class);
        pick(editor, 3, MusicFragment.class);
        userPause();
        editor.findViewById(R.id.setting_right_text).performClick();
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            settle();
        }
        // Saved and applied as a custom skin; the editor closes.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(5, ThemeManager2.getInstance().getThemeType());
        String skinId = ThemeManager2.getInstance().getCurrentThemeId();
        // The saved skin holds the effect, the sound and the font; the keyboard's music is switched on.
        File skinDir = new File(GalleryPathResolver.resolvePath(skinId));
        assertTrue(new File(skinDir, "res/raw/tap_effect.json").isFile() && new File(skinDir, "res/drawable/tap_dot.png").isFile());
        assertTrue(new File(skinDir, "res/raw/preview.ogg").isFile() && new File(skinDir, "res/raw/font.otf").isFile());
        assertTrue(AlredorMultiProcessPreference.getBooleanPreference(editor, "key_keyboard_music_enable_switch", false));

        // Back in my box, signed in, the user uploads the skin.
        shadowOf(self).receiveResult(editorIntent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle();
        upload((FragmentActivity) self);

        // The keyboard, when it starts again, builds the custom skin; my box lists it, and its uploads tab shows it.
        assertTrue(ThemeManager2.getInstance().resolveCurrentTheme(editor) instanceof ZipCustomTheme);
        Activity box = Robolectric.buildActivity(SelfActivity.class).setup().get();
        settle();
        assertTrue(listedSkins(box.getWindow().getDecorView()).contains(skinId + ","));
        userPause();
        ((View) ((TabLayout) box.findViewById(R.id.tab_layout)).getTabAt(3).getCustomView().getParent()).performClick();
        View upload = null;
        for (int i = 0; i < 100 && thumbnail(upload) == null; i++) {
            settle();
            upload = Panels.findText(box.getWindow().getDecorView(), skinId);
            upload = upload == null ? null : (View) upload.getParent();
        }
        // Listed by its name, with the thumbnail the server took from the uploaded skin.
        assertTrue(upload != null && upload.isShown() && upload.findViewById(R.id.skin_name).getHeight() > 0 && thumbnail(upload) != null);
        // The keyboard back on its default skin, the user taps the row: the detail lists the skin's name with Apply
        // and its stats (uploader, downloads, stars, comments); Apply puts the skin on the keyboard again.
        new ResourceSkinEntry(SkinTheme.currentThemeName(), 0, 0, 0, "").applyTheme(box, 0);
        userPause();
        upload.performClick();
        Activity detail = Robolectric.buildActivity(CustomSkinDetailActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        settle();
        RecyclerView info = (RecyclerView) detail.findViewById(R.id.recyclerview);
        TextView name = Panels.findText(info, skinId), apply = Panels.findText(info, detail.getString(R.string.gallery_apply));
        userPause();
        info.scrollToPosition(info.getAdapter().getItemCount() - 1);
        settle();
        TextView stats = Panels.findText(info, "ann@example.com  \u21930  \u26050  \u270E0");
        assertTrue(name != null && apply != null && stats != null && name.getHeight() > 0 && apply.getHeight() > 0 && stats.getHeight() > 0);
        userPause();
        apply.performClick();
        assertEquals(skinId, ThemeManager2.getInstance().getCurrentThemeId());
        // No comments yet; the user rates it four stars with a comment, which the detail then lists with its author.
        assertTrue(Panels.findText(info, detail.getString(R.string.skins_no_comments)).isShown());
        userPause();
        detail.findViewById(R.id.comment_layout).performClick();
        settle();
        Dialog rate = ((DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("CustomRatingDialog")).getDialog();
        assertTrue(!rate.findViewById(R.id.submit).isEnabled());
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) rate.findViewById(R.id.comment_content)).setText("love the harbour colours");
        userPause();
        rate.findViewById(R.id.submit).performClick();
        TextView comment = null;
        for (int i = 0; i < 100 && (comment = Panels.findText(info, "love the harbour colours")) == null; i++) {
            settle();
            info.scrollToPosition(info.getAdapter().getItemCount() - 1);
        }
        assertEquals(detail.getString(R.string.submit), ShadowToast.getTextOfLatestToast());
        View row = (View) comment.getParent();
        assertTrue(comment.isShown() && ((RatingBar) row.findViewById(R.id.score_bar)).getRating() == 4
                && "ann@example.com".equals(((TextView) row.findViewById(R.id.author)).getText().toString()));
        // The user reports the skin: the stand-in keeps the report.
        userPause();
        detail.findViewById(R.id.report).performClick();
        settle();
        ((AlertDialog) ((DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("ReportDialogFragment")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && UploadRoutes.reports(skinId).isEmpty(); i++) {
            settle();
        }
        settle();
        assertEquals(detail.getString(R.string.ranking_sub_dialog_submitted, "\uD83C\uDF89", "\uD83C\uDF89"), ShadowToast.getTextOfLatestToast());
        // The keyboard started again draws its letters in the chosen font.
        ProgramStart.Started again = ProgramStart.startAll();
        settle();
        Typeface keys = again.keyboardView.getKeyboard().getKeyByCode('w').getLabelTypeface(again.keyboardView.keyDrawParams);
        assertEquals(width(Typeface.createFromFile(new File(skinDir, "res/raw/font.otf"))), width(keys), 0.01f);
        assertNotEquals(width(Typeface.DEFAULT), width(keys), 0.01f);
        // Behind the keys, down to the last row, it shows the cropped photo: teal at the skin's brightness.
        Bitmap shot = Bitmap.createBitmap(again.inputView.getWidth(), again.inputView.getHeight(), Bitmap.Config.ARGB_8888);
        again.inputView.draw(new Canvas(shot));
        int[] at = new int[2];
        again.keyboardView.getLocationInWindow(at);
        int pixel = shot.getPixel(1, at[1] + again.keyboardView.getHeight() - 5);
        float light = ThemeManager2.getInstance().currentTheme.getDimension("keyboard", "key_background_brightness") / 128f;
        assertTrue(Color.red(pixel) < 20 && Math.abs(Color.green(pixel) - 150 * light) < 20 && Math.abs(Color.blue(pixel) - 136 * light) < 20);
        // Its shift key shows the shift icon over the photo, not a plain block of it.
        Key2 shift = again.keyboardView.getKeyboard().getKeyByCode(-1);
        int[] keyPixels = new int[shift.getWidth() * shift.getHeight()];
        shot.getPixels(keyPixels, 0, shift.getWidth(), at[0] + again.keyboardView.getPaddingLeft() + shift.getX(),
                at[1] + again.keyboardView.getPaddingTop() + shift.getY(), shift.getWidth(), shift.getHeight());
        int iconPixels = 0;
        for (int keyPixel : keyPixels) {
            if (Math.abs(Color.red(keyPixel) - Color.red(keyPixels[0])) + Math.abs(Color.green(keyPixel) - Color.green(keyPixels[0]))
                    + Math.abs(Color.blue(keyPixel) - Color.blue(keyPixels[0])) > 60) {
                iconPixels++;
            }
        }
        assertTrue(iconPixels > keyPixels.length / 50);
    }

    @Test
    public void contributedSkinDownloadedFromTheAreaAndApplied() throws Exception {
        ProgramStart.startAll().activity.findViewById(R.id.agree_guide_btn).performClick();
        ProgramStart.devicePhoto("harbour.png", 90, 60, Color.rgb(0, 150, 136));
        // Ann signs in in my box, makes a skin of her photo with the editor's defaults and uploads it.
        Intent selfIntent = new Intent(RuntimeEnvironment.getApplication(), SelfActivity.class).putExtra("start_custom_skin", true);
        FragmentActivity self = (FragmentActivity) Robolectric.buildActivity(SelfActivity.class, selfIntent).setup().get();
        ShadowActivity.IntentForResult editorIntent = shadowOf(self).getNextStartedActivityForResult();
        signIn(self);
        Activity editor = Robolectric.buildActivity(CustomSkinActivity.class, editorIntent.intent).setup().get();
        Activity pickerActivity = picker(editor);
        userPause();
        pickerActivity.findViewById(R.id.albums_tab_photo).performClick();
        RecyclerView photos = (RecyclerView) page(pickerActivity, AlbumFragment.class).getView();
        for (int i = 0; i < 50 && photos.getChildCount() == 0; i++) {
            settle();
        }
        userPause();
        photos.getChildAt(0).performClick();
        shadowOf(editor).receiveResult(pickerActivity.getIntent(), shadowOf(pickerActivity).getResultCode(), shadowOf(pickerActivity).getResultIntent());
        crop(editor);
        userPause();
        editor.findViewById(R.id.setting_right_text).performClick();
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            settle();
        }
        String skinId = ThemeManager2.getInstance().getCurrentThemeId();
        shadowOf(self).receiveResult(editorIntent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle();
        upload(self);
        // She signs out; the keyboard back on its default skin.
        userPause();
        self.findViewById(R.id.logout_btn).performClick();
        settle();
        ((DialogFragment) self.getSupportFragmentManager().findFragmentByTag("LogoutDialog")).getView().findViewById(R.id.logout).performClick();
        new ResourceSkinEntry(SkinTheme.currentThemeName(), 0, 0, 0, "").applyTheme(self, 0);

        // Signed out, the user opens the theme store and taps the custom area's entrance picture.
        Activity index = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        userPause();
        index.findViewById(R.id.themes).performClick();
        View entrance = SkinStoreTest.entrance(index);
        userPause();
        ((ViewGroup) entrance).getChildAt(0).performClick();
        Intent areaIntent = shadowOf(index).getNextStartedActivity();
        Activity area = Robolectric.buildActivity(CustomAreaActivity.class, areaIntent).setup().get();
        // The area's Recommended list shows the skin first: the rank-1 badge, its name, "By" its uploader and its counts.
        View row = areaList(area).getChildAt(0);
        assertTrue(row.findViewById(R.id.skin_rank_img).isShown() && !row.findViewById(R.id.skin_rank_num).isShown());
        assertEquals(Arrays.asList(skinId, "By ann@example.com", "0", "0", "0"),
                shownTexts(row, R.id.title, R.id.uploader, R.id.score_text, R.id.download_count, R.id.comment_count));
        // Its detail offers Download: the skin is not where a download puts it. Downloaded, checked and
        // unpacked, it offers Apply, which puts the downloaded skin on the keyboard.
        userPause();
        row.performClick();
        Activity detail = Robolectric.buildActivity(CustomSkinDetailActivity.class, shadowOf(area).getNextStartedActivity()).setup().get();
        settle();
        TextView download = Panels.findText(detail.findViewById(R.id.recyclerview), detail.getString(R.string.stamp_download));
        userPause();
        download.performClick();
        for (int i = 0; i < 100 && !detail.getString(R.string.gallery_apply).equals(download.getText().toString()); i++) {
            settle();
        }
        File downloaded = new File(GalleryPathResolver.getExternalGalleryDir() + skinId);
        assertTrue(new File(downloaded, "res/xml/skin_" + skinId + "_config.xml").isFile());
        // The area, opened again, counts that one download once.
        RecyclerView reopened = areaList(Robolectric.buildActivity(CustomAreaActivity.class, areaIntent).setup().get());
        assertEquals(Arrays.asList("1"), shownTexts(reopened.getChildAt(0), R.id.download_count));
        userPause();
        download.performClick();
        assertEquals(skinId, ThemeManager2.getInstance().getCurrentThemeId());
        ProgramStart.Started again = ProgramStart.startAll();
        settle();
        assertEquals("ZipCustomTheme:" + downloaded, ThemeManager2.getInstance().currentTheme.toString());
        // Behind the keys it shows her photo: teal at the skin's brightness.
        Bitmap shot = Bitmap.createBitmap(again.inputView.getWidth(), again.inputView.getHeight(), Bitmap.Config.ARGB_8888);
        int[] at = new int[2];
        again.keyboardView.getLocationInWindow(at);
        int pixel = 0;
        for (int i = 0; i < 50 && pixel == 0; i++) {
            settle();
            again.inputView.draw(new Canvas(shot));
            pixel = shot.getPixel(1, at[1] + again.keyboardView.getHeight() - 5);
        }
        float light = ThemeManager2.getInstance().currentTheme.getDimension("keyboard", "key_background_brightness") / 128f;
        assertTrue(Color.red(pixel) < 20 && Math.abs(Color.green(pixel) - 150 * light) < 20 && Math.abs(Color.blue(pixel) - 136 * light) < 20);
    }

    /** The custom area's first list, once its rows are shown. */
    private static RecyclerView areaList(Activity area) throws Exception {
        RecyclerView list = (RecyclerView) page(area, CustomAreaFragment.class).getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            settle();
        }
        return list;
    }

    /** The texts of the row's views with these ids, each or null if not shown. */
    private static List<String> shownTexts(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            TextView view = (TextView) row.findViewById(id);
            texts.add(view.isShown() && view.getHeight() > 0 ? view.getText().toString() : null);
        }
        return texts;
    }

    /** The picker that the editor opened: the system asks for the storage; the user allows it. */
    private static Activity picker(Activity editor) throws InterruptedException {
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity pickerActivity = Robolectric.buildActivity(ImagePickerActivity.class, picker).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(pickerActivity).getLastRequestedPermission();
        shadowOf(pickerActivity.getApplication()).grantPermissions(ask.requestedPermissions);
        pickerActivity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        return pickerActivity;
    }

    /** The user confirms the crop that the editor opened; its result goes back to the editor. Answers the crop request. */
    private static Intent crop(Activity editor) throws InterruptedException {
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        settle();
        userPause();
        cropper.findViewById(R.id.continue_btn).performClick();
        for (int i = 0; i < 50 && !cropper.isFinishing(); i++) {
            settle();
        }
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
        return crop.intent;
    }

    /** In my box, the user confirms the upload dialog that a saved skin brings up; uploaded, the skin is marked contributed. */
    private static void upload(FragmentActivity self) throws InterruptedException {
        userPause();
        CustomSkinDialog uploadDialog = (CustomSkinDialog) self.getSupportFragmentManager().findFragmentByTag("CustomSkinDialog");
        ((AlertDialog) uploadDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && uploadDialog.pendingEntry.priority != 1; i++) {
            settle();
        }
    }

    /** From my box, the user signs in with an account of the device. */
    private static void signIn(FragmentActivity self) throws InterruptedException {
        userPause();
        self.findViewById(R.id.name).performClick();
        settle();
        userPause();
        ((DialogFragment) self.getSupportFragmentManager().findFragmentByTag("LoginDialog")).getDialog().findViewById(R.id.google_login).performClick();
        settle();
        ShadowActivity.IntentForResult picker = shadowOf(self).getNextStartedActivityForResult();
        shadowOf(self).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        for (int i = 0; i < 100 && AccountManager2.getInstance().loadAccountInfo() == null; i++) {
            settle();
        }
    }

    /** The image that a row's thumbnail shows once loaded (faded in over the placeholder), or null. */
    private static Drawable thumbnail(View row) {
        Drawable shown = row == null ? null : ((ImageView) row.findViewById(R.id.skin_img)).getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        return shown instanceof GlideDrawable ? shown : null;
    }

    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(40);
        return paint.measureText("Wimpy");
    }

    private static Fragment page(Activity activity, Class<?> page) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /** Taps the editor's tab at index, then the second item of that tab's list. */
    private static void pick(Activity editor, int tab, Class<?> page) throws InterruptedException {
        userPause();
        ((View) ((TabLayout) editor.findViewById(R.id.tab_layout)).getTabAt(tab).getCustomView().getParent()).performClick();
        settle();
        userPause();
        ((RecyclerView) page(editor, page).getView()).getChildAt(1).performClick();
        settle();
    }

    /** The names of the skins shown, each followed by a comma. */
    private static String listedSkins(View view) {
        String names = view.getTag() instanceof SkinEntry && view.isShown() ? ((SkinEntry) view.getTag()).skinName + "," : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names += listedSkins(((ViewGroup) view).getChildAt(i));
            }
        }
        return names;
    }
}
