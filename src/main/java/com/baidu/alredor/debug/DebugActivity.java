/*
 * Debug settings screen that loads persisted switches from the multi-process preference store into
 * toggles and writes toggle changes back under the same keys. It also shows the user id and
 * version strings. Barrier and server-environment buttons open single-choice dialogs backed by
 * MonkeyBarrier and ServerEnvironment. Four notification buttons push sample ranking entries into
 * the notification store. Every view wired in onCreate reports to this activity, and its two
 * switch statements dispatch by view id.
 */
package com.baidu.alredor.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.util.EncryptUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.ranking.model.DicRankingData;
import com.baidu.simeji.ranking.model.LikedRankingStore;
import com.baidu.simeji.ranking.model.NotifyStorage;
import com.zalbetia.R;

import java.io.IOException;

public class DebugActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so it outlives activity instances; onResume copies it into the statistic toggle each
     * time the screen comes back to the foreground.
     */
    private static boolean statisticChecked = false;
    /**
     * Package-private so the anonymous dialog listeners in onClick can refresh the button labels
     * after a choice.
     */
    Button monkeyBarrierButton;
    Button serverEnvironmentButton;
    private ToggleButton mixedToggle;
    private ToggleButton statisticToggle;
    private ToggleButton developerToggle;
    private ToggleButton miniLoadToggle;
    private View dialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        mixedToggle = (ToggleButton) findViewById(R.id.tbMixed);
        statisticToggle = (ToggleButton) findViewById(R.id.tbStatistic);
        miniLoadToggle = (ToggleButton) findViewById(R.id.tbMiniLoad);
        developerToggle = (ToggleButton) findViewById(R.id.tbDeveloper);
        dialogView = findViewById(R.id.tbDialog);
        monkeyBarrierButton = (Button) findViewById(R.id.btn_monkey_barrier);
        serverEnvironmentButton = (Button) findViewById(R.id.btn_server_environment);
        // Listeners are attached before the setChecked calls below, so any toggle whose state
        // changes during setup fires onCheckedChanged and writes its value straight back to
        // preferences.
        mixedToggle.setOnCheckedChangeListener(this);
        miniLoadToggle.setOnCheckedChangeListener(this);
        statisticToggle.setOnCheckedChangeListener(this);
        developerToggle.setOnCheckedChangeListener(this);
        dialogView.setOnClickListener(this);
        monkeyBarrierButton.setOnClickListener(this);
        serverEnvironmentButton.setOnClickListener(this);
        findViewById(R.id.tbNotification).setOnClickListener(this);
        findViewById(R.id.tbNotification_1).setOnClickListener(this);
        findViewById(R.id.tbNotification_2).setOnClickListener(this);
        findViewById(R.id.tbNotification_3).setOnClickListener(this);
        // The mixed toggle is on if the stored area is "IN" or the debug flag is set; with area
        // "IN" and debug_switch_mixed false, the toggle turns on and the listener then saves
        // debug_switch_mixed as true.
        boolean mixed =
                TextUtils.equals(AlredorMultiProcessPreference.getStringPreference(this, "key_current_area", null), "IN")
                        || AlredorMultiProcessPreference.getBooleanPreference(DebugActivity.this, "debug_switch_mixed", false);
        mixedToggle.setChecked(mixed);

        boolean developer = AlredorMultiProcessPreference.getBooleanPreference(DebugActivity.this, "debug_switch_developer", false);
        developerToggle.setChecked(developer);

        boolean miniLoad = AlredorMultiProcessPreference.getBooleanPreference(DebugActivity.this, "key_debug_user_with_mini_dic_in_force", false);
        miniLoadToggle.setChecked(miniLoad);
        ((TextView) findViewById(R.id.tvUid)).setText(AlredorMultiProcessPreference.getUserId(this));
        Resources resources = App.getInstance().getResources();
        // A null Resources skips only the version line; the rest of the screen still initializes.
        if (resources != null) {
            ((TextView) findViewById(R.id.tvDicVer)).setText("后端: " + resources.getString(R.string.so_version)
                    + "  词典:" + resources.getString(R.string.dic_version));
        }
        // Labels show the persisted selections, which fall back to index 0 for the barrier when
        // the stored value is invalid.
        monkeyBarrierButton.setText(MonkeyBarrier.getBarrierName());
        serverEnvironmentButton.setText(ServerEnvironment.getEnvironmentName());
    }

    @Override
    public void onResume() {
        super.onResume();
        statisticToggle.setChecked(statisticChecked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // buttonView.isChecked() equals isChecked here; the statistic case writes nothing, so that
        // toggle is not persisted.
        switch (buttonView.getId()) {
            case R.id.tbDeveloper:
                AlredorMultiProcessPreference.saveBooleanPreference(this, "debug_switch_developer", buttonView.isChecked());
                break;
            case R.id.tbMiniLoad:
                AlredorMultiProcessPreference.saveBooleanPreference(this, "key_debug_user_with_mini_dic_in_force", buttonView.isChecked());
                break;
            case R.id.tbMixed:
                AlredorMultiProcessPreference.saveBooleanPreference(this, "debug_switch_mixed", buttonView.isChecked());
                break;
            case R.id.tbStatistic:
                break;
        }
    }

    /**
     * Not registered in onCreate; the public single-View signature is the one an android:onClick
     * layout attribute needs. Runs "pm clear" on this package and ignores the returned Process, so
     * a failure goes unreported.
     */
    public void onClickClearData(View view) {
        runCommand("pm clear " + getPackageName());
    }

    /**
     * Starts the command without waiting for it and returns null when exec throws IOException, so
     * callers must allow a null result.
     */
    private static Process runCommand(String cmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return process;
    }

    /**
     * Builds three paths under the "emoji" external files directory, each ending in a fixed file
     * name, and passes each one to EncryptUtils.encryptFile in turn.
     */
    public void onClickEncrpt(View view) {
        String androidStylePath =
                ExternalStrageUtil.getExternalFilesDir(this, "emoji").toString() + "/com.sampledev.android.input.alredor.global.emoji.facemoji.android";
        String emojioneStylePath =
                ExternalStrageUtil.getExternalFilesDir(this, "emoji").toString() + "/com.sampledev.android.input.alredor.global.emoji.facemoji.emojione";
        String twemojiStylePath =
                ExternalStrageUtil.getExternalFilesDir(this, "emoji").toString() + "/com.sampledev.android.input.alredor.global.emoji.facemoji.twemoji";
        EncryptUtils.encryptFile(androidStylePath);
        EncryptUtils.encryptFile(emojioneStylePath);
        EncryptUtils.encryptFile(twemojiStylePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_monkey_barrier:
                // The stored barrier doubles as the preselected list position because
                // barrierValues equal their array indexes (0, 1, 2).
                int barrier = MonkeyBarrier.getBarrier();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                int itemClickedIndex = barrier;
                builder.setSingleChoiceItems(MonkeyBarrier.barrierNames, itemClickedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked position is stored as the barrier value; the label is then
                        // re-read so it matches what was actually saved.
                        MonkeyBarrier.setBarrier(which);
                        monkeyBarrierButton.setText(MonkeyBarrier.getBarrierName());
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.btn_server_environment:
                int env = ServerEnvironment.getEnvironment();
                // The builder variable is reused; the current environment index preselects the
                // matching name.
                builder = new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(ServerEnvironment.environmentNames, env, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setEnvironment persists the choice and schedules a process restart three
                        // seconds later, so the refreshed label is visible only briefly.
                        ServerEnvironment.setEnvironment(DebugActivity.this, which);
                        serverEnvironmentButton.setText(ServerEnvironment.getEnvironmentName());
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.tbDialog:
                break;
            // The buttons pass 0 to 3; 0 has no case of its own and falls to the default branch of
            // showRankingSample.
            case R.id.tbNotification:
                showRankingSample(0);
                break;
            case R.id.tbNotification_1:
                showRankingSample(1);
                break;
            case R.id.tbNotification_2:
                showRankingSample(2);
                break;
            case R.id.tbNotification_3:
                showRankingSample(3);
                break;
        }
    }

    /**
     * Builds four fixed sample entries on every call but stores only one. Type 1 adds entry 1 to
     * the notification store and to the liked store, types 2 and 3 add entries 2 and 3, and any
     * other value, including 0, adds entry 4.
     */
    private void showRankingSample(int type) {
        DicRankingData rankingData1 = new DicRankingData();
        rankingData1.mCandidate = "\ud83d\udce2\ud83d\udcaa\ud83d\udcaf";
        rankingData1.mStroke = "top rank emoji ranking";
        rankingData1.mGuid = "2973417ba49a4408906a44171d8bf2eb";
        // The id is set equal to the guid so both fields identify the same entry.
        rankingData1.mId = rankingData1.mGuid;
        rankingData1.mIsLocal = true;
        // Dated five days back: DateUtils.DAY_IN_MILLIS * 5 = 432,000,000 ms before now.
        rankingData1.createTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 5;

        DicRankingData rankingData2 = new DicRankingData();
        rankingData2.mCandidate = "\ud83d\udce2\ud83d\udcaa\ud83d\udcaf";
        rankingData2.mStroke = "trendtexttexttexttexttexttex";
        rankingData2.mGuid = "5917df8a0d9d4085b91ebe269fe2390e";
        rankingData2.mId = rankingData2.mGuid;
        rankingData2.mIsLocal = true;
        rankingData2.createTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 5;

        DicRankingData rankingData3 = new DicRankingData();
        rankingData3.mCandidate = "\ud83d\udce2\ud83d\udcaa\ud83d\udcaf\ud83d\udce2\ud83d\udcaa\ud83d\udcaf\ud83d\udce2\ud83d\udcaa\ud83d\udcaf";
        rankingData3.mStroke = "latesttexttexttexttexttexttex";
        rankingData3.mGuid = "44889ad55ce64349852957aeda3b2d09";
        rankingData3.mId = rankingData3.mGuid;
        rankingData3.mIsLocal = true;
        rankingData3.createTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 5;

        DicRankingData rankingData4 = new DicRankingData();
        rankingData4.mCandidate = "\ud83d\udce2\ud83d\udcaa\ud83d\udcaf\ud83d\udce2\ud83d\udcaa\ud83d\udcaf\ud83d\udce2\ud83d\udcaa\ud83d\udcaf";
        rankingData4.mStroke = "no rank emoji ranking";
        rankingData4.mGuid = "0a69391ce2ef439da3b8642aafc1849f";
        rankingData4.mId = rankingData4.mGuid;
        rankingData4.mIsLocal = true;
        // Six days back (518,400,000 ms), one day older than the other three samples.
        rankingData4.createTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 6;


        switch (type) {
            case 1:
                NotifyStorage.addNotifyData(this, rankingData1);
                // Only type 1 also records the entry in the liked store.
                LikedRankingStore.getInstance().addOrUpdate(this, rankingData1);
                break;
            case 2:
                NotifyStorage.addNotifyData(this, rankingData2);
                break;
            case 3:
                NotifyStorage.addNotifyData(this, rankingData3);
                break;
            default:
                NotifyStorage.addNotifyData(this, rankingData4);
                break;
        }
    }
}
