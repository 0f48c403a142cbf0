package com.baidu.alredor.inputview.convenient.kaomoji;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The kaomoji panel opened from the emoji key's long press: text tabs in the bar, two kaomoji
 * picked into the editor, and the history page that was empty holding them.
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

        clickTab(tabs, "Happy");
        Panels.tapItem(Panels.currentPage(pager), "(＾▽＾)");
        clickTab(tabs, "Sad");
        Panels.tapItem(Panels.currentPage(pager), "(T_T)");
        assertEquals("(＾▽＾)(T_T)", s.editor.getText().toString());

        clickTab(tabs, "History");
        assertNotNull(Panels.findText(Panels.currentPage(pager), "(＾▽＾)"));
        assertNotNull(Panels.findText(Panels.currentPage(pager), "(T_T)"));
    }

    private static void clickTab(RecyclerView tabs, String title) {
        View tab = Panels.findText(tabs, title);
        assertNotNull(title, tab);
        ((View) tab.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }
}
