package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The search bar of the connections lists (search_section_* in the layout): a back button, the
 * keyword input and two text or icon buttons. container/searchLayout is the whole bar,
 * input/searchInput the keyword field.
 */
public class SearchSection {

    public View container;
    public View searchLayout;
    public EditText input;
    public EditText searchInput;
    public Button backButton;
    public Button leftButton;
    public Button rightButton;
    /** The search type the screen passed to init. */
    public int searchType;

    private View.OnClickListener searchListener;

    public static SearchSection create(Activity activity) {
        SearchSection section = new SearchSection();
        section.container = activity.findViewById(R.id.search_section_layout);
        section.searchLayout = section.container;
        section.input = (EditText) activity.findViewById(R.id.search_section_input);
        section.searchInput = section.input;
        section.backButton = (Button) activity.findViewById(R.id.search_section_back);
        section.leftButton = (Button) activity.findViewById(R.id.search_section_left_btn);
        section.rightButton = (Button) activity.findViewById(R.id.search_section_right_btn);
        return section;
    }

    /**
     * Sets the bar up: back button, input hint, the two buttons (text, or icon when the text is
     * empty and the icon not 0; hidden when both are missing) with their clicks, the keyboard's
     * search action, and the search type.
     */
    public void init(View.OnClickListener backListener, String hint, String leftText, String rightText,
                     int leftIcon, int rightIcon, View.OnClickListener leftListener,
                     View.OnClickListener rightListener, TextView.OnEditorActionListener editorListener,
                     int searchType) {
        this.searchType = searchType;
        this.searchListener = rightListener;
        if (backButton != null) {
            backButton.setOnClickListener(backListener);
            backButton.setText("<");
        }
        if (input != null) {
            input.setHint(hint);
            input.setOnEditorActionListener(editorListener);
        }
        setButton(leftButton, leftText, leftIcon, leftListener);
        setButton(rightButton, rightText, rightIcon, rightListener);
    }

    private static void setButton(Button button, String text, int icon, View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
            button.setBackgroundResource(0);
        } else if (icon != 0) {
            button.setText("");
            button.setBackgroundResource(icon);
        } else {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    /** The keyword typed, trimmed ("" when none). */
    public String getKeyword() {
        return input == null ? "" : input.getText().toString().trim();
    }

    /** Runs the search as a click on the search button would. */
    public void performSearch() {
        if (searchListener != null) {
            searchListener.onClick(rightButton);
        }
    }
}
