package com.baidu.alredor.inputview.convenient.gif;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The GIF panel from the keyboard: hot GIFs and tag categories from the stand-in, a category tapped
 * searches its tag, a word typed into the search bar searches it, a tapped GIF is sent into the editor;
 * an empty search sends no request.
 */
@RunWith(HostRunner.class)
public class GifPanelTest {

    @Test
    public void browseSearchAndSend() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        StandInServer server = StandInServer.get();
        // A long press on the emoji key offers the GIF panel.
        ProgramStart.longPressAndSlide(s, -11, -24);
        View panel = InputViewSwitcher.getInstance().getConvenientLayout();
        List<View> tiles = find(panel, R.id.item_gif);
        assertTrue(tiles.size() >= 4 && tiles.get(0).getWidth() > 0 && tiles.get(0).getHeight() > 0);
        // The hot page lists the stand-in's 8 GIFs (and its footer row).
        assertEquals(8 + 1, ((RecyclerView) find(panel, R.id.recycler).get(0)).getAdapter().getItemCount());
        // A swipe to the categories page: the stand-in's tags.
        ((ViewPager) panel.findViewById(R.id.symbol_view_pager)).setCurrentItem(2, false);
        idle();
        List<String> tags = texts(find(panel, R.id.item_gif_category));
        assertTrue(tags.toString(), tags.contains("#cat") && tags.contains("#dog"));

        // A category searches its tag: the two dog GIFs.
        View dog = find(panel, R.id.item_gif_category).get(tags.indexOf("#dog"));
        ((View) dog.getParent()).performClick();
        idle();
        assertEquals("dog", last(server, "searchGif").params.get("q"));
        List<View> found = find(InputViewSwitcher.getInstance().getConvenientLayout(), R.id.item_gif);
        assertEquals(2, found.size());
        ((View) found.get(1).getParent()).performClick();
        idle();
        assertEquals(server.fileUrl("gif/dog-hello.gif"), s.editor.getText().toString());

        // Back to the keyboard and into the GIF panel again: the bar's search button opens the search
        // box over the keyboard; typed letters go into it.
        InputViewSwitcher.getInstance().getConvenientLayout().findViewById(R.id.symbol_view_back).performClick();
        idle();
        // Typed text goes after the sent link.
        ProgramStart.type(s, "ok");
        assertEquals(server.fileUrl("gif/dog-hello.gif") + "ok", s.editor.getText().toString());
        ProgramStart.longPressAndSlide(s, -11, -24);
        idle();
        View searchButton = s.inputView.findViewById(R.id.symbol_view_search);
        assertTrue(searchButton.isShown());
        searchButton.performClick();
        Panels.settle();
        // Enter on the empty search box asks the server nothing.
        int searches = server.received("searchGif").size();
        ProgramStart.tapKey(s, 10);
        idle();
        assertEquals(searches, server.received("searchGif").size());
        ProgramStart.type(s, "cat");
        ProgramStart.tapKey(s, 10);
        idle();
        assertEquals("cat", last(server, "searchGif").params.get("q"));
        assertEquals(8, InputViewSwitcher.getInstance().currentViewType);
        // The typed word as a text GIF, then the two cat GIFs.
        List<View> cats = find(InputViewSwitcher.getInstance().getConvenientLayout(), R.id.item_gif);
        assertEquals(3, cats.size());
        assertTrue(cats.get(0) instanceof TextGifView);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    private static StandInServer.Call last(StandInServer server, String path) {
        List<StandInServer.Call> calls = server.received(path);
        return calls.get(calls.size() - 1);
    }

    /** The views on screen with the id (0: shown TextViews without an id), in layout order. */
    private static List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return found;
        }
        if (id != 0 ? view.getId() == id : view instanceof TextView && view.getId() == View.NO_ID) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    private static List<String> texts(List<View> views) {
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }
}
