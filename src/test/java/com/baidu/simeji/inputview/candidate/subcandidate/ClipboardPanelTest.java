package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.baidu.simeji.inputview.candidate.database.ClipDatabase;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The clipboard panel from the bar's menu: the list is empty before anything is copied; two texts
 * copied show in it, one is pasted into the editor and the other deleted.
 */
@RunWith(HostRunner.class)
public class ClipboardPanelTest {

    @Test
    public void listPasteAndDeleteClips() {
        ProgramStart.Started s = ProgramStart.startAll();
        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        s.inputView.findViewById(R.id.sub_candidate_clipboard).performClick();
        Panels.settle();
        View handle = s.inputView.findViewById(R.id.handle_layout);
        assertTrue(handle.getWidth() > 0 && handle.getHeight() > 0);
        handle.performClick();
        Panels.settle();
        View list = s.inputView.findViewById(R.id.content);
        assertNotNull(Panels.findText(list, "Copied text shows here."));

        // Two texts copied in another app.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "meet at noon"));
        Panels.settle();
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "call Anna"));
        Panels.settle();
        assertNull(Panels.findText(list, "Copied text shows here."));
        assertNotNull(Panels.findText(list, "meet at noon"));
        assertNotNull(Panels.findText(list, "call Anna"));

        // Paste one.
        Panels.tapItem(list, "meet at noon");
        assertEquals("meet at noon", s.editor.getText().toString());

        // Delete the other: gone from the list and from the stored clips.
        View row = (View) Panels.findText(list, "call Anna").getParent();
        row.findViewById(R.id.delete_image_btn).performClick();
        Panels.settle();
        assertNull(Panels.findText(list, "call Anna"));
        assertEquals(1, ClipDatabase.getInstance(RuntimeEnvironment.getApplication()).getClips().size());
    }
}
