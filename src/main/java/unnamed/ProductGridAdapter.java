/*
 * Shows mall products two per row. Each adapter position is a row, and each row holds up to two
 * ProductView children that are built fresh on every bind. Tapping a product opens its page in
 * WebViewActivity. The products list and appId given at construction serve every row and every
 * link.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.mall.widget.ProductView;

import java.util.ArrayList;

public class ProductGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    private ArrayList<ProductItem> products;
    private int viewType;

    private String appId;

    public ProductGridAdapter(Context context, ArrayList<ProductItem> products,
            int viewType, String appId) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.products = products;
        this.viewType = viewType;
        this.appId = appId;
    }

    @Override
    public int getCount() {
        // The row count is the product count halved and rounded up: 5 products give 3 rows, 4 give
        // 2, and none or a null list give 0.
        if (products == null) {
            return 0;
        }
        if (products.size() % 2 == 0) {
            return (products.size() / 2);
        }
        return (products.size() / 2 + 1);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, not a product.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductItem item1;
        final ProductItem item2;
        // Row r holds products 2r and 2r+1. On the last row of an odd list, for example row 2 of
        // 5, only index 4 exists, so item2 is null.
        if (position * 2 >= products.size()) {
            item1 = null;
        } else {
            item1 = products.get(position * 2);
        }
        if (position * 2 + 1 >= products.size()) {
            item2 = null;
        } else {
            item2 = products.get(position * 2 + 1);
        }
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_mall_act_list_item, null);
            holder.goodsLayout = (LinearLayout) (convertView
                    .findViewById(R.id.goodsLL));
            convertView.setTag(holder);
        }
        // A recycled row still holds the previous row's product views, so they are cleared before
        // the new ones are added.
        holder.goodsLayout.removeAllViews();
        if (item1 != null) {
            ProductView goodsView = new ProductView(context);
            // The third argument is true for the left product of a row and false for the right
            // one.
            goodsView.setProduct(item1, viewType, true);
            goodsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openProduct(item1);

                }
            });
            holder.goodsLayout.addView(goodsView);
        }
        if (item2 != null) {
            ProductView goodsView = new ProductView(context);
            goodsView.setProduct(item2, viewType, false);
            goodsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openProduct(item2);

                }
            });
            holder.goodsLayout.addView(goodsView);
        }

        return convertView;
    }
    
    /**
     * The link joins goodsIdUrl, the product id and this adapter's appId. It is built at tap time,
     * so it carries the number bound at that moment.
     */
    private void openProduct(ProductItem item) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", MallApi.goodsIdUrl() + item.goodsId
                + "&app_id=" + appId);
        context.startActivity(intent);
    }

    public static class ViewHolder {
        LinearLayout goodsLayout;
    }
}
