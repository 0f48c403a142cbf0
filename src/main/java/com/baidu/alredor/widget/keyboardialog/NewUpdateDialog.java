/*
 * Shows a paged walkthrough of update notes, one page per NewUpdateInfoBean, in a full-screen
 * dialog attached to the keyboard window. getDialog inflates the layout and calls init. init
 * copies each bean's image path, title and summary into three parallel lists, builds an
 * ImagePagerAdapter from them, and wires the pager, page indicator and the back, next, OK and
 * close controls. setOkOrNext keeps those controls matched to the current page. OK on the last
 * page and close both dismiss through the weak dialog reference.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.base.DialogBuilder;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.popupwindow.newupdate.NewUpdateInfoBean;
import com.baidu.simeji.widget.CirclePageIndicator;
import com.baidu.alredor.widget.MockEmojiTextView;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewUpdateDialog extends KeyboardDialogImp {
    private Context mContext;
    private List<NewUpdateInfoBean> mList;
    private ViewPager mViewPager;
    private CirclePageIndicator mCirclePagerIndicator;
    private TextView mOkTv;
    private ImagePagerAdapter mImagePagerAdapter;
    private ImageView mCloseImg;
    private ImageView mNextImg;
    private ImageView mBackImg;
    /**
     * Parallel lists: index i of each belongs to the same bean, and the adapter reads them by that
     * shared index. init only appends to them.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> summaryIds = new ArrayList<>();
    private WeakReference<Dialog> mDialogRef;


    public NewUpdateDialog(Context context, List<NewUpdateInfoBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public Dialog getDialog() {
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View view = inflater.inflate(R.layout.dialog_new_update, null);
        // init runs before the dialog exists. Its listeners reach the dialog later through
        // mDialogRef.
        init(view);
        // Built from the application instance rather than mContext.
        Dialog dialog = new DialogBuilder(App.getInstance()).create();
        mDialogRef = new WeakReference<>(dialog);
        dialog.setContentView(view);
        // Outside taps are ignored, so close and OK on the last page are the dismiss controls
        // here.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Without a keyboard view there is no window token to attach to, so null is returned
        // instead of a dialog.
        if (inputView == null) {
            return null;
        }
        attr.token = inputView.getWindowToken();
        attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(attr);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    private void init(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mCirclePagerIndicator = (CirclePageIndicator) view.findViewById(R.id.cindicator);
        mOkTv = (TextView) view.findViewById(R.id.ok);
        mNextImg = (ImageView) view.findViewById(R.id.next);
        mBackImg = (ImageView) view.findViewById(R.id.back);
        mCloseImg = (ImageView) view.findViewById(R.id.close);
        // A null list leaves all three lists empty, which gives an adapter with zero pages.
        for (int i = 0; mList != null && i < mList.size(); i++) {
            imagePaths.add(mList.get(i).getImagePath());
            summaryIds.add(mList.get(i).getSummary());
            titles.add(mList.get(i).getTitle());
        }
        mImagePagerAdapter = new ImagePagerAdapter(mContext, imagePaths, titles, summaryIds);
        mViewPager.setAdapter(mImagePagerAdapter);
        mCirclePagerIndicator.setViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // The indicator is updated by hand on each selection, then the controls are
                // matched to the new page.
                mCirclePagerIndicator.onPageSelected(i);
                setOkOrNext(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK acts only on the last page. With 3 pages getCount() - 1 is 2, so a tap on
                // page 2 records and dismisses, while a tap on pages 0 or 1 does nothing.
                if (mViewPager.getCurrentItem() >= mImagePagerAdapter.getCount() - 1) {
                    StatisticUtil.recordId(100688);
                    dismiss();
                }
            }
        });
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticUtil.recordId(100685);
                dismiss();
            }
        });
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at page 0, so no move and no record happen on the first page.
                if (mViewPager.getCurrentItem() > 0) {
                    StatisticUtil.recordId(100686);
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });
        mNextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 3 pages this advances only from page 0 or 1.
                if (mViewPager.getCurrentItem() < mImagePagerAdapter.getCount() - 1) {
                    StatisticUtil.recordId(100687);
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });
        // The page listener fires only on later changes, so the first page's controls are set
        // here. With zero pages, 0 < -1 is false, so OK shows and next hides.
        setOkOrNext(0);
    }

    /**
     * Dismisses through the weak reference. It does nothing if the dialog is unset or already
     * collected.
     */
    private void dismiss() {
        if (mDialogRef != null && mDialogRef.get() != null) {
            mDialogRef.get().dismiss();
        }
    }

    /**
     * Example with 3 pages: at i = 1 back is visible and 1 < 2 shows next and hides OK. At i = 2
     * next hides and OK shows with its text.
     */
    private void setOkOrNext(int i) {
        if (i == 0) {
            mBackImg.setVisibility(View.INVISIBLE);
        } else {
            mBackImg.setVisibility(View.VISIBLE);
        }
        if (i < mImagePagerAdapter.getCount() - 1) {
            mOkTv.setVisibility(View.GONE);
            mNextImg.setVisibility(View.VISIBLE);
        } else {
            mOkTv.setVisibility(View.VISIBLE);
            mNextImg.setVisibility(View.GONE);
            mOkTv.setText(R.string.new_guide_popup_ok);
        }
    }


    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.NEW_UPDATE;
    }

    /**
     * Inflates every page in the constructor and keeps the views. instantiateItem only attaches a
     * stored view and destroyItem only detaches it, so pages are never rebuilt while paging.
     * titles and summaries must be at least as long as imagePaths.
     */
    public static class ImagePagerAdapter extends PagerAdapter {
        private List<View> mViewList = new ArrayList<>();

        public ImagePagerAdapter(Context context, ArrayList<String> imagePaths, ArrayList<String> titles, ArrayList<String> summaries) {
            for (int i = 0; i < imagePaths.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.new_update_dialog_intro_content_layout, null);
                ((ImageView) view.findViewById(com.facebook.R.id.image)).setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(i)));
                MockEmojiTextView title = (MockEmojiTextView) view.findViewById(com.facebook.R.id.title);
                title.setEmojiMixed(true);
                title.setText(titles.get(i));
                MockEmojiTextView summary = (MockEmojiTextView) view.findViewById(R.id.summary);
                summary.setEmojiMixed(true);
                summary.setText(summaries.get(i));
                mViewList.add(view);
            }
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key is the view itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);
            container.addView(view);
            return view;
        }
    }

}
