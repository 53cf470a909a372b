package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The search bar above contact and member lists. Typing reports each change; the search key or
 * typing without a change listener runs the search; emptying the input, by hand or with the
 * clear button, clears it. A screen may instead show the tap-to-search overlay and open its own
 * search page from it.
 */
public class SearchBar extends LinearLayout {

    /** 搜索与清空回调 */
    public interface SearchCallback {
        void search();

        void clear();
    }

    /** 文本变化回调 */
    public interface TextChangeListener {
        void textChanged();
    }

    /** 文本变化回调（另一名称） */
    public interface TextChangedCallback {
        void textChanged();
    }

    /** 输入框；各界面以不同名称使用同一输入框 */
    public EditText searchEdit;
    public EditText editText;
    public EditText searchWord;
    public EditText searchInput;
    public EditText input;

    /** 清空按钮 */
    public ImageView cancelButton;

    /** 输入行 */
    public View middleSearchBar;

    /** 点击进入搜索页的覆盖层；各界面以不同名称使用 */
    public TextView middleSearchView;
    public TextView searchOverlay;
    public TextView searchHint;

    /** 搜索回调；各界面以不同名称设置，均会被调用 */
    public SearchCallback searchCallback;
    public SearchCallback callback;
    public SearchCallback searchListener;
    public SearchCallback listener;

    /** 文本变化回调；各界面以不同名称设置，均会被调用 */
    public TextChangeListener textChangeListener;
    public TextChangeListener textListener;
    public TextChangedCallback textChangedCallback;

    public SearchBar(Context context) {
        super(context);
        initViews(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_search_bar, this);
        EditText input = (EditText) findViewById(R.id.search_word);
        searchEdit = input;
        editText = input;
        searchWord = input;
        searchInput = input;
        this.input = input;
        cancelButton = (ImageView) findViewById(R.id.search_bar_cancel);
        middleSearchBar = findViewById(R.id.search_bar_middle);
        TextView overlay = (TextView) findViewById(R.id.search_bar_overlay);
        middleSearchView = overlay;
        searchOverlay = overlay;
        searchHint = overlay;

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged(s.toString());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    hideKeyboard();
                    notifySearch();
                    return true;
                }
                return false;
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs the clear callbacks through the watcher.
                searchEdit.setText("");
            }
        });
    }

    private void onInputChanged(String text) {
        cancelButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        boolean hasTextListener = textChangeListener != null || textListener != null
                || textChangedCallback != null;
        if (textChangeListener != null) {
            textChangeListener.textChanged();
        }
        if (textListener != null && textListener != textChangeListener) {
            textListener.textChanged();
        }
        if (textChangedCallback != null) {
            textChangedCallback.textChanged();
        }
        if (TextUtils.isEmpty(text)) {
            notifyClear();
        } else if (!hasTextListener) {
            // Screens that only set a search callback search as the user types.
            notifySearch();
        }
    }

    private SearchCallback[] callbacks() {
        return new SearchCallback[]{searchCallback, callback, searchListener, listener};
    }

    private void notifySearch() {
        SearchCallback[] all = callbacks();
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null && !seenBefore(all, i)) {
                all[i].search();
            }
        }
    }

    private void notifyClear() {
        SearchCallback[] all = callbacks();
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null && !seenBefore(all, i)) {
                all[i].clear();
            }
        }
    }

    /** A callback set under two names runs once. */
    private static boolean seenBefore(SearchCallback[] all, int index) {
        for (int i = 0; i < index; i++) {
            if (all[i] == all[index]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Readies the bar for typing: the input takes focus and the keyboard opens.
     */
    public void init() {
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void clearFocus() {
        if (searchEdit != null && searchEdit.isFocused()) {
            // The bar takes the focus from the input first: outside touch mode the window would
            // hand it straight back to the input, its first focusable view, and call its listener.
            setFocusableInTouchMode(true);
            requestFocus();
        }
        super.clearFocus();
        if (searchEdit != null) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }
}
