package com.ralreno.oncon.activity.publicaccount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;

/**
 * One page of the "my public accounts" screen: a grid of COLUMNS x ROWS account icons, each cell
 * a quarter of the screen wide.
 */
public class PublicAccountGridView extends GridView {

    public static final int COLUMNS = 4;
    public static final int ROWS = 3;

    /** How many accounts one page shows. */
    public int pageSize = COLUMNS * ROWS;
    /** The size of one cell in pixels. */
    public int itemWidth;
    public int itemHeight;

    public PublicAccountGridView(Context context) {
        super(context);
        itemWidth = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        itemHeight = itemWidth * 5 / 4;
        setNumColumns(COLUMNS);
        setColumnWidth(itemWidth);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setVerticalScrollBarEnabled(false);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
}
