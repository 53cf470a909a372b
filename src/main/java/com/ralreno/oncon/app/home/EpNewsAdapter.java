/*
 * RecyclerView adapter for the topic list: view type 0 rows show an EpTopicM, and view type 1 is
 * an optional trailing progress-bar footer. It renders the list object it is given, so changes
 * made by whoever owns that list appear after a notify call. Covers load through Glide, and
 * tapping a row opens the topic through HomeAdsManager.openTopic.
 */
package com.ralreno.oncon.app.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.home.model.EpTopicM;

import java.util.ArrayList;

import unnamed.BaseImageLoader;
import unnamed.HomeAdsManager;

public class EpNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<EpTopicM> topics;

    /**
     * When true, one extra progress-bar row is added after the last topic; it is false by default.
     */
    public boolean hasFooter = false;

    public EpNewsAdapter(Context context, ArrayList<EpTopicM> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These layout params are used only for the footer's ProgressBar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (viewType == 0) {
            View menuView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_news, parent, false);
            TopicItemViewHolder holder = new TopicItemViewHolder(menuView);
            // The "more" section of the shared row layout is hidden on every topic row here.
            holder.more.setVisibility(View.GONE);
            return holder;
        } else {
            ProgressBar bar = new ProgressBar(context);
            bar.setLayoutParams(params);
            return new LoadingViewHolder(bar);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Footer rows get no binding. Since the footer can only be the last position,
        // topics.get(position) stays in range for topic rows.
        if (vh instanceof TopicItemViewHolder) {
            final EpTopicM topic = topics.get(position);
            TopicItemViewHolder holder = (TopicItemViewHolder) vh;
            holder.title.setText(topic.topicTitle);
            // The browse-count text gets " -" plus the type name only when typeName is non-empty;
            // for example, typeName "News" appends " -News".
            holder.desc.setText(context.getString(R.string.home_topic_browsecount, topic.browseCount) + (TextUtils.isEmpty(topic.typeName) ? "" : " -" + topic.typeName));
            imageLoader.load(context, topic.coverUrl, holder.cover);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeAdsManager.openTopic(context, topic);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 topics with the footer give 11 rows, and position 10 is the footer.
        if (hasFooter) {
            return topics.size() + 1;
        }
        return topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 only for the last position, and only when the footer is on.
        if (position + 1 == getItemCount() && hasFooter) {
            return 1;
        }
        return 0;
    }

    /**
     * A single loader shared by every row's cover image.
     */
    CoverImageLoader imageLoader = new CoverImageLoader();

    class CoverImageLoader extends BaseImageLoader {
        @Override
        public void load(Context context, Object data, ImageView imageView) {
            // A solid color placeholder is shown until Glide finishes loading data into the view.
            RequestOptions options = new RequestOptions().placeholder(new ColorDrawable(Color.parseColor("#F5F5F5")));
            Glide.with(context).load(data).apply(options).into(imageView);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            // The view is cast directly, so this holder must be built around a ProgressBar, as
            // onCreateViewHolder does.
            progressBar = (ProgressBar) view;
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

        public TopicItemViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the four annotated fields from itemView by their ids.
            ButterKnife.bind(this, itemView);
        }
    }

}
