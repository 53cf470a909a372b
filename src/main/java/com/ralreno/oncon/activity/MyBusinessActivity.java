/*
 * Lists companies fetched page by page from OnconServiceClient, with load-more paging and an
 * empty-state image. Each request runs on a worker thread and posts its ServiceResult as message
 * 27 to MessageHandler. The handler runs on the main thread and updates enterList, the adapter and
 * view visibility. The page field and enterList are shared by the load-more listener,
 * loadFirstPage and the handler: page 1 replaces the list and later pages append to it.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ralreno.business.activity.MerchantDetailsActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.widget.LoadMoreListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BusinessAdapter;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;

public class MyBusinessActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private LoadMoreListView listView;
    private ImageView emptyImage;

    private BusinessAdapter adapter;
    /**
     * Backing list handed to the adapter itself, so changes here followed by notifyDataSetChanged
     * show up without building a new adapter.
     */
    private ArrayList<EnterData> enterList = new ArrayList<EnterData>();
    
    /**
     * Pages start at 1 and increase through load-more; loadFirstPage resets it to 1.
     */
    private int page = 1;
    /**
     * Built in a field initializer during construction on the main thread, so the handler runs
     * there; handleMessage reaches the activity through a weak reference.
     */
    private MessageHandler handler = new MessageHandler(MyBusinessActivity.this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initLayout();
        initViews();
        initListeners();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs on every resume, so returning from another screen reloads from page 1.
        loadFirstPage();
    }
    
    public void initLayout() {
        setContentView(R.layout.activity_orgnization_busi_tab);
    }
    
    public void initViews(){
        listView = (LoadMoreListView) findViewById(R.id.busi_listview);
        emptyImage=(ImageView)findViewById(R.id.busi_empty_img);
        // Rows expected per page by the list view; the handler reports each page's actual row
        // count through finishLoad.
        listView.pageSize=15;
    }
    
    public void initListeners(){
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances to the next page before requesting it, so the handler sees a page other
                // than 1 and appends the result.
                page++;
                requestBusiness("1", "", "", "", "", "", "", "", page+"");
            }
            @Override
            public void onRefresh() {
            }
        });
    }
    
    private void loadFirstPage() {
        // The progress dialog shown here is hidden by the handler when message 27 arrives,
        // whatever the result.
        showProgressDialog(R.string.wait, false);
        page = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestBusiness("1", "", "", "", "", "", "", "", page+"");
            }
        }).start();
    }
    
    /**
     * Asks for companies with isJoin "1", every other filter empty and the page as a decimal
     * string, e.g. page 3 sends "3". The network call runs on its own thread, and the result goes
     * to the handler as message 27 whatever its code; the handler interprets the code.
     */
    private void requestBusiness(final String isJoin, final String enterCode, final String enterName, final String enterCateCode, 
            final String childEnterCateCode, final String enterProvCode, 
            final String enterCityCode, final String zip, final String pageIndex) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OnconServiceClient client = new OnconServiceClient(MyBusinessActivity.this);
                ServiceResult result = client.getAllCompanies(isJoin, enterCode, enterName, enterCateCode, 
                        childEnterCateCode, enterProvCode, enterCityCode, zip, pageIndex);
                if ("0".equals(result.getCode())) {
                    Message msg = handler
                            .obtainMessage(27, result);
                    msg.sendToTarget();
                }else{
                    Message msg = handler
                            .obtainMessage(27, result);
                    msg.sendToTarget();
                }
            }
        });
        thread.start();
    }
    
    @SuppressWarnings("unchecked")
    private void refreshList(){
        // Does nothing while the list is empty. The first non-empty load creates the adapter over
        // enterList; later loads only notify it.
        if(enterList!=null&&enterList.size()>0){
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }else{
                adapter = new BusinessAdapter(MyBusinessActivity.this, enterList, true);
                listView.setAdapter(adapter);
            }
            // Registered again on every refresh; when the adapter reports it has become empty, the
            // list is swapped for the empty image.
            adapter.setCallback(new BusinessAdapter.OnEmptyListener() {
                @Override
                public void onEmpty() {
                    listView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /*单击事件*/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
            
        }else if(id==R.id.common_title_TV_right){
            Intent intent=new Intent(MyBusinessActivity.this,BusiSquareActivity.class);
            // Opens the business square with request code 1000; on return, onResume reloads the
            // first page.
            startActivityForResult(intent, 1000);
        }
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(MyBusinessActivity.this,MerchantDetailsActivity.class);
        // A position beyond the loaded rows opens nothing; otherwise the row's enter_code is
        // passed to the merchant details screen.
        if(enterList!=null&&enterList.size()>0&&enterList.size()>position){
            intent.putExtra("enter_code",	 enterList.get(position).enter_code);
            startActivity(intent);
        }
    }
    
    class MessageHandler extends Handler{
        WeakReference<MyBusinessActivity> activityRef;
        MessageHandler(MyBusinessActivity activity){
            activityRef=new WeakReference<MyBusinessActivity>(activity);
        }
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            MyBusinessActivity activity = activityRef.get();
            // Only message 27 is handled, and it hides the progress dialog first.
            switch (msg.what) {
            case 27: {
                try {
                    hideProgressDialog();
                    ServiceResult result = (ServiceResult) msg.obj;
                    // Code "0" with rows shows the list. Code "0" with no rows, "1" and "2" all
                    // show the empty image, with a toast for "1" and "2". Any other code changes
                    // only the dialog. Whether to clear depends on the page field as it stands
                    // when the message is handled.
                    if ("0".equals(result.getCode())) {
                        ArrayList<EnterData> datas = (ArrayList<EnterData>) result.getData();
                        if (datas != null && datas.size()>0) {
                            activity.listView.setVisibility(View.VISIBLE);
                            activity.emptyImage.setVisibility(View.GONE);
                            // The first page replaces the whole list; load-more pages are
                            // appended to it.
                            if (page == 1) {
                                enterList.clear();
                            }
                            enterList.addAll(datas);
                            refreshList();
                            // Passes the number of rows this page returned; an empty page passes
                            // 0.
                            activity.listView.finishLoad(datas.size());
                        } else {
                            activity.listView.finishLoad(0);
                            activity.listView.setVisibility(View.GONE);
                            activity.emptyImage.setVisibility(View.VISIBLE);
                        }
                    } else if ("1".equals(result.getCode())) {
                        activity.toastToMessage(R.string.no_busi);
                        activity.listView.setVisibility(View.GONE);
                        activity.emptyImage.setVisibility(View.VISIBLE);
                        
                    } else if ("2".equals(result.getCode())) {
                        activity.toastToMessage(R.string.req_param_error);
                        activity.listView.setVisibility(View.GONE);
                        activity.emptyImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A failure while applying the result is shown as a toast carrying the
                    // exception message.
                    activity.toastToMessage("Exception!!!!! " + e.getMessage());
                }
                break;
            }
            }
        }
    }
}
