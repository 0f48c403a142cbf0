/*
 * The test opens the bar menu, picks Themes, checks the panel's headings and the installed-skins
 * list, taps one skin and then checks both the current theme ID and the keyboard container's
 * background color. The "white" precondition makes the change to "black" observable.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The bar menu's Themes panel lists the built-in skins; the one tapped shows on the keyboard.
 */
@RunWith(HostRunner.class)
public class CandidateThemeViewTest {

    @Test
    public void pickBuiltInSkinFromBarMenu() {
        ProgramStart.Started s = ProgramStart.startAll();
        // Starting from "white" makes the later "black" result attributable to the tap.
        assertEquals("white", ThemeManager2.getInstance().getCurrentThemeId());
        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        Panels.tapItem(s.inputView.findViewById(R.id.keyboard_view_container), "Themes");
        Panels.settle();

        View panel = s.inputView.findViewById(R.id.keyboard_view_container);
        assertNotNull(Panels.findText(panel, "My themes"));
        assertNotNull(Panels.findText(panel, "Installed"));
        RecyclerView installed = s.inputView.findViewById(R.id.recycler_download);
        // "More", then the four built-in skins: xiaomi, black, indigo, sakura.
        assertEquals(5, installed.getAdapter().getItemCount());
        // getChildAt indexes laid-out children, which matches adapter position 2 only while the
        // list is unscrolled.
        View black = installed.getChildAt(2);
        // The item is checked for being visible and measured, not just bound, before it is
        // clicked.
        assertTrue(black.isShown() && black.getWidth() > 0 && black.getHeight() > 0);
        black.performClick();
        Panels.settle();

        // The panel closes on the keyboard, which now wears the black skin.
        assertEquals("black", ThemeManager2.getInstance().getCurrentThemeId());
        assertTrue(s.keyboardView.isShown());
        KeyboardContainer container = s.inputView.findViewById(R.id.keyboard_view_container);
        // The cast throws ClassCastException if the skin sets a background other than a
        // ColorDrawable.
        assertEquals(0xFF1C1C1E, ((ColorDrawable) container.getBackground()).getColor());
    }
}
