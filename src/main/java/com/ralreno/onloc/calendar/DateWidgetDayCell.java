/*
 * Draws one day cell of the job-plan calendar: a background image, the day number, a finished
 * count, a total count and an optional corner triangle. The image is chosen from where the day
 * stands against the selected day and from its task counts. setData fills every field that onDraw
 * reads, so it has to run before the cell is drawn. Touch and key events lead to the same
 * OnItemClick listener: touch down fades the cell in and release fires the click, while the centre
 * and enter keys fire it on key down.
 */
package com.ralreno.onloc.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.JobPlanCalendarActivity;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class DateWidgetDayCell extends View
{
	/**
	 * Text sizes passed straight to Paint.setTextSize, which takes pixels; only 12, 18 and 24 are
	 * used.
	 */
	private final static int fTextSize8 = 8;
	private final static int fTextSize9 = 9;
	private final static int fTextSize10 = 10;
	private final static int fTextSize11 = 11;
	private final static int fTextSize12 = 12;
	private final static int fTextSize13 = 13;
	private final static int fTextSize14 = 14;
	private final static int fTextSize15 = 15;
	private final static int fTextSize16 = 16;
	private final static int fTextSize17 = 17;
	private final static int fTextSize18 = 18;
	private final static int fTextSize24 = 24;

	/**
	 * Length in milliseconds of the fade-in started on touch down; static, so it applies to every
	 * cell.
	 */
	public static int ANIM_ALPHA_DURATION = 100;
	public interface OnItemClick
	{
		public abstract void OnClick(DateWidgetDayCell item);
	}

	private OnItemClick itemClick = null;

	private Paint paint = new Paint();
	private RectF rect = new RectF();

	private String sDate = "";
	/**
	 * Counts arrive as strings: a total of "0" hides both counters, and a finishCount equal to a
	 * total other than "0" selects the finished style.
	 */
	private String finishCount = "";
	private String total = "";
	private String states = "";

	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	/**
	 * Selected day of the month given to setData; 0 makes every negative-dayDiff day of the active
	 * month use the past-day style.
	 */
	private int nowDay = 0;
	/**
	 * Sign picks the style: 0 together with the selected day uses the current-day images, negative
	 * days the finished or unfinished images, and positive days the planned image.
	 */
	private int dayDiff;  // 日期差
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	private boolean bTouchedDown = false;
	private boolean bHoliday = false;
	private boolean hasRecord = false;//是否显示右上角提醒
	private LinkedHashMap<String, Object> jobPlanInfo;    //工作安排集合
	private Context context;

	/**
	 * Gives the cell fixed LinearLayout params of the given width and height, and makes it
	 * focusable so key events reach onKeyDown.
	 */
	public DateWidgetDayCell(Context context, int width, int height,LinkedHashMap<String, Object> info)
	{
		super(context);
		this.context = context;
		this.jobPlanInfo = info;
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	/**
	 * clear() first resets every field, so the result is midnight of the stored date; the month is
	 * used as a 0-based Calendar month.
	 */
	public Calendar getDate()
	{
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(Calendar.YEAR, iDateYear);
		date.set(Calendar.MONTH, iDateMonth);
		date.set(Calendar.DAY_OF_MONTH, iDateDay);
		return date;
	}

	/**
	 * Stores the values without calling invalidate. The Boolean arguments are unboxed, so passing
	 * null for them throws. bIsActiveMonth is true only when iMonth equals monthSelected, and all
	 * other days get the default image.
	 */
	public void setData(int iYear, int iMonth, int iDay,
			Boolean IsTodayofMonth, int iSelectedDay, Boolean bHoliday,
			int monthSelected,boolean hasRecord, String count, String total, String states, int dayDiff)
	{
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		nowDay = iSelectedDay;
		finishCount = StringUtil.repNull(count);
		this.total = StringUtil.repNull(total);
		this.states = states;
		this.sDate = Integer.toString(iDateDay);
		this.bIsActiveMonth = (iDateMonth == monthSelected);
		this.bToday = IsTodayofMonth;
		this.bHoliday = bHoliday;
		this.hasRecord = hasRecord;
		this.dayDiff = dayDiff;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Shrinks the view bounds by one pixel on each side: a 100 by 80 view draws into 1..99 by
		// 1..79, leaving a gap between cells.
		rect.set(0, 0, getWidth(), getHeight());

		rect.inset(1, 1);

		drawDayView(canvas, IsViewFocused());
		drawDayNumber(canvas);
	}

	public boolean IsViewFocused()
	{
		return isFocused() || bTouchedDown;
	}

	/**
	 * Fills the cell with its background colour, then draws one job-plan image at its natural size
	 * from the rect's top-left corner. The selected current day shows finished, then in-progress
	 * if states is not empty, else default. Earlier days show finished, then unfinished if total
	 * is neither "0" nor empty, else default. Later days show planned when total is not "0".
	 * Everything else shows default.
	 */
	private void drawDayView(Canvas canvas, boolean bFesidThused)
	{
		paint.setColor(getColorBkg(bHoliday, bToday));
		canvas.drawRect(rect, paint);
		// states stays trimmed in the field after this line, so the emptiness checks in
		// drawDayNumber see the trimmed value.
		states = StringUtil.repNull(states.trim());
		if(bIsActiveMonth) {
			if(iDateDay == nowDay && dayDiff == 0) {
				// Finished means total is not "0" and equals finishCount after trimming: total "3"
				// with count "3" is finished, but total "0" with count "0" is not.
				if(!"0".equals(total) && total.trim().equals(finishCount.trim())) {//总任务数等于完成任务数，显示完成背景
					Bitmap finishBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_finish);
					canvas.drawBitmap(finishBitmap, rect.left, rect.top, paint);
				} else if(!"".equals(states)) {   //状态不为空，正在执行状态
					Bitmap nofinishBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_swing);
					canvas.drawBitmap(nofinishBitmap, rect.left, rect.top, paint);
				} else {   // 显示默认背景
					Bitmap planBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_default);
					canvas.drawBitmap(planBitmap, rect.left, rect.top, paint);
				}
			}  else if( dayDiff < 0 && (iDateDay < nowDay || nowDay == 0 ) ) {
				if(!"0".equals(total) && total.trim().equals(finishCount.trim())) {//总任务数等于完成任务数，显示完成背景
					Bitmap finishBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_finish);
					canvas.drawBitmap(finishBitmap, rect.left, rect.top, paint);
				} else if(!"0".equals(total) && !"".equals(total)) {//有任务但未全部完成
					Bitmap noFinishBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_nofinish);
					canvas.drawBitmap(noFinishBitmap, rect.left, rect.top, paint);
				}  else {   //为0，未制定工作安排，显示默认背景
					Bitmap planBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_default);
					canvas.drawBitmap(planBitmap, rect.left, rect.top, paint);
				}
			} else if(dayDiff > 0) {
				if(!"0".equals(total) ) { //工作总数不是0，显示计划背景
					Bitmap planoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_plan);
					canvas.drawBitmap(planoBitmap, rect.left, rect.top, paint);
				} else {   //为0，未制定工作安排，显示默认背景
					Bitmap planBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_default);
					canvas.drawBitmap(planBitmap, rect.left, rect.top, paint);
				}
			}  else {
				Bitmap planBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_default);
				canvas.drawBitmap(planBitmap, rect.left, rect.top, paint);
			}
		} else {   //不是当前月份的日期显示默认背景
			Bitmap planBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_jobplan_default);
			canvas.drawBitmap(planBitmap, rect.left, rect.top, paint);
		}

		// The triangle is drawn after the image so it sits on top of it.
		if(hasRecord) {
			CreateReminder(canvas,JobPlanCalendarActivity.special_Reminder);
		}
	}

	/**
	 * Draws with the shared paint: the day number at the top left, then, only when total is not
	 * "0", the finished count in the middle and the total at the bottom right.
	 */
	public void drawDayNumber(Canvas canvas)
	{
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setShader(null);

		paint.setFakeBoldText(true);//加粗
		paint.setTextSize(fTextSize18);

		paint.setColor(JobPlanCalendarActivity.isPresentMonth_FontColor);
		paint.setUnderlineText(false);
		if (bIsActiveMonth != true)
			paint.setColor(JobPlanCalendarActivity.unPresentMonth_FontColor);
		// The underline set for today stays on for every text drawn below until it is reset at the
		// end of the method.
		if (bToday)
		{
			paint.setUnderlineText(true);
		}
		// 设置日期文本
		int iTextLeft = (int) (((int) rect.left)+rect.width()/(float)10);
		int iTextTop = (int) (((int) rect.top)+rect.width()/(float)5);
		paint.setColor(context.getResources().getColor(R.color.job_date_text_color));
		paint.setTextSize(fTextSize12);
		canvas.drawText(sDate, iTextLeft, iTextTop, paint);

		if(!"0".equals(total)) {  // 如果总数为0，不显示完成数
			// 设置本日完成数位置
			iTextLeft = (int) rect.left + (((int) rect.width()) >> 1)
					- (((int) paint.measureText(sDate)) >> 1);
			// getTextHeight runs while the size is still 12: a height of 80 and a text height of
			// 14 give 80 - 33 = 47, minus the font's bottom metric.
			iTextTop = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - paint.getFontMetrics().bottom);
			// When none of these branches sets a colour, the count keeps job_date_text_color from
			// the day number.
			if (bIsActiveMonth && iDateDay == nowDay && dayDiff == 0) {
				if ((!"0".equals(total) && total.trim().equals(finishCount.trim()))) {//总任务数等于完成任务数
					paint.setColor(context.getResources().getColor(R.color.job_finish));
				} else if (!"".equals(states)) {
					paint.setColor(context.getResources().getColor(R.color.white));
				}
			} else if(bIsActiveMonth && dayDiff < 0 && (iDateDay < nowDay || nowDay == 0 )){
				if (!"0".equals(total) && total.trim().equals(finishCount.trim())) {//总任务数等于完成任务数
					paint.setColor(context.getResources().getColor(R.color.job_finish));
				} else if (!"0".equals(total) && !"".equals(total)) {   //有任务但未全部完成
					paint.setColor(context.getResources().getColor(R.color.job_no_finish));
				}
			} else if(bIsActiveMonth && dayDiff > 0 ) {
				if (!"0".equals(total) ){  //工作总数不为0时显示计划字体颜色
					paint.setColor(context.getResources().getColor(R.color.job_planing));
				}
			}
			paint.setTextSize(fTextSize24);
			canvas.drawText(finishCount, iTextLeft, iTextTop, paint);
		}

		if(!"0".equals(total)) { // 如果工作总数为0，不显示
			// The total sits a fifth of the width left of the right edge and a tenth of the width
			// above the bottom.
			iTextLeft = (int) (((int) rect.right) - rect.width()/(float)5);
			iTextTop = (int) (((int) rect.bottom) - rect.width()/(float)10);
			if (bIsActiveMonth && iDateDay == nowDay && dayDiff == 0) {
				if(!"0".equals(total) && total.trim().equals(finishCount.trim())) {//总任务数等于完成任务数
					paint.setColor(context.getResources().getColor(R.color.white));
				} else if(!"".equals(states)) {
					paint.setColor(context.getResources().getColor(R.color.job_planing));
				}
			} else if(bIsActiveMonth && dayDiff < 0 && (iDateDay < nowDay || nowDay == 0 )) {
				paint.setColor(context.getResources().getColor(R.color.white));
			}   else if(bIsActiveMonth && dayDiff > 0 ){
				if (!"0".equals(total) ){
					paint.setColor(context.getResources().getColor(R.color.white));
				}
			}
			paint.setTextSize(fTextSize12);
			canvas.drawText(total, iTextLeft, iTextTop, paint);
		}
		// Clears the underline so the shared paint does not carry it into the next draw.
		paint.setUnderlineText(false);
	}

	/**
	 * Line height in pixels at the paint's current text size.
	 */
	private int getTextHeight()
	{
		return (int) (-paint.ascent() + paint.descent());
	}

	/**
	 * Holidays get the holiday colour and every other day gets the calendar day background.
	 */
	public static int getColorBkg(boolean bHoliday, boolean isToday)
	{
		int nColorBkg = JobPlanCalendarActivity.Calendar_DayBgColor;
			if (bHoliday)
			{
				nColorBkg = JobPlanCalendarActivity.isHoliday_BgColor;
			}
		return nColorBkg;
	}

	@Override
	public void setSelected(boolean bNewValue)
	{
		if (bSelected != bNewValue)
		{
			bSelected = bNewValue;
			invalidate();
		}
	}

	public void setItemClick(OnItemClick item)
	{
		itemClick = item;
	}

	public void doItemClick()
	{
		if (itemClick != null)
			itemClick.OnClick(this);
	}

	/**
	 * Consuming ACTION_DOWN makes this view receive the rest of the gesture; actions other than
	 * down, cancel and up return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bResult = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			bTouchedDown = true;
			invalidate();
			bResult = true;
			DateWidgetDayCell.startAlphaAnimIn(this);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			bTouchedDown = false;
			invalidate();
			bResult = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// The click fires on release after the pressed state is cleared, wherever the finger
			// is lifted.
			bTouchedDown = false;
			invalidate();
			bResult = true;
			doItemClick();
		}
		return bResult;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The superclass runs first and its result is returned unchanged; the click is added for
		// the centre and enter keys.
		boolean bResult = super.onKeyDown(keyCode, event);
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))
		{
			doItemClick();
		}
		return bResult;
	}

	/**
	 * Fades the view from half to full opacity over ANIM_ALPHA_DURATION milliseconds.
	 */
	public static void startAlphaAnimIn(View target)
	{
		AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
		alpha.setDuration(ANIM_ALPHA_DURATION);
		alpha.startNow();
		target.startAnimation(alpha);
	}


	// 在右上角绘制三角形提醒
	public void CreateReminder(Canvas canvas ,int iColor){
		// The style stays FILL_AND_STROKE on the shared paint, so the text drawn afterwards in
		// drawDayNumber uses it too.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(iColor);
		Path path = new Path();
		// The corners are a quarter of the width left of the top-right corner, the corner itself,
		// and a quarter of the width below it; a width of 98 gives legs of 24.5 pixels.
		path.moveTo(rect.right-rect.width()/(float)4, rect.top);// 此点为多边形的起点
		path.lineTo(rect.right, rect.top);
		path.lineTo(rect.right,rect.top+rect.width()/(float)4);
		path.lineTo(rect.right-rect.width()/(float)4, rect.top);
		path.close(); // 使这些点构成封闭的多边形
		canvas.drawPath(path, paint);
	}


}
