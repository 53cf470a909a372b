/*
 * Base fragment that builds title-bar buttons from a skin configuration, with shared toast,
 * loading-dialog and popup helpers. loadSkinFromArguments reads the stored SkinConfig and the
 * button bean passed in the arguments, then uses that bean's key to pick a worksheet.
 * applySkinPage walks the worksheet's buttons, and applySkinButton sets each one's icon on
 * titleView and records it in buttonMap under its position or slot constant. onSkinButtonClick
 * later looks up that same constant to choose the activity to open. titleView must be assigned
 * before applyTitleSkin or applySkinButton runs, since both dereference it.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.IMListFragmentActivity;
import com.ralreno.oncon.activity.MoreFragmentActivity;
import com.ralreno.oncon.activity.OrganizationFragmentActivity;
import com.ralreno.oncon.activity.WebFragmentActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SkinnedTitleFragment extends BaseFragment implements View.OnClickListener, OnNotiReceiver.NotiListener {

    public static boolean sessionReady;
    /**
     * Static, so the display size is measured once and shared by every instance; zero means it has
     * not been measured yet (see onCreate).
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Not created in this class; it must be set before applyTitleSkin or applySkinButton runs, or
     * those calls throw NullPointerException.
     */
    public CustomWebTitleView titleView;

    public LoadingDialog loadingDialog;

    public Worksheet skinPage = null;
    public SkinButtonBean skinButton = null;
    public SkinConfig skinConfig = null;
    /**
     * Keyed by position or slot constant, not by button key, so a later button in the same slot
     * replaces the earlier one; onSkinButtonClick reads it by those same constants.
     */
    public HashMap<String, SkinButtonBean> buttonMap = new HashMap<String, SkinButtonBean>();

    @Override
    public void onCreate(@Nullable Bundle savedInAtom) {
        super.onCreate(savedInAtom);

        loadingDialog = new LoadingDialog(getActivity());

        // Measured only while either dimension is still zero, so the first instance fills the
        // shared static values and later instances reuse them.
        if (screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Resolves the string resource and shows a short toast centred on screen with no offset.
     */
    public void showToast(int id) {
        ToastUtils.makeToast(getActivity(),
                getString(id),
                Gravity.CENTER,
                0,
                0,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns early when there is no dialog or it is already showing, so repeated calls neither
     * stack nor change the message; the flag only sets whether the user can cancel the dialog.
     */
    public void showLoadingDialog(int id, boolean needBack2Color) {
        if (loadingDialog == null || loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.setCancelable(needBack2Color);
        loadingDialog.setMessage(id);

        loadingDialog.show();
    }

    /**
     * Returns early when nothing is showing, so it can be called unconditionally once work
     * finishes.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog == null || (!loadingDialog.isShowing())) {
            return;
        }

        loadingDialog.dismiss();
    }

    @Override
    public void finishNoti(String action) {
    }

    // Shows the full-screen popup layout anchored on the view with the given id.
    private void showPopup(int id) {
        LayoutInflater mLayoutInflater = (LayoutInflater) this.getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(R.layout.popupwindow,
                null);

        // Sized to the cached screen dimensions, so it relies on onCreate having filled them;
        // otherwise both sizes are zero.
        popupWindow = new PopupWindow(menuView,
                screenWidth,
                screenHeight);

        // Any exception from showing the popup, for example when no view has that id, is caught
        // and the popup is torn down through dismissPopup.
        try {
            popupWindow.showAtLocation((View) this.getActivity().
                    findViewById(id),
                    Gravity.CENTER,
                    0,
                    0);

            popupWindow.update();
        } catch (Exception e) {

            this.dismissPopup();
        }
    }

    /**
     * Static, so one popup is shared by all instances, and dismissPopup on any instance closes it.
     */
    private static PopupWindow popupWindow;
    /**
     * Shows the popup at most once per loadStarted cycle, parsing pageIndexText as the anchor view
     * id; Integer.parseInt throws NumberFormatException if that text is not a number.
     */
    private final Thread loadThread = new Thread() {
        @Override
        public void run() {
            if (!loadStarted) {
                loadStarted = true;

                showPopup(Integer.parseInt(pageIndexText));
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Static and shared across instances; it is set when the popup is first requested and cleared
     * by dismissPopup so the popup can be shown again.
     */
    static boolean loadStarted = false;
    private static String pageIndexText;
    /**
     * Exceptions from dismiss are swallowed so teardown continues; the loader thread is then
     * interrupted and loadStarted is reset.
     */
    private final void dismissPopup() {

        if (popupWindow != null && popupWindow.isShowing()) {

            try {
                popupWindow.dismiss();
            } catch (NullPointerException e) {
            } catch (IllegalArgumentException e) {
            }
        }

        if (loadThread != null) {
            loadThread.interrupt();
            loadStarted = false;
        }
    }


    @Override
    public void onClick(View view) {
    }

	/**
	 * Acts only when the host is FragmentMainActivity. It sets the current skin's title background
	 * and text colour right away, then registers the same resource ids for those two views with
	 * the activity's dataBinder.
	 */
	public void applyTitleSkin() {
		if (getActivity() instanceof FragmentMainActivity) {
			titleView.titleLayout.setBackground(SkinManager.getInstance().getDrawable(R.drawable.common_title_bg));
			titleView.centerTextView.setTextColor(SkinManager.getInstance().getColor(R.color.title_center_text_color));

			DataBinder dataBinder = ((FragmentMainActivity) getContext()).dataBinder;

			List<SkinAttr> lstAttr = new ArrayList<SkinAttr>();
			lstAttr.add(new SkinAttr("background", R.drawable.common_title_bg));
			dataBinder.bind(getContext(), titleView.titleLayout, lstAttr);

			List<SkinAttr> lstAttr1 = new ArrayList<SkinAttr>();
			lstAttr1.add(new SkinAttr("textColor", R.color.title_center_text_color));
			dataBinder.bind(getContext(), titleView.centerTextView, lstAttr1);
		}

	}
    /**
     * config must be non-null whenever key is non-empty, because config.worksheets is read
     * directly.
     */
    public void applySkinPage(SkinConfig config, String key) {

        //no page key given
        if (StringUtils.isEmpty(key)) {
            return;
        }

        // Overwritten for every non-empty key, and set to null when no worksheet has that key.
        skinPage = config.worksheets.get(key);

        //page has no buttons
        if ( skinPage == null || skinPage.buttons == null || skinPage.buttons.size() <= 0) {
            return;
        }

        LinkedHashMap<String, SkinButtonBean> skinButtons = skinPage.buttons;
        if (skinButtons != null && skinButtons.size() > 0) {
            // Iteration follows the LinkedHashMap's insertion order, so when two buttons share a
            // slot, the later button's icon and buttonMap entry win. Every non-null button reaches
            // applySkinButton, whatever its link type or page.
            for (Iterator<String> iter = skinButtons.keySet().iterator(); iter.hasNext(); ) {
                String keyButton = iter.next();
                SkinButtonBean skinButton = skinButtons.get(keyButton.toString());
                if (skinButton != null) {
                    if (PageActionTypes.LINK_TYPE.equals(skinButton.linkType) ||
                            PageActionTypes.WEBAPP_TYPE.equals(skinButton.linkType)) {
                        applySkinButton(skinButton);
                    } else {
                        if (PageActionTypes.COMMUNITY_PAGE.equals(skinButton.page)) {
                            applySkinButton(skinButton);
                        } else if (PageActionTypes.MESSAGE_PAGE.equals(skinButton.page)) {
                            applySkinButton(skinButton);
                        } else if (PageActionTypes.APPSTORE_PAGE.equals(skinButton.page)) {
                            applySkinButton(skinButton);
                        } else if (PageActionTypes.ME_PAGE.equals(skinButton.page)) {
                            applySkinButton(skinButton);
                        } else {
                            applySkinButton(skinButton);
                        }
                    }
                }
            }
        }
    }

    /**
     * Position is checked before slot. A left-position button goes to the left side whatever its
     * slot, while RIGHT_POSITION applies only when the slot matches none of TYPE_1 to TYPE_3. For
     * example, position RIGHT with slot TYPE_2 sets the centre-right icon and is stored under
     * TYPE_2. A button that matches none of these gets no icon and no buttonMap entry.
     */
    public void applySkinButton(SkinButtonBean skinButton) {
        if (PageActionTypes.LEFT_POSITION.equals(skinButton.position)) {
            // The community page gets its own left icon, and every other page uses the default
            // left image.
            if (PageActionTypes.COMMUNITY_PAGE.equals(skinButton.page)) {
                titleView.setLeftViewOfLeftLL(R.drawable.custom_webtitle_left_img_community);
            } else {
                titleView.setLeftViewOfLeftLL(R.drawable.custom_webtitle_left_img);
            }
            buttonMap.put(PageActionTypes.LEFT_POSITION, skinButton);
        } else if (PageActionTypes.TYPE_1.equals(skinButton.slot)) {
            titleView.setLeftViewOfRightLL(R.drawable.custom_webtitle_right_img_left);
            buttonMap.put(PageActionTypes.TYPE_1, skinButton);
        } else if (PageActionTypes.TYPE_2.equals(skinButton.slot)) {
            titleView.setCenterViewOfRightLL(R.drawable.custom_webtitle_right_img_center);
            buttonMap.put(PageActionTypes.TYPE_2, skinButton);
        } else if (PageActionTypes.TYPE_3.equals(skinButton.slot)) {
            titleView.setRightViewOfRightLL(R.drawable.custom_webtitle_right_img_right);
            buttonMap.put(PageActionTypes.TYPE_3, skinButton);
        } else if (PageActionTypes.RIGHT_POSITION.equals(skinButton.position)) {
            // Uses the same right-most view as TYPE_3, so these two buttons overwrite each other's
            // icon even though they get separate buttonMap keys.
            titleView.setRightViewOfRightLL(R.drawable.custom_webtitle_right_img_right);
            buttonMap.put(PageActionTypes.RIGHT_POSITION, skinButton);

        }

        // For message-page buttons, the unread total becomes a badge at an index that follows the
        // branch chosen above: 0 for left, 2, 3 and 4 for TYPE_1 to TYPE_3, and 4 for the right
        // position. For example, 5 unread on a TYPE_2 button calls setNotiCount(3, 5). A count of
        // zero leaves any badge as it was.
        if (PageActionTypes.MESSAGE_PAGE.equals(skinButton.page)) {
            int unreadCount = MessageNotifier
                    .getInstance().getTotalUnreadCount();
            if (unreadCount > 0) {
                if (PageActionTypes.LEFT_POSITION.equals(skinButton.position)) {
                    titleView.setNotiCount(0, unreadCount);
                } else if (PageActionTypes.TYPE_1.equals(skinButton.slot)) {
                    titleView.setNotiCount(2, unreadCount);
                } else if (PageActionTypes.TYPE_2.equals(skinButton.slot)) {
                    titleView.setNotiCount(3, unreadCount);
                } else if (PageActionTypes.TYPE_3.equals(skinButton.slot)) {
                    titleView.setNotiCount(4, unreadCount);
                } else if (PageActionTypes.RIGHT_POSITION.equals(skinButton.position)) {
                    titleView.setNotiCount(4, unreadCount);
                }
            }
        }
    }
    /**
     * Any exception while loading or applying, including a failed cast, is printed and ignored, so
     * title changes made before the throw remain.
     */
    public void loadSkinFromArguments() {
        try {
            skinConfig = (SkinConfig) SerializableFileStore
                    .loadObject(SkinLoader.SKIN_DIR, MyApplication.getInstance());
            Bundle bundle = getArguments();
            if (bundle != null) {
                // This is the same extra key that onSkinButtonClick writes when it passes a button
                // to WebFragmentActivity.
                skinButton = (SkinButtonBean) bundle
                        .get("skinparserbuttonbean");
                if (skinButton != null) {
                    String key = skinButton.key;
                    applySkinPage(skinConfig, key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * key must be one of the position or slot constants applySkinButton stored under, such as
     * TYPE_2; an unknown key does nothing. Link, URL and web-app buttons open WebFragmentActivity
     * with the bean as an extra. Otherwise the page selects a fixed activity, and an unmatched
     * page opens nothing.
     */
    public void onSkinButtonClick(String key) {
        if (buttonMap != null && buttonMap.size() > 0) {
            SkinButtonBean skinButtonBean = buttonMap.get(key);
            if (skinButtonBean != null) {
                if (PageActionTypes.LINK_TYPE.equals(skinButtonBean.linkType)
                        || PageActionTypes.URL_TYPE.equals(skinButtonBean.linkType)
                        || PageActionTypes.WEBAPP_TYPE.equals(skinButtonBean.linkType)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("skinparserbuttonbean", skinButtonBean);
                    Intent intent = new Intent(getActivity(),WebFragmentActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    if (PageActionTypes.COMMUNITY_PAGE.equals(skinButtonBean.page)) {
                        startActivity(new Intent(getActivity(), OrganizationFragmentActivity.class));
                    } else if (PageActionTypes.MESSAGE_PAGE.equals(skinButtonBean.page)) {
                        startActivity(new Intent(getActivity(),IMListFragmentActivity.class));
                    } else if (PageActionTypes.APPSTORE_PAGE.equals(skinButtonBean.page)) {
                        startActivity(new Intent(getActivity(),AppCenterNewFragmentActivity.class));
                    } else if (PageActionTypes.ME_PAGE.equals(skinButtonBean.page)) {
                        startActivity(new Intent(getActivity(),MoreFragmentActivity.class));
                    } else if (PageActionTypes.SCAN_PAGE.equals(skinButtonBean.page)) {
                        startActivity(new Intent(getActivity(),CaptureActivity.class));
                    }

                }
            }
        }
    }
}
