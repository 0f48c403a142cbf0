package com.baidu.alredor.funnyimoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.alredor.common.util.ExternalStrageUtil;

import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.skins.customskin.cropper.CropActivity;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static com.zalbetia.start.ProgramStart.settle;
import static com.zalbetia.start.ProgramStart.userPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: a funny imoji made from a picture of the device: picked, cropped, captioned, previewed
 * and saved.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunnyImojiTest {

    /** Each test starts the app anew: the funny imoji list that an earlier test left cached (weakly) is let go. */
    @Before
    public void newProcess() {
        System.gc();
    }

    @Test
    public void createFromPictureAndPreview() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        // A photo on the device's storage.
        File photo = ProgramStart.devicePhoto("cat.png", 64, 48, Color.rgb(255, 160, 0));

        // Opened from the keyboard's funny imoji tab, as DogeTab starts it: nothing made yet, a tap on Create.
        Intent fromKeyboard = new Intent(started.ime, FunnyImojiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity funny = Robolectric.buildActivity(FunnyImojiActivity.class, fromKeyboard).setup().get();
        settle();
        View createButton = funny.findViewById(R.id.emoji_empty_btn);
        assertTrue(createButton.isShown() && createButton.getWidth() > 0 && createButton.getHeight() > 0);
        userPause();
        createButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(funny).getNextStartedActivityForResult();
        shadowOf(funny).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(funny).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        settle();
        // The crop frame lies over the picture; Continue shows.
        View frame = cropper.findViewById(R.id.kbd_container);
        View cropImage = cropper.findViewById(R.id.image_view_crop);
        assertTrue(frame.getHeight() > 0 && frame.getTop() >= cropImage.getTop() && frame.getBottom() <= cropImage.getBottom());
        View continueButton = cropper.findViewById(R.id.continue_btn);
        assertTrue(continueButton.isShown() && continueButton.getWidth() > 0 && continueButton.getHeight() > 0);
        userPause();
        continueButton.performClick();
        for (int i = 0; i < 50 && !cropper.isFinishing(); i++) {
            settle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(funny).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The cropped picture under two captions; Next makes the picture and opens its preview.
        ShadowActivity.IntentForResult createIntent = shadowOf(funny).getNextStartedActivityForResult();
        Activity create = Robolectric.buildActivity(FunnyImojiCreateActivity.class, createIntent.intent).setup().get();
        settle();
        ImageView picture = (ImageView) create.findViewById(R.id.funny_image);
        assertTrue(picture.isShown() && picture.getWidth() > 0 && picture.getHeight() > 0);
        ((EditText) create.findViewById(R.id.caption_top)).setText("WHEN THE CAT");
        ((EditText) create.findViewById(R.id.caption_bottom)).setText("SEES YOU");
        settle();
        userPause();
        create.findViewById(R.id.action_bar_menu).performClick();
        ShadowActivity.IntentForResult previewIntent = null;
        for (int i = 0; i < 50 && previewIntent == null; i++) {
            settle();
            previewIntent = shadowOf(create).getNextStartedActivityForResult();
        }
        Activity preview = Robolectric.buildActivity(FunnyPreviewActivity.class, previewIntent.intent).setup().get();
        settle();
        ImageView shown = (ImageView) preview.findViewById(R.id.funny_image);
        assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        // Save keeps it with the user's funny imoji.
        userPause();
        preview.findViewById(R.id.action_bar_menu).performClick();
        for (int i = 0; i < 50 && !preview.isFinishing(); i++) {
            settle();
        }
        File[] saved = ExternalStrageUtil.getExternalFilesDir(preview, "doge").listFiles();
        assertEquals(1, saved.length);
        // The saved picture shows the photo and both white captions, one in each half.
        Bitmap made = BitmapFactory.decodeFile(saved[0].getPath());
        int half = made.getHeight() / 2;
        assertTrue(hasColour(made, 0, made.getHeight(), Color.rgb(255, 160, 0)));
        assertTrue(hasColour(made, 0, half, Color.WHITE));
        assertTrue(hasColour(made, half, made.getHeight(), Color.WHITE));
    }

    @Test
    public void savedImojiListedWithAddTile() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        // The keyboard wears the black skin, picked from its bar menu.
        started.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        Panels.tapItem(started.inputView.findViewById(R.id.keyboard_view_container), "Themes");
        Panels.settle();
        ((RecyclerView) started.inputView.findViewById(R.id.recycler_download)).getChildAt(2).performClick();
        Panels.settle();
        assertEquals("black", ThemeManager2.getInstance().getCurrentThemeId());
        // One funny imoji saved before, a JPEG larger than its tile (Fresco scales it down).
        File saved = new File(ExternalStrageUtil.getExternalFilesDir(started.ime, "doge"), "1");
        Bitmap imoji = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        imoji.eraseColor(Color.rgb(255, 160, 0));
        FileOutputStream out = new FileOutputStream(saved);
        imoji.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        // The list: the add tile, then the saved imoji, which a tap opens in the preview.
        Intent fromKeyboard = new Intent(started.ime, FunnyImojiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity funny = Robolectric.buildActivity(FunnyImojiActivity.class, fromKeyboard).setup().get();
        settle();
        RecyclerView list = funny.findViewById(R.id.recycler);
        assertEquals(2, list.getChildCount());
        View add = list.getChildAt(0).findViewById(R.id.add);
        assertTrue(add.isShown() && add.getWidth() > 0 && add.getHeight() > 0);
        View image = list.getChildAt(1).findViewById(R.id.image);
        assertTrue(image.isShown() && image.getWidth() > 0 && image.getHeight() > 0);
        // Its picture draws in the tile once Fresco has decoded it (the first draw starts its fade-in).
        Bitmap tile = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50 && !hasColour(tile, 0, tile.getHeight(), Color.rgb(255, 160, 0)); i++) {
            image.draw(new Canvas(tile));
            settle();
            image.draw(new Canvas(tile));
        }
        assertTrue(hasColour(tile, 0, tile.getHeight(), Color.rgb(255, 160, 0)));
        list.getChildAt(1).performClick();
        assertEquals(saved.getPath(), shadowOf(funny).getNextStartedActivityForResult().intent.getStringExtra("outpath"));
        // Select, the imoji, Delete: it is gone (from the storage the other tests share too).
        // Delete shows only in select mode.
        View delete = funny.findViewById(R.id.imoji_delete);
        assertFalse(delete.isShown());
        funny.findViewById(R.id.action_bar_menu).performClick();
        list.getChildAt(1).performClick();
        settle();
        assertTrue(delete.isShown() && delete.getWidth() > 0 && delete.getHeight() > 0);
        delete.performClick();
        assertFalse(saved.exists());
    }

    /** Whether some pixel in rows from..to is close to the colour (the saved picture is scaled and darkened a little). */
    private static boolean hasColour(Bitmap bitmap, int from, int to, int colour) {
        for (int y = from; y < to; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 100) {
                    return true;
                }
            }
        }
        return false;
    }
}
