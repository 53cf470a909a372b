/*
 * Records a clip with a RecordButton into a file in the temp directory and passes the result to
 * GetRecord. The button writes to recordPath and calls onFinishedRecord when it stops. A path
 * whose file exists goes to handleRecordFile, which shows a progress dialog and calls
 * GetRecord.returnRecord on a background thread. It then hides the dialog and finishes the
 * activity on the UI thread. Back navigation sends an empty path through the same route.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import cn.zeffectn.view.recordbutton.view.RecordButton;

import com.ralreno.core.util.js.GetRecord;
import com.ralreno.oncon.R;

import java.io.File;

import unnamed.ChatMessageUtils;

public class RecordByJSActivity extends BaseActivity implements RecordButton.OnFinishedRecordListener {

    private RecordButton recordButton;
    /**
     * Built once when the class loads, so every instance in the process shares one file name: the
     * temp dir plus the millisecond count at load time.
     */
    private static final String recordPath = ChatMessageUtils.tempDir+System.currentTimeMillis()+".mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        setupRecordButton();
    }

    public void initLayout(){
        setContentView(R.layout.activity_record_byjs);
    }

    public void initViews(){
        recordButton = (RecordButton) findViewById(R.id.record_btn);
    }

    public void setupRecordButton(){
        recordButton.setSavePath(recordPath);
        recordButton.setOnFinishedRecordListener(this);
    }

    @Override
    public void onFinishedRecord(String audioPath) {
        if (audioPath != null) {
            // A null path, or one naming no file on disk, stops here with no dialog, and the
            // screen stays open.
            if(!new File(audioPath).exists()){
                audioPath = null;
            }
            if(audioPath!=null){
                handleRecordFile(audioPath);
            }
        }
    }

    private void handleRecordFile(final String path){
        showProgressDialog(R.string.dealing_record, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // GetRecord is fetched and called off the UI thread, so a slow returnRecord cannot
                // block the dialog, which stays up until the posted runnable hides it.
                final GetRecord getRecord = GetRecord.getInstance(RecordByJSActivity.this, null);
                getRecord.returnRecord(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.common_title_TV_left){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // An empty path goes through the same dialog, background call and finish as a real
        // recording, before the default back handling runs.
        handleRecordFile("");
        super.onBackPressed();
    }
}
