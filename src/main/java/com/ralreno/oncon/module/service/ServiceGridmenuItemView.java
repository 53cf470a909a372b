/*
 * A grid cell with an icon and a label for the service screen. Each constructor inflates
 * fragment_service_gridmenu_item into the view, binds img, txt and layout, and sizes the inner
 * layout to a quarter of the screen width by dp80, centered. A cell is then filled either from a
 * PersonAppData through setData or as the "more" entry through setAsMore, which opens
 * MoreActivity.
 */
package com.ralreno.oncon.module.service;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.FaceHelper;

import unnamed.NoOpClickListener;

public class ServiceGridmenuItemView extends RelativeLayout {
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.txt)
    TextView txt;

    @BindView(R.id.layout)
    LinearLayout layout;

    public ServiceGridmenuItemView(Context context) {
        super(context);
        init();
    }

    public ServiceGridmenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServiceGridmenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so cells built from XML and from code get the same content
     * and size.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_service_gridmenu_item, this);
        ButterKnife.bind(this);
        int width = FragmentBaseActivity.screenWidth / 4;
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.dp80);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width, height);
        params.addRule(CENTER_IN_PARENT);
        layout.setLayoutParams(params);
    }

    public void setData(PersonAppData data) {
        txt.setText(data.app_name);
        // Loads the app's logo from app_logo_url into img, passing R.drawable.app_default.
        FaceHelper.loadPicByGlide(getContext(), data.app_logo_url, "", R.drawable.app_default, img);
        setOnClickListener(new NoOpClickListener());
    }

    public void setAsMore() {
        txt.setText(R.string.more);
        img.setImageResource(R.drawable.ic_service_app_more);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the view's context; ServiceFragment builds cells with its Activity,
                // so no new-task flag is needed.
                Intent intent = new Intent(getContext(), MoreActivity.class);
                getContext().startActivity(intent);
            }
        });
    }
}
