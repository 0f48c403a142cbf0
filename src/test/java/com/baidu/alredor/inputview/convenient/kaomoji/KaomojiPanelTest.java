package com.baidu.alredor.inputview.convenient.kaomoji;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The kaomoji panel opened from the emoji key's long press: text tabs in the bar, each listing its
 * kaomoji, two picked into the editor, and the history page that was empty holding them.
 */
@RunWith(HostRunner.class)
public class KaomojiPanelTest {

    @Test
    public void pickTwoKaomoji() {
        ProgramStart.Started s = ProgramStart.startAll();
        // A long press on the emoji key offers the kaomoji panel.
        ProgramStart.longPressAndSlide(s, -11, -18);

        RecyclerView tabs = (RecyclerView) s.inputView.findViewById(R.id.symbol_view_category);
        ViewPager pager = (ViewPager) s.inputView.findViewById(R.id.symbol_view_pager);
        // Nothing picked yet: the history tab shows its empty note.
        clickTab(tabs, "History");
        assertNotNull(Panels.findText(Panels.currentPage(pager), "Nothing used yet"));

        // Every category's tab lists its kaomoji.
        for (String title : new String[]{"Popular", "Happy", "Love", "Sad", "Symbols", "Animals", "Bear", "Angry", "Eek", "Wink"}) {
            clickTab(tabs, title);
            ViewGroup page = (ViewGroup) Panels.currentPage(pager);
            assertTrue(title, page.getChildCount() > 0 && page.getChildAt(0).isShown() && page.getChildAt(0).getHeight() > 0);
        }

        clickTab(tabs, "Happy");
        Panels.tapItem(Panels.currentPage(pager), "(＾▽＾)");
        clickTab(tabs, "Bear");
        Panels.tapItem(Panels.currentPage(pager), "ʕっ•ᴥ•ʔっ");
        assertEquals("(＾▽＾)ʕっ•ᴥ•ʔっ", s.editor.getText().toString());

        clickTab(tabs, "History");
        assertNotNull(Panels.findText(Panels.currentPage(pager), "(＾▽＾)"));
        assertNotNull(Panels.findText(Panels.currentPage(pager), "ʕっ•ᴥ•ʔっ"));
    }

    private static void clickTab(RecyclerView tabs, String title) {
        View tab = Panels.findText(tabs, title);
        // A tab out of the strip's view comes in as the user drags the strip back or on.
        for (int direction = -1; direction <= 1 && tab == null; direction += 2) {
            while (tab == null && tabs.canScrollHorizontally(direction)) {
                tabs.scrollBy(direction * tabs.getWidth() / 2, 0);
                tab = Panels.findText(tabs, title);
            }
        }
        assertNotNull(title, tab);
        ((View) tab.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }
}
