/*
 * Builds its form in code: a single-line field for the text (the stroke), one for the emoji (the
 * candidate), and a submit button aligned to the end. onClick checks both trimmed fields, fills a
 * DicRankingData, and stores it in the emoji ranking model and in the liked store. It then starts
 * a RankingUploader with the pair and finishes with RESULT_OK.
 */
package com.baidu.alredor.ranking.view.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.ranking.model.DicRankingData;
import com.baidu.simeji.ranking.model.EmojiRankingModel;
import com.baidu.simeji.ranking.model.LikedRankingStore;
import com.baidu.simeji.util.RankingUploader;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

import java.util.UUID;

/**
 * Lets the user make an emoji combination of their own: some text and the emoji it stands for.
 * Submitting saves it as a local ranking word, liked by its author, and returns it to the caller
 * as "candidate" (the emoji) and "stroke" (the text).
 */
public class DicDialogActivity extends Activity implements View.OnClickListener {
    private EditText strokeInput;
    private EditText candidateInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = DisplayUtils.dipToPx(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        strokeInput = new EditText(this);
        strokeInput.setHint(R.string.dic_dialog_stroke_hint);
        strokeInput.setSingleLine();
        root.addView(strokeInput);
        candidateInput = new EditText(this);
        candidateInput.setHint(R.string.dic_dialog_candidate_hint);
        candidateInput.setSingleLine();
        root.addView(candidateInput);
        Button submit = new Button(this);
        submit.setText(R.string.submit);
        submit.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        root.addView(submit, params);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes a field of only spaces count as empty. Such input shows the failure toast
        // and keeps the screen open.
        String stroke = strokeInput.getText().toString().trim();
        String candidate = candidateInput.getText().toString().trim();
        if (TextUtils.isEmpty(stroke) || TextUtils.isEmpty(candidate)) {
            ToastManager.getInstance().showToast(R.string.submit_fail, Toast.LENGTH_SHORT);
            return;
        }
        DicRankingData data = new DicRankingData();
        // A random UUID without its dashes, 32 hex characters, serves as both the id and the guid
        // of the new word.
        data.mId = UUID.randomUUID().toString().replace("-", "");
        data.mGuid = data.mId;
        data.mCandidate = candidate;
        data.mStroke = stroke;
        data.mIsLocal = true;
        data.mIsOwnAdd = true;
        // A mark count of 1, together with the marked flag, records the author's own like.
        data.mIsMarked = true;
        data.mMarkNum = 1;
        data.createTime = System.currentTimeMillis();
        EmojiRankingModel.getInstance().addLocalWord(data);
        LikedRankingStore.getInstance().addOrUpdate(this, data);
        // The uploader gets the guid and a single candidate and stroke pair. Its result is not
        // awaited, and the screen closes right after.
        new RankingUploader(getApplicationContext(), data.mGuid, "").execute(new RankingUploader.RankingParam[]{new RankingUploader.RankingParam(candidate, stroke)});

        Intent result = new Intent();
        // The extras carry the trimmed values, the same ones that were saved.
        result.putExtra("candidate", candidate);
        result.putExtra("stroke", stroke);
        setResult(RESULT_OK, result);
        finish();
    }
}
