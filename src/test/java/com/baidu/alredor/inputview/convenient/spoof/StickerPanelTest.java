package com.baidu.alredor.inputview.convenient.spoof;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.util.MessengerShareActivity;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.item.ZipStickerItem;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard's sticker panel: the twelve bundled stickers show in a grid; a tapped one is copied
 * out and shared with the editor's app, which (the test's own field) takes no images, as the toast says;
 * in Messenger's field the sticker's gif is sent to Messenger. A pack downloaded from the store has its tab,
 * and its stickers draw. In a sticker app's field a tapped sticker is previewed in a popup with its picture.
 * A user who came from an older version has the Memes tab, and with the Hahamoji app installed the GIF
 * panel's Hahamoji tab.
 */
@RunWith(HostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StickerPanelTest {

    /** The Hahamoji app's provider: sharing agreed, and the folder of the GIFs made with it. */
    public static class HahamojiProvider extends ContentProvider {
        static File folder;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"is_agree", "gif_path", "has_gifx"});
            cursor.addRow(new Object[]{1, folder.getPath(), 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Named to run first: the keyboard reads the Hahamoji app at its first start in the process. */
    @Test
    public void memesGuideAndHahamojiTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HahamojiProvider.folder = new File(Environment.getExternalStorageDirectory(), "Hahamoji/gif");
        HahamojiProvider.folder.mkdirs();
        for (String name : new String[]{"party.gif", "laugh.gif"}) {
            File gif = new File(HahamojiProvider.folder, name);
            Files.copy(new File(StandInServer.get().dataDir(), "files/gif/" + name).toPath(), gif.toPath());
            gif.setLastModified(name.equals("laugh.gif") ? 2000000L : 1000000L);
        }
        PackageInfo hahamoji = new PackageInfo();
        hahamoji.packageName = "com.baidujp.bmoji";
        shadowOf(app.getPackageManager()).installPackage(hahamoji);
        // Its main screen, by which the keyboard tells that it is installed.
        ComponentName hahamojiMain = new ComponentName("com.baidujp.bmoji", "com.baidujp.bmoji.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(hahamojiMain);
        IntentFilter hahamojiFilter = new IntentFilter("com.hahamoji.intent.action.MAIN");
        hahamojiFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(hahamojiMain, hahamojiFilter);
        Robolectric.buildContentProvider(HahamojiProvider.class).create("com.baidujp.bmoji.provider");
        ProgramStart.Started s = ProgramStart.startAll();
        idle();
        // Installed first as version 270, which showed the Memes tab: App's install info as its start reads it.
        AlredorMultiProcessPreference.saveIntPreference(app, "key_install_version_code", 270);
        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_show_memes", true);
        App.getInstance().installInfo = App.getInstance().new InstallInfo(false);

        // The sticker panel's Memes tab, no memes yet: the guide.
        ProgramStart.longPressAndSlide(s, -11, -28);
        idle();
        ((RecyclerView) s.inputView.findViewById(R.id.symbol_view_category)).getChildAt(1).performClick();
        idle();
        View guide = Panels.currentPage((ViewPager) s.inputView.findViewById(R.id.symbol_view_pager));
        assertNotNull(Panels.findText(guide, app.getString(R.string.skins_funny_empty)));
        assertNotNull(Panels.findText(guide, app.getString(R.string.memes_guide_tip)));

        // The GIF panel opens on the Hahamoji tab: the create tile, then the GIFs, newest first; one is sent.
        InputViewSwitcher.getInstance().getConvenientLayout().findViewById(R.id.symbol_view_back).performClick();
        idle();
        ProgramStart.longPressAndSlide(s, -11, -24);
        idle();
        ViewPager pager = (ViewPager) s.inputView.findViewById(R.id.symbol_view_pager);
        assertEquals(3, pager.getCurrentItem());
        RecyclerView gifs = (RecyclerView) Panels.currentPage(pager).findViewById(R.id.recycler);
        assertEquals(1 + 2, gifs.getAdapter().getItemCount());
        assertNotNull(Panels.findText(gifs.getChildAt(0), app.getString(R.string.skins_funny_create)));
        View laugh = gifs.getChildAt(1).findViewById(R.id.item_gif);
        assertTrue(laugh.isShown() && laugh.getWidth() > 0 && laugh.getHeight() > 0);
        gifs.getChildAt(1).performClick();
        idle();
        assertEquals(new File(HahamojiProvider.folder, "laugh.gif").getPath(), s.editor.getText().toString());
        // The user moves on to another field: the keyboard counts its sticker tabs afresh when it next
        // shows them (the class's tests share one keyboard process).
        ProgramStart.startInputOn(s, "com.example.chat");
    }

    @Test
    public void openAndSendTwo() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        // A long press on the emoji key offers the sticker panel.
        ProgramStart.longPressAndSlide(s, -11, -28);
        idle();
        RecyclerView grid = (RecyclerView) InputViewSwitcher.getInstance().getConvenientLayout().findViewById(R.id.recycler);
        assertEquals(12, grid.getAdapter().getItemCount());
        View first = grid.getChildAt(0);
        assertTrue(first.isShown() && first.getWidth() > 0 && first.getHeight() > 0);

        for (int i = 0; i < 2; i++) {
            grid.getChildAt(i).performClick();
            idle();
            assertArrayEquals(asset("dynamic_emoji/sticker" + (i + 1) + "_send.png"), Files.readAllBytes(lastShared().toPath()));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stamp_no_support), ShadowToast.getTextOfLatestToast());
            Thread.sleep(250);
        }

        // Messenger is installed and its message field has the focus: a tapped sticker goes to it as a gif.
        ComponentName messengerShare = new ComponentName("com.facebook.orca", "com.facebook.orca.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(s.ime.getPackageManager()).addActivityIfNotPresent(messengerShare);
        shadowOf(s.ime.getPackageManager()).addIntentFilterForActivity(messengerShare, filter);
        ProgramStart.startInputOn(s, "com.facebook.orca");
        idle();
        ProgramStart.longPressAndSlide(s, -11, -28);
        idle();
        grid = (RecyclerView) InputViewSwitcher.getInstance().getConvenientLayout().findViewById(R.id.recycler);
        grid.getChildAt(2).performClick();
        idle();
        // The field takes no images: the keyboard hands the gif to its Messenger share screen, which sends it on.
        Application app = RuntimeEnvironment.getApplication();
        Intent handOn = shadowOf(app).getNextStartedActivity();
        assertEquals(MessengerShareActivity.class.getName(), handOn.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(MessengerShareActivity.class, handOn).setup().get();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.orca", send.getPackage());
        assertEquals("image/gif", send.getType());
        InputStream sent = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(asset("dynamic_emoji/sticker3_send.gif"), readAll(sent));
    }

    /** Native graphics: only then does Fresco decode the stickers, read from the pack's zip, and draw them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void packDownloadedDraws() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        // The Happy Cats pack where the store's download leaves it, listed with the user's packs as the download's end does.
        File pack = new File(SkinDataManager.getStickerPath(s.ime, "com.zalbetia.sticker.cats"));
        pack.getParentFile().mkdirs();
        Files.copy(new File(StandInServer.get().dataDir(), "files/stickers/com.zalbetia.sticker.cats.zip").toPath(), pack.toPath());
        SkinDataManager.getInstance().addSticker(new ZipStickerItem(pack.getPath(), "com.zalbetia.sticker.cats"));
        // In a sticker app's field a tapped sticker is previewed in a popup: the built-in tab's (after the pack's) sixth shows its picture.
        ProgramStart.startInputOn(s, "com.adamrocker.android.input.alredor.global.sticker.cutecats");
        ProgramStart.longPressAndSlide(s, -11, -28);
        idle();
        ((RecyclerView) s.inputView.findViewById(R.id.symbol_view_category)).getChildAt(1).performClick();
        idle();
        ((RecyclerView) Panels.currentPage((ViewPager) s.inputView.findViewById(R.id.symbol_view_pager)).findViewById(R.id.recycler)).getChildAt(5).performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        View preview = popup.findViewById(R.id.sticker_popup_img);
        byte[] sticker = asset("dynamic_emoji/sticker6_send.png");
        int colour = BitmapFactory.decodeByteArray(sticker, 0, sticker.length).getPixel(64, 64);
        Bitmap previewed = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50 && previewed.getPixel(preview.getWidth() / 2, preview.getHeight() / 2) != colour; i++) {
            preview.draw(new Canvas(previewed));
            ProgramStart.settle();
            preview.draw(new Canvas(previewed));
        }
        assertEquals(colour, previewed.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        popup.dismiss();
        idle();
        ((RecyclerView) s.inputView.findViewById(R.id.symbol_view_category)).getChildAt(0).performClick();
        idle();
        RecyclerView grid = (RecyclerView) Panels.currentPage((ViewPager) s.inputView.findViewById(R.id.symbol_view_pager)).findViewById(R.id.recycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Its first sticker, orange, fills its tile once Fresco has decoded it (the first draw starts its fade-in).
        View tile = grid.getChildAt(0);
        Bitmap shown = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50 && shown.getPixel(tile.getWidth() / 2, tile.getHeight() / 2) != Color.rgb(255, 152, 0); i++) {
            tile.draw(new Canvas(shown));
            ProgramStart.settle();
            tile.draw(new Canvas(shown));
        }
        assertEquals(Color.rgb(255, 152, 0), shown.getPixel(tile.getWidth() / 2, tile.getHeight() / 2));
    }

    private static File lastShared() {
        File[] shared = new File(ExternalStrageUtil.getExternalFilesDir(RuntimeEnvironment.getApplication(), "tmp"), "facemoji_share").listFiles();
        Arrays.sort(shared);
        return shared[shared.length - 1];
    }

    private static byte[] asset(String name) throws Exception {
        return readAll(RuntimeEnvironment.getApplication().getAssets().open(name));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        in.close();
        return bytes;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }
}
