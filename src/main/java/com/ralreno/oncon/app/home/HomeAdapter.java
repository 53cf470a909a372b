/*
 * Feeds the home screen's RecyclerView a fixed sequence of rows built from three lists passed in
 * by the owner. The rows are an app grid, a row of two function buttons, an ad banner present only
 * when there is at least one ad, and then one row per topic. getItemCount and getItemViewType must
 * agree on that layout, and onBindViewHolder maps a row position back to a topic index from it.
 * The lists are held by reference, so changes made to them elsewhere appear once the adapter is
 * notified.
 */
package com.ralreno.oncon.app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BusiSquareActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.app.home.model.EpAdM;
import com.ralreno.oncon.app.home.model.EpTopicM;
import com.ralreno.oncon.module.service.ServiceGridmenuItemView;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.module.service.MoreActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerClickListener;
import unnamed.BannerLoader;
import unnamed.HomeAdsManager;

/**
 * 首页fragment使用的adapter
 */

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for resources, for Glide loads and for starting activities from the click handlers.
     */
    Context context;
    private ArrayList<EpAdM> ads;
    private ArrayList<PersonAppData> apps;
    private ArrayList<EpTopicM> topics;
    /**
     * Cell views for the app grid. The list is emptied and rebuilt every time the grid row is
     * bound, so it only holds the cells of the latest bind.
     */
    private ArrayList<ServiceGridmenuItemView> menuViews = new ArrayList<>();

    public HomeAdapter(Context context, ArrayList<EpAdM> ads, ArrayList<PersonAppData> apps,
                       ArrayList<EpTopicM> topics) {
        this.context = context;
        this.ads = ads;
        this.apps = apps;
        this.topics = topics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are 0 for the ad banner, 1 for the app grid, 2 for the function buttons and 4
        // for the partner layout. Every other value, including the 3 that getItemViewType gives
        // topic rows, gets the news-style topic layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_ad,
                    parent, false);
            return new AdItemViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_app,
                    parent, false);
            return new AppItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_func,
                    parent, false);
            return new FuncItemViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_parter,
                    parent, false);
            return new PartnerItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_news,
                    parent, false);
            return new TopicItemViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        int adNum = ads == null ? 0 : ads.size();
        int appNum = apps == null ? 0 : apps.size();
        int topicNum = topics == null ? 0 : topics.size();
        // Two fixed rows (app grid and function buttons), one row per topic, and one banner row
        // only if ads is non-empty. The app count does not change the row count, because all apps
        // share one grid row. For example, 3 ads and 5 topics give 1 + 1 + 5 + 1 = 8 rows.
        return 1
                + 1
                + topicNum
                + (adNum != 0 ? 1 : 0)
                ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        int adNum = ads == null ? 0 : ads.size();
        int appNum = apps == null ? 0 : apps.size();
        switch (viewType) {
            case 0:
                bindAd((AdItemViewHolder) holder);
                break;
            case 1:
                bindApp((AppItemViewHolder) holder);
                break;
            case 2:
                bindFunc((FuncItemViewHolder) holder);
                break;
            case 3:

                // Turns a row position into a topic index by removing the banner row when ads
                // exist, then the two fixed rows. With ads, position 3 becomes 2, then 1, and
                // bindTopic gets 0. Without ads, position 2 becomes 1 and bindTopic gets 0.
                int index = adNum > 0 ? position-1 : position;
                index = index - 1;
                bindTopic((TopicItemViewHolder) holder, index-1);
                break;
            case 4:
                break;
        }
    }

    private void bindAd(AdItemViewHolder holder) {
        // Collects one image URL per ad in list order, so a banner page index equals the index
        // into ads. A null ads list leaves the banner with no images.
        List<String> images = new ArrayList<>();
        if (ads != null) {
            for (EpAdM ad : ads) {
                images.add(ad.imageUrl);
            }
        }
        holder.ads.setImageLoader(new BannerImageLoader());
        holder.ads.setImages(images);
        // The click handler reads ads when tapped, not when bound, so it sees whatever the shared
        // list holds at that moment.
        holder.ads.setOnBannerListener(new BannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                EpAdM ad = ads.get(position);
                HomeAdsManager.openAd(context, ad);
            }
        });
        // start is called last, after the loader, images and listener are set.
        holder.ads.start();
    }

    private void bindApp(AppItemViewHolder holder) {
        // Both the cell list and the grid are emptied first; without this, a rebind would add a
        // second set of cells.
        menuViews.clear();
        holder.grid_menu.removeAllViews();

        // 初始化item数据
        int mItemWidth = (FragmentBaseActivity.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.dp12p5) * 2) / 4;
        int mItemHeight = context.getResources().getDimensionPixelSize(R.dimen.dp70);
        // apps is iterated here without a null check, so it must be non-null when this row is
        // bound.
        for (PersonAppData app : this.apps) {
            ServiceGridmenuItemView iv = new ServiceGridmenuItemView(context);
            iv.setData(app);
            menuViews.add(iv);
        }
        // A trailing "more" cell is always appended, so the grid holds apps.size() + 1 cells.
        ServiceGridmenuItemView iv = new ServiceGridmenuItemView(context);
        iv.setAsMore();
        menuViews.add(iv);

        // 初始化网格布局相关参数
        int row = menuViews.size() / 4;
        int yu = menuViews.size() % 4;
        if (yu != 0) {
            row++;
        }
        holder.grid_menu.setColumnCount(4);
        holder.grid_menu.setRowCount(row);
        // The grid's height is fixed to whole rows of mItemHeight, so it fits the row count
        // computed above instead of wrapping its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mItemHeight * row);
        params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp15);
        params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp12p5);
        params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp12p5);
        holder.grid_menu.setLayoutParams(params);

        for (int i = 0; i < menuViews.size(); i++) {
            // Cells fill left to right, then top to bottom; for example, cell 5 goes to row 1,
            // column 1.
            GridLayout.Spec rowSpec = GridLayout.spec(i / 4);
            GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            gridParams.height = mItemHeight;
            gridParams.width = mItemWidth;
            gridParams.setGravity(Gravity.CENTER);
            holder.grid_menu.addView(menuViews.get(i), gridParams);
        }
    }

    private void bindFunc(FuncItemViewHolder holder) {
        holder.findE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BusiSquareActivity.class);
                context.startActivity(intent);
            }
        });
        holder.findP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MoreActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * position is the topic index computed in onBindViewHolder, not the adapter position.
     */
    private void bindTopic(TopicItemViewHolder holder, final int position) {
        final EpTopicM topic = topics.get(position);
        holder.title.setText(topic.topicTitle);
        // 对中间的描述部分（二级分类，浏览次数）进行拼接
        // 如果二级分类不存在，则只显示浏览次数；如果存在，则增加“ - 类型名称”
        holder.desc.setText(context.getString(R.string.home_topic_browsecount, topic.browseCount)
                + (TextUtils.isEmpty(topic.typeName) ? "" : " -" + topic.typeName));
        // Only the first topic row shows the "more" link, which opens EpNewsActivity. Other rows
        // hide it with GONE so it takes no space. Because holders are recycled, the else branch
        // must reset a view that showed it before.
        if (position == 0) {
            holder.more.setVisibility(View.VISIBLE);
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(context, EpNewsActivity.class);
                    context.startActivity(it);
                }
            });
        } else {
            holder.more.setVisibility(View.GONE);
        }
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeAdsManager.openTopic(context, topic);
            }
        });

        // Covers load through Glide, with a light grey colour placeholder and fitCenter scaling.
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.parseColor("#F5F5F5")))
                .fitCenter();
        Glide.with(context).load(topic.coverUrl).apply(options).into(holder.cover);
    }

    @Override
    public int getItemViewType(int position) {
        int adNum = ads == null ? 0 : ads.size();
        int appNum = apps == null ? 0 : apps.size();
        // Position 0 is always the app grid and position 1 the function row. Position 2 is the
        // banner only when ads exist; otherwise it is already the first topic. Every later
        // position is a topic.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else if (position == 2) {
            if (adNum > 0) {
                return 0;
            } else {
                return 3;
            }
        } else {
            return 3;
        }
    }

    /**
     * Banner image loader that hands each entry of the image list to Glide, showing the
     * appcenter_ad drawable until the image loads.
     */
    class BannerImageLoader extends BannerLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.appcenter_ad)
                    ;
            Glide.with(context)
                    .load(path)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Each holder binds its annotated fields in its constructor through ButterKnife, which uses
     * the matching ViewBinding class.
     */
    static class AdItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ads)
        Banner ads;

        public AdItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class AppItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.grid_menu)
        GridLayout grid_menu;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class TopicItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.more)
        LinearLayout more;
        @BindView(R.id.content)
        LinearLayout content;

        public TopicItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class FuncItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.findE)
        ImageView findE;
        @BindView(R.id.findP)
        ImageView findP;

        public FuncItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no bound fields; it only wraps the partner layout.
     */
    static class PartnerItemViewHolder extends RecyclerView.ViewHolder {
        public PartnerItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
