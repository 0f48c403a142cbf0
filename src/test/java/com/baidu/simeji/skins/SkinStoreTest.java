package com.baidu.simeji.skins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.HandlerThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.skins.GalleryFileUtils;
import com.baidu.alredor.skins.SkinIndexFragment;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.bitmap.DynamicSkinDrawable;
import com.baidu.simeji.common.multitype.DiffListAdapter;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.content.item.RankingItem;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.simeji.skins.content.items.CustomAreaEntryItem;
import com.baidu.simeji.skins.entry.OnlineSkinEntry;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.zalbetia.start.ProgramStart.settle;
import static com.zalbetia.start.ProgramStart.userPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: the themes tab lists the stand-in's skins; a skin opened, downloaded and applied shows on
 * the keyboard when it starts again. The store's first page shows the custom area's entrance, which opens the area.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinStoreTest {

    @Test
    public void browseDownloadApplyShowsOnKeyboard() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        assertEquals(1, ThemeManager2.getInstance().getThemeType());
        Activity index = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        userPause();
        index.findViewById(R.id.themes).performClick();
        // Under the header, the custom area's entrance draws its picture across the list; a tap opens the area.
        View entrance = entrance(index);
        ListView list = (ListView) entrance.getParent();
        assertTrue(entrance.isShown() && entrance.getWidth() == list.getWidth() && entrance.getHeight() > 0);
        Bitmap drawn = Bitmap.createBitmap(entrance.getWidth(), entrance.getHeight(), Bitmap.Config.ARGB_8888);
        entrance.draw(new Canvas(drawn));
        // Ocean's preview, blue 0x1565C0, which Glide decodes in RGB 565.
        assertEquals(0xFF1065C5, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        userPause();
        ((ViewGroup) entrance).getChildAt(0).performClick();
        assertEquals(CustomAreaActivity.class.getName(),
                shadowOf(index).getNextStartedActivityForResult().intent.getComponent().getClassName());
        final List<View> cells = new ArrayList<>();
        for (int i = 0; i < 100 && cells.size() < 2; i++) {
            settle();
            cells.clear();
            findSkinCells(index.getWindow().getDecorView(), cells);
        }
        // The store's sections are the stand-in's categories: the first on screen holds its two skins.
        assertEquals(2, cells.size());
        View ocean = null;
        for (View cell : cells) {
            if ("Ocean".equals(((SkinItem) cell.getTag()).title)) {
                ocean = cell;
            }
        }
        assertTrue(ocean.isShown() && ocean.getWidth() > 0 && ocean.getHeight() > 0);
        userPause();
        ocean.performClick();
        Intent detailIntent = shadowOf(index).getNextStartedActivityForResult().intent;
        Activity detail = Robolectric.buildActivity(SkinDetailActivity.class, detailIntent).setup().get();
        settle();
        TextView download = (TextView) detail.findViewById(R.id.skin_download);
        assertNotNull(download);
        userPause();
        download.performClick();
        String apply = index.getString(R.string.gallery_apply);
        for (int i = 0; i < 100 && !apply.equals(download.getText().toString()); i++) {
            settle();
        }
        // Downloaded and unpacked: the button offers to apply it; a tap applies.
        assertEquals(index.getString(R.string.gallery_apply), download.getText().toString());
        // The list binds the installed skin to the button on its next layout, drawn before the user can tap.
        settle();
        userPause();
        download.performClick();
        settle();
        assertEquals("com.zalbetia.skin.ocean", ThemeManager2.getInstance().getCurrentThemeId());
        assertEquals(4, ThemeManager2.getInstance().getThemeType());

        // The keyboard started again shows the skin's background colour.
        started = ProgramStart.startAll();
        View container = started.keyboardView;
        while (!(container instanceof KeyboardContainer)) {
            container = (View) container.getParent();
        }
        // The skin loads on a worker thread and reaches the keyboard when it is loaded.
        for (int i = 0; i < 100 && ((ColorDrawable) container.getBackground()).getColor() != 0xFF1565C0; i++) {
            settle();
        }
        assertEquals(0xFF1565C0, ((ColorDrawable) container.getBackground()).getColor());
        assertTrue(container.isShown() && container.getHeight() > 0);
        // Its shift and delete keys have their icons.
        ThemeApi skin = ThemeManager2.getInstance().currentTheme;
        assertNotNull(started.keyboardView.getKeyboard().getKeyByCode(-1).getIconDrawable(skin, 255));
        assertNotNull(started.keyboardView.getKeyboard().getKeyByCode(-5).getIconDrawable(skin, 255));
    }

    @Test
    public void messengerSkinEntryShowsMyThemesPage() throws Exception {
        ProgramStart.keyboardOnAndPicked();
        ProgramStart.startAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinIndexActivity.class);
        // MessengerEntryActivity's skin entry asks for the themes tab's second page, "My themes".
        intent.putExtra("extra_entry", 11);
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup().get();

        SkinIndexFragment themes = (SkinIndexFragment) activity.getSupportFragmentManager().findFragmentByTag(SkinIndexFragment.TAG);
        assertEquals(1, themes.viewPager.getCurrentItem());
        // The page lists the local skins once they are loaded in the background.
        View list = null;
        for (int i = 0; i < 100 && list == null; i++) {
            settle();
            list = Panels.currentPage(themes.viewPager).findViewById(R.id.skin_local_list);
        }
        assertTrue(list.isShown() && list.getHeight() > 0);
    }

    /** A downloaded skin with a moving background, shown in portrait: turning the phone lets its frame thread go. */
    @Test
    public void dynamicSkinTurnedToLandscapeQuitsItsFrameThread() throws Exception {
        ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // Ocean as the store's download leaves it (its zip and the folder unpacked from it), with frames added.
        String id = "com.zalbetia.skin.ocean";
        String dir = GalleryFileUtils.getGalleryDir() + File.separator + id;
        FileUtils.copyFile(new File(StandInServer.get().dataDir(), "files/skins/" + id + ".zip").getPath(), dir + ".zip");
        FileUtils.newUnZip(dir + ".zip", dir);
        new File(dir, "res/kbd_dyna_bg").mkdirs();
        for (int i = 0; i < 3; i++) {
            FileOutputStream frame = new FileOutputStream(new File(dir, "res/kbd_dyna_bg/" + i + ".jpg"));
            Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, frame);
            frame.close();
        }
        new OnlineSkinEntry(id).applyTheme(app, 0);
        ProgramStart.Started started = ProgramStart.startAll();
        View container = started.keyboardView;
        while (!(container instanceof KeyboardContainer)) {
            container = (View) container.getParent();
        }
        // The keyboard shows the skin's frames as its background.
        for (int i = 0; i < 100 && !(container.getBackground() instanceof DynamicSkinDrawable); i++) {
            settle();
        }
        ThemeApi portrait = ThemeManager2.getInstance().currentTheme;
        HandlerThread frames = ((DynamicSkinDrawable) container.getBackground()).loaderThread;
        assertTrue(frames.isAlive());
        // The user turns the phone: the keyboard loads the skin again for landscape.
        RuntimeEnvironment.setQualifiers("+land");
        started.ime.onConfigurationChanged(app.getResources().getConfiguration());
        for (int i = 0; i < 100 && ThemeManager2.getInstance().currentTheme == portrait; i++) {
            settle();
        }
        frames.join(5000);
        assertFalse(frames.isAlive());
    }

    /**
     * Job 29: with the server down, the skin area's list shows the network error; with it back, Refresh lists
     * the users' contributed skins, the newest first with the rank-1 badge and its uploader; TOP lists them by star.
     */
    @Test
    public void areaOfflineRefreshListsContributedSkins() throws Exception {
        ProgramStart.startAll();
        String server = StandInServer.get().baseUrl();
        String ann = contribute("ann@example.com", "harbour");
        contribute("bob@example.com", "meadow");
        Map<String, String> rating = new HashMap<>();
        rating.put("access_token", ann);
        rating.put("sid", "harbour");
        rating.put("star", "5");
        NetworkUtils.post(server + "alredor-skins/androidI18n/ugc/commentSkin", rating);
        // The server down, the area opens.
        AlredorMultiProcessPreference.saveStringPreference(RuntimeEnvironment.getApplication(), "key_server_url", "http://127.0.0.1:1/");
        Activity area = Robolectric.buildActivity(CustomAreaActivity.class).setup().get();
        ViewPager pager = (ViewPager) area.findViewById(R.id.view_pager);
        TabLayout tabs = (TabLayout) area.findViewById(R.id.tab_layout);
        // The selected tab, RECOMMENDED, is written in black.
        assertEquals(0xFF000000, ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.textView)).getCurrentTextColor());
        View refresh = null;
        for (int i = 0; i < 50 && (refresh == null || !refresh.isShown()); i++) {
            settle();
            refresh = Panels.currentPage(pager).findViewById(R.id.refresh);
        }
        assertTrue(refresh.isShown());
        // The server back, the user taps Refresh.
        AlredorMultiProcessPreference.saveStringPreference(RuntimeEnvironment.getApplication(), "key_server_url", server);
        userPause();
        refresh.performClick();
        RecyclerView list = (RecyclerView) Panels.currentPage(pager).findViewById(R.id.recyclerview);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            settle();
        }
        View row = list.getChildAt(0);
        assertEquals("meadow", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("By bob@example.com", ((TextView) row.findViewById(R.id.uploader)).getText().toString());
        assertTrue(row.isShown() && row.findViewById(R.id.skin_rank_img).isShown() && !refresh.isShown());
        // The TOP tab, its page also loaded while the server was down, lists the five-star skin first.
        userPause();
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        settle();
        userPause();
        Panels.currentPage(pager).findViewById(R.id.refresh).performClick();
        list = (RecyclerView) Panels.currentPage(pager).findViewById(R.id.recyclerview);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            settle();
        }
        assertEquals("harbour", ((RankingItem) ((DiffListAdapter) list.getAdapter()).data.get(0)).skin.title);
        assertEquals("5.0", ((TextView) list.getChildAt(0).findViewById(R.id.score_text)).getText().toString());
    }

    /** The user signs in on the stand-in and uploads a custom skin of this id, as CustomSkinDialog does; answers the access token. */
    private static String contribute(String user, String id) throws Exception {
        Map<String, String> bind = new HashMap<>();
        bind.put("osid", user);
        bind.put("type", "google");
        bind.put("user_name", user);
        String token = new JSONObject(NetworkUtils.post(StandInServer.get().baseUrl() + "smallapp/account/sectBind", bind))
                .getJSONObject("data").getString("access_token");
        File zip = File.createTempFile(id, ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry(id + "/res/drawable/skin_" + id + "_icon"));
        Bitmap.createBitmap(80, 56, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("sid", id);
        NetworkUtils.postZipFileWithParams(ServerConfig.ApiUrls.contributeSkinUrl, params, zip);
        return token;
    }

    /** The row of the custom area's entrance in the store's list, once it is laid out. */
    public static View entrance(Activity index) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            settle();
            ListView list = (ListView) index.findViewById(android.R.id.list);
            for (int row = 0; list != null && row < list.getChildCount(); row++) {
                if (list.getItemAtPosition(list.getFirstVisiblePosition() + row) instanceof CustomAreaEntryItem
                        && list.getChildAt(row).getHeight() > 0) {
                    return list.getChildAt(row);
                }
            }
        }
        return null;
    }

    private static void findSkinCells(View view, List<View> found) {
        if (view.getTag() instanceof SkinItem) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSkinCells(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
