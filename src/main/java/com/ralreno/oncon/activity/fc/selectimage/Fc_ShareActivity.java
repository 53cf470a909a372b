/*
 * Shares a post passed in through the intent to the WEIXIN, WEIXIN_CIRCLE or SINA platforms,
 * hiding the rows of any platform that is not configured. loadShareData reads the BlogItem extra
 * "source_Dynamic" and the optional "imagePath", then previews the post's text and first image. A
 * tap on a platform row picks the link to share: the post's link, else its first non-empty image
 * URL, else defaultLink. It then passes that link to shareToPlatform with type "1", "2" or "3". A
 * SINA share needs authorization; when it is missing, authorizeAndShareSina runs it first and then
 * shares text plus the local image.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.db.FaceHelper;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

import unnamed.AppConfig2;
import unnamed.BlogItem;
import unnamed.LogTags;
import unnamed.ShareHelper;
import unnamed.StringUtils;

// 分享Activity
public class Fc_ShareActivity extends BaseActivity {

    private LinearLayout weixinFriendLayout;
    private LinearLayout weixinFcLayout;
    private LinearLayout weiboLayout;
    private ImageView shareIcon;
    private TextView shareContent;

    private BlogItem sharedDynamic;
    private String imagePath;
    private String imageUrl = "";
    private String thumbUrl = "";
    /**
     * Replaced in onCreate by the share_wx_link string; onClick and shareToPlatform compare links
     * against it, so the fallback link is never used as a thumbnail.
     */
    private String defaultLink = "http://www.share.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        // Must be set before any share, since both onClick and shareToPlatform compare against it.
        defaultLink = getString(R.string.share_wx_link);
        // 判断平台是否已配置
        checkPlatforms();
        loadShareData();
    }

    public void initLayout() {
        setContentView(R.layout.fc_activity_share);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
        shareContent = (TextView) findViewById(R.id.share_content);
        weixinFriendLayout = (LinearLayout) findViewById(R.id.weixin_friend_ll);
        weixinFcLayout = (LinearLayout) findViewById(R.id.weixin_fc_ll);
        weiboLayout = (LinearLayout) findViewById(R.id.weibo_ll);
    }

    /**
     * function:隐藏未配置的分享平台.
     */
    public void checkPlatforms() {
        // Both WEIXIN rows depend on a single platform configuration, so they are hidden together.
        if (!PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured()) {
            weixinFriendLayout.setVisibility(View.GONE);
            weixinFcLayout.setVisibility(View.GONE);
        }
        if (!PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
            weiboLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 填充分享的内容信息
     */
    private void loadShareData() {
        imagePath = getIntent().getStringExtra("imagePath");
        // A missing extra leaves sharedDynamic null: the preview stays empty, and any platform tap
        // shows a failure toast and closes the activity.
        sharedDynamic = (BlogItem) getIntent().getSerializableExtra("source_Dynamic");
        if (sharedDynamic != null) {
            shareContent.setText(sharedDynamic.content);
            if (sharedDynamic.images != null && sharedDynamic.images.size() > 0) {
                // The preview takes the first image even when its source is empty, unlike onClick,
                // which skips empty sources; imageUrl and thumbUrl put different base URLs in
                // front of the same source.
                imageUrl = AppConfig2.circleMediaUrl + sharedDynamic.images.get(0).source;
                thumbUrl = LogTags.imageBaseUrl + sharedDynamic.images.get(0).source;
                FaceHelper.loadPicByGlide(MyApplication.getInstance(), imageUrl, thumbUrl, R.drawable.icon_group_small, shareIcon);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {// 返回按钮
            finish();
        } else if (id == R.id.comment_btn) {
            // 取消按钮
            finish();
        } else if ( id == R.id.weixin_friend_tv || id == R.id.weixin_fc_tv || id == R.id.weibo_tv) {
            if (sharedDynamic != null) {
                // 取图片
                String imageUrl = "";
                if (sharedDynamic.images != null && sharedDynamic.images.size() > 0) {
                    // Takes the first image whose source is non-empty. Example: sources "" and
                    // "b.jpg" give circleMediaUrl + "b.jpg", and with no usable source the check
                    // below substitutes defaultLink.
                    for (int i = 0; i < sharedDynamic.images.size(); i++) {
                        if (!StringUtils.isEmpty(sharedDynamic.images.get(i).source)) {
                            imageUrl = AppConfig2.circleMediaUrl + sharedDynamic.images.get(i).source;
                            break;
                        }
                    }
                }
                if (StringUtils.isEmpty(imageUrl)) {
                    imageUrl = defaultLink;
                }
                // A non-empty post link wins over the image URL; the result becomes the shared web
                // link and, unless it equals defaultLink, the thumbnail source too.
                String url = !StringUtils.isEmpty(sharedDynamic.link) ? sharedDynamic.link : imageUrl;
                String title = StringUtils.nullToEmpty(sharedDynamic.title);
                String content = StringUtils.nullToEmpty(sharedDynamic.content);
                if (id == R.id.weixin_friend_tv) {// 微信好友
                    shareToPlatform(Fc_ShareActivity.this, "1", title, content, url);
                } else if (id == R.id.weixin_fc_tv) {// 微信朋友圈
                    shareToPlatform(Fc_ShareActivity.this, "2", title, content, url);
                } else if (id == R.id.weibo_tv) {// 微博
                    shareToPlatform(Fc_ShareActivity.this, "3", title, content, url);
                }
            } else {
                toastToMessage(R.string.more_weibo_sharefail);
                finish();
            }
        }
    }

    /**
     * Builds a UMWeb for url. Types "1" and "2" fall through to the ShareHelper call at the end,
     * while "3" does its own sharing and returns.
     */
    private void shareToPlatform(Activity ac, String type, String title, String content, String url) {
        SHARE_MEDIA plform = null;
        UMWeb mShareMedia = new UMWeb(url);
        if (type.equalsIgnoreCase("1")) {
            plform = SHARE_MEDIA.WEIXIN;
            mShareMedia.setTitle(title);
            // A non-empty content replaces the title just set, so title shows only when content is
            // empty. Example: title "Trip" with content "Photos" gives both title and description
            // "Photos".
            if (!StringUtils.isEmpty(content)) {
                mShareMedia.setTitle(content);
                mShareMedia.setDescription(content);
            }
            // The thumbnail is loaded from url itself, so even a post link is used as the thumb
            // source; only defaultLink gets no thumbnail.
            if (!StringUtils.isEmpty(url) && !defaultLink.equals(url)) {
                mShareMedia.setThumb(new UMImage(ac, url));
            }
        } else if (type.equalsIgnoreCase("2")) {
            plform = SHARE_MEDIA.WEIXIN_CIRCLE;
            mShareMedia.setTitle(title);
            if (!StringUtils.isEmpty(content)) {
                mShareMedia.setTitle(content);
                mShareMedia.setDescription(content);
            }
            if (!StringUtils.isEmpty(url) && !defaultLink.equals(url)) {
                mShareMedia.setThumb(new UMImage(ac, url));
            }
        } else if (type.equalsIgnoreCase("3")) {
            // 分享方式：1 微信朋友 2 微信朋友圈 3 微博
            try {
                // When SINA is already authorized the share happens here at once; otherwise
                // authorization and sharing continue asynchronously in authorizeAndShareSina.
                if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.SINA)) {
                    plform = SHARE_MEDIA.SINA;
                    // SINA prefers the title and falls back to content, the reverse of the WEIXIN
                    // branches.
                    if (!TextUtils.isEmpty(title)) {
                        mShareMedia.setTitle(title);
                    } else {
                        mShareMedia.setTitle(content);
                    }
                    if (!StringUtils.isEmpty(url) && !defaultLink.equals(url)) {
                        mShareMedia.setThumb(new UMImage(ac, url));
                    } else {
                        // Unlike the WEIXIN branches, SINA always gets a thumbnail: the bundled
                        // default image when url is empty or equals the fallback link.
                        mShareMedia.setThumb(new UMImage(ac, R.drawable.share_default_image));
                    }
                    // The link is appended to the description text as well as being the web
                    // target.
                    mShareMedia.setDescription(content + " " + url + " ");
                    ShareHelper.shareWeb(ac, plform, mShareMedia);
                } else {
                    authorizeAndShareSina(SHARE_MEDIA.SINA,title,content,url);
                }
            } catch (Throwable e) {
                toastToMessage(R.string.share_sina_f);
            }

            // Returning here keeps the ShareHelper call below from starting a second share.
            return;
        }
        ShareHelper.shareWeb(ac, plform, mShareMedia);
    }

    /**
     * 授权分享到新浪
     *
     * @param type
     */
    public void authorizeAndShareSina(final SHARE_MEDIA type, final String title, final String content, final String url) {
        mShareAPI.doOauthVerify(Fc_ShareActivity.this, type, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                ShareAction share = new ShareAction(Fc_ShareActivity.this).setPlatform(platform)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA media) {
                                // Only a successful share is reported to the user; cancel, error
                                // and start are ignored.
                                toastToMessage(R.string.share_sina_s);
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA media) {
                            }

                            @Override
                            public void onError(SHARE_MEDIA media, Throwable t) {
                            }

                            @Override
                            public void onStart(SHARE_MEDIA media) {
                            }
                        })
                        .withText(content + getString(R.string.sharefrom_sina));
                // An empty or missing imagePath means the share carries text only.
                if (!TextUtils.isEmpty(imagePath)) {
                    Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                    share.withMedia(new UMImage(Fc_ShareActivity.this, bmp)).share();
                } else {
                    share.share();
                }

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(Fc_ShareActivity.this, "Authorize fail", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(Fc_ShareActivity.this, "Authorize cancel", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
