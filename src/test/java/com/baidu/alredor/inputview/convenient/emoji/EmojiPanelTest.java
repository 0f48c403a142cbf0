package com.baidu.alredor.inputview.convenient.emoji;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;
import com.zalbetia.start.ShadowEmojiPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The emoji panel as a user opens it with the keyboard's emoji key: category tabs in the bar, two
 * emoji tapped into the editor, a skin tone chosen by a long press, and the recents.
 */
@RunWith(HostRunner.class)
@Config(shadows = ShadowEmojiPaint.class)
public class EmojiPanelTest {

    @Test
    public void pickEmojiSkinToneAndRecents() {
        ProgramStart.Started s = ProgramStart.startAll();
        ProgramStart.tapKey(s, -11);
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != null && tip.isShowing() && tip.findViewById(R.id.btn_gotit) != null) {
            tip.findViewById(R.id.btn_gotit).performClick();
        }

        View keyboardArea = s.inputView.findViewById(R.id.keyboard_view_container);
        RecyclerView tabs = (RecyclerView) s.inputView.findViewById(R.id.symbol_view_category);
        ViewPager pager = (ViewPager) s.inputView.findViewById(R.id.symbol_view_pager);
        // The tabs stay a bar above the panel: recents and four categories.
        assertEquals(5, tabs.getChildCount());
        assertTrue(tabs.getHeight() > 0 && tabs.getHeight() < keyboardArea.getHeight() / 2);

        // Nature: two emoji into the editor.
        clickTab(tabs, 2);
        assertEquals(2, pager.getCurrentItem());
        Panels.tapItem(Panels.currentPage(pager), "\uD83D\uDC36");
        Panels.tapItem(Panels.currentPage(pager), "\uD83D\uDC31");
        assertEquals("\uD83D\uDC36\uD83D\uDC31", s.editor.getText().toString());

        // People: a long press on the thumbs up offers its skin tones; the chosen one is typed and
        // the item shows it from then on.
        clickTab(tabs, 1);
        View thumb = Panels.findText(Panels.currentPage(pager), "\uD83D\uDC4D");
        ((View) thumb.getParent()).performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        String medium = "\uD83D\uDC4D\uD83C\uDFFD";
        Panels.tapItem(popup.getWindow().getDecorView(), medium);
        assertEquals("\uD83D\uDC36\uD83D\uDC31" + medium, s.editor.getText().toString());
        assertNull(Panels.findText(Panels.currentPage(pager), "\uD83D\uDC4D"));
        Panels.tapItem(Panels.currentPage(pager), medium);
        assertEquals("\uD83D\uDC36\uD83D\uDC31" + medium + medium, s.editor.getText().toString());

        // A long press on an emoji without skin tones offers none and types nothing.
        ((View) Panels.findText(Panels.currentPage(pager), "\uD83D\uDE00").getParent()).performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() == popup && !popup.isShowing());
        assertEquals("\uD83D\uDC36\uD83D\uDC31" + medium + medium, s.editor.getText().toString());

        // Recents hold the emoji typed (by their base form).
        clickTab(tabs, 0);
        View recents = Panels.currentPage(pager);
        assertNotNull(Panels.findText(recents, "\uD83D\uDC31"));
        assertNotNull(Panels.findText(recents, "\uD83D\uDC36"));

        // In another app's field, from the emoji panel back to the letters: the emoji menu guide covers
        // the keyboard, where a tap anywhere dismisses it.
        ProgramStart.startInputOn(s, "com.example.chat");
        ProgramStart.tapKey(s, -11);
        InputViewSwitcher.getInstance().getConvenientLayout().findViewById(R.id.symbol_view_back).performClick();
        ShadowLooper.idleMainLooper();
        View guide = (View) s.inputView.findViewById(R.id.image).getParent();
        assertTrue(guide.getWidth() == s.keyboardView.getWidth() && guide.getHeight() >= s.keyboardView.getHeight());
    }

    private static void clickTab(RecyclerView tabs, int index) {
        tabs.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }
}
