/*
 * A text input box with a drop-down list of choices, built as a RelativeLayout around an inflated
 * layout holding an EditText, a clear button and an arrow. initViews inflates the children,
 * applies the hint, the hint colour and an 11-character limit, builds a PopupWindow around a
 * ListView, then wires the listeners. The popup's width is only known after layout, so onLayout
 * sets it. Callers fill the list with setAdapter and read or write the text with getValue and
 * setValue. In the layout editor preview the constructors skip all of this, so the children and
 * the popup stay null.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;

import unnamed.DensityUtil;
import unnamed.StringUtils;

/**
 * 编辑框选择器
 *
 */
public class EditableSpinner extends RelativeLayout {
    /**
     * Built in initViews with width 0 because the view has no size yet; onLayout sets the real
     * width on every layout pass.
     */
    private PopupWindow popupWindow;
    /* 手机号编辑框，选择输入框 */
    public EditText editText;
    /* 清空按钮 */
    public ImageView clearButton;
    /* 列表浮窗 */
    View popupView;
    ListView dropdownList;
    private ImageView dropdownArrow;
    private ArrayAdapter<String> adapter;
    /**
     * This and hintColorResId hold resource ids read from XML; 0 means the attribute was absent,
     * and applyHintAndFilters then keeps the inflated layout's own hint or colour.
     */
    private Integer hintResId = 0;
    private Integer textColorResId = 0;
    private Integer hintColorResId = 0;
    // 列表外边距
    private int dropdownMargin = 0;
    // 列表与本身的填充
    private int dropdownGap = 0;
    // 窗口大小
    private int popupWidth = 0;
    private Context context;
    private Integer fixedWidth;
    private Integer fixedHeight;


    public EditableSpinner(Context context) {
        super(context);
        this.context = context;
        // isInEditMode is true in the layout editor preview; initViews is skipped there, which is
        // why onLayout repeats the same check before it touches popupWindow.
        if (!isInEditMode()) {
            // dropdownMargin is negative, so it narrows the popup in onLayout and shifts it left
            // and up in showAsDropDown.
            this.dropdownMargin = DensityUtil.dipToPx(this.context, -6);
            this.dropdownGap = DensityUtil.dipToPx(this.context, -2);

            initViews();
        }

    }

    public EditableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) {
            // The attributes must be read before initViews, because applyHintAndFilters, called
            // from there, uses hintResId and hintColorResId.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.EditableSpinnerAttrs);

            this.hintResId = a.getResourceId(
                    R.styleable.EditableSpinnerAttrs_es_hint, 0);

            this.textColorResId = a.getResourceId(
                    R.styleable.EditableSpinnerAttrs_es_textColor, 0);

            this.hintColorResId = a.getResourceId(
                    R.styleable.EditableSpinnerAttrs_es_textColorHint, 0);

            this.fixedWidth = a.getInt(
                    R.styleable.EditableSpinnerAttrs_eswidth, 0);

            this.fixedHeight = a.getInt(
                    R.styleable.EditableSpinnerAttrs_esheight, 0);

            this.dropdownMargin = DensityUtil.dipToPx(this.context, -6);
            this.dropdownGap = DensityUtil.dipToPx(this.context, -2);

            initViews();
        }
    }

    public EditableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (!isInEditMode()) {

            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.EditableSpinnerAttrs);

            this.hintResId = a.getResourceId(
                    R.styleable.EditableSpinnerAttrs_es_hint, 0);

            this.textColorResId = a.getResourceId(
                    R.styleable.EditableSpinnerAttrs_es_textColor, 0);

            this.hintColorResId = a.getResourceId(
                    R.styleable.EditableSpinnerAttrs_es_textColorHint, 0);

            this.fixedWidth = a.getInt(
                    R.styleable.EditableSpinnerAttrs_eswidth, 0);

            this.fixedHeight = a.getInt(
                    R.styleable.EditableSpinnerAttrs_esheight, 0);

            this.dropdownMargin = DensityUtil.dipToPx(this.context, -6);
            this.dropdownGap = DensityUtil.dipToPx(this.context, -2);

            initViews();
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


        if (!isInEditMode()) {
            // Example: a 300 px wide view with a dropdownMargin of -12 px gives a popup width of
            // 300 - 12 - 10 = 278 px.
            popupWidth = r - l + dropdownMargin - 10;

            popupWindow.setWidth(popupWidth);
        }
    }


    /**
     * The order matters: the layout must be inflated into this view before findViewById can find
     * the children, applyHintAndFilters needs editText and clearButton, and setListeners needs the
     * popup list as well.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.editable_spinner, this
        );

        this.editText = (EditText) findViewById(R.id.editable_spinner_ET);
        this.clearButton = (ImageView) findViewById(R.id.editable_spinner_IV_del);
        this.dropdownArrow = (ImageView) findViewById(R.id.editable_spinner_IV);

        this.applyHintAndFilters();

        // 弹出窗口
        popupView = LayoutInflater.from(getContext()).inflate(
                R.layout.editable_spinner_list, null);
        dropdownList = (ListView) popupView
                .findViewById(R.id.editable_spinner_list_LV);

        // The last argument makes the popup focusable, so while it is open it takes key and touch
        // input instead of the window beneath it.
        popupWindow = new PopupWindow(popupView, popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        setListeners();
    }

    /**
     * The length filter replaces any filters from the inflated layout and also caps text given to
     * setText, since TextView runs its filters there too.
     */
    private void applyHintAndFilters() {

        if (this.hintResId != 0) {
            editText.setHint(this.hintResId);
        }

        if (this.hintColorResId != 0) {
            editText.setHintTextColor(getResources().getColorStateList(this.hintColorResId));
        }

        // 默认隐藏
        clearButton.setVisibility(GONE);

        // 长度限制
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)
        });


    }

    private void setListeners() {

        // 输入框 变化
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // This runs for typed text and for every setText, including those from setValue, a
            // list pick and the clear button, whether or not the box has focus.
            public void afterTextChanged(Editable s) {
                if (StringUtils.length(s.toString()) > 0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.GONE);
            }
        });


        // 输入框 点击
        editText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text while the list is open only closes the list and keeps focus;
                // only the arrow opens it.
                if (popupWindow.isShowing()) {
                    editText.requestFocus();
                    popupWindow.dismiss();
                    return;
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the clear button shows only if there is text; losing focus hides it
                // even when text remains.
                if (hasFocus) {
                    if (StringUtils.length(((EditText) v).getText()
                            .toString()) > 0) {
                        clearButton.setVisibility(VISIBLE);
                    } else {
                        clearButton.setVisibility(GONE);
                    }

                } else {
                    clearButton.setVisibility(GONE);
                }
            }
        });


        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen item passes through the 11-character filter and the text watcher.
                // Focus is requested before the popup closes so that the box keeps the cursor.
                editText.setText(adapter.getItem(position));
                editText.requestFocus();
                popupWindow.dismiss();

            }
        });

        dropdownArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no adapter, or an empty one, the arrow does nothing, so an empty popup
                // never opens; otherwise it toggles the popup.
                if (!(adapter == null || adapter.isEmpty())) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return;
                    } else {
                        // Both offsets are half the negative margin, for example -6 px left and -6
                        // px up when dropdownMargin is -12 px.
                        popupWindow.showAsDropDown(editText, dropdownMargin / 2, dropdownMargin / 2);
                    }
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                editText.setText("");
                clearButton.setVisibility(GONE);
            }
        });

    }


    /**
     * 设置选项值
     */
    public void setAdapter(ArrayAdapter<String> adapter) {
        // The arrow checks this field before opening the popup, and list picks read items from it
        // by position, so the field and the ListView must share one adapter.
        this.adapter = adapter;
        dropdownList.setAdapter(this.adapter);
    }


    /**
     * 获取输入框值
     */
    public String getValue() {
        return editText.getText().toString();
    }

    public void setValue(String value) {
        // A string longer than 11 characters is stored cut to its first 11, and the text watcher
        // updates the clear button.
        editText.setText(value);
    }
}
