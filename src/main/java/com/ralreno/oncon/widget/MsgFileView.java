/*
 * Shows a file attachment in a chat message. It formats the file size as B, KB or MB, picks an
 * icon from the lowercased file extension, and shows that icon on the receive-side or send-side
 * image depending on the message direction. It then fills in the file name and size. The whole
 * bind is wrapped in a catch, so a failure part way through leaves the remaining views unchanged.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.text.DecimalFormat;

import unnamed.ImUtils;
import unnamed.FileUtils;

public class MsgFileView extends LinearLayout {

    /**
     * One icon view for each side of the bubble. setMessage makes at most one of them visible.
     */
    public ImageView sendIcon;
    public ImageView receiveIcon;
    public TextView fileNameText;
    public TextView fileSizeText;

    @TargetApi(21)
    public MsgFileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public MsgFileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MsgFileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgFileView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_file, this);
        sendIcon = (ImageView) findViewById(R.id.message_file_image);
        fileNameText = (TextView) findViewById(R.id.message_file_name);
        fileSizeText = (TextView) findViewById(R.id.message_file_size);
        receiveIcon = (ImageView) findViewById(R.id.message_file_image2);
    }

    public void setMessage(final SIXmppMessage sixmppMessage) {
        try {
            // The message's imageFileSize is treated as the file size in bytes.
            float fileSize = sixmppMessage.imageFileSize;
            DecimalFormat df = new DecimalFormat("0.##");
            String showFileSize = "";
            // The limits are strict: 1572864 bytes shows "1.5MB", exactly 1048576 falls through to
            // "1024KB", and 2048 shows "2KB".
            if (fileSize > 1024 * 1024) {
                fileSize = fileSize / 1024 / 1024f;
                showFileSize = df.format(fileSize) + "MB";
            } else if (fileSize > 1024) {
                fileSize = fileSize / 1024;
                showFileSize = df.format(fileSize) + "KB";
            } else {
                // A float is concatenated here without the formatter, so 500 bytes shows as
                // "500.0B".
                showFileSize = fileSize + "B";
            }
            // The extension is lowercased so that, for example, "PDF" and "pdf" map to the same
            // icon.
            String fileExt = FileUtils.getFileExtension(sixmppMessage.imageName).toLowerCase();
            final int fileIconId = ImUtils.getFileIconResId(fileExt);

            // A received file shows its icon on the receive side, and a sent file shows it on the
            // send side.
            if (sixmppMessage.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                receiveIcon.setVisibility(View.VISIBLE);
                receiveIcon.setImageResource(fileIconId);
                sendIcon.setVisibility(View.GONE);
            } else if (sixmppMessage.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                receiveIcon.setVisibility(View.GONE);
                sendIcon.setVisibility(View.VISIBLE);
                sendIcon.setImageResource(fileIconId);
            } else {
                // Any other source type hides both icons.
                sendIcon.setVisibility(View.GONE);
                receiveIcon.setVisibility(View.GONE);
            }
            // The name and size are set after the icons, so an exception earlier in the bind
            // leaves the previous name and size on screen.
            fileNameText.setText(sixmppMessage.imageName);
            fileSizeText.setText(showFileSize);
        } catch (Exception e) {
        }
    }
}
