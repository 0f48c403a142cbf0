/*
 * Fragment for the two-step keyboard setup guide: a panel for enabling the input method, a panel
 * for making it current, privacy and agreement links, and a looping three-picture slideshow. Panel
 * taps reach the host activity through GuideStepListener, which is set only when the attached
 * context implements it. setStep decides which panel is enabled and animated; onResume drives it
 * from the IME status, and the host can call it too. The slideshow starts on the first layout pass
 * and then reschedules itself on the main handler. picIndex, the next picture to show, is shared
 * by the layout listener, the swipe handler and autoSwitchTask.
 */
package com.baidu.alredor.settings.guide;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseFragment;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.alredor.util.CommonUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.UrlUtils;
import com.baidu.alredor.util.BrowserUtils;
import com.baidu.alredor.widget.BreathRippleView;
import com.baidu.simeji.widget.CirclePageIndicator;
import com.zalbetia.R;
import com.baidu.simeji.settings.guide.GuideStepListener;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The host activity uses this value both as the transaction tag and in findFragmentByTag to
     * reuse an existing instance, so both sides must keep this exact value.
     */
    public static final String TAG = "com.baidu.alredor.settings.guide.a";

    private BreathRippleView stepOneLayout;
    private TextView stepOneText;

    private BreathRippleView stepTwoLayout;
    private TextView stepTwoText;

    private TextView privacyText;
    private TextView agreementText;

    private InputMethodManager inputMethodManager;

    /**
     * Null when the context does not implement GuideStepListener, and again after detach; onClick
     * then ignores every tap.
     */
    private GuideStepListener listener;

    ImageView animImage;
    Handler handler;
    long animDuration;
    /**
     * Index of the next picture to show, before wrapping; the picture drawn is picIndex %
     * GUIDE_PICS.length, and 0 means the slideshow has not started yet.
     */
    int picIndex;
    private CirclePageIndicator indicator;

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (context instanceof GuideStepListener) {
            listener = (GuideStepListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (null != inputMethodManager) {
            inputMethodManager = null;
        }

        listener = null;

        if (handler != null) {
            // Dropping the pending slideshow step stops it from fading or swapping this fragment's
            // image after detach.
            handler.removeCallbacks(autoSwitchTask);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_enable_guide, container, false);

        // Minimum horizontal travel, in pixels, for touchListener to treat a gesture as a swipe.
        touchSlop = ViewConfiguration.get(App.getInstance()).getScaledPagingTouchSlop();
        stepOneLayout = (BreathRippleView) v.findViewById(R.id.guide_step_one_layout);
        stepTwoLayout = (BreathRippleView) v.findViewById(R.id.guide_step_two_layout);
        stepOneText = (TextView) v.findViewById(R.id.guide_step_one_tv);
        stepTwoText = (TextView) v.findViewById(R.id.guide_step_two_tv);
        privacyText = (TextView) v.findViewById(R.id.guide_privacy);
        agreementText = (TextView) v.findViewById(R.id.guide_agreement);
        animImage = (ImageView) v.findViewById(R.id.anim_img);
        // Runs on every layout pass, but only the first one, with picIndex still 0, acts. It shows
        // picture 0, bumps picIndex to 1, fades the picture in and queues the next switch 3000 ms
        // later. It runs only after onCreateView has returned, so handler and animDuration below
        // are already set.
        animImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (picIndex == 0) {
                    int idx = picIndex++ % GUIDE_PICS.length;
                    animImage.setImageResource(GUIDE_PICS[idx]);
                    AlphaAnimation anim = new AlphaAnimation(0f, 1.0f);
                    anim.setDuration(animDuration);
                    animImage.startAnimation(anim);
                    if (handler != null) {
                        handler.removeCallbacks(autoSwitchTask);
                        handler.postDelayed(autoSwitchTask, 3000);
                    }
                }
            }
        });

        handler = CommonUtils.getMainHandler();
        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        indicator.setRealCount(GUIDE_PICS.length);
        animDuration = 500;

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        privacyText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        stepOneLayout.setOnClickListener(this);
        stepTwoLayout.setOnClickListener(this);
    }

    /**
     * Maps an IME status to the panels: 0 enables and animates step one, 1 enables and animates
     * step two, 2 disables both, and any other value leaves them as they are. Text is refitted in
     * every case. Nothing happens while the fragment is not attached, e.g. when the host calls
     * this right after committing the transaction.
     */
    public void setStep(int step) {
        if (null == getActivity()) {
            return;
        }

        if (step == 0) {
            setViewsEnabled(true, stepOneLayout, stepOneText);
            setViewsEnabled(false, stepTwoLayout, stepTwoText);
            stepOneLayout.setAnimEnabled(true);
            stepTwoLayout.setAnimEnabled(false);

        } else if (step == 1) {
            setViewsEnabled(false, stepOneLayout, stepOneText);
            setViewsEnabled(true, stepTwoLayout, stepTwoText);
            stepOneLayout.setAnimEnabled(false);
            stepTwoLayout.setAnimEnabled(true);

        } else if (step == 2) {
            setViewsEnabled(false, stepOneLayout, stepOneText);
            setViewsEnabled(false, stepTwoLayout, stepTwoText);
            stepOneLayout.setAnimEnabled(false);
            stepTwoLayout.setAnimEnabled(false);
        }

        ViewUtils.autoFitText(stepOneText);
        ViewUtils.autoFitText(stepTwoText);
    }

    /**
     * Touches only views[0] and views[1]; each call in setStep passes a panel and its text, and
     * passing fewer than two views would throw.
     */
    private static void setViewsEnabled(boolean enabled, View... views) {
        for (int index = 0; index < 2; index++) {
            views[index].setEnabled(enabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The status is read again each time the fragment resumes, so returning from system
        // settings or the picker updates the panels.
        setStep(InputMethodUtils.getImeStatus(getActivity(), inputMethodManager));

        ViewUtils.autoFitText(stepOneText);
        ViewUtils.autoFitText(stepTwoText);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (stepOneLayout != null) {
            stepOneLayout.clearAnimation();
        }

        if (stepTwoLayout != null) {
            stepTwoLayout.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        if (null == getActivity() || listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.guide_step_one_layout:
                stepOneLayout.clearAnimation();
                // Step 1 makes the host open the system input method settings; step 2 below makes
                // it show the IME picker.
                listener.onGuideStep(1);
                break;
            case R.id.guide_step_two_layout:
                stepTwoLayout.clearAnimation();
                listener.onGuideStep(2);
                break;
            case R.id.guide_privacy:
                PrivacyActivity.start(getContext());
                break;
            case R.id.guide_agreement:
                FragmentActivity activity = getActivity();
                // UrlUtils.formatWebUrl fills in the two placeholders before the page is opened in
                // a browser.
                String url = UrlUtils.formatWebUrl("https://www.keyboard.example/page/oem/%1$s/%2$s/agreement.html");
                if (activity != null) {
                    BrowserUtils.openUrl(activity, url);
                }
                break;
            default:
                break;
        }
    }

    private float touchDownX;
    private int touchSlop;

    /**
     * Swipe handling for the slideshow. A horizontal move beyond touchSlop moves the show at once:
     * a left swipe shows the next picture, and a right swipe first adds one more to picIndex,
     * which with three pictures lands on the previous one. Example: picture 0 is shown and
     * picIndex is 1; a right swipe makes it 2, so autoSwitchTask shows picture 2, the one before
     * 0. Shorter moves change nothing, and every event is consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "onTouch: " + action);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    float touchUpX = event.getX();
                    if (Math.abs(touchUpX - touchDownX) > touchSlop) {
                        if (touchUpX - touchDownX > 0) {
                            picIndex++;
                        }
                        if (handler != null) {
                            handler.removeCallbacks(autoSwitchTask);
                            handler.post(autoSwitchTask);
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Pictures cycled by the slideshow; the array length sets both the wrap-around point and the
     * indicator count.
     */
    static final int[] GUIDE_PICS = new int[]{
            R.drawable.guiding_user_pic1,
            R.drawable.guiding_user_pic2,
            R.drawable.guiding_user_pic3
    };

    /**
     * One slideshow step. It fades the current picture out over animDuration; onAnimationEnd then
     * shows GUIDE_PICS[picIndex % length], increments picIndex, fades the new picture in and
     * queues itself again after 3000 ms. A full cycle takes about 500 + 500 + 3000 ms. Calling
     * removeCallbacks before each post keeps at most one step queued on the handler.
     */
    Runnable autoSwitchTask = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0f);
            anim.setDuration(animDuration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //switch image
                    {
                        int idx = picIndex++ % GUIDE_PICS.length;
                        animImage.setImageResource(GUIDE_PICS[idx]);

                        AlphaAnimation anim = new AlphaAnimation(0f, 1.0f);
                        anim.setDuration(animDuration);
                        animImage.startAnimation(anim);
                        if (handler != null) {
                            handler.removeCallbacks(autoSwitchTask);
                            handler.postDelayed(autoSwitchTask, 3000);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animImage.startAnimation(anim);
        }
    };
}
