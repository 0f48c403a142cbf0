package com.baidu.simeji.ranking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.ranking.view.container.DicDialogActivity;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.ranking.view.container.DictionaryRankingFragment;
import com.baidu.simeji.ranking.view.container.RankingCategory;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


import static com.zalbetia.start.ProgramStart.settle;
import static com.zalbetia.start.ProgramStart.userPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: the ranking lists the stand-in's words by votes; a like is voted on the server and
 * shows in the next list; a contributed word is refused empty and sent once filled in.
 */
@RunWith(HostRunner.class)
public class RankingTest {

    @Test
    public void listLikeAndContribute() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        // The user has turned the keyboard on and picked it in the system's settings.
        ProgramStart.keyboardOnAndPicked();

        FragmentActivity index = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        userPause();
        index.findViewById(R.id.ranking).performClick();
        View happy = null;
        for (int i = 0; i < 100 && happy == null; i++) {
            settle();
            happy = findRow(index.getWindow().getDecorView(), "happy");
        }
        // Listed from the stand-in with its votes.
        assertTrue(happy.isShown() && happy.getHeight() > 0);
        assertEquals("12", ((TextView) happy.findViewById(R.id.shared_num)).getText().toString());
        userPause();
        happy.performClick();
        settle();
        DialogFragment menu = findDialog(index.getSupportFragmentManager().getFragments());
        userPause();
        menu.getDialog().findViewById(R.id.btn_mark).performClick();
        for (int i = 0; i < 100 && StandInServer.get().received("/ranking/emojiGame/vote").isEmpty(); i++) {
            settle();
        }
        assertEquals("301", StandInServer.get().received("/ranking/emojiGame/vote").get(0).params.get("id"));

        // The next list, opened again, counts the vote.
        FragmentActivity again = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        userPause();
        again.findViewById(R.id.ranking).performClick();
        View row = null;
        for (int i = 0; i < 100 && (row == null || !"13".equals(((TextView) row.findViewById(R.id.shared_num)).getText().toString())); i++) {
            settle();
            row = findRow(again.getWindow().getDecorView(), "happy");
        }
        assertEquals("13", ((TextView) row.findViewById(R.id.shared_num)).getText().toString());
        // Shared from its menu: the dialog asks the user to share the combination, with the two emoji the code passes.
        userPause();
        row.performClick();
        settle();
        userPause();
        findDialog(again.getSupportFragmentManager().getFragments()).getDialog().findViewById(R.id.btn_share).performClick();
        settle();
        String shareContent = ((TextView) findDialog(again.getSupportFragmentManager().getFragments()).getDialog()
                .findViewById(R.id.txt_content)).getText().toString();
        assertTrue(shareContent, shareContent.contains("\uD83D\uDC6D") && shareContent.contains("\uD83D\uDE18"));

        // Contribute from the ranking's add button: an empty word is refused, a filled one is sent.
        SelfActivity.start(true);
        Intent selfIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity self = Robolectric.buildActivity(SelfActivity.class, selfIntent).setup().get();
        Intent dicIntent = shadowOf(self).getNextStartedActivityForResult().intent;
        Activity dic = Robolectric.buildActivity(DicDialogActivity.class, dicIntent).setup().get();
        LinearLayout form = (LinearLayout) ((ViewGroup) dic.findViewById(android.R.id.content)).getChildAt(0);
        Button submit = (Button) form.getChildAt(2);
        userPause();
        submit.performClick();
        assertEquals(dic.getString(R.string.submit_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(!dic.isFinishing());
        ((EditText) form.getChildAt(0)).setText("sunny");
        ((EditText) form.getChildAt(1)).setText("\u2600\ufe0f");
        userPause();
        submit.performClick();
        for (int i = 0; i < 100 && StandInServer.get().received("/ranking/emojiGame/addEmoji").isEmpty(); i++) {
            settle();
        }
        assertEquals("sunny", StandInServer.get().received("/ranking/emojiGame/addEmoji").get(0).params.get("title"));
        assertTrue(dic.isFinishing());
        // The word comes back to my box, whose dialog shows its two emoji in its sentence.
        shadowOf(self).receiveResult(dicIntent, shadowOf(dic).getResultCode(), shadowOf(dic).getResultIntent());
        settle();
        String mine = ((TextView) findDialog(((FragmentActivity) self).getSupportFragmentManager().getFragments())
                .getDialog().findViewById(R.id.txt_content)).getText().toString();
        assertTrue(mine, mine.contains("\uD83D\uDE0E") && mine.contains("\uD83D\uDCAF"));
    }

    @Test
    public void rankingPagesStayThreeWhenShownAgain() throws Exception {
        ProgramStart.startAll().activity.findViewById(R.id.agree_guide_btn).performClick();
        ProgramStart.keyboardOnAndPicked();
        FragmentActivity index = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        index.findViewById(R.id.ranking).performClick();
        settle();
        RankingCategory category = (RankingCategory) index.getSupportFragmentManager().findFragmentByTag(RankingCategory.TAG);
        DictionaryRankingFragment ranking = (DictionaryRankingFragment) category.pagerAdapter.getItem(0);
        // The category's pager takes the page out and puts it back, so its view is created again.
        category.getChildFragmentManager().beginTransaction().detach(ranking).commitNow();
        category.getChildFragmentManager().beginTransaction().attach(ranking).commitNow();
        settle();
        assertEquals(3, ranking.viewPager.getAdapter().getCount());
    }

    @Test
    public void shareGuideWaitEndsWhenTheUserLeaves() throws Exception {
        ProgramStart.startAll().activity.findViewById(R.id.agree_guide_btn).performClick();
        ProgramStart.keyboardOnAndPicked();
        ActivityController<SkinIndexActivity> controller = Robolectric.buildActivity(SkinIndexActivity.class).setup();
        SkinIndexActivity index = controller.get();
        userPause();
        index.findViewById(R.id.ranking).performClick();
        // The emoji guide comes up over the loaded list and can be tapped away.
        for (int i = 0; i < 100 && !index.rankingNewGuide.hasOnClickListeners(); i++) {
            settle();
        }
        // The user taps the emoji guide away; the share guide's wait starts 1.5 s later, and the
        // user leaves the screen, which is then destroyed, before it has shown.
        userPause();
        index.rankingNewGuide.performClick();
        settle();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        controller.pause().stop().destroy();
        // No thread of the guide's sequence is left waiting for the screen.
        Thread.sleep(3000);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.toString(), frame.getClassName().startsWith(DictionaryRankingFragment.class.getName()));
            }
        }
    }

    private static DialogFragment findDialog(java.util.List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
            DialogFragment child = findDialog(fragment.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static View findRow(View view, String word) {
        if (view.getId() == R.id.item_container && view.isShown()
                && word.equals(((TextView) view.findViewById(R.id.stroke_text)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
