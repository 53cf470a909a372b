/*
 * Shows one avatar full screen by passing the path from the intent's "avatar" extra, an empty
 * string and a drawable resource to FaceHelper.loadPicByGlide, which fills a PhotoView.
 */
package com.ralreno.oncon.activity.connections;

import android.app.Activity;
import android.os.Bundle;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.photoview.PhotoView;

public class AvatarViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);

        String path = getIntent().getStringExtra("avatar");

        PhotoView photoView = (PhotoView)findViewById(R.id.iv_photo);
        FaceHelper.loadPicByGlide(AvatarViewerActivity.this, path, "", R.drawable.face_loading, photoView);

    }

}
