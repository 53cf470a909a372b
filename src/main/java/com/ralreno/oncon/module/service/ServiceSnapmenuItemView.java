/*
 * A shortcut cell for the service header. Each constructor inflates fragment_service_snapmenu_item
 * into the view and binds img and txt, which ServiceFragment sets directly to a label and icon
 * before adding the cell.
 */
package com.ralreno.oncon.module.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralreno.oncon.R;

public class ServiceSnapmenuItemView extends RelativeLayout {
        @BindView(R.id.service_header_item_iv)
    ImageView img;
    @BindView(R.id.service_header_item_tv)
    TextView txt;

    public ServiceSnapmenuItemView(Context context) {
        super(context);
        init();
    }

    public ServiceSnapmenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServiceSnapmenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all constructors, so cells built from XML and from code both get their child
     * views.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_service_snapmenu_item, this);
        ButterKnife.bind(this);
    }
}
