/*
 * A toggle for the key-press preview effect. Tapping its single image flips a local flag.
 * setIsKeyPreview then redraws the on or off icon and, once an activity is attached, copies the
 * flag into the activity's applyFlag and into its preview keyboard view.
 */
package com.baidu.alredor.skins.customskin.cropper.options;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.alredor.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.preview.SkinPreviewManager;
import com.zalbetia.R;

/**
 * KeyPressPanel
 * used to trigger "other effects"(now only contains KeyPress)
 */
public class KeyPressPanel extends FrameLayout implements View.OnClickListener {

    private ImageView effectImage;
    private boolean keyPreviewEnabled;
    private CustomSkinActivity activity;

    public KeyPressPanel(@NonNull Context context) {
        this(context, null);
    }

    public KeyPressPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_skin_panel_keypress, this);
        effectImage = findViewById(R.id.image_effect);
        effectImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The new state is passed straight on, so the icon and the attached activity always follow
        // the toggled flag.
        keyPreviewEnabled = !keyPreviewEnabled;
        setIsKeyPreview(keyPreviewEnabled);
    }

    public void setCustomSkinActivity(CustomSkinActivity activity) {
        // Only the first attach marks the effect as on. It sets the icon and flag here without
        // calling setIsKeyPreview, so applyFlag and the keyboard view are not touched. Later calls
        // only swap the activity reference.
        if (this.activity == null) {
            effectImage.setImageResource(R.drawable.custom_skin_effect_on);
            keyPreviewEnabled = true;
        }
        this.activity = activity;
    }

    public void setIsKeyPreview(boolean isPreview) {
        effectImage.setImageResource(isPreview ?
                R.drawable.custom_skin_effect_on : R.drawable.custom_skin_effect_off);
        // With no activity attached yet, only the icon changes. manager.keyboardView is checked
        // because the preview keyboard may not exist yet.
        if (activity != null) {
            activity.applyFlag = isPreview;
            SkinPreviewManager manager = activity.skinConfig;
            if (manager.keyboardView != null) {
                manager.keyboardView.setKeyPreview(isPreview);
            }
        }
    }
}
