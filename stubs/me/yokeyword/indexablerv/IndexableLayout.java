// Stand-in for the IndexableRecyclerView library's IndexableLayout (me.yokeyword.indexablerv, not
// served by a registry): a RecyclerView with a letter bar at the right edge; touching a letter
// scrolls to that section of the app's SectionedListAdapter and shows the letter in an overlay.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.SectionedListAdapter;

public class IndexableLayout extends FrameLayout {

    /** The letter bar shows only the letters that have items. */
    public static final int MODE_FAST = 0;
    /** The letter bar shows A to Z and # whether they have items or not. */
    public static final int MODE_ALL_LETTERS = 1;

    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private final TextView overlay;
    private SectionedListAdapter<?> adapter;
    private int compareMode = MODE_FAST;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));
        overlay = new TextView(context);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(View.GONE);
        setOverlayStyle_MaterialDesign(Color.GRAY);
        addView(overlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(SectionedListAdapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                indexBar.invalidate();
            }
        });
        indexBar.invalidate();
    }

    /** The overlay that shows the touched letter: a round box of the given colour. */
    public void setOverlayStyle_MaterialDesign(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        overlay.setBackground(bg);
    }

    /** MODE_FAST or MODE_ALL_LETTERS: which letters the bar shows. */
    public void setCompareMode(int mode) {
        compareMode = mode;
        indexBar.invalidate();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private List<String> letters() {
        List<String> sections = adapter == null ? new ArrayList<String>() : adapter.getSections();
        if (compareMode != MODE_ALL_LETTERS) {
            return sections;
        }
        List<String> all = new ArrayList<String>();
        for (char c = 'A'; c <= 'Z'; c++) {
            all.add(String.valueOf(c));
        }
        all.add("#");
        return all;
    }

    private void select(String letter) {
        overlay.setText(letter);
        overlay.setVisibility(View.VISIBLE);
        int position = adapter == null ? -1 : adapter.getSectionPosition(letter);
        if (position >= 0) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndexBar(Context context) {
            super(context);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            List<String> letters = letters();
            if (letters.isEmpty()) {
                return;
            }
            float cell = (float) getHeight() / letters.size();
            for (int i = 0; i < letters.size(); i++) {
                canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            List<String> letters = letters();
            if (letters.isEmpty()) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                overlay.setVisibility(View.GONE);
                return true;
            }
            int index = (int) (event.getY() / getHeight() * letters.size());
            index = Math.max(0, Math.min(letters.size() - 1, index));
            select(letters.get(index));
            return true;
        }
    }
}
