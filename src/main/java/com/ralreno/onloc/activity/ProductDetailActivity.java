/*
 * Builds a form for one product from its template's attributes, which are read from the local
 * database. initAbility takes productid, templateid and productname from the intent. setValues
 * looks up ProductCatalogDbAdapter through DatabaseMan, turns the attributes into rows with
 * getTemplateView and binds those rows to the SelfControlInfoListView. Attributes of type "1"
 * become text rows showing key name and value; types "2" and "3" both become spinner rows filled
 * from the attribute's options. onCreate records the display density for the size arithmetic in
 * getTemplateView.
 */
package com.ralreno.onloc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.adapter.ProductAdapter;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleSpinnerProductEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.ProductCatalogDbAdapter;
import com.ralreno.onloc.entry.ProductDirectorytoProductBean;
import com.ralreno.onloc.entry.ProductTemplatAttrBean;
import com.ralreno.onloc.entry.ProductTemplatAttrOptionsBean;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;

import unnamed.RecentContactManager;

public class ProductDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener{


    private TitleView product_title;
    private ProductCatalogDbAdapter dbAdapter;
    private ProductAdapter productAapter;
    public static final int MESSAGE_SUCCESS = 0;
    private static final int MESSAGE_FAIL = 1;
    private SelfControlInfoListView mListView;
    private ArrayList<ProductDirectorytoProductBean> memList;
    private String productid = "";
    private String templateid = "";
    private String productname = "";
    private SelfControlInfoAdapter mSelfControlInfoAdapter;
    private ArrayList<BaseSelfControlInfoEntry> dataList;
    private float screenDensity = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        // The display's scale factor relative to 160 dpi, e.g. 2.0 on a 320 dpi screen.
        screenDensity = metrics.density;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_activity_productdetail);
    }

    @Override
    public void initAbility() {
        Bundle b = getIntent().getExtras();
        productid = b.getString("productid");
        templateid = b.getString("templateid");
        productname = b.getString("productname");
    }

    @Override
    public void initViews() {
        product_title = (TitleView) findViewById(R.id.product_title);
        mListView = (SelfControlInfoListView) findViewById(R.id.icau_lv);
        product_title.setTitle(productname);
    }

    @Override
    public void setValues() {
        // The adapter is looked up by its name string, so the cast holds only if that name is
        // registered for a ProductCatalogDbAdapter.
        dbAdapter = (ProductCatalogDbAdapter) DatabaseMan.getInstance(this).getDbAdapter("ProductCatalogDbAdapter");
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        // A new adapter and row list are built on each call, so rows always reflect what the
        // database holds at that moment.
        dataList = getTemplateView();
        mSelfControlInfoAdapter.setList(dataList);
        mListView.setAdapter(mSelfControlInfoAdapter);


    }

    private ArrayList<BaseSelfControlInfoEntry> getTemplateView(){
        ArrayList<BaseSelfControlInfoEntry> items = new ArrayList<BaseSelfControlInfoEntry>();
        // The query is keyed by templateid from the intent; a null or empty result produces an
        // empty row list and an empty screen.
        ArrayList<ProductTemplatAttrBean> productTemplatAttrBeans = dbAdapter.selectProductTemplatAttrListToTemplateid(templateid);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,10,0);
        // Converts 40 dp to pixels; with density 2.0, both height and width become 80. The right
        // margin above is in raw pixels.
        params.height = (int) (40*screenDensity);
        params.width = (int) (40*screenDensity);
        if(productTemplatAttrBeans!=null&&productTemplatAttrBeans.size()>0){
            for (int i = 0; i < productTemplatAttrBeans.size(); i++) {
                ProductTemplatAttrBean productTemplatAttrBean = productTemplatAttrBeans.get(i);
                // An attribute whose typeid is not "1", "2" or "3" is skipped, so it produces no
                // row.
                if("1".equals(productTemplatAttrBean.getTypeid())){
                    SimpleTextViewEntry SimpleTextViewEntry = new SimpleTextViewEntry(productTemplatAttrBean.getKeyname(), productTemplatAttrBean.getKeyvalue(), ProductDetailActivity.this);
                    items.add(SimpleTextViewEntry);
                }else if("2".equals(productTemplatAttrBean.getTypeid())){
                    // Options are selected by the attribute's key with the "1" argument. The
                    // branches for "2" and "3" build identical spinner rows with the same
                    // arguments.
                    ArrayList<ProductTemplatAttrOptionsBean> productTemplatAttrOptions = dbAdapter.selectProductTemplatAttrOptionShowListToKey(productTemplatAttrBean.getKey(),"1");
                    SimpleSpinnerProductEntry SimpleSpinnerProductEntry = new SimpleSpinnerProductEntry(productTemplatAttrBean.getKeyname(), productTemplatAttrOptions, "0", ProductDetailActivity.this,-1);
                    items.add(SimpleSpinnerProductEntry);
                }else if("3".equals(productTemplatAttrBean.getTypeid())){
                    ArrayList<ProductTemplatAttrOptionsBean> productTemplatAttrOptions = dbAdapter.selectProductTemplatAttrOptionShowListToKey(productTemplatAttrBean.getKey(),"1");
                    SimpleSpinnerProductEntry SimpleSpinnerProductEntry = new SimpleSpinnerProductEntry(productTemplatAttrBean.getKeyname(), productTemplatAttrOptions, "0", ProductDetailActivity.this,-1);
                    items.add(SimpleSpinnerProductEntry);
                }
            }
        }

        return items;

    }



    @Override
    public void setListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only the title's left view is handled here; it closes the screen.
            case R.id.common_title_TV_left:
                finish();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    // MESSAGE_SUCCESS refreshes through onRefresh, and MESSAGE_FAIL hands the
                    // message to publicDilog.
                    onRefresh();
                    break;
                case MESSAGE_FAIL:
                    publicDilog(msg);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        super.onRefresh();
        productAapter.notifyDataSetChanged();
    }
    RecentContactManager mCurrentController;



    @Override
    public void setKeyCodeBackAnim() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        ProductDirectorytoProductBean productDirectorytoProductBean = memList.get(postion);
    }


}
