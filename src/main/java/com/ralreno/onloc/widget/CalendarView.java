/*
 * Draws a 6-by-7 month grid over an ImageView and marks each day from attendance data. The
 * displayed month lives in mHelper. Every change to it (setTimeInMillis, nextMonth, previousMonth,
 * goToday) and every layout pass rebuilds mCells through initCells, followed by a redraw where the
 * method requests one. initCells sizes square cells from the view width, classifies each slot as
 * current, previous or next month, and picks a style from the host activity's holiday check and
 * the results map. onDraw paints mCells and onTouchEvent passes hit cells to the listener.
 */
package com.ralreno.onloc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.AttendanceAbility;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.entry.AttendanceResultSearch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CalendarView extends ImageView {
    /**
     * Supplies the displayed year, month and per-row day numbers; it is replaced, not adjusted,
     * when jumping to a given date.
     */
    MonthDisplayHelper mHelper;
    private Calendar mRightNow = null;
    private Cell[][] mCells = new Cell[6][7];//标题不计
    private OnCellTouchListener mOnCellTouchListener = null;
    private Context context;
    /**
     * Attendance records whose key text before the first space is compared with each cell's date;
     * while null, no day is coloured from attendance.
     */
    private Map<String,AttendanceResultSearch> results;
    
    private static float CELL_TEXT_SIZE = 24;
    public static float screenDensity;
    /**
     * Static, so every CalendarView shares the last computed value; it is used as both width and
     * height of a cell.
     */
    private static int CELL_WIDTH ;

	Drawable mDecoraYellow=null,mDecoraRed=null,mDecoraGray=null;

	/**
	 * whichMonth codes for DayCell; the one-argument DayCell constructor stores -1, which equals
	 * PREVIOUS_MOUNT.
	 */
	public static final int CURRENT_MOUNT = 0;
	public static final int PREVIOUS_MOUNT = -1;
	public static final int NEXT_MOUNT = 1;
	
    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initCalendarView();
    }

    public CalendarView(Context context) {
        this(context, null);
        this.context = context;
        initCalendarView();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initCalendarView();
    }

    /**
     * The Context must be a BaseActivity whose mAbility is an AttendanceAbility, because initCells
     * casts both for the holiday check.
     */
    private void initCalendarView() {
        mRightNow = Calendar.getInstance();
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),mRightNow.get(Calendar.MONTH),mRightNow.getFirstDayOfWeek());
        mDecoraYellow=context.getResources().getDrawable(R.drawable.w_calendar_yellow);
        mDecoraGray=context.getResources().getDrawable(R.drawable.w_calendar_gray);
        mDecoraRed=context.getResources().getDrawable(R.drawable.w_calendar_red);
    }

    protected void initCells() {
		// getWidth() is 0 before the first layout, giving empty cell rects until onLayout runs
		// this again. A 700-pixel-wide view gives 100-pixel cells.
		CELL_WIDTH = getWidth()/7;

		DayCell[][] cells = new DayCell[6][7];
		//当前和上一月占格子
        for (int i = 0; i < cells.length; i++) {
            int[] week = mHelper.getDigitsForRow(i);
            for (int j = 0; j < week.length; j++) {
                if (mHelper.isWithinCurrentMonth(i, j)){
                	cells[i][j] = new DayCell(week[j], CURRENT_MOUNT);
                }else{
                	// Outside days in the first row belong to the previous month (DayCell(day)
                	// stores -1); outside days in any later row belong to the next month.
                	if (i==0){
                		cells[i][j] = new DayCell(week[j]);
                	}else{
                		cells[i][j] = new DayCell(week[j], NEXT_MOUNT);
                	}
                }
            }
        }
        
		// rect moves right one cell per column, then down one row with left and right reset. With
		// 100-pixel cells, mCells[1][2] gets (200,100,300,200), and each cell gets its own copy.
		Rect rect = new Rect(0, 0, CELL_WIDTH, CELL_WIDTH);
		Calendar cal=Calendar.getInstance();
        for (int i = 0; i < mCells.length; i++) {
            for (int j = 0; j < mCells[i].length; j++) {
        		// Rebuilds the slot's date from the displayed year and zero-based month, the row
        		// as WEEK_OF_MONTH and the column as DAY_OF_WEEK (1 = Sunday), then formats it for
        		// matching result keys.
        		cal.set(Calendar.YEAR,getYear());
        		cal.set(Calendar.MONTH,getMonth());
        		cal.set(Calendar.WEEK_OF_MONTH, i+1);
        		cal.set(Calendar.DAY_OF_WEEK, j+1);
        		String date = DateUtil.getDateString(cal.getTime(), "-");
        		
        		List<AttendanceResultSearch> dailyResult = new ArrayList<AttendanceResultSearch>();
        		if(results != null){
        			// Scans the whole map for each of the 42 slots; a key matches when its part
        			// before the first space equals the date, ignoring case.
        			for(Map.Entry<String, AttendanceResultSearch> entry : results.entrySet()){
        				if(date.equalsIgnoreCase(entry.getKey().split(" ")[0])){
        					dailyResult.add(entry.getValue());
        				}
        			}
        		}
        		
               if (cells[i][j].whichMonth == CURRENT_MOUNT) {
        			// Holidays take precedence: they get a RedCell with no decoration whatever the
        			// day's records hold.
        			if(((AttendanceAbility)((BaseActivity)context).mAbility).isHoliday(date)){
        				mCells[i][j] = new RedCell(cells[i][j].day+"", new Rect(rect), CELL_TEXT_SIZE, null);
        			}else if(dailyResult != null && dailyResult.size()> 0){
        				// 如果签到考勤中有一次异常，则当前天为红色
        				for(int k=0; k < dailyResult.size(); k++){
		        			AttendanceResultSearch result = dailyResult.get(k);
		        			if(result!= null && ("3".equalsIgnoreCase(result.getSignStatus()) || "4".equalsIgnoreCase(result.getSignStatus()) || !"0".equalsIgnoreCase(result.getIsArea()))){
		        				mCells[i][j] = new Cell(cells[i][j].day+"", new Rect(rect), CELL_TEXT_SIZE, mDecoraRed);
		        				mCells[i][j].setError(true);
		        				break;
		        			}
		        			// Each normal record (a null record counts as normal) sets a yellow
		        			// cell. The first record with sign status 3 or 4, or with isArea other
		        			// than "0", replaces it with a red error cell and ends the scan.
		        			mCells[i][j] = new Cell(cells[i][j].day+"", new Rect(rect), CELL_TEXT_SIZE, mDecoraYellow);
        				}
        			}else{
        				mCells[i][j] = new Cell(cells[i][j].day+"", new Rect(rect), CELL_TEXT_SIZE, null);
        			}
               }else if (cells[i][j].whichMonth == PREVIOUS_MOUNT){
            	   // Other-month slots show no number, only the gray decoration, and are flagged
            	   // gray.
            	   mCells[i][j] = new Cell("", new Rect(rect), CELL_TEXT_SIZE, mDecoraGray);
            	   mCells[i][j].setGray(true);
               }else{
            	   mCells[i][j] = new Cell("", new Rect(rect), CELL_TEXT_SIZE, mDecoraGray);
            	   mCells[i][j].setGray(true);
               }
               rect.offset(CELL_WIDTH, 0);
            }
            rect.offset(0, CELL_WIDTH);
            rect.left = 0;
            rect.right = CELL_WIDTH + 0;
        }
    }

    /**
     * Rebuilds the cells on every layout pass so their size follows the current width.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	initCells();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 设置月份
     * 
     * @param millis
     */
    public void setTimeInMillis(long millis) {
        // Updates mRightNow and rebuilds mHelper, which sets the displayed month.
        mRightNow.setTimeInMillis(millis);
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),mRightNow.get(Calendar.MONTH),mRightNow.getFirstDayOfWeek());
        initCells();
        invalidate();
    }

    /**
     * 返回当前日期的年份
     * 
     * @return 年份
     */
    public int getYear() {
        return mHelper.getYear();
    }

    /**
     * 返回当前日期的月份
     * 
     * @return 月份
     */
    public int getMonth() {
        // Zero-based like Calendar.MONTH, so initCells passes it straight to cal.set.
        return mHelper.getMonth();
    }

    /**
     * 回到下个月
     */
    public void nextMonth() {
        mHelper.nextMonth();
        initCells();
        invalidate();
    }
    /**
     * 回到上个月
     */
    public void previousMonth() {
        mHelper.previousMonth();
        initCells();
        invalidate();
    }
    

    /**
     * 判断日期是否为当前月的最后一天
     * 
     * @return 日期是否为当前月的最后一天
     */
    public boolean lastDay(int day) {
    	// Compares against the length of the displayed month, not of mRightNow's month.
    	int count=mHelper.getNumberOfDaysInMonth();
    	if(count==day){
    		return true;    	
    	}
        return false;
    }
    
    /**
     * 判断日期是否为当前月的第一天
     * 
     * @return 日期是否为当前月的第一天
     */
    public boolean firstDay(int day) {
    	if(day == 1){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Uses the two-argument MonthDisplayHelper, so the week start is the helper default rather
     * than mRightNow's. mRightNow is not updated, so getDate still returns the last time set.
     */
    public void goToday() {
    	Calendar cal = Calendar.getInstance();
    	mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR ),cal.get(Calendar.MONTH ));
        initCells();
        invalidate();
    }
    
    /**
     * 返回当前设置的日期
     * 
     * @return Calendar
     */
    public Calendar getDate() {
        return mRightNow;
    }

    /**
     * 日期所在单元格
     * 
     */
    private class DayCell {
    	public int day;
    	public int whichMonth;
    	public DayCell(int day, int whichMonth) {
    		this.day = day;
    		this.whichMonth = whichMonth;
    	}
    	public DayCell(int day) {
    		this(day, -1);
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnCellTouchListener != null) {
            //是否命中
            Cell[][] cells = this.mCells;
            for (Cell[] week : cells) {
                for (Cell day_cell : week) {
                    if (day_cell.hitTest((int) event.getX(), (int) event.getY())) {
                        mOnCellTouchListener.onTouch(day_cell);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * @param onCellTouchListener the mOnCellTouchListener to set
     */
    public void setOnCellTouchListener(OnCellTouchListener onCellTouchListener) {
        mOnCellTouchListener = onCellTouchListener;
    }

    public interface OnCellTouchListener {
        public void onTouch(Cell cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are drawn after the ImageView's content, so they appear over its image.
        super.onDraw(canvas);
        //画每一个单元格
        for (Cell[] cell : mCells) {
            for (Cell aCell : cell) {
                aCell.draw(canvas);
            }
        }
    }

	/**
	 * Returns the live array, which initCells refills in place.
	 */
	public Cell[][] getMCells() {
		return mCells;
	}

	public Map<String,AttendanceResultSearch> getResults() {
		return results;
	}

	/**
	 * Only stores the map; call refresh to rebuild and redraw the cells with it.
	 */
	public void setResults(Map<String,AttendanceResultSearch> results) {
		this.results = results;
	}
	
	public void refresh(){
		initCells();
		invalidate();
	}
	
	/**
	 * 考勤异常，日期格子为红色
	 */
	class RedCell extends Cell {

		public RedCell(String day, Rect rect, float fontSize, Drawable decoratorDrawable) {
			super(day, rect, fontSize, decoratorDrawable);
			// Replaces the colour of the mPaint inherited from Cell with a partly transparent red.
			mPaint.setColor(0xDDDD0000);
		}
    }
}
