package com.ralreno.photoedit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 添加文字: the text typed here goes back to the photo editor as the extra "text"; an empty text
 * cancels.
 */
public class PhotoEdit_AddTextActivity extends Activity {

    EditText textEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textEdit = new EditText(this);
        textEdit.setHint("请输入文字");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithText(textEdit.getText().toString());
            }
        });
        layout.addView(textEdit);
        layout.addView(ok);
        setContentView(layout);
    }

    void finishWithText(String text) {
        if (TextUtils.isEmpty(text.trim())) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("text", text));
        }
        finish();
    }
}
