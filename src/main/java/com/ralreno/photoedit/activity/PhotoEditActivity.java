/*
 * Runs a photo editing screen that loads a background image and lets the user crop it in a
 * separate activity, write text on it, or doodle on it, saving accepted results to a timestamped
 * file next to the source. Loading and saving run on worker threads that set the shared bitmap
 * field and then post to the UI thread to show it and dismiss the progress dialog. Text and doodle
 * modes first write the current bitmap to a cache file. A Timer and Handler then poll until the
 * image layout has a nonzero width before that file is decoded into a TextLayer or DrawManager.
 * The save bar's ok and cancel callbacks branch on toolMode, which the function bar sets.
 */
package com.ralreno.photoedit.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jarlen.photoedit.scrawl.DrawingBoardView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.photoedit.view.BGBar;
import com.ralreno.photoedit.view.DrawToolBar;
import com.ralreno.photoedit.view.PhoneEditFuncBar;
import com.ralreno.photoedit.view.PhoneEditSaveBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ShareMenuManager;
import unnamed.BitmapLoader;
import unnamed.Brush;
import unnamed.CustomDialog;
import unnamed.DrawManager;
import unnamed.ImageItem;
import unnamed.ImageSaver;
import unnamed.ImageSelection;
import unnamed.PenStyle;
import unnamed.StringListHolder;
import unnamed.CameraPathHelper;
import unnamed.StringUtils;
import unnamed.TextItem;
import unnamed.TextLayer;

public class PhotoEditActivity extends BaseActivity implements OnClickListener {

    TitleView titleView;
    PhoneEditFuncBar funcBar;
    PhoneEditSaveBar saveBar;
    BGBar bgBar;

    LinearLayout imageLayout;
    ImageView imageView;
    DrawingBoardView drawingBoard;
    DrawToolBar drawToolBar;
    /**
     * Path of the source image from the launching intent; replaced by the crop output when request
     * 1034 returns, and used as the fallback wherever no edited file exists yet.
     */
    private String backgroundPath;
    /**
     * Recreated each time text or doodle mode starts; the matching handler cancels it once the
     * layout has been measured.
     */
    Timer timer;
    /**
     * Stays null until setupDrawBoard runs, so the doodle-mode pen listeners and the mode 2 branch
     * of onOk rely on the doodle timer having fired first.
     */
    DrawManager drawManager = null;
    /**
     * Parallel to toolLabels and indexed by the function bar position: 0 crop, 1 text, 2 doodle,
     * the same values stored in toolMode.
     */
    private int[] toolIcons = {R.drawable.photoedit_cut, R.drawable.photoedit_text, R.drawable.photoedit_doodle};
    private int[] toolLabels = {R.string.photo_edit_cut, R.string.photo_edit_writing, R.string.photo_edit_doodle};
    /**
     * Color resource ids, not color values; indices from DrawToolBar refer to this array, and
     * getResources().getColor resolves an entry only when it is applied.
     */
    private int[] colorPalette = {R.color.drawcolor1, R.color.drawcolor2, R.color.drawcolor3, R.color.drawcolor4, R.color.drawcolor5,
            R.color.drawcolor6, R.color.drawcolor7, R.color.drawcolor8, R.color.drawcolor9, R.color.drawcolor10, R.color.drawcolor11,
            R.color.drawcolor12};
    TextLayer textLayer;
    /**
     * Shared between worker threads and the UI thread; holds the most recently loaded or composed
     * image, which saveImageAsync writes and the image view shows.
     */
    Bitmap bitmap;
    /**
     * Fixed once in onCreate, so every save in one session overwrites the same file;
     * editedFile.exists() is what tells the rest of the class whether any edit was saved.
     */
    String editedPath;
    /**
     * A single file path, not a directory: text and doodle modes write the bitmap there and decode
     * it back with BitmapFactory.decodeFile.
     */
    String cacheDirPath;
    BitmapLoader bitmapLoader;
    File editedFile;
    /**
     * Stays FINISH unless the launching intent carries a "finishEvent" extra.
     */
    private ExitMode exitMode = ExitMode.FINISH;
    private ArrayList<AppAdData> adList = new ArrayList<AppAdData>();
    private int pendingValue = 0;
    /**
     * Written by the function bar listener and read by the save bar and draw tool listeners to
     * choose which mode's views to tear down or which pen to build.
     */
    public int toolMode = 0;
    /**
     * Holds a resource id; reset to the first palette entry each time text mode starts and applied
     * to each new text item in onActivityResult.
     */
    private int currentColor = colorPalette[0];
    ImageView addTextButton;
    ImageView backHistoryButton;

    /**
     * Chooses what the right title button does: SHARE opens the share menu on the current image,
     * FINISH returns the paths through setResult.
     */
    public enum ExitMode {
        FINISH, SHARE


    }

    /**
     * Receives the doodle timer's ticks on the UI thread; ticks that arrive before the layout has
     * a width are ignored and the next tick, one second later, tries again.
     */
    final Handler drawBoardHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    if (imageLayout.getWidth() != 0) { //等待布局测量完成
                        timer.cancel();//关闭定时器
                        setupDrawBoard();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Same polling as drawBoardHandler, but for text mode; it builds the TextLayer instead of the
     * drawing board.
     */
    final Handler scrawlHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (imageLayout.getWidth() != 0) {
                        timer.cancel();//关闭定时器
                        addScrawlView();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private MessageHandler messageHandler = new MessageHandler();



    /**
     * Views must be found before bindListeners attaches to them. The "BackgroundBitmapPath" extra
     * is required, and its file name must contain a dot, because the suffix is taken from the last
     * one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoedit_activity);


        initViews();
        bindListeners();

        cacheDirPath = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + "drawcache";

        bitmapLoader = new BitmapLoader(this);
        backgroundPath = getIntent().getExtras().getString("BackgroundBitmapPath");
        if (getIntent().hasExtra("finishEvent")) {
            exitMode = (ExitMode) getIntent().getSerializableExtra("finishEvent");
        }
        File file = new File(backgroundPath);
        String fileName = file.getName();
        String suffix = fileName.substring(fileName.lastIndexOf("."));
        // For example, /sdcard/DCIM/a.jpg gives /sdcard/DCIM/oncon<current millis>.jpg in the same
        // folder with the same extension.
        editedPath = file.getParentFile().getAbsolutePath() + "/oncon" + System.currentTimeMillis() + suffix;
        editedFile = new File(editedPath);
        // Passing false loads without saving, so no edited file exists until the first accepted
        // edit, and the right title button returns the original path.
        loadBackground(backgroundPath, false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share menu that the right title button may have created through
        // ShareMenuManager.getInstance(this).
        ShareMenuManager.release();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title_layout);
        funcBar = (PhoneEditFuncBar) findViewById(R.id.func_bar);

        funcBar.setFuncs(toolIcons, toolLabels);



        // The picker icon is hidden here even though bindListeners still attaches a listener to
        // it.
        funcBar.divider.setVisibility(View.GONE);
        funcBar.resIcon.setVisibility(View.GONE);


        saveBar = (PhoneEditSaveBar) findViewById(R.id.save_bar);

        bgBar = (BGBar) findViewById(R.id.bg_bar);

        imageLayout = (LinearLayout) findViewById(R.id.image_layout);

        imageView = (ImageView) findViewById(R.id.imageView);
        drawingBoard = (DrawingBoardView) findViewById(R.id.drawView);

        drawToolBar = (DrawToolBar) findViewById(R.id.draw_bar);
        // The positions reported by onColorSelected and selectedColorIndex index into this same
        // palette.
        drawToolBar.setColorlist(colorPalette);

        addTextButton=(ImageView)findViewById(R.id.addtext);
        backHistoryButton=(ImageView)findViewById(R.id.backHis);


    }


    private void bindListeners() {


        // Clears ImageSelection's static selection state before opening a picker limited to one
        // image; the choice comes back under request code 200100.
        funcBar.resIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSelection.clearSelected();
                ImageSelection.allImages.clear();
                ImageSelection.currentFolderName = "";
                Intent it = new Intent(PhotoEditActivity.this, FriendCicleSelectImageActivity.class);
                it.putExtra("need_select", 1);
                it.putExtra("show_limit_num", "1");
                it.putExtra("channel", "btn_im_image");
                startActivityForResult(it, 200100);

            }
        });

        funcBar.listener = new PhoneEditFuncBar.OnFuncSelectListener() {
            @Override
            public void onFuncSelected(int i) {
                toolMode = i;
                saveBar.titleView.setText(toolLabels[i]);
                // Crop is done in another activity; its result arrives in onActivityResult under
                // request code 1034.
                if (i == 0) {
                    startCrop();
                }else if (i == 1) {
                    // Text mode hides the brush size controls and the history button, shows the
                    // add-text button, and swaps the function bar for the save bar.
                    currentColor = colorPalette[0];
                    imageView.setVisibility(View.GONE);
                    drawToolBar.brushSizeLayout.setVisibility(View.GONE);
                    backHistoryButton.setVisibility(View.GONE);
                    drawToolBar.setVisibility(View.VISIBLE);
                    addTextButton.setVisibility(View.VISIBLE);
                    funcBar.setVisibility(View.GONE);
                    saveBar.setVisibility(View.VISIBLE);
                    titleView.setLeftImgVisible(false);
                    titleView.setRightImgVisible(false);

                    // The cache file must be written before the timer starts, because
                    // addScrawlView decodes it. If the save fails, the mode is cancelled before
                    // the timer starts.
                    try {
                        ImageSaver.saveBitmap(PhotoEditActivity.this, cacheDirPath, false, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        toastToMessage(getString(R.string.photo_edit_writing) + getString(R.string.fail));
                        saveBar.listener.onCancel();
                        return;
                    }

                    timer =new Timer();
                    TimerTask task =new TimerTask(){
                        public void run(){
                            Message message =new Message();
                            message.what=1;
                            scrawlHandler.sendMessage(message);
                        }

                    };
                    // First tick after 10 ms, then one per second until the handler sees a
                    // measured layout and cancels.
                    timer.schedule(task, 10, 1000);
                } else if (i == 2) {
                    // Doodle mode shows the brush size controls and the history button but not the
                    // add-text button.
                    imageView.setVisibility(View.GONE);
                    drawToolBar.brushSizeLayout.setVisibility(View.VISIBLE);
                    backHistoryButton.setVisibility(View.VISIBLE);
                    drawToolBar.setVisibility(View.VISIBLE);
                    funcBar.setVisibility(View.GONE);
                    saveBar.setVisibility(View.VISIBLE);
                    titleView.setLeftImgVisible(false);
                    titleView.setRightImgVisible(false);

                    try {
                        ImageSaver.saveBitmap(PhotoEditActivity.this, cacheDirPath, false, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        toastToMessage(getString(R.string.photo_edit_doodle) + getString(R.string.fail));
                        saveBar.listener.onCancel();
                        return;
                    }

                    timer =new Timer();
                    TimerTask task =new TimerTask(){
                        public void run(){
                            Message message =new Message();
                            message.what=1;
                            drawBoardHandler.sendMessage(message);
                        }
                    };
                    timer.schedule(task, 10, 1000);
                }
            }
        };
        saveBar.listener = new PhoneEditSaveBar.OnSaveActionListener() {
            @Override
            public void onCancel() {
                // Cancel reloads the last saved image (edited file, else background), which
                // discards the in-memory result of the mode. It is also called when writing the
                // cache file fails.
                funcBar.setVisibility(View.VISIBLE);
                saveBar.setVisibility(View.GONE);
                loadEditedImage();
                if (toolMode == 0) {
                    bgBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                } else if (toolMode == 1) {
                    addTextButton.setVisibility(View.GONE);
                    drawToolBar.setVisibility(View.GONE);
                    imageLayout.removeView(textLayer);
                    imageView.setVisibility(View.VISIBLE);
                } else if (toolMode == 2) {
                    backHistoryButton.setVisibility(View.GONE);
                    drawToolBar.setVisibility(View.GONE);
                    drawingBoard.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
                titleView.setLeftImgVisible(true);
                titleView.setRightImgVisible(true);
            }

            @Override
            public void onOk() {
                // Ok makes bitmap hold the mode's result and then writes it to editedPath. For
                // crop, bitmap already holds the crop output loaded in onActivityResult.
                funcBar.setVisibility(View.VISIBLE);
                saveBar.setVisibility(View.GONE);
                if (toolMode == 0) {
                    bgBar.setVisibility(View.GONE);
                } else if (toolMode == 1) {
                    textLayer.commit();
                    // The result is the whole layer rendered at its view size, e.g. a 720 by 960
                    // layer gives an ARGB_8888 bitmap of 720*960*4 = 2,764,800 bytes.
                    bitmap = Bitmap.createBitmap(textLayer.getWidth(), textLayer.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    textLayer.draw(canvas);
                    addTextButton.setVisibility(View.GONE);
                    drawToolBar.setVisibility(View.GONE);
                    imageLayout.removeView(textLayer);
                    imageView.setVisibility(View.VISIBLE);
                } else if (toolMode == 2) {
                    bitmap = drawManager.getBitmap();
                    backHistoryButton.setVisibility(View.GONE);
                    drawToolBar.setVisibility(View.GONE);
                    drawingBoard.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
                saveImageAsync();
                titleView.setLeftImgVisible(true);
                titleView.setRightImgVisible(true);
            }
        };
        bgBar.listener = new BGBar.OnBgSelectListener() {
            @Override
            public void onBgSelected(int id, String bg) {

            }
        };
        // In text mode a color choice only records the resource id for the next text item. In
        // doodle mode it builds a new marker brush at the current brush size and registers it as
        // the water pen.
        drawToolBar.toolListener = new DrawToolBar.OnToolListener() {
            @Override
            public void onColorSelected(int position) {
                if (toolMode == 1) {
                    currentColor = colorPalette[position];
                } else if (toolMode == 2) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
                    Brush brush = new Brush();
                    brush.setBitmap(bitmap);
                    brush.setMode(1);
                    brush.setWidth(drawToolBar.brushSize);
                    brush.setColor(getResources().getColor(colorPalette[position]));
                    drawManager.addPen(PenStyle.Mode.PEN_WATER, brush);
                }
            }

            @Override
            public void onDefaultColorClick() {
                if (toolMode == 1) {

                } else if (toolMode == 2) {
                    // The eraser pen gets its own bitmap and a fixed color value instead of a
                    // palette entry.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eraser);
                    drawManager.addPen(PenStyle.Mode.PEN_ERASER, bitmap, 0xFFADB8BD);
                }
            }
        };


        // A size change rebuilds the marker pen with the currently selected palette color, so
        // color and size stay combined.
        drawToolBar.brushListener = new DrawToolBar.OnBrushSizeListener() {
            @Override
            public void onBrushSizeChanged(int size) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
                Brush brush = new Brush();
                brush.setBitmap(bitmap);
                brush.setMode(1);
                brush.setWidth(size);
                brush.setColor(getResources().getColor(colorPalette[drawToolBar.selectedColorIndex]));
                drawManager.addPen(PenStyle.Mode.PEN_WATER, brush);
            }
        };
        // The typed text returns under request code 1033 and becomes a new item on the text layer.
        addTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openAddText();
            }
        });
        backHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                drawingBoard.a();
            }
        });
    }

    /**
     * Nothing runs unless resultCode is RESULT_OK. Each request code matches a launch made in this
     * class or in startCrop, openAddText or the picker listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath = null;
        if (resultCode == RESULT_OK) {
            if(requestCode == 1||requestCode == 1001){//拍照
                // After a camera result the photo is compressed in place at the helper's path; if
                // the file is missing, a toast is shown and the rest of the handling is skipped.
                imagePath = CameraPathHelper.getPath();
                File imageFile = new File(imagePath);
                if(imageFile!= null && imageFile.exists()){
                    // 压缩图片
                    ThumbnailUtils.createImageThumbnail(imagePath, imagePath, 1, false);
                }
                if (imageFile != null && !imageFile.exists()) {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
            }else if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("imagepath");
                    loadBackground(path, true);
                }
            } else if (requestCode == 1034) {
                if (resultCode == RESULT_OK) {

                    // The crop activity was asked to write to editedPath, so the returned path
                    // becomes the new background and is loaded with edited=true, which saves it
                    // again as the edited file.
                    backgroundPath = data.getStringExtra("BackgroundBitmapPath");
                    loadBackground(backgroundPath, true);
                }
            }
            if (200100 == requestCode) {//选择相册图片
                List<ImageItem> imageItemList = ImageSelection.getSelectedImages();
                // Only the first selected image is used, and only if its file exists; the shared
                // selection lists are cleared either way.
                if(imageItemList!= null && imageItemList.size() > 0){
                    ImageItem imageItem = imageItemList.get(0);
                    if(imageItem!= null && !StringUtils.isEmpty(imageItem.imagePath)){
                        File imageFile = new File(imageItem.imagePath);
                        if(imageFile!= null && imageFile.exists()){
                            loadBackground(imageItem.imagePath, true);

                        }
                    }
                    StringListHolder.list.clear();
                    ImageSelection.allImages.clear();
                }
            }
            // For request code 1 imagePath holds the camera path; the filter activity's result
            // comes back under request code 3.
            if (requestCode == 1 || requestCode == 2) {
                Intent intent = new Intent(this, ImageFilterActivity.class);
                intent.putExtra("image_path", imagePath);
                startActivityForResult(intent, 3);
            }

            if (requestCode == 1033) {
                String text = data.getStringExtra("text");
                // The new item takes currentColor, and the click listener makes any later tap on a
                // text item open the edit dialog for it.
                TextItem item = bitmapLoader.createText(text, textLayer, 5, 150, 100);
                if (item != null) {
                    item.setColor(getResources().getColor(currentColor));
                    item.refresh();
                    textLayer.addText(item);
                    textLayer.setOnListener(new TextLayer.OnTextClickListener() {
                        @Override
                        public void onClick(TextItem item) {
                            showTextEditDialog(item);
                        }
                    });

                }
            }


        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The left button finishes without setting a result.
        if (R.id.common_title_TV_left == v.getId()) {

            finish();

        } else if (R.id.common_title_TV_right == v.getId()) {

            if (ExitMode.SHARE == exitMode) {
                // Any existing share menu is released before getInstance(this) is asked for one,
                // and the edited image is offered when its file exists, otherwise the background.
                ShareMenuManager.release();
                ShareMenuManager.getInstance(this).setCancelable(false);
                if (editedFile.exists()) {
                    ShareMenuManager.getInstance(this).show(
                            findViewById(R.id.topLayout), editedPath);
                } else {
                    ShareMenuManager.getInstance(this).show(
                            findViewById(R.id.topLayout),
                            backgroundPath);
                }
                ShareMenuManager.getInstance(this).share();
            } else {
                Intent intent = new Intent();
                // OBackgroundBitmapPath carries the current background, and BackgroundBitmapPath
                // carries the edited file, or the background again if nothing was saved.
                intent.putExtra("OBackgroundBitmapPath", backgroundPath);
                if (editedFile.exists()) {
                    intent.putExtra("BackgroundBitmapPath", editedPath);
                } else {
                    intent.putExtra("BackgroundBitmapPath", backgroundPath);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * If loading throws, bitmap keeps its previous value. The finally block still shows that value
     * and hides the dialog, so the spinner never stays up.
     */
    private void loadBackground(final String path, final boolean edited) {

        showProgressDialog(R.string.photo_loading, true);
        new Thread(new Runnable() {

            public void run() {

                try {
                    bitmap = bitmapLoader.load(path);
                    // Saving on the same worker thread makes editedFile exist before the UI is
                    // updated.
                    if (edited) {
                        saveEditedImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);

                            hideProgressDialog();
                        }
                    });
                }

            }

        }).start();
    }

    /**
     * The drawing board is sized in pixels to match the decoded cache bitmap. The DrawManager
     * starts with a water pen in the first palette color before the board is made visible.
     */
    private void setupDrawBoard() {
        new BitmapLoader(PhotoEditActivity.this);

        final Bitmap localbmp = BitmapFactory.decodeFile(cacheDirPath);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(localbmp.getWidth(), localbmp.getHeight());
        drawingBoard.setLayoutParams(layoutParams);

        drawManager = new DrawManager(this, drawingBoard, localbmp);

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
        drawManager.addPen(PenStyle.Mode.PEN_WATER, b, getResources().getColor(R.color.drawcolor1));
        if (drawingBoard.getVisibility() != View.VISIBLE)
            drawingBoard.setVisibility(View.VISIBLE);
    }

    /**
     * The text layer is sized to the cached bitmap and added to imageLayout; onOk and onCancel
     * remove it again.
     */
    private void addScrawlView() {
        final Bitmap localbmp = BitmapFactory.decodeFile(cacheDirPath);
        textLayer = new TextLayer(this, localbmp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(localbmp.getWidth(), localbmp.getHeight());
        textLayer.setLayoutParams(layoutParams);
        imageLayout.addView(textLayer);
        textLayer.setMultiAdd(true);
    }

    private void openAddText() {
        startActivityForResult(new Intent(this, PhotoEdit_AddTextActivity.class), 1033);
    }

    /**
     * Message 6 stores arg1 in pendingValue. Messages 4 and 5 show an error toast and hide the
     * progress dialog, and any other code is ignored.
     */
    class MessageHandler extends Handler {

        private MessageHandler() {
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    pendingValue = msg.arg1;
                    break;
                case 4:
                    toastToMessage(R.string.moreapp_sdcard_not_exist);
                    hideProgressDialog();
                    break;
                case 5:
                    toastToMessage(R.string.moreapp_download_fail);
                    hideProgressDialog();
                    break;
            }
        }

    }

    /**
     * The positive button replaces the tapped item's text with what was typed and redraws it.
     */
    private void showTextEditDialog(final TextItem item) {
        final EditText editText = new EditText(this);
        new CustomDialog.Builder(this).setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String text = editText.getText().toString();
                item.setText(text);
                item.refresh();
            }
        }).show();
    }

    /**
     * Prefers the edited file and falls back to the original. Each load is tried plainly first; if
     * that throws anything, including an Error, it is retried through the overload that takes the
     * image view.
     */
    private void loadEditedImage() {
        showProgressDialog(R.string.photo_loading, true);
        new Thread(new Runnable() {

            public void run() {

                try {
                    try {
                        if (editedFile.exists()) {
                            try {
                                bitmap = bitmapLoader.load(editedPath);
                            } catch (Throwable t) {
                                bitmap = bitmapLoader.load(editedPath, imageView);

                            }

                        } else {
                            try {
                                bitmap = bitmapLoader.load(backgroundPath);
                            } catch (Throwable t) {
                                bitmap = bitmapLoader.load(backgroundPath, imageView);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                } finally {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);

                            hideProgressDialog();
                        }
                    });
                }

            }

        }).start();
    }


    /**
     * Runs on the caller's thread, which is the loadBackground worker; a failed write is only
     * printed, and editedFile then stays absent or keeps its previous content.
     */
    private void saveEditedImage() {
        try {
            ImageSaver.saveBitmap(this, editedPath, false, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The save runs off the UI thread. The image view is refreshed and the dialog dismissed
     * whether or not the write succeeded.
     */
    private void saveImageAsync() {
        showProgressDialog(R.string.photo_loading, true);
        new Thread(new Runnable() {

            public void run() {

                try {
                    try {
                        ImageSaver.saveBitmap(PhotoEditActivity.this, editedPath, false, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);

                            hideProgressDialog();
                        }
                    });
                }

            }

        }).start();
    }

    /**
     * Crop starts from the edited image when one exists, else the background, and is always told
     * to write its output to editedPath.
     */
    private void startCrop() {
        Intent intent = new Intent(this, PhotoEdit_ImageCropActivity.class);
        if(editedFile.exists()){
            intent.putExtra("OBackgroundBitmapPath", editedPath);
        }else{
            intent.putExtra("OBackgroundBitmapPath", backgroundPath);
        }

        intent.putExtra("BackgroundBitmapPath", editedPath);
        startActivityForResult(intent, 1034);
    }
}
