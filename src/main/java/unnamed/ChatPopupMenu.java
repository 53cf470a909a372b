/*
 * A popup of public-account submenu entries, built entirely in the constructor. It stacks the
 * entries vertically with a divider between neighbours and places an arrow image under them. It is
 * measured with UNSPECIFIED specs so its size matches the content's natural size. Each tap goes to
 * PublicAccountManager along with this popup and the message id.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.MenuData;

import java.util.ArrayList;

public class ChatPopupMenu extends PopupWindow {
	private Context context;
	private LinearLayout root;
	private LinearLayout itemContainer;
	private LinearLayout.LayoutParams itemParams;
	private ArrayList<MenuData> menuItems;
	private PublicAccountManager actionHandler;
	private String messageId;

	public ChatPopupMenu(Context context, ArrayList<MenuData> menuItems, String messageId, PublicAccountManager actionHandler) {
		super(context);
		this.context = context;
		this.messageId = messageId;
		root = new LinearLayout(this.context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		this.actionHandler = actionHandler;
		setContentView(root);
		this.menuItems = menuItems;
		buildItems();
		// Must follow buildItems; measuring before the items are added would size the popup to an
		// empty layout.
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setWidth(root.getMeasuredWidth());
		setHeight(root.getMeasuredHeight());
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottomSlow);
		// A fully transparent background, so only the item container's own background and the
		// arrow are seen.
		setBackgroundDrawable(new ColorDrawable(0));
	}
	
	private void buildItems(){
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setBackgroundResource(R.drawable.bg_im_popmenu);
		root.addView(itemContainer);
		// Every entry is 40dp tall and as wide as the container.
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
		for(int i= 0; i< menuItems.size(); i++){
			// A divider goes before every entry except the first, so n entries get n-1 dividers;
			// an empty list leaves only the arrow.
			if(i!= 0){
				itemContainer.addView(createDivider());
			}
			itemContainer.addView(createItemView(menuItems.get(i)));
		}
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 10));
		// The negative top margin pulls the arrow 8dp up so it overlaps the container's bottom
		// edge.
		arrowParams.topMargin = -DensityUtil.dip2px(context, 8);
		ImageView arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.bg_im_popmenu_arrow);
		arrow.setLayoutParams(arrowParams);
		root.addView(arrow);
	}

	private View createItemView(final MenuData menu) {
		TextView view = new TextView(context);
		view.setLayoutParams(itemParams);
		view.setText(menu.name);
		view.setPadding(10, 10, 10, 10);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundResource(R.drawable.bg_im_menu_sub);
		view.setTextSize(16);
		view.setTextColor(context.getResources().getColorStateList(R.drawable.text_color));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler gets this popup, the tapped entry and the message id the menu was
				// opened for.
				actionHandler.handleSubMenuClick(ChatPopupMenu.this, menu, messageId);
			}
		});
		return view;
	}

	private View createDivider() {
		ImageView divider = new ImageView(context);
		divider.setImageResource(R.drawable.bg_im_popmenu_divider);
		return divider;
	}
}
