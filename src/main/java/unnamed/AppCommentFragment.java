/*
 * Shows user comments and rating statistics for one app, passed in the fragment arguments as a
 * PersonAppData, and lets the user post a new comment. Each service call runs on a new background
 * thread and reports back as a numbered Message to one CommentHandler, which updates the views.
 * onCreate reads the app data and onCreateView binds the views. One second after
 * onActivityCreated, the adapter, the refresh listener, the grade stats and the first page are set
 * up. Later pages come from the scroll view's refresh and load-more callbacks, which share the
 * comments list and pageIndex.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CommentData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.ElasticScrollView;
import com.ralreno.oncon.widget.ElasticScrollView.RefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppCommentFragment extends Fragment implements OnClickListener,
        RefreshListener {
    private ElasticScrollView listView;
    private CommentAdapter adapter;
    /**
     * Backing list handed to the adapter. It is only changed inside handler callbacks, and each
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<CommentData> comments = new ArrayList<CommentData>();
    private Thread loadThread;
    private Thread loadMoreThread;
    private PersonAppData appData;
    private TextView avgGradeView;
    private TextView totalGradeView;
    private TextView fiveStarNumView;
    private TextView fourStarNumView;
    private TextView threeStarNumView;
    private TextView twoStarNumView;
    private TextView oneStarNumView;
    private ProgressBar fiveStarPb;
    private ProgressBar fourStarPb;
    private ProgressBar threeStarPb;
    private ProgressBar twoStarPb;
    private ProgressBar onePb;
    /**
     * Page length for every comment request. A page holding exactly this many items is taken to
     * mean more may follow.
     */
    private int pageSize = 10;
    /**
     * One-based page number. A refresh resets it to 1, and load-more advances it once its page
     * has arrived.
     */
    private int pageIndex = 1;
    /**
     * Handler() binds to the looper of the thread that builds the fragment. The handle* methods
     * touch views, so that must be the UI thread.
     */
    private CommentHandler handler = new CommentHandler();

    /**
     * Only looks up and stores views. Listeners on the scroll view and the adapter are attached
     * later, in setupList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_comment_listview, container, false);
        
        Button commentBtn = (Button) rootView.findViewById(R.id.appcenter_more_app_detail_comment_btn);
        commentBtn.setOnClickListener(this);
        listView = (ElasticScrollView) rootView.findViewById(R.id.elastsv);
        
        avgGradeView = (TextView) rootView.findViewById(R.id.avg_grade);
        totalGradeView = (TextView) rootView.findViewById(R.id.total_grade);
        fiveStarNumView = (TextView) rootView.findViewById(R.id.five_star_num);
        fourStarNumView = (TextView) rootView.findViewById(R.id.four_star_num);
        threeStarNumView = (TextView) rootView.findViewById(R.id.three_star_num);
        twoStarNumView = (TextView) rootView.findViewById(R.id.two_star_num);
        oneStarNumView = (TextView) rootView.findViewById(R.id.one_star_num);
        fiveStarPb = (ProgressBar) rootView.findViewById(R.id.five_star_pb);
        fourStarPb = (ProgressBar) rootView.findViewById(R.id.four_star_pb);
        threeStarPb = (ProgressBar) rootView.findViewById(R.id.three_star_pb);
        twoStarPb = (ProgressBar) rootView.findViewById(R.id.two_star_pb);
        onePb = (ProgressBar) rootView.findViewById(R.id.one_star_pb);
        
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lifecycle callbacks run on the main thread, so this delayed runnable also runs there,
        // one second after the activity is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupList();
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle arguments = getArguments();
        // The arguments must hold a PersonAppData under "data". Every request reads app_id, and
        // the comment requests also read app_version from it.
        appData = (PersonAppData) arguments.getSerializable("data");
    }
    
    /**
     * Needs listView from onCreateView and appData from onCreate. Stats and first page load in
     * parallel, and their replies may arrive in either order.
     */
    private void setupList() {
        adapter = new CommentAdapter(getActivity(), comments);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(this);
        loadGradeStats();
        loadComments();
    }
    
    private void loadComments() {
        listView.setFootState(4);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnconServiceClient onconClient = new OnconServiceClient(getActivity());
                String token = MyApplication.getInstance().appPreferences.getToken();
                // Always asks for page 1 without touching pageIndex, which already starts at 1.
                // Its reply uses code 3, like a refresh.
                ServiceResult srvResult = onconClient.getAppComments(token, appData.app_id, appData.app_version, 1, pageSize);

                String code = srvResult.getCode();
                if ("0".equals(code)) {
                    try {
                		@SuppressWarnings("unchecked")
						ArrayList<CommentData> comments = (ArrayList<CommentData>) srvResult.getData();
                        handler.obtainMessage(3, 0,
                        		0, comments).sendToTarget();
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                } else {
                	handler.obtainMessage(4).sendToTarget();
                }
            }
        }).start();
    }
    
    /**
     * On success, builds the new comment locally instead of reloading the list. The server's copy
     * is not read back.
     */
    private void submitComment(final String content, final int grade, final int isAnonymous) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnconServiceClient onconClient = new OnconServiceClient(getActivity());
                String token = MyApplication.getInstance().appPreferences.getToken();
                ServiceResult srvResult = onconClient.addAppComment(token, appData.app_id, appData.app_version, content, grade, isAnonymous);

                String code = srvResult.getCode();
                if ("0".equals(code)) {
                    try {
                    	CommentData comment = new CommentData();
                    	comment.content = content;
                    	comment.grade = String.valueOf(grade);
                    	comment.isanonymous = String.valueOf(isAnonymous);
                    	// Author shown for the new comment is the account's bound phone number,
                    	// and its timestamp is the device clock at the moment of success.
                    	comment.mobile = AccountData.getInstance().getBindphonenumber();
                    	java.util.Date date = new java.util.Date(
        						System.currentTimeMillis());
        				comment.create_date = new SimpleDateFormat(
        						"yyyy-MM-dd HH:mm:ss").format(date);
                        handler.obtainMessage(6, 0,
                        		0, comment).sendToTarget();
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                } else {
                	handler.obtainMessage(7).sendToTarget();
                }
            }
        }).start();
    }
    
    /**
     * Fetches the app-wide rating summary, keyed only by app_id, unlike comments, which also use
     * the version.
     */
    private void loadGradeStats() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnconServiceClient onconClient = new OnconServiceClient(getActivity());
                String token = MyApplication.getInstance().appPreferences.getToken();
                ServiceResult srvResult = onconClient.getAppGrade(token, appData.app_id);

                String code = srvResult.getCode();
                if ("0".equals(code)) {
                    try {
                    	AppGradeStats stats = (AppGradeStats) srvResult.getData();
                        handler.obtainMessage(1, 0,
                        		0, stats).sendToTarget();
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                } else {
                	// Code 2 falls to the default case and is ignored.
                	handler.obtainMessage(2).sendToTarget();
                }
            }
        }).start();
    }
    
    /**
     * Fills the count labels from string resources and sets each bar to its star count as a
     * percentage of the total.
     */
    private void showGradeStats(AppGradeStats stats) {
    	avgGradeView.setText(stats.avgGrade);
    	totalGradeView.setText(getString(R.string.rating_times, stats.totalNum));
    	fiveStarNumView.setText(getString(R.string.rating_num, stats.fiveStarNum));
    	fourStarNumView.setText(getString(R.string.rating_num, stats.fourStarNum));
    	threeStarNumView.setText(getString(R.string.rating_num, stats.threeStarNum));
    	twoStarNumView.setText(getString(R.string.rating_num, stats.twoStarNum));
    	oneStarNumView.setText(getString(R.string.rating_num, stats.oneStarNum));
    	
    	// Skipped when totalNum is 0 to avoid dividing by zero, so the bars keep their previous
    	// progress. Integer division truncates: 3 five-star votes out of 8 gives 300/8 = 37.
    	if (stats.totalNum > 0) {
    		fiveStarPb.setProgress(stats.fiveStarNum*100/stats.totalNum);
    		fourStarPb.setProgress(stats.fourStarNum*100/stats.totalNum);
    		threeStarPb.setProgress(stats.threeStarNum*100/stats.totalNum);
    		twoStarPb.setProgress(stats.twoStarNum*100/stats.totalNum);
    		onePb.setProgress(stats.oneStarNum*100/stats.totalNum);
    	}
    }
    
    /**
     * resultCode is always 0 here, because both senders of code 3 pass 0 as arg1.
     */
    private void handleRefreshResult(int resultCode, ArrayList<CommentData> comments) {
		try {
			// A refresh replaces the whole list and always notifies the adapter.
			this.comments.clear();
			if (null != comments && comments.size() > 0) {
				this.comments.addAll(comments);
			}
			adapter.notifyDataSetChanged();
			// Re-measures the inner list's height after the data changes.
			ListViewHelper.fitListViewHeight(listView.listView);
			// Decides whether load-more stays open. With pageSize 10, 10 items leave it open. 0 or
			// 7 items mark the footer finished.
			if (this.comments.size() == 0) {
				listView.setFootFinished(true);
			} else if (this.comments.size() == pageSize) {
				listView.setFootFinished(false);
			} else {
				listView.setFootFinished(true);
			}
            listView.resetHead();
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
    }
    
    /**
     * resultCode carries the page number that was requested.
     */
    private void handleLoadMoreResult(int resultCode, ArrayList<CommentData> comments) {
		try {
			// A null payload closes the footer and leaves pageIndex and the list untouched.
			if (null == comments) {
				listView.setFootFinished(true);
				return;
			}
			// pageIndex advances only once the page has arrived. From 1, load-more asks for 2 and
			// stores 2 here, so the next request asks for 3.
			pageIndex = resultCode;
			this.comments.addAll(comments);
			adapter.notifyDataSetChanged();
			ListViewHelper.fitListViewHeight(listView.listView);
			// Judged on this page's size, not the whole list. Loading 4 items on page 3 closes the
			// footer.
			if (comments.size() == 0) {
				listView.setFootFinished(true);
			} else if (comments.size() == pageSize) {
				listView.setFootFinished(false);
			} else {
				listView.setFootFinished(true);
			}
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
    }
    
	@Override
	public void onRefresh(View view) {
		refreshComments(false);
	}

	@Override
	public void onLoadMore(View view) {
		loadMoreComments();
	}
	
	/**
	 * Resets to page 1 before the thread starts, and the thread reads pageIndex when it runs.
	 */
	private void refreshComments(boolean isSearch) {
		pageIndex = 1;

            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OnconServiceClient client = new OnconServiceClient(
                            getActivity());
                    String token  = MyApplication.getInstance().appPreferences
                            .getToken();
                    ServiceResult result = client.getAppComments(token, appData.app_id, appData.app_version,
                            pageIndex, pageSize);
                    String code = result.getCode();
                    if ("0".equals(code)) {
                        try {
                    		@SuppressWarnings("unchecked")
    						List<CommentData> comments = (List<CommentData>) result.getData();
                            handler.obtainMessage(3, 0,
                            		0, comments).sendToTarget();
                        } catch (Exception e) {
                            Log.e(AppConfig2.logTag, e.getMessage(), e);
                        }
                    } else {
                        handler.obtainMessage(4).sendToTarget();
                    }
                }
            });
            loadThread.start();
	}

	/**
	 * Computes the next page on the calling thread and captures it as final. A refresh resetting
	 * pageIndex meanwhile does not change which page this thread requests.
	 */
	private void loadMoreComments() {
		final int page = pageIndex + 1;
		loadMoreThread = new Thread(new Runnable() {
			@Override
			public void run() {
				OnconServiceClient client = new OnconServiceClient(
						getActivity());
				String token = MyApplication.getInstance().appPreferences
						.getToken();
				ServiceResult result =client.getAppComments(token, appData.app_id, appData.app_version,
                        page, pageSize);
				String code = result.getCode();
				if ("0".equals(code)) {
					try {
                		@SuppressWarnings("unchecked")
						List<CommentData> comments = (List<CommentData>) result.getData();
						// arg1 carries the page so handleLoadMoreResult can record it.
						handler.obtainMessage(5, page,
								0, comments).sendToTarget();
					} catch (Exception e) {
						Log.e(AppConfig2.logTag, e.getMessage(), e);
					}
				} else {
					// Load-more failures share code 4 with refresh failures, so pageIndex stays
					// where it was and the same page is asked for again next time.
					handler.obtainMessage(
							4).sendToTarget();
				}
			}
		});
		loadMoreThread.start();
	}
	
	/**
	 * Builds a bottom-anchored dialog as wide as the screen, with a text field, a rating bar and
	 * two buttons.
	 */
	private void showCommentDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.CommentDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
					R.layout.comment_pop_layout, null);
		dialog.setContentView(view);
		final EditText contentEt = (EditText)view.findViewById(R.id.comment_content_et);
		final RatingBar ratingBar = (RatingBar)view.findViewById(R.id.comment_rating_rb);
		Button cancelBtn = (Button)view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Button okBtn = (Button)view.findViewById(R.id.btn_confirm);
		okBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				final String commentStr = contentEt.getText().toString();
				// The cast truncates half-star ratings, so 3.5 becomes 3. Submissions from this
				// dialog are always non-anonymous (0).
				int rating = (int)ratingBar.getRating();
				submitComment(commentStr, rating, 0);
				// Dismissed right away. The outcome arrives later as code 6 or 7.
				dialog.dismiss();
			}
		});
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		
		@SuppressWarnings("deprecation")
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
		lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// getWidth is the display width in pixels, so the dialog spans the full screen width.
		lp.width = d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setAttributes(lp);

		dialog.show();
	}
	
	// Message codes: 1 grade stats loaded, 3 comments refreshed, 4 comment load failed,
	// 5 more comments loaded, 6 comment submitted, 7 comment refused
	private class CommentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Results for codes 1, 3, 5 and 7 are dropped once the fragment is detached, because they
			// touch its views or resources.
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				if (isAdded()) {
					handleRefreshResult(msg.arg1, (ArrayList<CommentData>) msg.obj);
				}
				break;
			case 5:
				if (isAdded()) {
					handleLoadMoreResult(msg.arg1, (ArrayList<CommentData>) msg.obj);
				}
				break;
			// Shared by initial load, refresh and load-more failures. It stops the pull-to-refresh
			// header and keeps the footer open so the user can try again.
			case 4:
				try {
					listView.resetHead();
					listView.setFootFinished(false);
				} catch (Exception e) {
					Log.e(AppConfig2.logTag, e.getMessage(), e);
				}
				break;
			// Puts the newly posted comment at the top of the list. The list length changes, but
			// pageIndex does not.
			case 6:{
				CommentData comment = (CommentData) msg.obj;
				comments.add(0, comment);
				adapter.notifyDataSetChanged();
				break;
			}
			case 1:
				if (isAdded()) {
					showGradeStats((AppGradeStats) msg.obj);
				}
				break;
			case 7:
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.fc_comment_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only the comment button is registered with this listener in the shown code. Any other id is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.appcenter_more_app_detail_comment_btn) {
			showCommentDialog();
		}
	}
}
