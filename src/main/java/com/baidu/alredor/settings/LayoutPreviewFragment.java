/*
 * Previews a keyboard layout for the subtype whose name arrives in the fragment arguments, and
 * makes that subtype the current one. On view creation it shows an edit bar, focuses it and keeps
 * reposting a keyboard request until the soft keyboard appears. A tap on the container, or a "hide
 * share" broadcast, closes the preview the same way. Each hides the edit bar, removes the fragment
 * found by the tag "LayoutPreviewFragment" and hides the keyboard. The broadcast receiver lives
 * from onResume to onPause, and the text watcher from onViewCreated to onDestroyView.
 */
package com.baidu.alredor.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.simeji.base.BaseFragment;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

public final class LayoutPreviewFragment extends BaseFragment {
    /**
     * Created in onViewCreated, so it posts to the looper of the thread that built the view.
     */
    Handler handler;
    View editLayout;
    EditText editText;
    ImageView clearButton;
    private View llContainer;
    /**
     * Looked up by the "locale" argument, which newInstance stores.
     */
    private Subtype subtype;
    /**
     * Only the "alredor.action.hide.share" action is acted on. Other actions registered in onResume
     * match no branch and have no effect.
     */
    private BroadcastReceiver hideShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("alredor.action.hide.share")){
                editLayout.setVisibility(View.GONE);
                editText.clearFocus();
                // Removal only happens if this fragment was added under exactly this tag.
                // Otherwise the fragment stays while the edit bar is hidden.
                LayoutPreviewFragment fragment=(LayoutPreviewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("LayoutPreviewFragment");
                if(fragment!=null)
                {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The edit text's window token is what lets the keyboard opened for this field be
                // dismissed.
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    };

    /**
     * The layout string is stored under the "locale" key, which onViewCreated reads back to find
     * the subtype.
     */
    public static LayoutPreviewFragment newInstance(String layOutString) {
        LayoutPreviewFragment fragment = new LayoutPreviewFragment();
        Bundle args = new Bundle();
        args.putString("locale", layOutString);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.activity_layout_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subtype = SubtypeManager.getSubtypeByName(getArguments().getString("locale"));
        // Changes the current subtype for the whole SubtypeManager, not just this preview.
        SubtypeManager.setCurrentSubtype(subtype);
        handler = new Handler();
        editText = (EditText) view.findViewById(R.id.action_bar_edit);
        editLayout = view.findViewById(R.id.action_bar_edit_layout);
        clearButton = (ImageView) view.findViewById(R.id.action_bar_x);
        llContainer = view.findViewById(R.id.ll);
        // Tapping the container closes the preview with the same steps as the hide broadcast.
        llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                editText.clearFocus();
                LayoutPreviewFragment fragment=(LayoutPreviewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("LayoutPreviewFragment");
                if(fragment!=null)
                {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        // Kept in a field so onDestroyView can remove this same instance.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "a" shows the clear button and deleting back to "" hides it
                // again.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        editText.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires onTextChanged with length 0, which also hides the clear button.
                editText.setText("");
            }
        });
        editLayout.setVisibility(View.VISIBLE);
        editText.setText("");
        // The field is made focusable before requestFocus, because requestFocus does nothing on a
        // view that cannot take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // showSoftInput can return false before the field is ready to take input. The runnable
        // reposts itself with no limit or delay, so it keeps running on the handler's looper until
        // the keyboard call succeeds.
        if (!showKeyboard()) {
            // keep retrying until the soft keyboard is shown
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!showKeyboard()) {
                        handler.post(this);
                    }
                }
            });
        }
    }

    // releases the text watcher together with the view
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the same watcher instance that was added in onViewCreated.
        editText.removeTextChangedListener(textWatcher);
    }

    // listens for the hide and theme update broadcasts
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the try-guarded unregister in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("alredor.action.hide.share");
        // The theme action is delivered to the receiver too, but no branch handles it.
        filter.addAction("alredor.action.update.theme");
        getActivity().registerReceiver(hideShareReceiver,filter);
    }

    // stops listening for the broadcasts
    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered. The exception is caught and
        // logged so that onPause never fails.
        try {
            getActivity().unregisterReceiver(hideShareReceiver);
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }
    }

    /**
     * Returns the result of showSoftInput with no flags, which the retry loop in onViewCreated
     * polls.
     */
    final boolean showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputManager.showSoftInput(editText, 0);
    }

    /**
     * Assigned in onViewCreated and used in onDestroyView to remove the listener.
     */
    private TextWatcher textWatcher;
}
