/*
 * Feeds a RecyclerView with an optional ad banner followed by one card per app class. When adList
 * has entries, position 0 is the banner (view type 0) and the class cards move down by one; with
 * no ads, every position is a class card (type 1). Each card shows the class name, icon and
 * description, plus a grid of its applist through a new RecommendAdapter. Banner taps and grid
 * taps go to one NoOpClickListener.
 */
package com.ralreno.oncon.module.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.GridViewInScrollView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerClickListener;
import unnamed.BannerLoader;
import unnamed.NoOpClickListener;
import unnamed.RecommendAdapter;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private ArrayList<AppAdData> adList;
    private ArrayList<AppClassData> classList;
    /**
     * Shared by banner clicks and grid item clicks, and passed the clicked view.
     */
    NoOpClickListener clickHandler = new NoOpClickListener();

    public ServiceAdapter(Context context, ArrayList<AppAdData> adList, ArrayList<AppClassData> classList) {
        this.context = context;
        this.adList = adList;
        this.classList = classList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_service_ad, parent, false);
            return new AdItemViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_service_recommendapp_item, parent, false);
        return new AppItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        int adcount = adList == null ? 0 : adList.size();
        int count = classList == null ? 0 : classList.size();
        // One slot for the banner no matter how many ads there are, plus one per class; for
        // example, 3 ads and 5 classes give 6 items.
        return (adcount == 0 ? 0 : 1) + count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int adcount = adList == null ? 0 : adList.size();
        if (adcount > 0 && position == 0) {
            bindAdItem((AdItemViewHolder) holder);
        } else {
            // The class index is one less when the banner holds position 0.
            bindAppItem((AppItemViewHolder) holder, adcount > 0 ? position - 1 : position);
        }
    }

    private void bindAdItem(final AdItemViewHolder holder) {
        // The banner receives the ad URLs as image paths in list order; a null adList gives it an
        // empty list.
        List<Object> list = new ArrayList<>();
        if (adList != null) {
            for (AppAdData item : adList) {
                list.add(item.url);
            }
        }

        holder.ads.setImageLoader(new BannerImageLoader());
        holder.ads.setImages(list);
        holder.ads.setOnBannerListener(new BannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                ServiceAdapter.this.clickHandler.onClick(holder.ads);
            }
        });
        // Started only after the loader, images and listener are set.
        holder.ads.start();


    }

    private void bindAppItem(AppItemViewHolder holder, final int position) {
        final AppClassData item = classList.get(position);
        holder.className.setText(item.name);
        // R.drawable.app_default is passed as the fallback image for the class icon.
        FaceHelper.loadPicByGlide(context, item.logourl, "", R.drawable.app_default, holder.classIcon);
        // A new grid adapter is created on every bind.
        RecommendAdapter adapter = new RecommendAdapter(context, item.applist);
        holder.apps.setAdapter(adapter);
        holder.apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ServiceAdapter.this.clickHandler.onClick(view);
            }
        });

        holder.desc.setText(item.desc);
        // Only the last card hides its divider, so dividers appear only between cards.
        if (position == classList.size() - 1) {
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int count = adList == null ? 0 : adList.size();
        // Must match the ad check in onBindViewHolder, or the holder casts there would fail.
        return count > 0 && position == 0 ? 0 : 1;
    }

    static class AppItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.classIcon)
        ImageView classIcon;
        @BindView(R.id.className)
        TextView className;
        @BindView(R.id.apps)
        GridViewInScrollView apps;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.bottomDivider)
        View bottomDivider;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class AdItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ads)
        Banner ads;

        public AdItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class BannerImageLoader extends BannerLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Glide loads each banner path into the given ImageView.
            Glide.with(context).load(path).into(imageView);
        }
    }
}
