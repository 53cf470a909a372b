// Stand-in for the PswText widget (rokudol.com.pswtext): a six-digit payment password field.
// As in the library's release build, its callback interface is named a (with a(String)) and a()
// clears the field.
package rokudol.com.pswtext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PswText extends EditText {

    /** Hears the password once all six digits are in. */
    public interface a {
        void a(String password);
    }

    private static final int LENGTH = 6;

    private a callback;

    public PswText(Context context) {
        this(context, null);
    }

    public PswText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setLetterSpacing(1f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH && callback != null) {
                    callback.a(s.toString());
                }
            }
        });
    }

    public void setInputCallBack(a callback) {
        this.callback = callback;
    }

    /** Clears the digits entered. */
    public void a() {
        setText("");
    }
}
