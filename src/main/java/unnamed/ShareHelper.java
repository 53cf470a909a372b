/*
 * Starts social shares and reacts to how they end. shareWeb records the link in the static
 * shareUrl and shares it with shareListener, which toasts on success and, for four platforms,
 * reports the share to the server on a background thread. shareContent goes through
 * BaseActivity.mShareAPI with its own listener that only shows toasts and reports nothing. Failure
 * toasts in both are posted through the current activity's runOnUiThread.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {
    /**
     * Shared by every shareWeb call and read by shareListener after a success, so overlapping shares
     * report whichever URL was set last.
     */
    private static String shareUrl = "";

    public static void shareWeb(final Activity activity, SHARE_MEDIA shareMedia, UMWeb web) {
        // Must be set before share() so that shareListener's onResult can read the URL being
        // shared.
        shareUrl = web.toUrl();
        // The web page's title serves as both the share text and the subject.
        new ShareAction(activity).setPlatform(shareMedia)
                .withText(web.getTitle())
                .withSubject(web.getTitle()).withMedia(web).setCallback(shareListener).share();
    }

    public static void shareContent(final Activity activity, SHARE_MEDIA shareMedia, ShareContent shareContent) {
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(shareMedia);
        shareAction.setShareContent(shareContent);
        BaseActivity.mShareAPI.doShare(activity, shareAction, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // Email and SMS shares end without a toast; any other non-null platform gets the
                // success toast on the activity that started the share.
                if (share_media != null && share_media != SHARE_MEDIA.EMAIL && share_media != SHARE_MEDIA.SMS) {
                    ToastUtils.makeText(activity, activity.getString(R.string.more_weibo_sharefinish), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();//分享完成
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                // The toast is posted to whichever activity the application controller reports as
                // current, not necessarily the one passed in, and it uses the application context.
                MyApplication.getInstance().appController.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeText(MyApplication.getInstance(), MyApplication.getInstance().
                                getString(R.string.more_weibo_sharefail), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT)
                                .show();//分享失败
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    /**
     * Common listener for shareWeb: toasts on success and reports the platform and shareUrl to the
     * server.
     */
    public static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media != null && share_media != SHARE_MEDIA.EMAIL && share_media != SHARE_MEDIA.SMS) {
                ToastUtils.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.more_weibo_sharefinish), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
                // 分享成功后向服务端上报
                int type = 0;
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    type = 2;
                } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    type = 3;
                } else if (share_media == SHARE_MEDIA.QQ) {
                    type = 1;
                } else if (share_media == SHARE_MEDIA.SINA) {
                    type = 4;
                }
                final String type2 = "" + type;
                if (type > 0) {
                    // The report runs on a new thread because it is a service call. Exceptions
                    // there are only logged, so a failed report is invisible to the user.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OnconServiceClient osc = new OnconServiceClient(MyApplication.getInstance());
                                osc.reportShareResult(type2, shareUrl);
                            } catch (Exception ex) {
                                Logger.error(AppConfig.logTag, ex.getMessage(), ex);
                            }
                        }
                    }).start();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Clears the recorded link on failure, as onCancel does, so it does not carry over;
            // shareWeb sets it again for the next share.
            shareUrl = "";
            // throwable must be non-null here, because toString is called on it directly.
            Logger.info("TAG", "share_media：" + share_media + "==Throwable：" + throwable.toString());
            MyApplication.getInstance().appController.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.more_weibo_sharefail), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            shareUrl = "";
        }
    };

}
