/*
 * A full-screen progress dialog with a transparent background and a custom view: an animated
 * image, a status text and a close button. show() sizes the window on every call, but inflates the
 * views and picks the text from the type field only the first time. dismiss() stops the image
 * animation before closing. Both methods log and swallow any exception rather than passing it to
 * the caller.
 */
package com.baidu.alredor.common.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.util.DebugLog;

import java.lang.ref.WeakReference;

public final class LoadingDialog extends ProgressDialog {

    /**
     * These values are compared with the type field in show(); TYPE_UPLOADING also makes the close
     * button visible.
     */
    public static int TYPE_LOADING = 0;
    public static int TYPE_UPLOADING = 1;

    private View contentView;
    private TextView loadingText;
    private ImageView loadingPic;
    private ImageView closeButton;

    private WeakReference<Context> contextRef;

    private int type;

    private DialogListener listener;

    public interface DialogListener {
    }

    /**
     * The constructor is protected on a final class, so only code in this package can create one.
     */
    protected LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public final void show() {
        try {
            // The dialog is shown before its window is read so the window exists; the transparent
            // background and MATCH_PARENT sizing are reapplied on every show.
            super.show();
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // Uses the weakly held context when the reference is set, otherwise the dialog's own
            // context; a cleared reference gives null and skips the view setup.
            Context context = contextRef != null ? contextRef.get() : getContext();
            // Runs only while contentView is null, so inflation, starting the animation and
            // choosing the text happen once; later shows reuse the same views.
            if (context != null && contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.layout_custom_progress, null);
                setContentView(contentView);

                loadingPic = (ImageView) contentView.findViewById(R.id.skin_share_loading_pic);
                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.convenient_loading);
                loadingPic.startAnimation(animation);

                closeButton = (ImageView) contentView.findViewById(R.id.skin_share_close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            // DialogListener declares no callback, so there is nothing to notify
                        }
                    }
                });

                loadingText = (TextView) contentView.findViewById(R.id.skin_share_loading_text);
                // Any other type value leaves the text and the close button as the layout defines
                // them.
                if (type == TYPE_LOADING) {
                    loadingText.setText(R.string.skin_share_loading);
                } else if (type == TYPE_UPLOADING) {
                    loadingText.setText(R.string.skin_share_uploading_theme);
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            if (DebugLog.DEBUG) {
                DebugLog.d(ex.getMessage());
            }
        }
    }

    @Override
    public final void dismiss() {
        // The animation is cleared first so it stops even if the dismiss call below throws.
        if (loadingPic != null) {
            loadingPic.clearAnimation();
        }
        try {
            super.dismiss();
        } catch (Exception ex) {
            if (DebugLog.DEBUG) {
                DebugLog.d(ex.getMessage());
            }
        }
    }

}
