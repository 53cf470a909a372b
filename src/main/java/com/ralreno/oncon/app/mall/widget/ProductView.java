package com.ralreno.oncon.app.mall.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;

import unnamed.ProductItem;

/**
 * One product of the mall list, two to a row: its picture (square, as wide as the cell), name and
 * price. The left cell of a row keeps the gap between the two cells on its right.
 */
public class ProductView extends LinearLayout {

    private final ImageView imageView;
    private final TextView nameView;
    private final TextView priceView;

    public ProductView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        nameView = new TextView(context);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(nameView);
        priceView = new TextView(context);
        priceView.setTextColor(Color.parseColor("#FFE53935"));
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        priceView.setGravity(Gravity.LEFT);
        addView(priceView);
    }

    /** Shows the product in a cell width pixels wide; left tells the left cell of a row. */
    public void setProduct(ProductItem item, int width, boolean left) {
        LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        if (left) {
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.mall_product_margin_eachother);
        }
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.mall_product_margin_eachother);
        setLayoutParams(lp);
        imageView.setLayoutParams(new LayoutParams(width, width));
        nameView.setText(item.goodsName);
        priceView.setText(TextUtils.isEmpty(item.price) ? "" : "¥" + item.price);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.h_ic_product_default)
                .error(R.drawable.h_ic_product_default);
        Glide.with(getContext().getApplicationContext()).load(item.imageUrl).apply(options).into(imageView);
    }
}
