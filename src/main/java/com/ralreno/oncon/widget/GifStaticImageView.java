/*
 * Shows a chat sticker image for a message. setMessage takes the part before the first dot of the
 * parsed message text, looks that name up in the current account's face store, and loads the image
 * through FaceHelper.loadGifByGlide. Records marked "0" load from a raw resource, and records
 * marked "1" load from their sub-URL. With no usable record the view shows a loading placeholder.
 * If the account has a bound phone number, it then asks AsyncRequester for the face data and loads
 * the image from the returned sub-URL, posting each step through a Handler.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.db.FaceHelper;

import unnamed.AsyncRequester;
import unnamed.CachePaths;
import unnamed.ChatMessageUtils;
import unnamed.ResourceLookup;
import unnamed.ServiceResult;

public class GifStaticImageView extends ImageView {
    public GifStaticImageView(Context context) {
        super(context);
    }

    public GifStaticImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GifStaticImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GifStaticImageView(Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMessage(SIXmppMessage msg){
        // faceName is the text before the first dot, so "smile.gif" gives "smile"; text without a
        // dot leaves it empty.
        String textContent = ChatMessageUtils.parseContactName(msg.textContent);
        String faceName = "";
        if (textContent.indexOf(".") >= 0) {
            faceName = textContent.substring(0, textContent.indexOf("."));
        }
        GifFaceData faceData = FaceHelper.getInstance(AccountData.getInstance().getUsername()).findImageByImageName(faceName);
        // "0" marks a face bundled with the app, whose raw resource id is looked up by faceName. A
        // failed lookup or load is only printed, and the image stays as it was.
        if (faceData != null && faceData.isdefault != null && faceData.isdefault.equals("0")) {// 本地表情
            try {
                int id = ResourceLookup.getRawId(faceName);
                FaceHelper.loadGifByGlide(getContext(), null, id, this, faceData);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (faceData != null && faceData.isdefault != null && faceData.isdefault.equals("1")) {
            // "1" marks a downloadable face: the URL is suburl plus faceName, a dot and the
            // record's extension, so the stored extension is used rather than the one in the
            // message text.
            String fullName = faceName.concat(".").concat(faceData.extension_name);

            CachePaths.cacheDir.concat(fullName);
            String urlstr = faceData.suburl.concat(fullName);
            FaceHelper.loadGifByGlide(getContext(), urlstr, 0, this,faceData);
            
        } else {// 无缓存数据
            // This branch covers no record, or a record with another isdefault value. Without a
            // bound phone number nothing is requested and the placeholder stays.
            final String phoneNo = AccountData.getInstance().getBindphonenumber();
            setImageResource(R.drawable.face_loading);
            try {
                if (!TextUtils.isEmpty(phoneNo)) {
                // new Handler() binds to the calling thread's Looper, so the request start and the
                // later image updates all run on the thread that called setMessage.
                final Handler handler = new Handler();
                final String fileName = textContent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AsyncRequester asyncRequester = new AsyncRequester(getContext(),
                                new AsyncRequester.FinishCallback() {
                                    @Override
                                    public void finish(ServiceResult result) {
                                        if (result != null) {
                                            final GifFaceData faceData = (GifFaceData) result.getData();
                                            if (faceData != null) {
                                                CachePaths.cacheDir.concat(fileName);
                                                // Here the full message text, extension included, is
                                                // appended to suburl, unlike the "1" branch, which
                                                // rebuilds the name.
                                                final String httpPath = faceData.suburl.concat(fileName);
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        FaceHelper.loadGifByGlide(getContext(), httpPath, 0, GifStaticImageView.this,faceData);
                                                    }
                                                });
                                            } else {
                                                // A result without data shows the placeholder again;
                                                // a null result changes nothing.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setImageResource(R.drawable.face_loading);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                        // The face is requested by phone number and the full file name, with no
                        // progress UI.
                        asyncRequester.setShowProgress(false);
                            asyncRequester.loadFaceImage(phoneNo, fileName);
                    }
                });
                }
            } catch (Throwable throwable) {
            }
        }

    }
}
