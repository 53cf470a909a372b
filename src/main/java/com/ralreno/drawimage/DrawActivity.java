package com.ralreno.drawimage;

import android.app.Activity;
import android.os.Bundle;

/**
 * 画图界面：在画板上手绘。
 */
public class DrawActivity extends Activity {

    public DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawView = new DrawView(this);
        setContentView(drawView);
    }
}
