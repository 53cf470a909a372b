/*
 * Lets the user browse external storage from its root and pick one file, returning its path as the
 * activity result. loadFiles builds each listing into the shared items list that the adapter
 * renders, with directories placed before files. Opening a directory or going up changes
 * currentPath and posts a message to the handler. The handler then updates the path label, reloads
 * the items and refreshes the list. The back key and the back buttons close the screen only when
 * the label shows the root path.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig2;
import unnamed.FileUtils;
import unnamed.FileSelectAdapter;

/**
 * sd卡文件浏览
 */
public class FileSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Set once when the class loads; it is both the starting directory and the level at which back
     * closes the screen.
     */
    public static final String rootPath = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    private String currentPath;
    TextView pathText;
    ListView fileList;
    FileSelectAdapter fileAdapter;
    /**
     * Shared with the adapter, so loadFiles refills this list in place rather than replacing it.
     */
    ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    /**
     * Created along with the activity on the main thread, so its messages update views on that
     * thread.
     */
    private FileSelectHandler handler = new FileSelectHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.app_im_file_select);
        pathText = (TextView) findViewById(R.id.app_im_file_select_path);
        pathText.setText(rootPath);
        fileList = (ListView) findViewById(R.id.app_im_file_select_list);

        initFields();
    }

    private void initFields() {
        currentPath = rootPath;
        loadFiles();
        fileAdapter = new FileSelectAdapter(this, items);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_TV_left:
            case R.id.app_im_file_select_path_bak:
                // The label, not currentPath, decides where to go up from; the two hold the same
                // path after each handler refresh. From "<root>/Download/a", one back goes to
                // "<root>/Download", a second back goes to the root, and a third finishes.
                if (pathText.getText().toString().equalsIgnoreCase(rootPath)) {
                    finish();
                } else {
                    currentPath = new File(pathText.getText().toString())
                            .getParentFile().getAbsolutePath();
                    handler.sendEmptyMessage(1);	// 刷新目录
                }
                
                break;
            case R.id.common_title_TV_right:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pathText.getText().toString().equalsIgnoreCase(rootPath)) {
                finish();
            } else {
                currentPath = new File(pathText.getText().toString())
                        .getParentFile().getAbsolutePath();
                handler.sendEmptyMessage(1);	// 刷新目录
            }
            // Back is always consumed here; other keys return false without calling the
            // superclass.
            return true;
        }
        return false;
    }

    private void loadFiles() {
        File[] tfiles = null;
        try {
            tfiles = FileUtils.listSortedFiles(new File(currentPath));
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        // On a listing failure the toast is shown and items keep the previous directory's entries.
        if (tfiles == null) {
            toastToMessage(R.string.sd_card_read_err);
        } else {

            ArrayList<HashMap<String, Object>> dirItems = new ArrayList<HashMap<String, Object>>();
            ArrayList<HashMap<String, Object>> fileItems = new ArrayList<HashMap<String, Object>>();

            HashMap<String, Object> fitem;
            for (File file : tfiles) {
                // A directory whose listFiles returns null is left out, as is any entry that is
                // neither a directory nor a file.
                if (file.isDirectory() && file.listFiles() != null) {
                    fitem = new HashMap<String, Object>();
                    fitem.put("name", file.getName());
                    fitem.put("path", file.getPath());
                    fitem.put("type", FileSelectAdapter.FileType.DIR);
                    dirItems.add(fitem);
                } else if (file.isFile()) {
                    fitem = new HashMap<String, Object>();
                    fitem.put("name", file.getName());
                    fitem.put("path", file.getPath());
                    fitem.put("type", FileSelectAdapter.FileType.FILE);
                    fileItems.add(fitem);
                }
            }
            // Directories come first, then files, each in the order listSortedFiles returned them.
            items.clear();
            items.addAll(dirItems);
            items.addAll(fileItems);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

        // 列表项不存在时无操作
        if (items == null || items.size() <= arg2) {
            return;
        }

        if (items.get(arg2).get("type") == FileSelectAdapter.FileType.DIR) {
            currentPath = (String) items.get(arg2).get("path");
            handler.sendEmptyMessage(2);	// 刷新目录
        } else if (items.get(arg2).get("type") == FileSelectAdapter.FileType.FILE) {
            // A picked file returns RESULT_OK with its path in the "path" extra and closes the
            // screen.
            Intent intent=new Intent();
            intent.putExtra("path", (String)items.get(arg2).get("path"));
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    class FileSelectHandler extends Handler {

        private FileSelectHandler() {}

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Messages 1 (going up) and 2 (opening a directory) do the same refresh: set the
                // label, reload, then notify the adapter.
                case 1:

                    pathText.setText(currentPath);
                    loadFiles();
                    fileAdapter.notifyDataSetChanged();
                    break;		// 刷新目录

                case 2:

                    pathText.setText(currentPath);
                    loadFiles();
                    fileAdapter.notifyDataSetChanged();
                    break;		// 刷新目录
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

}
