/*
 * Renders a public-account news message as a card and opens the article screen when a block of the
 * card is tapped. setMessage parses the message text into a NewsMessage and builds either a
 * single-article layout or a multi-article stack. It records every tappable block in itemViews,
 * and setTag and setOnLongClickListener copy themselves onto those blocks. onClick reads the
 * stored NewsMessage to fill the Intent. setMessage clears itemViews, so tags and long-click
 * listeners must be applied again after each setMessage call, not before it.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.CachePaths;
import unnamed.ChatSessionManager;
import unnamed.ImUtils;
import unnamed.ContactNameResolver;
import unnamed.DateUtils;
import unnamed.NewsMessage;
import unnamed.NewsMiddleView;
import unnamed.StringUtils;

public class MsgNewsView extends LinearLayout implements View.OnClickListener {

    /**
     * Contact helper taken once in init; it turns the sender account into the author name sent to
     * the detail screen.
     */
    private ContactNameResolver manager;
    private NewsMessage newsMessage;
    /**
     * The blocks of this card that react to taps: the single layout, or the top block, middle rows
     * and bottom block. The list is rebuilt on every setMessage.
     */
    private List<ViewGroup> itemViews = new ArrayList<ViewGroup>();

    public MsgNewsView(Context context) {
        super(context);
        init();
    }

    public MsgNewsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgNewsView(Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgNewsView(Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        manager = ChatSessionManager.getInstance().getContactHelper();
    }

    /**
     * Rebuilds the card from scratch, so a recycled view never keeps children or blocks from the
     * previous message. The parsed NewsMessage is also kept for onClick, which needs the id, time,
     * account and author filled in here.
     */
    public void setMessage(SIXmppMessage message) {
        removeAllViews();
        itemViews.clear();
        newsMessage = ImUtils.parseNewsMessage(message.textContent);
        newsMessage.setMsgId(message.id);
        newsMessage.pubAccount = message.from;
        newsMessage.author = manager.getDisplayName(newsMessage.pubAccount);
        newsMessage.time = message.time;
        // The news count is parsed as an integer, so a non-numeric count makes this throw
        // NumberFormatException. Zero selects the single layout; any other value N selects the
        // multi layout with entries read from getItems().
        int newSize = Integer.parseInt(newsMessage.getNewsCount());
        String imageurl = newsMessage.getImageUrl();
        String imageName = "";
        if (!TextUtils.isEmpty(imageurl))
            imageName = ImUtils.getFileNameFromPath(imageurl);
        // The cache path joins the cache directory, the message id and the image file name, so the
        // same image in two messages gets separate files. With no image URL the name stays empty
        // and loadPic hides the picture.
        String imagePath = CachePaths.cacheDir + message.id + imageName;
        if (newSize == 0) {// 单条
            LayoutInflater.from(getContext()).inflate(
                    R.layout.message_news_single, this);
            RelativeLayout singleLayout = (RelativeLayout) findViewById(R.id.singleLayout);
            singleLayout.setOnClickListener(this);
            itemViews.add(singleLayout);
            TextView title = (TextView) findViewById(R.id.singleTitle);
            TextView when = (TextView) findViewById(R.id.singleWhen);
            ImageView pic = (ImageView) findViewById(R.id.singlePic);
            TextView brief = (TextView) findViewById(R.id.singleBrief);
            title.setText(StringUtils.formatTitle(newsMessage.title));
            when.setText(ImUtils.formatRelativeDateTime(message.time));
            loadPic(getContext(), imageName,
                    imageurl,
                    imagePath, pic);
            if (TextUtils.isEmpty(newsMessage.getBrief())) {
                brief.setVisibility(GONE);
            } else {
                brief.setVisibility(VISIBLE);
                brief.setText(newsMessage.getBrief());
            }

        } else {
            // Multi layout: the top block, then N-1 middle rows, then the bottom block, all added
            // to multiLayout in that order so they stack top to bottom.
            LayoutInflater.from(getContext()).inflate(
                    R.layout.message_news_multi, this);
            LinearLayout multiLayout = (LinearLayout) findViewById(R.id.multiLayout);
            LayoutInflater.from(getContext()).inflate(
                    R.layout.message_news_top, multiLayout);
            RelativeLayout topLayoutRe = (RelativeLayout) multiLayout
                    .findViewById(R.id.topLayoutRe);
            topLayoutRe.setOnClickListener(this);
            itemViews.add(topLayoutRe);
            TextView bigTv = (TextView) topLayoutRe.findViewById(R.id.bigTv);
            ImageView bigImage = (ImageView) topLayoutRe
                    .findViewById(R.id.bigLayoutImage);
            // The top block shows the brief text, not the title, together with the message-level
            // image.
            bigTv.setText(newsMessage.getBrief());
            loadPic(getContext(), imageName,
                    imageurl,
                    imagePath, bigImage);
            // Middle rows bind item indexes 0 to N-2 and the bottom block takes index N-1. For N =
            // 3, two middle rows show items 0 and 1 and the bottom shows item 2. For N = 1 there
            // are no middle rows. getItems() must hold at least N entries or the get calls throw.
            if (newSize > 1) {
                for (int i = 0; i < newSize - 1; i++) {
                    NewsMiddleView itemView = new NewsMiddleView(getContext());
                    itemView.bind(newsMessage, i, message.id);
                    multiLayout.addView(itemView);
                    itemViews.add(itemView);
                }
            }
            LayoutInflater.from(getContext()).inflate(
                    R.layout.message_news_bottom, multiLayout);
            RelativeLayout bottom = (RelativeLayout) multiLayout
                    .findViewById(R.id.bottomLayout);
            bottom.setOnClickListener(this);
            itemViews.add(bottom);
            TextView brief = (TextView) bottom.findViewById(R.id.brief);
            ImageView pic = (ImageView) bottom.findViewById(R.id.pic);
            brief.setText(newsMessage.getItems().get(newSize - 1).getTitle());
            String image = newsMessage.getItems().get(newSize - 1).getImage();
            String imageName_item = ImUtils
                    .getFileNameFromPath(newsMessage.getItems().get(newSize - 1)
                            .getImage());
            String imagePath_item = CachePaths.cacheDir + message.id + imageName_item;
            MsgNewsView.loadPic(getContext(), imageName_item,
                    image, imagePath_item, pic);
        }
    }

    /**
     * Copies the tag onto every tappable block so their listeners can read the same tag as the
     * card itself; blocks created by a later setMessage do not get it.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        for (ViewGroup v : itemViews) {
            v.setTag(key, tag);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        for (ViewGroup v : itemViews) {
            v.setOnLongClickListener(l);
        }
    }

    /**
     * Shows the picture only when a file name was derived from the URL; otherwise it hides the
     * ImageView so no empty space is kept. Loading goes through FaceHelper with the URL, the cache
     * path and default_image as the fallback drawable.
     */
    public static void loadPic(Context context, String imageName, String imageUrl, String path,
                               ImageView target) {
        if (!TextUtils.isEmpty(imageName)) {
            target.setVisibility(VISIBLE);
            FaceHelper.loadPicByGlide(context, imageUrl, path,
                    R.drawable.default_image, target);
        } else {
            target.setVisibility(GONE);
        }
    }

    /**
     * Opens IMNewsDetailActivity for the tapped block. The single and top blocks both send the
     * message-level URL, title, brief and image. The bottom block sends the last entry of
     * getItems() instead and uses its title as the brief. Any other view id matches no case and
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        // The message time in milliseconds becomes a Calendar so the date can be appended to the
        // brief after a newline, formatted with "-" as the separator.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(newsMessage.time);
        switch (v.getId()) {
            case R.id.singleLayout:

                Intent intent = new Intent(getContext(), IMNewsDetailActivity.class);
                intent.putExtra("key_news_url", newsMessage.getUrl());
                intent.putExtra("key_news_title", newsMessage.title);
                intent.putExtra("msgIdStr", newsMessage.getMsgId());
                String brief = newsMessage.getBrief()
                        + "\n" + DateUtils.formatDate(c.getTime(), "-");
                intent.putExtra("brief", brief);
                intent.putExtra("pub_account", newsMessage.pubAccount);
                intent.putExtra("author", newsMessage.author);
                intent.putExtra("image_url", newsMessage.getImageUrl());
                intent.putExtra("isSend", false);
                getContext().startActivity(intent);
                break;
            case R.id.topLayoutRe:
                intent = new Intent(getContext(), IMNewsDetailActivity.class);
                intent.putExtra("key_news_url", newsMessage.getUrl());
                intent.putExtra("key_news_title", newsMessage.title);
                intent.putExtra("msgIdStr", newsMessage.getMsgId());
                brief = newsMessage.getBrief()
                        + "\n" + DateUtils.formatDate(c.getTime(), "-");
                intent.putExtra("brief", brief);
                intent.putExtra("pub_account", newsMessage.pubAccount);
                intent.putExtra("author", newsMessage.author);
                intent.putExtra("image_url", newsMessage.getImageUrl());
                intent.putExtra("isSend", false);
                getContext().startActivity(intent);
                break;
            case R.id.bottomLayout:
                intent = new Intent(getContext(), IMNewsDetailActivity.class);
                intent.putExtra("key_news_url", newsMessage.getItems().get(newsMessage.getItems().size() - 1).getUrl());
                intent.putExtra("key_news_title", newsMessage.getItems().get(newsMessage.getItems().size() - 1).getTitle());
                intent.putExtra("msgIdStr", newsMessage.getMsgId());
                brief = newsMessage.getItems().get(newsMessage.getItems().size() - 1).getTitle()
                        + "\n" + DateUtils.formatDate(c.getTime(), "-");
                intent.putExtra("brief", brief);
                intent.putExtra("pub_account", newsMessage.pubAccount);
                intent.putExtra("author", newsMessage.author);
                intent.putExtra("image_url", newsMessage.getItems().get(newsMessage.getItems().size() - 1).getImage());
                intent.putExtra("isSend", false);
                getContext().startActivity(intent);
                break;
        }
    }
}
