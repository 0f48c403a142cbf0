/*
 * Builds a keyboard-area popup from a JSON message. When both title and summary are empty it
 * inflates an image-only layout; otherwise it inflates a text layout with an optional image, a
 * title and a summary. The ok and cancel buttons take their labels from the message, record a
 * statistic keyed by the message id and call dismiss, which notifies the listener set through
 * setPopupWindowClose; ok then opens the message's intent payload. For the image-only layout the
 * image is loaded once the view is attached, and the view's height is scaled to the bitmap's
 * aspect ratio.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.common.push.WakeupBroadcastReceiver;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.zalbetia.R;

import org.json.JSONObject;

/**
 * 键盘区弹窗
 */
public final class PopupMessageView extends FrameLayout {
    private PopupCloseListener closeListener = null;
    private JSONObject messageJson;
    private Context context;
    public String messageId;

    public PopupMessageView(Context context, JSONObject json) {
        super(context);
        this.context = context;
        messageJson = json;
        // optString returns an empty string for a missing key, so messageId is never null.
        messageId = messageJson.optString("id");

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView;
        if (TextUtils.isEmpty(messageJson.optString("title")) &&
                TextUtils.isEmpty(messageJson.optString("summary"))) {
            // 仅图片弹窗
            rootView = inflater.inflate(R.layout.popup_message_keyboard_image, this);
        } else {
            rootView = inflater.inflate(R.layout.popup_message_keyboard_text, this);

            // 显示图片
            String imagePath = messageJson.optString("image");
            if (!TextUtils.isEmpty(imagePath)) {
                // The image view is changed only when decoding yields a bitmap; on null it is left
                // as inflated.
                Bitmap bm = ImageUtil.decodeSampledFile(imagePath,-1,-1);
                if (bm != null) {
                    ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
                    imageView.setImageBitmap(bm);
                    imageView.setVisibility(VISIBLE);
                }
            }
        }
        // This is the exact complement of the image-only test above, so title and summary are set
        // only when the text layout was inflated.
        if (!TextUtils.isEmpty(messageJson.optString("title")) ||
                !TextUtils.isEmpty(messageJson.optString("summary"))) {
            // 设置标题
            TextView title = (TextView) rootView.findViewById(R.id.title);
            title.setText(messageJson.optString("title"));

            // 信息摘要
            TextView summary = (TextView) rootView.findViewById(R.id.summary);
            summary.setText(messageJson.optString("summary"));
        }

        // 确定/去看看
        TextView ok = (TextView) rootView.findViewById(R.id.ok);
        ok.setText(messageJson.optString("ok"));
        ok.setOnClickListener(okClickListener);
        // 取消/暂不
        TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
        cancel.setText(messageJson.optString("cancel"));
        cancel.setOnClickListener(cancelClickListener);
    }

    public final void setPopupWindowClose(PopupCloseListener listener) {
        closeListener = listener;
    }

    // 点击确定
    private OnClickListener okClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticUtil.recordValue(200222, messageId);
            // dismiss runs before the payload is opened, so the close listener fires first.
            // Clearing the listener fields does not stop this handler, which is already running.
            dismiss();
            WakeupBroadcastReceiver.openFromPayload(context, messageJson.optString("intent"));
        }
    };

    // 点击取消
    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticUtil.recordValue(200223, messageId);
            dismiss();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (TextUtils.isEmpty(messageJson.optString("title")) &&
                TextUtils.isEmpty(messageJson.optString("summary")))
        {
            // The image-only layout loads its image here rather than in the constructor, because
            // the height change below needs the layout params that exist once the view is
            // attached.
            String imagePath = messageJson.optString("image");
            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap bm = ImageUtil.decodeSampledFile(imagePath,-1,-1);
                if (bm != null) {
                    ImageView imageView = (ImageView) findViewById(R.id.image);
                    imageView.setImageBitmap(bm);
                    imageView.setVisibility(VISIBLE);

                    ViewGroup.LayoutParams params = getLayoutParams();
                    // The height keeps the bitmap's aspect ratio at a width of 304 dp in pixels.
                    // E.g. an 800x400 bitmap with 304 dp = 912 px gives 400*912/800 = 456 px. The
                    // multiplication happens before the integer division.
                    params.height = bm.getHeight() * DisplayUtils.dipToPx(context, 304.0F) /
                            bm.getWidth();
                    setLayoutParams(params);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public final void dismiss() {
        if (closeListener != null) {
            closeListener.close();
        }
        // Clearing these fields drops the popup's own references. The buttons still hold the
        // listeners they were given in the constructor.
        cancelClickListener = null;
        okClickListener = null;
    }

    public interface PopupCloseListener {
        public void close();
    }
}
