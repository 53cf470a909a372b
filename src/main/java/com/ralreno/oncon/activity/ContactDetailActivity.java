/*
 * Shows the detail screen for one contact, built from a MemberData passed in the launching intent
 * under "memberToDetail". onCreate calls initServices, setContentView, initViews, loadData and
 * setListeners in that order, because loading writes into views and uses services created by the
 * earlier steps. loadData starts several background lookups: staff fields, head image, a network
 * status request, a frequent-contact check and friend-circle images. Each one reports back by
 * posting a message to ActivityHandler, which applies the result on the main thread. Two pieces of
 * state, regStatus and staffInfo, decide whether the chat/invite control says chat, says invite or
 * is hidden. onClick dispatches on view id to dialing, messaging, email, chat, favorite toggling
 * and popup actions.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.api.core.sip.http.NetworkGetManager;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.PerInfoHelper;
import com.ralreno.oncon.data.db.TopContactHelper;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;
import com.ralreno.oncon.data.enterprisecontact.StaffInfoItem;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionPopup;
import unnamed.AdvertiseImage;
import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.ApiCallbackHolder;
import unnamed.AsyncRequester;
import unnamed.ShareMenuManager;
import unnamed.ChatSender;
import unnamed.ContactNameResolver;
import unnamed.FriendCircleApi;
import unnamed.HttpRequest;
import unnamed.HttpUtil;
import unnamed.LogTags;
import unnamed.Logger;
import unnamed.CallHelperImpl;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.PageAdapter;
import unnamed.RosterRegistrationChecker;
import unnamed.ServiceResult;
import unnamed.StringStore;
import unnamed.StringUtils;

public class ContactDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		RosterRegistrationChecker.RegistrationListener {

	private HeadImageView headImage; // 头像
	private TextView nameText;// 名字
	private TextView sexText;// 性别
	private TextView empIdText;
	private TextView positionText;
	private TextView networkText;

	private TitleView titleView;

	private ImageView pointerImage; // 中间部分翻页的标记
	private ImageView addTopContactImage; // 加入到常用联系中
	private ViewPager viewPager;

	private TextView mobileText;// 移动电话
	private TextView officeText;
	private TextView homeText;
	private TextView emailText;
	private TextView faxText;

	private LinearLayout mobileLayout;
	private LinearLayout emailLayout;
	private LinearLayout officeLayout;
	private LinearLayout homeLayout;
	private LinearLayout faxLayout;
	private LinearLayout contentLayout;
	private LinearLayout subContentLayout;
	private TextView slipMobileText;
	private TextView slipEmailText;
	private TextView slipOfficeText;
	private TextView slipHomeText;
	private TextView slipFaxText;

	private ImageView sendMsgMobileButton;
	private ImageView dialMobileButton;
	private TextView chatOrInviteText;
	private TextView inviteText;

	private LinearLayout domainLayout; // 查看该员工朋友圈地址

	private ImageView fcItem1Image;
	private ImageView fcItem2Image;
	private ImageView fcItem3Image;

	/**
	 * Read from the intent in loadData and then dereferenced without a null check by nearly every
	 * method, so the launching intent must always carry it.
	 */
	private MemberData memberData;
	/**
	 * Copied from memberData.mobile only when that is non-empty, and stays null otherwise. The
	 * domain link and the invite action pass it on as it is.
	 */
	private String currentMobile;
	private TextView tagsText;
	private PerInfoHelper perInfoHelper;
	private NetworkInfoHelper networkStateChecker = new NetworkInfoHelper(this);
	CallHelperImpl dialManager;
	AlertDialog.Builder statusDialogBuilder;
	/**
	 * Null until checkRegStatus runs. After that, updateRegStatus keeps it at exactly REGISTERED
	 * or NOT_REGISTERED. The right title button and the ACTION_REFRESH_IM_BUTTON case both read
	 * it.
	 */
	String regStatus;

	/**
	 * Filled by initContactPage with a single page, the contact view. onPageSelected still handles
	 * indexes 0 to 2.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	ActionPopup actionPopup;
	OnconServiceClient contactService;
	MemberHelper memberHelper;
	/**
	 * False until an ACTION_CHECK_TOP_CONTACT reply arrives. It chooses whether a tap on the
	 * favorite icon sends opType "0" (cancel) or "1" (set), and it changes only when the server
	 * answers.
	 */
	boolean isTopContact;
	TopContactHelper topContactHelper;
	private FriendCircleApi contactQueryService;
	private ContactNameResolver staffInfoLoader;
	/**
	 * Written by the ACTION_LOAD_STAFFINFO case. When the contact is registered, an Im value of 0
	 * hides the chat/invite controls.
	 */
	StaffInfo staffInfo;

	/**
	 * Created during field initialization, which runs on the main thread. That binds the handler
	 * to the main looper, so worker threads can post results here and views are touched only on
	 * the main thread.
	 */
	private ActivityHandler handler = new ActivityHandler(this);

	/**
	 * Dismisses the popup before acting. onClick reuses this listener for the same three ids, so
	 * both paths behave alike.
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			actionPopup.dismiss();
			int id = v.getId();
			if (id == R.id.favoriteLayout) {
				Intent intent = new Intent(ContactDetailActivity.this, ContactDetailRightSettingActivity.class);
				intent.putExtra("mobile", memberData.mobile);
				startActivity(intent);
			} else if (id == R.id.sendBusinessCard) {
				try {
					// Builds a plain-text card in three lines: label + name, two tabs, position;
					// then label + mobile; then label + email.
					String card = getString(R.string.detail_name) + memberData.name + "\t\t" + memberData.position + "\n"
							+ getString(R.string.detail_phone_number) + memberData.mobile + "\n"
							+ getString(R.string.detail_email) + memberData.email;
					Intent smsIntent = new Intent();
					smsIntent.setAction(Intent.ACTION_SENDTO);
					// An smsto: URI with no number opens the messaging app with the recipient left
					// for the user to pick. If no app handles the intent, the catch below shows a
					// toast instead.
					smsIntent.setData(Uri.parse("smsto:"));
					smsIntent.putExtra("sms_body", card);
					startActivity(smsIntent);
				} catch (Exception e) {
					toastToMessage(R.string.no_right_sendsms);
				}
			} else if (id == R.id.saveToLoacalContact) {
				try {
					// Opens the system contact editor pre-filled through the "phone" and "name"
					// insert extras. Each extra is added only when its value is non-null, and any
					// failure to start the editor is ignored.
					Intent insertIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
					if (memberData.mobile != null) {
						insertIntent.putExtra("phone", memberData.mobile);
					}
					if (memberData.name != null) {
						insertIntent.putExtra("name", memberData.name);
					}
					startActivityForResult(insertIntent, 1234);
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters. Services must exist before loadData uses staffInfoLoader, the layout must
		// be set before findViewById, and views must be bound before bindMemberInfo writes to them
		// or setListeners attaches to domainLayout.
		super.onCreate(savedInstanceState);
		initServices();
		setContentView(R.layout.activity_per_detail);
		initViews();
		loadData();
		setListeners();
	}

	public void initServices() {
		dialManager = new CallHelperImpl(this);
		memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
		contactService = new OnconServiceClient(this);
		contactQueryService = new FriendCircleApi(this, new ApiCallbackHolder.ApiConfigListener() {});
		staffInfoLoader = new ContactNameResolver(this);
	}

	public void initViews() {
		headImage = (HeadImageView) findViewById(R.id.detail_headpic);
		nameText = (TextView) findViewById(R.id.detail_name);
		sexText = (TextView) findViewById(R.id.detail_sex);
		empIdText = (TextView) findViewById(R.id.detail_empid);
		positionText = (TextView) findViewById(R.id.detail_position);

		titleView = (TitleView) findViewById(R.id.per_detail_title);
		pointerImage = (ImageView) findViewById(R.id.per_detail_pointer);

		addTopContactImage = (ImageView) findViewById(R.id.per_detail_add_Top_contact);
		// The favorite toggle is hidden entirely when the top-contact feature flag is off.
		if (AppConfig2.topContactEnabled == false) {
			addTopContactImage.setVisibility(View.GONE);
		}

		viewPager = (ViewPager) findViewById(R.id.vPager);
		// Clearing first keeps a repeated initViews from adding the contact page a second time.
		pageViews.clear();
		initContactPage();
		viewPager.setAdapter(new PageAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);

		statusDialogBuilder = new AlertDialog.Builder(this);
		statusDialogBuilder.setTitle(R.string.sip_status_invalid);

		networkText = (TextView) findViewById(R.id.network);
		actionPopup = new ActionPopup(this, popupClickListener);
	}

	private void initContactPage() {
		View contactView = getLayoutInflater().inflate(R.layout.activity_per_detail_contact, null);
		// 联系部分
		mobileText = (TextView) contactView.findViewById(R.id.detail_mobile_tv);
		officeText = (TextView) contactView.findViewById(R.id.detail_office_tv);
		homeText = (TextView) contactView.findViewById(R.id.detail_home_tv);
		emailText = (TextView) contactView.findViewById(R.id.detail_email_tv);
		faxText = (TextView) contactView.findViewById(R.id.detail_fax_tv);

		sendMsgMobileButton = (ImageView) contactView.findViewById(R.id.detail_sendmsg_mobile);
		dialMobileButton = (ImageView) contactView.findViewById(R.id.detail_dial_mobile);

		chatOrInviteText = (TextView) contactView.findViewById(R.id.per_detail_TV_ChatOrInvite);
		inviteText = (TextView) contactView.findViewById(R.id.InviteText_TV);
		domainLayout = (LinearLayout) contactView.findViewById(R.id.person_domain);
		// The friend-circle domain entry is shown only when the feature is enabled and the
		// enterprise code differs from "9999". For example, code "1234" with the feature on shows
		// it, and "9999" hides it.
		if (AppConfig2.domainEnabled) {

			if (("9999").equals(MyApplication.getInstance().appPreferences.getEnterCode())) {
				domainLayout.setVisibility(View.GONE);
			} else {
				domainLayout.setVisibility(View.VISIBLE);
			}
		} else {
			domainLayout.setVisibility(View.GONE);
		}
		// 朋友圈中展示
		fcItem1Image = (ImageView) contactView.findViewById(R.id.fc_item_item1);
		fcItem2Image = (ImageView) contactView.findViewById(R.id.fc_item_item2);
		fcItem3Image = (ImageView) contactView.findViewById(R.id.fc_item_item3);

		mobileLayout = (LinearLayout) contactView.findViewById(R.id.ll_mobile);
		emailLayout = (LinearLayout) contactView.findViewById(R.id.ll_email);
		officeLayout = (LinearLayout) contactView.findViewById(R.id.ll_office);
		homeLayout = (LinearLayout) contactView.findViewById(R.id.ll_home);
		faxLayout = (LinearLayout) contactView.findViewById(R.id.ll_fax);

		contentLayout = (LinearLayout) contactView.findViewById(R.id.content_ll);
		subContentLayout = (LinearLayout) contactView.findViewById(R.id.subcontent_ll);

		slipMobileText = (TextView) contactView.findViewById(R.id.slip_mobile);
		slipEmailText = (TextView) contactView.findViewById(R.id.slip_email);
		slipOfficeText = (TextView) contactView.findViewById(R.id.slip_office);
		slipHomeText = (TextView) contactView.findViewById(R.id.slip_home);
		slipFaxText = (TextView) contactView.findViewById(R.id.slip_fax);

		// The contact view is the only page the pager receives.
		pageViews.add(contactView);
	}

	/**
	 * Binds the static fields first, then starts every asynchronous lookup. Each lookup reports
	 * back through the handler rather than touching views directly.
	 */
	public void loadData() {
		topContactHelper = new TopContactHelper(AccountData.getInstance().getUsername());

		memberData = (MemberData) getIntent().getSerializableExtra("memberToDetail");
		bindMemberInfo();
		// Whatever thread runs the callback, the result is handed to the handler, so showStaffInfo
		// always runs on the main thread.
		staffInfoLoader.fetchStaffInfo(memberData, new ContactNameResolver.StaffCallback() {

			@Override
			public void onStaffInfo(StaffInfo info) {
				handler.obtainMessage(ACTION_LOAD_STAFFINFO, info).sendToTarget();
			}
		});
		if (!StringUtils.isEmpty(memberData.mobile)) {
			headImage.setMobile(memberData.mobile);
			// The callback ignores the bitmap it receives. It only posts ACTION_LOAD_HEAD_DONE,
			// which sets the mobile on the head view again so the view can pick up the loaded
			// image.
			HeadBitmapData.getInstance().loadHeadBitmap(memberData.mobile, true,
					new HeadBitmapData.LoadHeadBitmapCallback() {
				@Override
				public void headBitmapLoaded(String mobile, Bitmap bitmap) {
					Message message = new Message();
					message.what = ACTION_LOAD_HEAD_DONE;
					handler.sendMessage(message);
				}
			});
		}

		// Runs on the calling thread and also registers this activity as the checker's listener,
		// so later status changes arrive through onStatusChanged.
		checkRegStatus();

		StatusCheckTask statusTask = new StatusCheckTask();
		statusTask.execute();
		// Both of these calls start their own threads and return at once.
		checkTopContact(memberData.mobile);
		loadFaceIcons(memberData.mobile);
	}

	/**
	 * The mobile number appears only when visible is "0"; any other value shows the "unpublic"
	 * text and disables the SMS button. For example, mobile "13800000000" with visible "1"
	 * displays the placeholder. Empty office or home numbers hide both the row and its slip label.
	 */
	private void bindContactFields() {

		if (StringUtils.isEmpty(memberData.mobile)) {
			mobileLayout.setVisibility(View.GONE);
			slipMobileText.setVisibility(View.GONE);
		} else {
			currentMobile = memberData.mobile;
			if ("0".equals(memberData.visible)) {
				mobileText.setText(memberData.mobile);
				dialMobileButton.setEnabled(true);
				sendMsgMobileButton.setEnabled(true);
			} else {
				mobileText.setText(R.string.unpublic);
				sendMsgMobileButton.setEnabled(false);
			}
		}
		if (StringUtils.isEmpty(memberData.office)) {
			officeLayout.setVisibility(View.GONE);
			slipOfficeText.setVisibility(View.GONE);
		} else {
			officeText.setText(memberData.office);
		}
		if (StringUtils.isEmpty(memberData.getHome())) {
			homeLayout.setVisibility(View.GONE);
			slipHomeText.setVisibility(View.GONE);
		} else {
			homeText.setText(memberData.getHome());
		}

	}

	/**
	 * A null staff record returns before anything is refreshed. A non-null one always triggers an
	 * IM button refresh, even when it has no fields. When fields exist, they replace every current
	 * child of subContentLayout, and null items are skipped.
	 */
	private void showStaffInfo(StaffInfo staff) {
		if (staff == null) {
			return;
		}
		handler.sendEmptyMessage(ACTION_REFRESH_IM_BUTTON);
		if (staff.fileds == null || staff.fileds.size() == 0) {
			return;
		}
		subContentLayout.removeAllViews();
		for (StaffInfoItem item : staff.fileds) {
			View fieldView = createFieldView(item);
			if (fieldView != null) {
				subContentLayout.addView(fieldView);
			}
		}
	}

	/**
	 * Inflates one title/value row for a staff field. Returns null for a null item so the caller
	 * can skip it.
	 */
	private View createFieldView(StaffInfoItem item) {
		if (item == null) {
			return null;
		}
		View itemLayout = getLayoutInflater().inflate(R.layout.activity_per_detail_contact_item, null);
		TextView nameText = (TextView) itemLayout.findViewById(R.id.name);
		TextView contentText = (TextView) itemLayout.findViewById(R.id.content);
		nameText.setText(item.filedTitle);
		contentText.setText(item.filedValue);

		return itemLayout;
	}

	/**
	 * Only the domain entry gets a listener here. It passes currentMobile, which is null when the
	 * contact has no mobile.
	 */
	public void setListeners() {
		domainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactDetailActivity.this, UI_MyDomainActivity.class);
				intent.putExtra("domain_mobile", currentMobile);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			Logger.debug("dev_user", "regStatus :" + regStatus);
			// The right title button opens the settings screen only for registered contacts and
			// does nothing otherwise.
			if (RosterRegistrationChecker.REGISTERED.equals(regStatus)) {
				Intent intent = new Intent(this, ContactDetailRightSettingActivity.class);
				intent.putExtra("mobile", memberData.mobile);
				startActivity(intent);
			}
		} else if (id == R.id.detail_dial_mobile) {
			if (StringUtils.isEmpty(memberData.mobile)) {
				toastToMessage(R.string.detail_no_phone_number);
				return;
			}
			// Re-reads the registration status on the spot. Registered contacts get the app's call
			// options. Unregistered contacts whose number is public go to the system dialer, and
			// hidden numbers do nothing.
			RosterRegistrationChecker checker = new RosterRegistrationChecker(this, AccountData.getInstance().getUsername());
			String status = checker.fetchRegisterStatus(memberData.mobile);
			if (RosterRegistrationChecker.REGISTERED.equals(status)) {
				dialManager.showChatOptions(memberData.name, memberData.mobile);
			} else if ("0".equals(memberData.visible)) {
				try {
					Intent dialIntent = new Intent();
					dialIntent.setAction(Intent.ACTION_DIAL);
					dialIntent.setData(Uri.parse("tel:" + memberData.mobile));
					startActivity(dialIntent);
				} catch (Exception e) {
					toastToMessage(R.string.no_right_tel);
				}
			}

		} else if (id == R.id.detail_sendmsg_mobile) {
			if (StringUtils.isEmpty(memberData.mobile)) {
				toastToMessage(R.string.detail_no_phone_number);
				return;
			}
			// Opens a chat with this mobile and empty initial text.
			ChatSender.send(this, memberData.mobile, "");
		} else if (id == R.id.detail_dial_office) {
			if (StringUtils.isEmpty(memberData.office)) {
				toastToMessage(R.string.detail_no_office_number);
				return;
			}
			try {
				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_DIAL);
				String num = memberData.office;
				// Everything from "ext" onward is dropped before dialing. For example,
				// "010-1234ext56" dials "010-1234".
				if (memberData.office.indexOf("ext") >= 0) {
					num = memberData.office.substring(0, memberData.office.indexOf("ext"));
				}
				dialIntent.setData(Uri.parse("tel:" + num));
				startActivity(dialIntent);
			} catch (Exception e) {
				toastToMessage(R.string.no_right_tel);
			}
		} else if (id == R.id.detail_dial_home) {
			if (StringUtils.isEmpty(memberData.getHome())) {
				toastToMessage(R.string.detail_no_home_number);
				return;
			}
			try {
				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_DIAL);
				String num = memberData.getHome();
				// Same extension trimming as the office number, applied to the home number.
				if (memberData.getHome().indexOf("ext") >= 0) {
					num = memberData.getHome().substring(0, memberData.getHome().indexOf("ext"));
				}
				dialIntent.setData(Uri.parse("tel:" + num));

				startActivity(dialIntent);
			} catch (Exception e) {
				toastToMessage(R.string.no_right_tel);
			}
		} else if (id == R.id.detail_send_email) {
			try {
				// Opens a mail composer addressed to the contact. If no app can handle it, the
				// catch shows a toast.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + memberData.email));
				startActivity(emailIntent);
			} catch (Exception e) {
				toastToMessage(R.string.send_mail_fail);
			}
		} else if (id == R.id.per_detail_TV_ChatOrInvite) {
			// The label set by ACTION_REFRESH_IM_BUTTON doubles as the state. Its text is compared
			// with the same string resources to choose chat or invite, and a label matching
			// neither does nothing.
			CharSequence text = ((TextView) v).getText();
			if (text.equals(getString(R.string.chat))) {
				Intent intent = new Intent(this, IMMessageListActivity.class);
				intent.putExtra("data", memberData.mobile);
				startActivity(intent);
			} else if (text.equals(getString(R.string.invite))) {
				ShareMenuManager.getInstance(this).invite(currentMobile);
			}

		} else if (id == R.id.detail_headpic) {
			Intent intent = new Intent(ContactDetailActivity.this, HeadBigActivity.class);
			intent.putExtra("data", memberData.mobile);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left_top, R.anim.slide_out_left);
		} else if (id == R.id.favoriteLayout || id == R.id.sendBusinessCard || id == R.id.saveToLoacalContact) {
			popupClickListener.onClick(v);
		} else if (id == R.id.per_detail_add_Top_contact) {
			// Only sends the request. isTopContact and the icon change later, when the server
			// reply reaches ACTION_SET_TOP_CONTACT.
			if (isTopContact) {
				// 取消常用联系人
				setTopContact("0");
			} else {
				// 设置常用联系人
				setTopContact("1");
			}
		}
	}

	/**
	 * Sends a one-item list holding only the contact's mobile, with opType "1" to set or "0" to
	 * cancel. The result is routed to the handler.
	 */
	private void setTopContact(final String optType) {

		ArrayList<TopContactData> tops = new ArrayList<TopContactData>();
		TopContactData topContactData = new TopContactData();
		topContactData.contact_mobile = memberData.mobile;
		tops.add(topContactData);
		AsyncRequester executor = new AsyncRequester(this, new AsyncRequester.FinishCallback() {

			@Override
			public void finish(ServiceResult result) {
				handler.obtainMessage(ACTION_SET_TOP_CONTACT, result).sendToTarget();
			}
		});
		executor.saveTopContacts(tops, optType);
	}

	/**
	 * Runs on a new thread with its own service client. A null result posts nothing, so the icon
	 * and isTopContact keep their defaults.
	 */
	private void checkTopContact(final String mobile) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				OnconServiceClient serviceClient = new OnconServiceClient(ContactDetailActivity.this);
				ServiceResult result = serviceClient.checkFrequentContact(mobile);
				if (result != null) {
					handler.obtainMessage(ACTION_CHECK_TOP_CONTACT, result).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Any status other than REGISTERED, including null or unknown values, becomes NOT_REGISTERED.
	 * The IM button is refreshed after every call.
	 */
	private void updateRegStatus(String status) {
		if (RosterRegistrationChecker.REGISTERED.equals(status)) {
			regStatus = RosterRegistrationChecker.REGISTERED;
		} else if (RosterRegistrationChecker.NOT_REGISTERED.equals(status)) {
			regStatus = RosterRegistrationChecker.NOT_REGISTERED;
		} else {
			regStatus = RosterRegistrationChecker.NOT_REGISTERED;
		}
		handler.sendEmptyMessage(ACTION_REFRESH_IM_BUTTON);
	}

	private void checkRegStatus() {
		RosterRegistrationChecker statusChecker = new RosterRegistrationChecker(this, AccountData.getInstance().getUsername());
		statusChecker.setListener(this);
		String status = statusChecker.fetchRegisterStatus(memberData.mobile);
		updateRegStatus(status);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * The mobile argument is not checked, so any status change the checker reports updates this
	 * screen.
	 */
	@Override
	public void onStatusChanged(String mobile, String status) {
		updateRegStatus(status);
	}

	@Override
	public void onStatusesChanged(List<String[]> arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Picks the page marker drawable for pages 0 to 2; any other index leaves the marker
	 * unchanged.
	 */
	@Override
	public void onPageSelected(int arg0) {
		if (arg0 == 0) {
			pointerImage.setImageDrawable(getResources().getDrawable(R.drawable.slip_1));
		} else if (arg0 == 1) {
			pointerImage.setImageDrawable(getResources().getDrawable(R.drawable.slip_2));
		} else if (arg0 == 2) {
			pointerImage.setImageDrawable(getResources().getDrawable(R.drawable.slip_3));
		}
	}

	/**
	 * Skips the request when neither mobile data nor Wi-Fi is connected. Only a result with code
	 * "0" posts its data, which the handler reads as a list of AdvertiseImage.
	 */
	private void loadFaceIcons(final String mobile) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (networkStateChecker.isMobileConnected() || networkStateChecker.isWifiConnected()) {
					ServiceResult result = contactQueryService.getFriendsByPhone(mobile);
					if (result != null && result.getCode() != null && "0".equals(result.getCode())) {
						// 数据请求成功，开始刷新数据
						Message message = new Message();
						message.what = ACTION_LOAD_FRIENDCIRCLE_ICON;
						message.obj = result.getData();
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * The image URL and the local file name share the same photoUrl suffix, one under the media
	 * base URL and one under the avatar directory. The default picture is used as the placeholder.
	 */
	private void loadFaceImage(AdvertiseImage image, ImageView itemImgView) {
		String imgUrl = AppConfig2.circleMediaUrl + image.photoUrl;
		String imgName = LogTags.avatarDir + image.photoUrl;
		FaceHelper.loadPicByGlide(this, imgUrl, imgName, R.drawable.defaultpic, itemImgView);
	}

	/**
	 * Sex "0" shows woman, "1" shows man, and anything else leaves the field blank. Empty email or
	 * fax hides both the row and its slip label. Contact number binding runs last.
	 */
	private void bindMemberInfo() {
		nameText.setText(memberData.name);
		if ("0".equals(memberData.sex)) {
			sexText.setText(R.string.detail_woman);
		} else if ("1".equals(memberData.sex)) {
			sexText.setText(R.string.detail_man);
		} else {
			sexText.setText("");
		}
		empIdText.setText(memberData.enterid);
		positionText.setText(memberData.position);
		if (StringUtils.isEmpty(memberData.email)) {
			emailLayout.setVisibility(View.GONE);
			slipEmailText.setVisibility(View.GONE);
		} else {
			emailText.setText(memberData.email);
		}
		if (StringUtils.isEmpty(memberData.fax)) {
			faxLayout.setVisibility(View.GONE);
			slipFaxText.setVisibility(View.GONE);
		} else {
			faxText.setText(memberData.fax);
		}
		bindContactFields();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ShareMenuManager singleton that the invite action acquired through
		// getInstance.
		ShareMenuManager.release();
	}

	/**
	 * The message codes handled by ActivityHandler. The switch also uses the bare values 4 and 8
	 * to 13, so any new code must avoid those values as well as these constants.
	 */
	static final int ACTION_CHECK_TOP_CONTACT = 17;
	static final int ACTION_SET_TOP_CONTACT = 16;
	static final int ACTION_LOAD_FRIENDCIRCLE_ICON = 15;
	static final int ACTION_REMOTE_SERVER_BUSY = 5;

	static final int ACTION_NETWORK_IN_BLACKMAN = 14;
	static final int ACTION_REFRESH_IM_BUTTON = 20;
	static final int ACTION_LOAD_STAFFINFO = 19;

	static final int ACTION_SET_TAGS = 6;
	static final int ACTION_LOAD_HEAD_DONE = 7;

	/**
	 * Holds the activity through a weak reference and dispatches on msg.what. As an inner class,
	 * it also reads some outer fields directly.
	 */
	class ActivityHandler extends Handler {

		WeakReference<ContactDetailActivity> activityRef;

		ActivityHandler(ContactDetailActivity activity) {
			activityRef = new WeakReference<ContactDetailActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			final ContactDetailActivity activity = activityRef.get();
			switch (msg.what) {
			case ACTION_LOAD_STAFFINFO:
				StaffInfo staff = (StaffInfo) msg.obj;
				// staffInfo is stored before showStaffInfo runs, because showStaffInfo posts
				// ACTION_REFRESH_IM_BUTTON and that case reads staffInfo.
				activity.staffInfo = staff;
				activity.showStaffInfo(staff);
				break;

			case ACTION_REMOTE_SERVER_BUSY:
				activity.toastToMessage(R.string.detail_transfer_wrong);
				break;
			// Non-empty tag text is shown and saved locally: the stored record for this mobile is
			// updated if it exists, otherwise a new one is added with an empty third value.
			case ACTION_SET_TAGS: {
				String text = (String) msg.obj;
				if (!StringUtils.isEmpty(text)) {
					activity.tagsText.setText(text);
					String mobile = activity.memberData.mobile;
					activity.perInfoHelper = new PerInfoHelper(activity, AccountData.getInstance().getUsername());
					if (activity.perInfoHelper.findPerExist(mobile)) {
						activity.perInfoHelper.updateTagsFromMobile(mobile, text);
					} else {
						activity.perInfoHelper.add(mobile, text, "");
					}
				}
			}
				break;
			case ACTION_LOAD_HEAD_DONE:

				if (activity.memberData != null) {
					if (activity.memberData.mobile != null) {
						headImage.setMobile(memberData.mobile);
					}
				}
				break;

			// For code "0", data "0" means not a favorite and any other value means a favorite.
			// The icon then shows contact_cancel for a favorite and contact_add otherwise. Code
			// "1" changes nothing, and codes "2" and "3" show error toasts.
			case ACTION_CHECK_TOP_CONTACT: {
				ServiceResult result = (ServiceResult) msg.obj;
				if ("0".equals(result.getCode())) {
					String type = (String) result.getData();
					if ("0".equals(type)) {
						isTopContact = false;
					} else {
						isTopContact = true;
					}

					if (isTopContact) {
						addTopContactImage.setImageResource(R.drawable.contact_cancel);
					} else {
						addTopContactImage.setImageResource(R.drawable.contact_add);
					}

				} else if ("1".equals(result.getCode())) {
				} else if ("2".equals(result.getCode())) {
					activity.toastToMessage(R.string.req_param_error);
				} else if ("3".equals(result.getCode())) {
					activity.toastToMessage(R.string.opt_type_error);
				}
			}
				break;
			case ACTION_SET_TOP_CONTACT: {
				ServiceResult result = (ServiceResult) msg.obj;
				// On success, a current favorite is removed locally and marked off. Otherwise the
				// reply must carry a non-empty TopContactData list, which is stored locally before
				// the contact is marked as a favorite. An empty list shows a toast and the state
				// stays unchanged. The broadcast below is sent for every code "0" reply, including
				// that empty case.
				if ("0".equals(result.getCode())) {
					if (isTopContact) {
						addTopContactImage.setImageResource(R.drawable.contact_add);
						isTopContact = false;
						topContactHelper.del(memberData.mobile);
						activity.toastToMessage(R.string.cancel_top_contact_success);
					} else {
						ArrayList<TopContactData> refrashData = (ArrayList<TopContactData>) result.getData();
						if (refrashData != null && refrashData.size() > 0) {
							addTopContactImage.setImageResource(R.drawable.contact_cancel);
							isTopContact = true;
							topContactHelper.add(refrashData);
							activity.toastToMessage(R.string.set_top_contact_success);
						} else {
							activity.toastToMessage(R.string.top_contact_info_not_full);
						}
					}
					Intent intent = new Intent("ONCON_TOPCONTACT_CHANGEED");
					AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
				} else if ("1".equals(result.getCode())) {
					activity.toastToMessage(R.string.fail);
				} else if ("2".equals(result.getCode())) {
					activity.toastToMessage(R.string.req_param_error);
				} else if ("3".equals(result.getCode())) {
					activity.toastToMessage(R.string.opt_type_error);
				}

			}
				break;
			// Posted by StatusCheckTask when the contact's reported network is 3g, 4g or wifi.
			case ACTION_NETWORK_IN_BLACKMAN:
				activity.networkText.setVisibility(View.VISIBLE);
				break;
			case ACTION_LOAD_FRIENDCIRCLE_ICON: {
				ArrayList<AdvertiseImage> images = (ArrayList<AdvertiseImage>) msg.obj;
				if (images != null) {

					// Visibility follows the list size. For example, two images show the first two
					// views and hide the third. A list longer than three leaves the visibilities
					// as they were, and the loop loads only the first three entries.
					if (images.size() == 0) {
						fcItem1Image.setVisibility(View.GONE);
						fcItem2Image.setVisibility(View.GONE);
						fcItem3Image.setVisibility(View.GONE);
					} else if (images.size() == 1) {
						fcItem1Image.setVisibility(View.VISIBLE);
						fcItem2Image.setVisibility(View.GONE);
						fcItem3Image.setVisibility(View.GONE);
					} else if (images.size() == 2) {
						fcItem1Image.setVisibility(View.VISIBLE);
						fcItem2Image.setVisibility(View.VISIBLE);
						fcItem3Image.setVisibility(View.GONE);
					} else if (images.size() == 3) {
						fcItem1Image.setVisibility(View.VISIBLE);
						fcItem2Image.setVisibility(View.VISIBLE);
						fcItem3Image.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < images.size(); i++) {
						AdvertiseImage image = images.get(i);
						if (image != null) {
							if (i == 0) {
								loadFaceImage(image, fcItem1Image);
							} else if (i == 1) {
								loadFaceImage(image, fcItem2Image);
							} else if (i == 2) {
								loadFaceImage(image, fcItem3Image);
							}
						}

					}
				} else {
					fcItem1Image.setVisibility(View.GONE);
					fcItem2Image.setVisibility(View.GONE);
					fcItem3Image.setVisibility(View.GONE);
				}

			}
				break;

			// Three outcomes. Not registered shows the invite label and the SMS button. Registered
			// with staff Im equal to 0 hides the chat label, the SMS button and the invite hint.
			// Any other registered case shows chat, hides the SMS button and, if enabled, adds the
			// scan icon to the title.
			case ACTION_REFRESH_IM_BUTTON:
				if (RosterRegistrationChecker.NOT_REGISTERED.equals(activity.regStatus)) {
					activity.chatOrInviteText.setText(R.string.invite);
					activity.chatOrInviteText.setClickable(true);
					activity.sendMsgMobileButton.setVisibility(View.VISIBLE);
					activity.inviteText.setVisibility(View.VISIBLE);
				} else if (RosterRegistrationChecker.REGISTERED.equals(activity.regStatus) && activity.staffInfo != null
						&& activity.staffInfo.Im == 0) {
					activity.chatOrInviteText.setVisibility(View.GONE);
					activity.sendMsgMobileButton.setVisibility(View.GONE);
					activity.inviteText.setVisibility(View.GONE);
				} else if (RosterRegistrationChecker.REGISTERED.equals(activity.regStatus)) {
					activity.chatOrInviteText.setText(R.string.chat);
					activity.chatOrInviteText.setClickable(true);
					activity.sendMsgMobileButton.setVisibility(View.GONE);
					activity.inviteText.setVisibility(View.GONE);

					if (AppConfig2.rightScanEnabled) {
						activity.titleView.setRightImg(R.drawable.ic_scan);
					}
				}
				break;
			// The message object must be a string of at least two "|"-separated parts. parts[1]
			// serves as the number, and parts[0] is passed only to callWithChoice. The shared
			// builder gets its items replaced on each such message before it is shown.
			case 4: {
				final String[] parts = ((String) msg.obj).split("\\|");
				activity.statusDialogBuilder.setItems(R.array.sip_not_online_menu, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Before opening the chat, stores the invalid-status message under the
						// number in the shared string store.
						case 0: {
							dialog.dismiss();
							StringStore.getInstance().put(parts[1], activity.getString(R.string.sip_status_invalid_msg));
							Intent intent = new Intent(activity, IMMessageListActivity.class);
							intent.putExtra("data", parts[1]);
							activity.startActivity(intent);
						}
							break;
						case 1:
							dialog.dismiss();
							activity.dialManager.callWithChoice(parts[0], parts[1]);
							break;
						case 2:
							dialog.dismiss();
							try {
								// ACTION_CALL needs the call permission, so a SecurityException
								// becomes the no-permission toast. Any other failure is only
								// logged.
								Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parts[1]));
								activity.startActivity(dialIntent);
							} catch (SecurityException e) {
								activity.toastToMessage(R.string.no_right_tel);
							} catch (Exception e) {
								Logger.error(AppConfig2.logTag, e.getMessage(), e);

							}
							break;
						case 3:
							dialog.dismiss();
							break;
						default:
							break;
						}

					}

				});
				activity.statusDialogBuilder.show();
			}
				break;

			// Cases 8 to 11 each hide the progress dialog first. A successful cancel (case 10)
			// also closes the screen. Failure cases add the error code to the toast when one is
			// present.
			case 8:
				activity.hideProgressDialog();
				activity.toastToMessage(R.string.attention_add_suc);
				break;

			case 9: {
				activity.hideProgressDialog();
				String errorCode = (String) msg.obj;
				if (TextUtils.isEmpty(errorCode)) {
					activity.toastToMessage(R.string.attention_add_fail);
				} else {
					activity.toastToMessage(activity.getString(R.string.attention_add_fail) + " Error Code：" + errorCode);
				}
			}
				break;

			case 10:
				activity.hideProgressDialog();
				activity.toastToMessage(R.string.attention_cancel_suc);
				activity.finish();
				break;

			case 11: {
				activity.hideProgressDialog();
				String errorCode = (String) msg.obj;
				if (TextUtils.isEmpty(errorCode)) {
					activity.toastToMessage(activity.getString(R.string.cancel_attention) + activity.getString(R.string.fail));
				} else {
					String result = activity.getString(R.string.cancel_attention) + activity.getString(R.string.fail);
					activity.toastToMessage(result + " Error Code：" + errorCode);
				}
			}
				break;
			// Reports an invite as successful only when the result code is "0".
			case 13: {
				ServiceResult result = (ServiceResult) msg.obj;
				if ("0".equals(result.getCode()) == true) {
					activity.toastToMessage(activity.getString(R.string.invite) + activity.getString(R.string.success));
				} else {
					activity.toastToMessage(activity.getString(R.string.invite) + activity.getString(R.string.fail));
				}
			}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Fire-and-forget status request. Exceptions are logged and swallowed, the return value is
	 * always "", and the progress and result hooks are empty.
	 */
	class StatusCheckTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				requestNetworkStatus();
			} catch (Exception e) {
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
			}
			return "";
		}

		protected void onProgressUpdate(Integer... progress) {
			onProgress(progress);
		}

		protected void onPostExecute(String result) {
			onResult(result);
		}

		protected void onProgress(Integer... progress) {
		}

		protected void onResult(String result) {
		}

		/**
		 * Sends the request text built by NetworkGetManager to the conference service with a 5000
		 * ms timeout. The task stops on a null stream, an empty status or any status other than
		 * "200". A network value matching 3g, 4g or wifi, ignoring case (so "WIFI" counts), posts
		 * ACTION_NETWORK_IN_BLACKMAN.
		 */
		private void requestNetworkStatus() {
			String url = AppConfig2.conferenceServiceUrl;
			NetworkGetManager manager = new NetworkGetManager(memberData.mobile);
			HttpRequest httpRequest = HttpUtil.create(url);
			httpRequest.setTimeout(5000);
			InputStream inputStream = httpRequest.send(manager.toString());
			if (inputStream == null) {
				return;
			}
			manager.response(inputStream);
			String status = manager.getStatus();
			if (TextUtils.isEmpty(status)) {
				return;
			} else if (!"200".equals(status)) {
				return;
			}
			String network = manager.getNetwork();
			if ("3g".equalsIgnoreCase(network) || "4g".equalsIgnoreCase(network) || "wifi".equalsIgnoreCase(network)) {
				Message message = handler.obtainMessage(ACTION_NETWORK_IN_BLACKMAN);
				message.sendToTarget();
			}
		}
	}

}
