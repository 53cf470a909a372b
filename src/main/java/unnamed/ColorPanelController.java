/*
 * Wires seven palette ImageViews of the drawing screen to one click listener that changes the
 * DrawView's brush: the first view selects an eraser, and the other six select a CASUAL_WATER
 * brush in a matching color resource. The activity and view given to the constructor are kept for
 * later clicks. setupColorButtons must run after the activity's layout with the seven ids is set,
 * or findViewById returns null and setOnClickListener throws.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.ralreno.drawimage.DrawActivity;
import com.ralreno.drawimage.DrawView;
import com.ralreno.oncon.R;

/**
 * 画图界面颜色选择的类
 */
public class ColorPanelController
{	
	/**
	 * 主人
	 */
	private DrawActivity activity;
	
	/**
	 * 画图的控件
	 */
	private DrawView drawView;
	
	public ColorPanelController (DrawActivity act,DrawView dv)
	{
		this.drawView=dv;
		activity =act;
	}
	
	public void setupColorButtons()
	{		
		// The array length of 7 must match the seven ids looked up below, because the loop
		// attaches the listener by index over the whole array.
		ImageView[] imagePics = new ImageView[7];
		
		imagePics[0] = (ImageView) activity.findViewById(R.id.color0_iv);
		imagePics[1] = (ImageView) activity.findViewById(R.id.color1_iv);
		imagePics[2] = (ImageView) activity.findViewById(R.id.color2_iv);
		imagePics[3] = (ImageView) activity.findViewById(R.id.color3_iv);
		imagePics[4] = (ImageView) activity.findViewById(R.id.color4_iv);
		imagePics[5] = (ImageView) activity.findViewById(R.id.color5_iv);
		imagePics[6] = (ImageView) activity.findViewById(R.id.color6_iv);

		// A single listener instance serves all seven views and tells them apart by view id in
		// onClick.
		ColorClickListener colorClickListener = new ColorClickListener(imagePics);

		for (int i = 0; i < imagePics.length; i++)
		{
			imagePics[i].setOnClickListener(colorClickListener);
		}

	}
	
	class ColorClickListener implements View.OnClickListener
	{
		private ImageView[] views;

		public ColorClickListener(ImageView[] views_)
		{
			this.views = views_;
		}

		@Override
		public void onClick(View v)
		{
			int selectId = v.getId();

			// Every branch checks drawView for null, so a controller built without a view ignores
			// clicks. The eraser branch passes 2 as the second argument rather than a color
			// resource.
			if (selectId == R.id.color0_iv)// 橡皮
			{
				if(drawView!=null)
				{
					drawView.setBrush(Brush.BrushType.ERASER,2);
				}
			}
			else if (selectId == R.id.color1_iv)
			{
				if(drawView!=null)
				{
					// The color is read from resources at click time with getColor, not cached
					// when the buttons are set up.
					drawView.setBrush(Brush.BrushType.CASUAL_WATER,activity.getResources().getColor(R.color.drawcolor1));
				}
			}
			else if (selectId == R.id.color2_iv)
			{
				if(drawView!=null)
				{
					drawView.setBrush(Brush.BrushType.CASUAL_WATER,activity.getResources().getColor(R.color.drawcolor2));
				}
			}
			else if (selectId == R.id.color3_iv)
			{
				if(drawView!=null)
				{
					drawView.setBrush(Brush.BrushType.CASUAL_WATER,activity.getResources().getColor(R.color.drawcolor3));
				}
			}
			else if (selectId == R.id.color4_iv)
			{
				if(drawView!=null)
				{
					drawView.setBrush(Brush.BrushType.CASUAL_WATER,activity.getResources().getColor(R.color.drawcolor4));
				}
			}
			else if (selectId == R.id.color5_iv)
			{
				if(drawView!=null)
				{
					drawView.setBrush(Brush.BrushType.CASUAL_WATER,activity.getResources().getColor(R.color.drawcolor5));
				}
			}
			else if (selectId == R.id.color6_iv)
			{
				if(drawView!=null)
				{
					drawView.setBrush(Brush.BrushType.CASUAL_WATER,activity.getResources().getColor(R.color.drawcolor6));
				}
			}
		}
	}
}
