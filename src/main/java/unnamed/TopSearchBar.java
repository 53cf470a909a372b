/*
 * Gathers the views of a top search bar from an activity and drives them as one unit. fromActivity
 * fills the public view fields, then setup sets visibility, hint, listeners and the search action.
 * The remaining methods read or replace the query, show or hide the bar, or fire a right-side
 * click. Any field may be null when the layout lacks that id; setup checks each one, but getText,
 * clickRightButton and the text setters use their views directly.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 顶部搜索栏定义
 */
public class TopSearchBar {
	public View wholeLayout;// 整个顶部搜索栏

	public ImageView cancelIcon;// 右侧的取消按钮

	public ImageView searchIcon;// 左侧搜索图标

	public EditText searchEdit;// 搜索文本框

	public View backBtn;// 后退按钮

	public View rightBtnLayout;// 右侧更多按钮(下面三种控件中的一种或者多种)

	public Button rightBtn;

	public TextView rightText;

	public ImageView rightIconBtn;

	public View leftSearchBtn;

	private int mode = 0;
	private boolean locked = false;

	/**
	 * 搜索条静态构造方法
	 */
	public static TopSearchBar fromActivity(Activity activity) {
		// Each lookup returns null when the activity's current content has no view with that id.
		TopSearchBar bar = new TopSearchBar();
		bar.wholeLayout = activity.findViewById(R.id.top_search_whole_layout);// 整个顶部搜索栏
		bar.leftSearchBtn = activity.findViewById(R.id.top_search_left_search_btn);
		bar.backBtn = activity.findViewById(R.id.top_search_back_btn);// 后退按钮
		bar.searchEdit = (EditText) activity.findViewById(R.id.top_search_left_search_edit);// 搜索文本框
		bar.searchIcon = (ImageView) activity.findViewById(R.id.top_search_search_icon);// 左侧搜索图标
		bar.cancelIcon = (ImageView) activity.findViewById(R.id.top_search_cancel_icon);// 右侧的取消按钮
		bar.rightBtnLayout = activity.findViewById(R.id.top_search_right_btn_layout);// 右侧更多按钮
		bar.rightIconBtn = (ImageView) activity.findViewById(R.id.top_search_right_icon_btn);
		bar.rightBtn = (Button) activity.findViewById(R.id.top_search_right_btn);
		bar.rightText = (TextView) activity.findViewById(R.id.top_search_right_txt);
		bar.suggestionLayout = activity.findViewById(R.id.top_search_suggestion_layout);
		bar.suggestionList = (ListView) activity.findViewById(R.id.top_search_suggestion_list);
		return bar;
	}

	// 下拉列表布局
	public View suggestionLayout;

	public ListView suggestionList;

	/**
	 * Set after every programmatic text change: true only when setTextWithFlag got true, and false
	 * after setText.
	 */
	public boolean programmatic;

	/**
	 * 初始化搜索栏
	 */
	public void setup(View.OnClickListener back, String searchHint, String hintSubfix, String rightTextString,
					  int resIconID, int resRightIconID, View.OnClickListener onSearch, View.OnClickListener onSearchIconClick,
					  TextView.OnEditorActionListener onAction, int mode) {
		this.mode = mode;

//         后退图标Setup(如果传入已有Listener)：显示后退图标
		if (back != null && backBtn != null) {
			backBtn.setOnClickListener(back);
			if (backBtn.getVisibility() == View.GONE) {
				backBtn.setVisibility(View.VISIBLE);
			}
		} else if (backBtn != null && backBtn.getVisibility() != View.VISIBLE) {
			backBtn.setVisibility(View.GONE);
		}
		if (leftSearchBtn != null) {
			leftSearchBtn.setVisibility(View.GONE);
		}

//         "取消"叉叉图标
		if (cancelIcon != null) {
			cancelIcon.setVisibility(View.GONE);
			// Clearing goes through setText, so programmatic ends false and the cursor sits at 0.
			cancelIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (searchEdit != null) {
						setText("");
					}
				}
			});
		}
		if (rightBtn != null) {
			rightBtn.setVisibility(View.GONE);
		}
		{
//             文本图标（rightTextString不为空时显示）
			if (rightBtnLayout != null && rightText != null && !TextUtils.isEmpty(rightTextString)) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText(rightTextString);
				rightBtnLayout.setOnClickListener(onSearchIconClick);
				rightText.setOnClickListener(onSearchIconClick);

				if (rightIconBtn != null) {
					rightIconBtn.setVisibility(View.GONE);
				}
			} else if (rightIconBtn != null){
				rightIconBtn.setVisibility(View.GONE);
			}
		}
		{
//             图片图标
			if (rightBtnLayout != null && rightIconBtn != null && resRightIconID != 0) {
				rightIconBtn.setVisibility(View.VISIBLE);
				rightIconBtn.setImageResource(resRightIconID);
				rightBtnLayout.setOnClickListener(onSearchIconClick);
				rightIconBtn.setOnClickListener(onSearchIconClick);
				if (rightText != null){
					rightText.setVisibility(View.GONE);
				}
			} else if (rightText != null && TextUtils.isEmpty(rightTextString)){
				rightText.setVisibility(View.GONE);
			}
		}

		if (searchIcon != null) {
			searchIcon.setEnabled(true);
		}
		if (searchEdit != null) {
			searchEdit.setFocusable(true);
			// Re-enables the field and empties any earlier query each time setup is called.
			searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			searchEdit.setEnabled(true);
			searchEdit.setHintTextColor(searchEdit.getResources().getColor(R.color.font_gray));
			searchEdit.setHint(searchHint);
			searchEdit.setText("");
			searchEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Without an action listener, the IME action is left as it was.
			if (onAction != null) {
				searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				searchEdit.setOnEditorActionListener(onAction);
			}
		}
	}

	public String getText() {
		return searchEdit.getText().toString();
	}

	public void hideLayout() {
		if (wholeLayout != null) {
			wholeLayout.setVisibility(View.GONE);
		}
	}

	public void showLayout() {
		if (wholeLayout != null) {
			wholeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 模拟点击右侧按钮
	 */
	public void clickRightButton() {
		// rightBtn, rightText and rightIconBtn must be non-null here; a visible rightBtn is
		// clicked, and then either the text or the icon, with the text checked first.
		if (rightBtn.getVisibility() == View.VISIBLE) {
			performClick(rightBtn);
		}
		if (rightText.getVisibility() == View.VISIBLE) {
			performClick(rightText);
		} else if (rightIconBtn.getVisibility() == View.VISIBLE) {
			performClick(rightIconBtn);
		}
	}

	public void performClick(View view) {
		if (view == null) {
			return;
		}
		// 4.0.3
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			view.callOnClick();
		} else {
			view.performClick();
		}
	}

	public void lock() {
		this.locked = true;
	}

	public void setText(CharSequence text) {
		setTextWithFlag(text, false);
	}
	public void setTextWithFlag(CharSequence text, boolean flag) {
		lock();
		searchEdit.setText(text);
		// The flag is set after setText, so text watchers fired by that call still see the
		// previous value.
		programmatic = flag;
		// Moves the cursor to the end of the text; for example, to 3 after setting "abc".
		searchEdit.setSelection(searchEdit.getText().toString().length());
	}
}
