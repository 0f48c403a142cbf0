/*
 * Builds a dialog from public fields and a few resource setters. create() chooses one of three
 * content modes, sizes the window, and then fills in the title, the message and up to three
 * buttons. A custom view skips everything else. An adapter gets a list layout with optional
 * divider lines that follow scrolling. Otherwise the default layout is used. Each button is wired
 * through DismissClickListener, so a click dismisses the dialog before the caller's listener runs.
 */
package com.baidu.simeji.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbetia.R;

public final class DialogBuilder {
    public BaseAdapter adapter;
    public Integer cancelTextColor;
    public CharSequence cancelText;
    public Integer okTextColor;
    public CharSequence okText;
    private int messageTextSize;
    private int listSelector;
    public Context context;
    public CharSequence title;
    private int titleGravity;
    public AdapterView.OnItemClickListener itemClickListener;
    private boolean showListDividers;
    /**
     * Set true by create() when the list's total item height exceeds the maximum list height; the
     * scroll listener reads it to decide whether the divider lines follow scrolling.
     */
    boolean hasOverflow;
    public View customView;
    private boolean hideButtons;

    public View.OnClickListener okListener;
    public View.OnClickListener cancelListener;
    public View.OnClickListener middleListener;
    public CharSequence middleText;
    public CharSequence message;

    /**
     * Read each time the dialog's window focus changes rather than once in create(), so a change
     * made later still takes effect.
     */
    boolean dismissOnFocusLost;

    public DialogBuilder(Context context) {
        super();
        this.titleGravity = 0;
        this.context = context;
    }

    /**
     * Resource setters resolve the string at once through the context and return this for
     * chaining.
     */
    public final DialogBuilder setTitle(int resId) {
        this.title = this.context.getResources().getString(resId);
        return this;
    }

    public final DialogBuilder setMessage(int resId) {
        this.message = this.context.getResources().getString(resId);
        return this;
    }

    public final DialogBuilder setOkText(int resId) {
        this.okText = this.context.getResources().getString(resId);
        return this;
    }

    public final Dialog create() {
        Dialog dialog = new Dialog(this.context, R.style.NoTitleDialog) {
            // Losing focus dismisses the dialog only when dismissOnFocusLost is set at that
            // moment.
            public final void onWindowFocusChanged(boolean hasFocus) {
                if(!hasFocus && DialogBuilder.this.dismissOnFocusLost) {
                    this.dismiss();
                }
            }
        };
        // A custom view returns right away, so the width, title, message and button settings are
        // never applied to it.
        if(this.customView != null) {
            dialog.setContentView(this.customView);
            return dialog;
        }

        ListView listView = null;
        if(this.adapter != null) {
            dialog.setContentView(R.layout.dialog_list);

            listView = ((ListView)dialog.findViewById(R.id.dialog_list));
            // Zero means the layout's own selector is kept.
            if(this.listSelector != 0) {
                listView.setSelector(this.listSelector);
            }

            listView.setAdapter(this.adapter);
            listView.setOnItemClickListener(this.itemClickListener);
            // Overflow detection and the scroll-tracking dividers run only when showListDividers
            // is set.
            if(this.showListDividers) {
                int itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.dialog_list_item_height);
                int maxListHeight = this.context.getResources().getDimensionPixelSize(R.dimen.dialog_list_max_height);
                // Example: 8 items at 48 px make 384 px, which is above a 300 px cap, so the
                // bottom line shows from the start and hasOverflow is set.
                if(this.adapter.getCount() * itemHeight > maxListHeight) {
                    dialog.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
                    this.hasOverflow = true;
                }

                // Hide the divider lines once the list is scrolled to its top or bottom edge.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        View firstChild;
                        // Without overflow both lines leave the layout with GONE; with overflow
                        // they switch between INVISIBLE and VISIBLE, so they keep their space and
                        // the list does not shift.
                        if(!DialogBuilder.this.hasOverflow) {
                            dialog.findViewById(R.id.line_bottom).setVisibility(View.GONE);
                            dialog.findViewById(R.id.line).setVisibility(View.GONE);
                        }
                        else {
                            boolean reachedBottom = false;
                            // The bottom counts as reached only when the last adapter item is on
                            // screen and its child's bottom edge fits within the list height.
                            if(view.getLastVisiblePosition() == view.getCount() - 1) {
                                View childView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
                                if(view.getHeight() >= childView.getBottom()) {
                                    reachedBottom = true;
                                }
                                else {
                                    reachedBottom = false;
                                }
                            }

                            boolean reachedTop = false;
                            // The top counts as reached only when item 0 is first and its child
                            // starts at y 0, so an unscrolled list hides the top line.
                            if(view.getFirstVisiblePosition() == 0) {
                                firstChild = view.getChildAt(0);
                                if(firstChild != null && firstChild.getTop() == 0) {
                                    reachedTop = true;
                                }
                                else {
                                    reachedTop = false;
                                }
                            }

                            View lineView = dialog.findViewById(R.id.line_bottom);
                            boolean hideTopLine = false;
                            if(reachedBottom) {
                                lineView.setVisibility(View.INVISIBLE);
                            }
                            else {
                                lineView.setVisibility(View.VISIBLE);
                            }

                            lineView = dialog.findViewById(R.id.line);
                            if(reachedTop) {
                                hideTopLine = true;
                            }

                            lineView.setVisibility(hideTopLine ? View.INVISIBLE : View.VISIBLE);
                        }
                    }

                    public final void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                });
            }
        }
        else {
            dialog.setContentView(R.layout.dialog_default);
        }

        Resources resources = this.context.getResources();
        // Width example: a 1080 px screen with 48 px margins on each side leaves 984 px, and a 900
        // px maximum then caps it at 900.
        int sideWidth = resources.getDimensionPixelOffset(R.dimen.dialog_default_margin) * 2;
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int maxWidth = resources.getDimensionPixelOffset(R.dimen.dialog_max_width);
        int width = Math.min(screenWidth - sideWidth, maxWidth);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);

        // Title and message are touched only when their fields are non-null, and are then made
        // visible.
        if(this.title != null) {
            TextView titleTextView = ((TextView)dialog.findViewById(android.R.id.title));
            titleTextView.setText(this.title);
            titleTextView.setGravity(this.titleGravity);
            titleTextView.setVisibility(View.VISIBLE);
        }

        if(this.message != null) {
            TextView messageTextView = ((TextView)dialog.findViewById(android.R.id.message));
            messageTextView.setText(this.message);
            messageTextView.setVisibility(View.VISIBLE);
            // A zero or negative size keeps the layout's text size; setTextSize reads a positive
            // value as scaled pixels.
            if(this.messageTextSize > 0) {
                messageTextView.setTextSize(this.messageTextSize);
            }
        }

        // The OK button appears when either its text or its listener is given; with only a
        // listener it keeps the layout's own label.
        if(this.okText != null || this.okListener != null) {
            TextView ok = ((TextView)dialog.findViewById(R.id.dialog_ok));
            if(this.okText != null) {
                ok.setText(this.okText);
            }

            ok.setOnClickListener(new DismissClickListener(this.okListener, dialog));
            ok.setVisibility(View.VISIBLE);
        }

        // hideButtons hides the whole button row, including an OK button that was set up above.
        if(this.hideButtons) {
            dialog.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
        }
        else {
            if(this.okTextColor != null) {
                TextView ok = ((TextView)dialog.findViewById(R.id.dialog_ok));
                if(this.okTextColor != null) {
                    ok.setTextColor(this.okTextColor.intValue());
                }
            }

            if(this.cancelTextColor != null) {
                TextView cancel = ((TextView)dialog.findViewById(R.id.dialog_cancel));
                if(this.cancelTextColor != null) {
                    cancel.setTextColor(this.cancelTextColor.intValue());
                }
            }

            // The middle button shows only when it has a listener, and middleText is applied to it
            // as is.
            if(this.middleListener != null) {
                TextView middle = ((TextView)dialog.findViewById(R.id.dialog_middle));
                middle.setText(this.middleText);
                middle.setOnClickListener(new DismissClickListener(this.middleListener, dialog));
                middle.setVisibility(View.VISIBLE);
            }

            // Cancel follows the OK rule: text or listener makes it visible, and without text it
            // keeps the layout's label.
            if(this.cancelText != null || this.cancelListener != null) {
                TextView cancel = ((TextView)dialog.findViewById(R.id.dialog_cancel));
                if(this.cancelText != null) {
                    cancel.setText(this.cancelText);
                }

                cancel.setOnClickListener(new DismissClickListener(this.cancelListener, dialog));
                cancel.setVisibility(View.VISIBLE);
            }
        }

        return dialog;
    }

    /**
     * Wraps a caller's click listener so the dialog is dismissed first; with a null listener the
     * button only dismisses.
     */
    public final class DismissClickListener implements View.OnClickListener {
        private final View.OnClickListener listener;
        private final Dialog dialog;

        public DismissClickListener(View.OnClickListener listener,  Dialog dialog) {
            super();
            this.listener = listener;
            this.dialog = dialog;
        }

        public final void onClick(View view) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }

            if (this.listener != null) {
                this.listener.onClick(view);
            }
        }
    }
}
