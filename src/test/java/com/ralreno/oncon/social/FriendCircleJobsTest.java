package com.ralreno.oncon.social;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.activity.fc.selectimage.Fc_SetActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleEntryBar;
import com.ralreno.oncon.activity.friendcircle.FriendCircleMessageActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleMessageDetailActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleSendTxtActivity;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_NetImageView;
import com.ralreno.oncon.activity.friendcircle.image.Fc_PicPreviewOrDeleteActivity;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainTextDetailActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import unnamed.ImageItem;
import unnamed.ImageSelection;

/** The friend circle's jobs, as 王芳 (13800000003) runs them; 刘洋 (13800000004) is the one she follows. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleJobsTest {
    static final String ME = "13800000003";
    static final String FRIEND = "13800000004";

    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = TestServers.backend();
        // each sign-in queues a task that sleeps 10 s (ServiceStartTask); run in one queue, those
        // of all the tests before would hold back the IM engine's start (as in ImChatJobsTest)
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        TestServers.signIn(ME, "123456");
    }

    /** A post of the user, kept as the circle API keeps what the app sends. */
    private JsonObject keptPost(String mobile, String text) {
        JsonObject f = new JsonObject();
        synchronized (backend.store) {
            f.addProperty("id", backend.store.newId());
            f.addProperty("mobile", mobile);
            f.addProperty("detail", text);
            f.addProperty("resType", "blog");
            f.addProperty("type", "blog");
            f.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            f.addProperty("authorityBlog", "0");
            f.add("photoList", new JsonArray());
            f.add("commentList", new JsonArray());
            f.add("feedLikeUserList", new JsonArray());
            backend.store.list("circle_feeds").add(f);
        }
        return f;
    }

    /** A post of the friend with its pictures, and my follow. */
    private JsonObject friendPost(String text, String... pictures) {
        JsonObject f = keptPost(FRIEND, text);
        synchronized (backend.store) {
            for (String p : pictures) {
                JsonObject photo = new JsonObject();
                photo.addProperty("small", p);
                photo.addProperty("mid", p);
                photo.addProperty("src", p);
                f.getAsJsonArray("photoList").add(photo);
            }
            JsonObject follow = new JsonObject();
            follow.addProperty("from", ME);
            follow.addProperty("to", FRIEND);
            backend.store.list("circle_follows").add(follow);
        }
        return f;
    }

    private JsonObject feed(String text) {
        synchronized (backend.store) {
            for (JsonElement e : backend.store.list("circle_feeds")) {
                if (text.equals(e.getAsJsonObject().get("detail").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void timelineShowsFollowedPostsWithPicturesLikesAndComments() throws Exception {
        JsonObject post = friendPost("周末去爬香山", "a.jpg", "b.jpg");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c" + post.get("id").getAsString());
        comment.addProperty("mobile", ME);
        comment.addProperty("content", "风景真好");
        comment.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        post.getAsJsonArray("commentList").add(comment);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "r" + post.get("id").getAsString());
        reply.addProperty("mobile", FRIEND);
        reply.addProperty("toMobile", ME);
        reply.addProperty("content", "下次一起去");
        reply.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        post.getAsJsonArray("commentList").add(reply);
        JsonObject like = new JsonObject();
        like.addProperty("id", "l" + post.get("id").getAsString());
        like.addProperty("phone", ME);
        post.getAsJsonArray("feedLikeUserList").add(like);

        FriendCircleActivity activity = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        View row = row(list, 0);
        assertEquals("周末去爬香山", ((TextView) row.findViewById(R.id.fc_item_txtContent)).getText().toString());
        GridView pictures = row.findViewById(R.id.fc_item_gridview);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(2, pictures.getAdapter().getCount());
        LinearLayout comments = row.findViewById(R.id.fc_item_comment_ll);
        assertEquals(2, comments.getChildCount());
        // the friend's reply to my comment reads "刘洋回复王芳: 下次一起去", as the detail shows it (the newest first)
        String replyLine = ((TextView) comments.getChildAt(0).findViewById(R.id.com_TV)).getText().toString();
        assertTrue(replyLine, replyLine.contains(activity.getString(R.string.fc_del_dynamic_reply)) && replyLine.endsWith(": 下次一起去"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.fc_item_up_ll).getVisibility());
        // 回复 on the friend's comment opens the detail ready to reply to it; the server keeps the parent
        comments.getChildAt(0).findViewById(R.id.com_TV).performClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView(), 0, 0);
        UI_MyDomainTextDetailActivity detail = Robolectric.buildActivity(UI_MyDomainTextDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) detail.findViewById(R.id.friendcircle_comment_rl_et)).setText("好啊");
        detail.findViewById(R.id.friendcircle_comment_rl_btn).performClick();
        waitFor(() -> feed("周末去爬香山").getAsJsonArray("commentList").size() == 3);
        JsonObject sent = feed("周末去爬香山").getAsJsonArray("commentList").get(2).getAsJsonObject();
        assertEquals(reply.get("id").getAsString(), sent.get("parentId").getAsString());
        assertEquals(FRIEND, sent.get("toMobile").getAsString());
    }

    /** Job 2's empty case: no text and no picture (the grid holds only its "+" tile) is refused with the app's notice. */
    @Test
    public void postWithNoTextAndNoPictureIsRefusedWithTheNotice() throws Exception {
        ImageSelection.allImages.clear();
        FriendCircleNewSendImgTxtActivity editor = Robolectric.buildActivity(FriendCircleNewSendImgTxtActivity.class).setup().get();
        editor.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> editor.getString(R.string.fc_imgtxt_content_cannotnull).equals(TestServers.lastToast()));
    }

    /** Job 2: three pictures picked, the first removed in its preview; the post keeps the other two. */
    @Test
    public void postOfPicturesUploadsThemLessTheOneRemovedInPreview() throws Exception {
        ImageSelection.allImages.clear();
        int[] colours = {0xffcc0000, 0xff0000cc, 0xff00cc00};
        for (int i = 0; i < colours.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fc" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(20 + i, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageItem item = new ImageItem();
            item.imagePath = file.getAbsolutePath();
            ImageSelection.allImages.add(item);
        }
        org.robolectric.android.controller.ActivityController<FriendCircleNewSendImgTxtActivity> editing =
                Robolectric.buildActivity(FriendCircleNewSendImgTxtActivity.class).setup();
        FriendCircleNewSendImgTxtActivity editor = editing.get();
        GridView grid = editor.findViewById(R.id.friendcircle_sendtxt_gridview);
        grid.performItemClick(null, 0, 0);
        // the preview gets its list as a real intent carries it: a copy
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shadowOf(editor).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent previewIntent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        editing.pause();
        Fc_PicPreviewOrDeleteActivity preview = Robolectric.buildActivity(Fc_PicPreviewOrDeleteActivity.class, previewIntent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/3", ((TextView) preview.findViewById(R.id.preview_image_num_tv)).getText().toString());
        preview.findViewById(R.id.done).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.preview_image_num_tv)).getText().toString());
        preview.finish();
        editing.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // two pictures and the "+" tile
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) editor.findViewById(R.id.friendcircle_sendtxt_content)).setText("今天的晚霞");
        editor.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> feed("今天的晚霞") != null);
        JsonObject post = feed("今天的晚霞");
        assertEquals(ME, post.get("mobile").getAsString());
        JsonArray photos = post.getAsJsonArray("photoList");
        assertEquals(2, photos.size());
        for (JsonElement p : photos) {
            String path = p.getAsJsonObject().get("src").getAsString();
            assertTrue(path, new File(backend.store.dir(), "media/" + path).isFile());
            // not the first one (20 wide), removed
            Bitmap kept = android.graphics.BitmapFactory.decodeFile(new File(backend.store.dir(), "media/" + path).getPath());
            assertTrue(kept.getWidth() != 20);
        }
    }

    @Test
    public void commentOnAPostReachesTheServerAndTheAuthorsNotices() throws Exception {
        friendPost("新买的相机");
        FriendCircleActivity timeline = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        ListView list = timeline.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("新买的相机".equals(((unnamed.BlogItem) list.getAdapter().getItem(i)).content)) {
                position = i;
            }
        }
        list.performItemClick(list, position, position);
        Intent open = shadowOf(timeline).getNextStartedActivity();
        assertNotNull(open);
        UI_MyDomainTextDetailActivity detail = Robolectric.buildActivity(UI_MyDomainTextDetailActivity.class, open)
                .setup().get();
        assertEquals("新买的相机", ((TextView) detail.findViewById(R.id.fc_item_txtContent)).getText().toString());
        ((EditText) detail.findViewById(R.id.friendcircle_comment_rl_et)).setText("什么牌子的？");
        detail.findViewById(R.id.friendcircle_comment_rl_btn).performClick();
        waitFor(() -> feed("新买的相机").getAsJsonArray("commentList").size() == 1);
        JsonObject comment = feed("新买的相机").getAsJsonArray("commentList").get(0).getAsJsonObject();
        assertEquals("什么牌子的？", comment.get("content").getAsString());
        assertEquals(ME, comment.get("mobile").getAsString());
        boolean noticed = false;
        for (JsonElement n : backend.store.list("circle_notices")) {
            noticed |= FRIEND.equals(n.getAsJsonObject().get("to").getAsString());
        }
        assertTrue(noticed);
    }

    @Test
    public void linkSharedIntoTheCircleIsKeptWithItsWordsForWhoMaySeeIt() throws Exception {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), FriendCircleSendTxtActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "香山红叶攻略 http://localhost/h5/xiangshan");
        FriendCircleSendTxtActivity editor = Robolectric.buildActivity(FriendCircleSendTxtActivity.class, share)
                .setup().get();
        // who sees it: the people who follow me
        editor.findViewById(R.id.frientcircle_set_ll).performClick();
        Fc_SetActivity who = Robolectric.buildActivity(Fc_SetActivity.class, shadowOf(editor).getNextStartedActivity())
                .setup().get();
        who.findViewById(R.id.fc_set_attentionpub_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        who.findViewById(R.id.common_title_left_TV_right).performClick();
        ((EditText) editor.findViewById(R.id.friendcircle_sendimgtxt_content)).setText("这周末正好");
        editor.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> feed("这周末正好") != null);
        JsonObject post = feed("这周末正好");
        assertEquals(ME, post.get("mobile").getAsString());
        assertEquals("http://localhost/h5/xiangshan", post.get("link").getAsString());
        assertEquals("香山红叶攻略", post.get("shareContent").getAsString().trim());
        assertEquals("2", post.get("authorityBlog").getAsString());
    }

    /** Words shared from another app without a link are posted as the user's own words, not as a link. */
    @Test
    public void textSharedWithoutALinkIsPostedAsTheUsersWords() throws Exception {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), FriendCircleSendTxtActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "周末一起去爬山");
        FriendCircleSendTxtActivity editor = Robolectric.buildActivity(FriendCircleSendTxtActivity.class, share)
                .setup().get();
        editor.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> feed("周末一起去爬山") != null);
        assertFalse(feed("周末一起去爬山").has("link"));
    }

    /** Job 2: a text post, sent to the circle editor with nothing to share, is kept as a blog. */
    @Test
    public void textPostIsKeptAsTheUsersBlog() throws Exception {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), FriendCircleSendTxtActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain");
        FriendCircleSendTxtActivity editor = Robolectric.buildActivity(FriendCircleSendTxtActivity.class, send)
                .setup().get();
        ((EditText) editor.findViewById(R.id.friendcircle_sendimgtxt_content)).setText("  下午三点开会  ");
        editor.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> feed("下午三点开会") != null);
        JsonObject post = feed("下午三点开会");
        assertEquals(ME, post.get("mobile").getAsString());
        assertEquals(0, post.getAsJsonArray("photoList").size());
        waitFor(editor::isFinishing);
    }

    /** The back key with unsent words asks first; the editor and its words stay until the user answers. */
    @Test
    public void backKeyWithUnsentWordsAsksAndKeepsTheEditor() throws Exception {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), FriendCircleSendTxtActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain");
        FriendCircleSendTxtActivity editor = Robolectric.buildActivity(FriendCircleSendTxtActivity.class, send)
                .setup().get();
        ((EditText) editor.findViewById(R.id.friendcircle_sendimgtxt_content)).setText("还没写完的话");
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    private boolean follows(String from, String to) {
        return latest("circle_follows", "from", from, "to", to) != null;
    }

    @Test
    public void zoneLoadsTheFollowStateSoTheIconUnfollows() throws Exception {
        String other = "13800000002";
        synchronized (backend.store) {
            JsonObject follow = new JsonObject();
            follow.addProperty("from", ME);
            follow.addProperty("to", other);
            backend.store.list("circle_follows").add(follow);
            // two posts of the same day: the zone groups them by day and sorts a group by time
            String[] texts = {"早上跑了五公里", "晚上看了场电影"};
            for (int i = 0; i < texts.length; i++) {
                JsonObject post = new JsonObject();
                post.addProperty("id", backend.store.newId());
                post.addProperty("mobile", other);
                post.addProperty("detail", texts[i]);
                post.addProperty("createTime", String.valueOf(System.currentTimeMillis() + i * 1000));
                post.add("photoList", new JsonArray());
                post.add("commentList", new JsonArray());
                post.add("feedLikeUserList", new JsonArray());
                backend.store.list("circle_feeds").add(post);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_MyDomainActivity.class)
                .putExtra("domain_mobile", other);
        UI_MyDomainActivity zone = Robolectric.buildActivity(UI_MyDomainActivity.class, intent).setup().get();
        ListView posts = zone.findViewById(R.id.domian_listview);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 1);
        unnamed.BlogGroup today = (unnamed.BlogGroup) posts.getAdapter().getItem(1);
        assertEquals("晚上看了场电影", today.getBlogs().get(0).content);
        android.widget.ImageView icon = zone.findViewById(R.id.headerview_attention);
        // the state the server keeps: followed
        waitFor(() -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.attention_on);
        icon.performClick();
        waitFor(() -> !follows(ME, other));
    }

    /** A followed friend's card shows the newest pictures of the friend's posts in its tiles. */
    @Test
    public void friendsCardShowsThePicturesOfTheirPosts() throws Exception {
        friendPost("新家的阳台", "p1.jpg", "p2.jpg");
        com.ralreno.oncon.data.PersonInfoData person = new com.ralreno.oncon.data.PersonInfoData();
        person.mobile = FRIEND;
        person.name = "刘洋";
        com.ralreno.oncon.activity.FriendDetailActivity card = Robolectric.buildActivity(com.ralreno.oncon.activity.FriendDetailActivity.class,
                new Intent("com.ralreno.oncon.frienddetail").putExtra("person", person)).setup().get();
        waitFor(() -> card.findViewById(R.id.fc_item_item3).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.fc_item_item2).getVisibility());
    }

    /**
     * Job 4: the friend's comment on my post reaches me over XMPP (type=9 from 900@); the entry
     * bar shows who it was, and my zone's notices list opens the post.
     */
    @Test
    public void friendsCommentReachesMeOverXmppAndOpensFromMyZonesNotices() throws Exception {
        JsonObject mine = new JsonObject();
        synchronized (backend.store) {
            mine.addProperty("id", backend.store.newId());
            mine.addProperty("mobile", ME);
            mine.addProperty("detail", "今晚加班");
            mine.addProperty("resType", "blog");
            mine.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            mine.add("photoList", new JsonArray());
            mine.add("commentList", new JsonArray());
            mine.add("feedLikeUserList", new JsonArray());
            backend.store.list("circle_feeds").add(mine);
        }
        // the main screen, with the IM engine online as me
        org.robolectric.android.controller.ActivityController<FragmentMainActivity> main =
                Robolectric.buildActivity(FragmentMainActivity.class).setup();
        imOnline(ME);
        // the friend's phone comments, as its app sends it
        unnamed.ServiceResult sent = new unnamed.FriendCircleApi(RuntimeEnvironment.getApplication(),
                new unnamed.ApiCallbackHolder.ApiConfigListener() {
                }).addComment(FRIEND, ME, "blog", "", mine.get("id").getAsString(), "辛苦了");
        assertEquals("0", sent.getCode());
        unnamed.AppCenterManager notices = new unnamed.AppCenterManager(RuntimeEnvironment.getApplication());
        waitFor(() -> notices.getNewNoReadFcNoti() != null
                && mine.get("id").getAsString().equals(notices.getNewNoReadFcNoti().postId));
        assertEquals(FRIEND, notices.getNewNoReadFcNoti().operator);
        // the message tab's list: its header holds the entry bar
        FriendCircleEntryBar bar = find(main.get().getWindow().getDecorView(), com.ralreno.oncon.app.im.ui.IMListView.class).entryBar;
        waitFor(() -> bar.notiAvatar.getVisibility() == View.VISIBLE && FRIEND.equals(bar.notiAvatar.getMobile()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_MyDomainActivity.class)
                .putExtra("domain_mobile", ME);
        UI_MyDomainActivity zone = Robolectric.buildActivity(UI_MyDomainActivity.class, intent).setup().get();
        zone.findViewById(R.id.common_title_TV_right).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        menu.getContentView().findViewsWithText(buttons, zone.getString(R.string.msg_list), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        waitFor(() -> shadowOf(zone).peekNextStartedActivity() != null);
        FriendCircleMessageActivity list = Robolectric.buildActivity(FriendCircleMessageActivity.class,
                shadowOf(zone).getNextStartedActivity()).setup().get();
        ListView rows = find(list.getWindow().getDecorView(), ListView.class);
        assertTrue(String.valueOf(rows.getAdapter().getItem(0)), String.valueOf(rows.getAdapter().getItem(0)).contains("今晚加班"));
        rows.performItemClick(rows, 0, 0);
        FriendCircleMessageDetailActivity detail = Robolectric.buildActivity(FriendCircleMessageDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("今晚加班", ((TextView) detail.findViewById(R.id.fc_item_txtContent)).getText().toString());
        // the notice is read now: the entry bar has nothing new
        assertEquals(null, notices.getNewNoReadFcNoti());
        unnamed.AppUtil.refreshImConnection();
        unnamed.ImManager.destroy();
    }

    /** Job 3: a picture from the album, cropped, becomes my zone's cover on the server. */
    @Test
    public void coverFromTheAlbumIsCroppedUploadedAndKept() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff00aa00);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_MyDomainActivity.class)
                .putExtra("domain_mobile", ME);
        UI_MyDomainActivity zone = Robolectric.buildActivity(UI_MyDomainActivity.class, intent).setup().get();
        zone.findViewById(R.id.headerview_background).performClick();
        android.app.AlertDialog choose = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(choose.getListView(), 1, 1);
        Intent album = shadowOf(zone).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(zone).receiveResult(album, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        cropUploadAndKeepCover(zone);
    }

    /** The zone's picked picture goes to the crop, is uploaded and kept as my cover, cropped to its 5:3. */
    private void cropUploadAndKeepCover(UI_MyDomainActivity zone) throws Exception {
        Intent crop = shadowOf(zone).getNextStartedActivity();
        assertNotNull("the picture goes to the crop", crop);
        org.robolectric.android.controller.ActivityController<com.ralreno.core.util.corpimage.CropImage> cropping =
                Robolectric.buildActivity(com.ralreno.core.util.corpimage.CropImage.class, crop).setup();
        java.util.ArrayList<View> done = new java.util.ArrayList<>();
        cropping.get().getWindow().getDecorView().findViewsWithText(done, "完成", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        shadowOf(zone).receiveResult(crop, shadowOf(cropping.get()).getResultCode(), shadowOf(cropping.get()).getResultIntent());
        String success = zone.getString(R.string.fc_change_cover_success);
        waitFor(() -> success.equals(TestServers.lastToast()));
        JsonObject cover;
        synchronized (backend.store) {
            cover = backend.store.map("circle_covers").getAsJsonObject(ME);
        }
        Bitmap kept = android.graphics.BitmapFactory.decodeFile(new File(backend.store.dir(), "media/" + cover.get("url").getAsString()).getPath());
        assertEquals(500, kept.getWidth());
        assertEquals(300, kept.getHeight());
    }

    /**
     * Job 5 and 10: on my post's detail I like and unlike it, open and save its picture, open the
     * commenter's contact detail from the name, reply to that comment, delete my comment, then
     * the post.
     */
    @Test
    public void postDetailLikesShowsPicturesRepliesDeletesACommentAndThePost() throws Exception {
        String picture = "fc_detail_" + System.nanoTime() + ".png";
        File stored = new File(backend.store.dir(), "media/" + picture);
        stored.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff0000aa);
        try (FileOutputStream out = new FileOutputStream(stored)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JsonObject post = new JsonObject();
        synchronized (backend.store) {
            post.addProperty("id", backend.store.newId());
            post.addProperty("mobile", ME);
            post.addProperty("detail", "办公室的绿萝");
            post.addProperty("resType", "blog");
            post.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            JsonArray photos = new JsonArray();
            JsonObject photo = new JsonObject();
            photo.addProperty("small", picture);
            photo.addProperty("mid", picture);
            photo.addProperty("src", picture);
            photos.add(photo);
            post.add("photoList", photos);
            JsonArray comments = new JsonArray();
            for (String[] c : new String[][]{{"c1" + post.get("id").getAsString(), FRIEND, "长得真好"},
                    {"c2" + post.get("id").getAsString(), ME, "谢谢"}}) {
                JsonObject comment = new JsonObject();
                comment.addProperty("id", c[0]);
                comment.addProperty("mobile", c[1]);
                comment.addProperty("content", c[2]);
                comment.addProperty("createTime", "1700000000000");
                comments.add(comment);
            }
            post.add("commentList", comments);
            post.add("feedLikeUserList", new JsonArray());
            backend.store.list("circle_feeds").add(post);
        }
        FriendCircleActivity timeline = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        ListView list = timeline.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("办公室的绿萝".equals(((unnamed.BlogItem) list.getAdapter().getItem(i)).content)) {
                position = i;
            }
        }
        list.performItemClick(list, position, position);
        UI_MyDomainTextDetailActivity detail = Robolectric.buildActivity(UI_MyDomainTextDetailActivity.class,
                shadowOf(timeline).getNextStartedActivity()).setup().get();
        // like, then unlike, from the comment/like menu
        for (boolean like : new boolean[]{true, false}) {
            detail.findViewById(R.id.fc_item_commentANDup_popup).performClick();
            android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            menu.getListView().performItemClick(menu.getListView(), 1, 1);
            waitFor(() -> feed("办公室的绿萝").getAsJsonArray("feedLikeUserList").size() == (like ? 1 : 0));
            waitFor(() -> detail.findViewById(R.id.fc_item_up_ll).getVisibility() == (like ? View.VISIBLE : View.GONE));
        }
        // the picture, downloaded from the circle's media and saved
        GridView grid = detail.findViewById(R.id.fc_item_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Fc_ImageBatchShowActivity show = Robolectric.buildActivity(Fc_ImageBatchShowActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Fc_NetImageView page = find(show.getWindow().getDecorView(), Fc_NetImageView.class);
        File local = new File(unnamed.LogTags.imageBaseUrl + picture);
        waitFor(() -> local.length() == stored.length());
        page.photoView.performLongClick();
        android.widget.PopupWindow save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        save.getContentView().findViewsWithText(buttons, show.getString(R.string.save_qrcode), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertTrue(new File(unnamed.DensityUtil.saveType, picture).isFile());
        // the commenter's name opens the contact's detail
        LinearLayout comments = detail.findViewById(R.id.fc_item_comment_ll);
        View friends = commentRow(comments, "长得真好");
        // each comment with its own time
        assertEquals(unnamed.TimeFormatter.formatFullDate(detail, 1700000000000L),
                ((TextView) friends.findViewById(R.id.fc_create_time)).getText().toString());
        friends.findViewById(R.id.friendcircle_name).performClick();
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(contact);
        assertTrue(contact.getAction(), contact.getAction().startsWith("com.ralreno.oncon."));
        // a reply to the friend's comment: tap it → reply
        friends.findViewById(R.id.friendcircle_comment_root).performClick();
        android.app.AlertDialog replyMenu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        replyMenu.getListView().performItemClick(replyMenu.getListView(), 0, 0);
        ((EditText) detail.findViewById(R.id.friendcircle_comment_rl_et)).setText("多浇水就行");
        detail.findViewById(R.id.friendcircle_comment_rl_btn).performClick();
        waitFor(() -> feed("办公室的绿萝").getAsJsonArray("commentList").size() == 3);
        JsonObject reply = feed("办公室的绿萝").getAsJsonArray("commentList").get(2).getAsJsonObject();
        assertEquals("多浇水就行", reply.get("content").getAsString());
        assertEquals(FRIEND, reply.get("toMobile").getAsString());
        // shown as a reply to the friend: "我 回复 刘洋"
        waitFor(() -> commentRow(comments, "多浇水就行") != null);
        TextView replyTo = commentRow(comments, "多浇水就行").findViewById(R.id.friendcircle_reply_name);
        assertEquals(View.VISIBLE, replyTo.getVisibility());
        assertEquals(((TextView) friends.findViewById(R.id.friendcircle_name)).getText().toString(), replyTo.getText().toString());
        // my comment: long press → delete
        commentRow(comments, "谢谢").findViewById(R.id.friendcircle_comment_root).performLongClick();
        android.app.AlertDialog commentMenu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        commentMenu.getListView().performItemClick(commentMenu.getListView(), 1, 1);
        waitFor(() -> feed("办公室的绿萝").getAsJsonArray("commentList").size() == 2);
        waitFor(() -> commentRow(comments, "谢谢") == null);
        // the post
        detail.findViewById(R.id.fc_item_delete).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> feed("办公室的绿萝") == null);
        waitFor(detail::isFinishing);
    }

    // ---------------------------------------------------------------- circle-post: video, place, camera cover

    /**
     * Job 2: a video picked in the album (opened from the post screen, whose "+" tile stays in the
     * list) is posted as a recording, its cover and the video uploaded, with the place picked; the
     * timeline shows the place.
     */
    @Test
    public void videoFromTheAlbumIsPostedWithItsCoverAndPlace() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kite.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p', 1, 2, 3, 4});
        ImageSelection.allImages.clear();
        ImageSelection.clearSelected();
        ImageItem plus = new ImageItem();
        plus.imagePath = "plus";
        plus.isCamera = true;
        ImageSelection.allImages.add(plus);
        FriendCicleSelectImageActivity album = Robolectric.buildActivity(FriendCicleSelectImageActivity.class,
                new Intent().putExtra("need_select", 9).putExtra("showCamera", false)).setup().get();
        ImageItem picked = new ImageItem();
        picked.videoPath = video.getPath();
        picked.thumbnailPath = new File(video.getParent(), "thumbnail_kite.jpg").getPath();
        // the grid's tap
        assertTrue(ImageSelection.selectImageWithFlag(picked, false));
        album.findViewById(R.id.common_title_TV_right).performClick();
        FriendCircleNewSendImgTxtActivity editor = Robolectric.buildActivity(FriendCircleNewSendImgTxtActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.fc_set_location_ll).performClick();
        // the location screen's answer
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), 10087, new Intent()
                .putExtra("longitude", "116.4000").putExtra("latitude", "39.9100").putExtra("addr", "东长安街")
                .putExtra("city", "北京").putExtra("name", "劳动人民文化宫"));
        ((EditText) editor.findViewById(R.id.friendcircle_sendtxt_content)).setText("广场上放风筝");
        editor.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> feed("广场上放风筝") != null);
        JsonObject post = feed("广场上放风筝");
        JsonArray videos = JsonParser.parseString(post.get("videos").getAsString()).getAsJsonArray();
        assertEquals(1, videos.size());
        assertTrue(new File(backend.store.dir(), "media/" + videos.get(0).getAsString()).isFile());
        assertEquals(1, post.getAsJsonArray("photoList").size());
        assertEquals("北京·劳动人民文化宫", post.getAsJsonObject("locationDetail").get("locationContent").getAsString());

        FriendCircleActivity timeline = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        ListView list = timeline.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("广场上放风筝".equals(((unnamed.BlogItem) list.getAdapter().getItem(i)).content)) {
                row = row(list, i);
            }
        }
        assertEquals("北京·劳动人民文化宫", ((TextView) row.findViewById(R.id.location)).getText().toString());
    }

    /** The album, opened a second time, shows the phone's picture once. */
    @Test
    public void albumOpenedAgainShowsEachPictureOnce() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pier.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        com.ralreno.oncon.PhoneGallery.add(picture.getPath());
        for (int open = 0; open < 2; open++) {
            FriendCicleSelectImageActivity album = Robolectric.buildActivity(FriendCicleSelectImageActivity.class,
                    new Intent().putExtra("showCamera", false)).setup().get();
            GridView grid = album.findViewById(R.id.fc_select_image_grid);
            waitFor(() -> grid.getAdapter().getCount() > 0);
            assertEquals(1, grid.getAdapter().getCount());
        }
    }

    /** Job 3: a photo from the camera, cropped, becomes my zone's cover; the zone says so. */
    @Test
    public void coverFromTheCameraIsCroppedUploadedAndKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_MyDomainActivity.class)
                .putExtra("domain_mobile", ME);
        UI_MyDomainActivity zone = Robolectric.buildActivity(UI_MyDomainActivity.class, intent).setup().get();
        synchronized (backend.store) {
            backend.store.map("circle_covers").remove(ME);
        }
        zone.findViewById(R.id.headerview_background).performClick();
        android.app.AlertDialog choose = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(choose.getListView(), 0, 0);
        Intent camera = shadowOf(zone).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where it was asked to
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff0088cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(zone).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent());
        cropUploadAndKeepCover(zone);
    }

    // ---------------------------------------------------------------- job 4, round 5

    /** A post of mine with my comments on it. */
    private JsonObject myPost(String text, String... myComments) {
        JsonObject post = keptPost(ME, text);
        synchronized (backend.store) {
            for (String c : myComments) {
                JsonObject comment = new JsonObject();
                comment.addProperty("id", backend.store.newId());
                comment.addProperty("mobile", ME);
                comment.addProperty("content", c);
                comment.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
                post.getAsJsonArray("commentList").add(comment);
            }
        }
        return post;
    }

    /**
     * Job 4: the friend likes one post of mine and replies to my comment on another; over XMPP
     * each becomes a notice whose row says who did what, and the liked post's detail shows the like.
     */
    @Test
    public void friendsLikeAndReplyAreNoticesSayingWhatTheyDid() throws Exception {
        JsonObject liked = myPost("周一交周报");
        JsonObject commented = myPost("新工位很亮", "欢迎来参观");
        org.robolectric.android.controller.ActivityController<FragmentMainActivity> main =
                Robolectric.buildActivity(FragmentMainActivity.class).setup();
        imOnline(ME);
        unnamed.FriendCircleApi friends = new unnamed.FriendCircleApi(RuntimeEnvironment.getApplication(),
                new unnamed.ApiCallbackHolder.ApiConfigListener() {
                });
        assertEquals("0", friends.likeFeed(FRIEND, liked.get("id").getAsString()).getCode());
        String mine = commented.getAsJsonArray("commentList").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("0", friends.addComment(FRIEND, ME, "blog", mine, commented.get("id").getAsString(), "有空就去").getCode());
        unnamed.AppCenterManager notices = new unnamed.AppCenterManager(RuntimeEnvironment.getApplication());
        waitFor(() -> notices.getNoReadFcNotis().containsKey(liked.get("id").getAsString())
                && notices.getNoReadFcNotis().containsKey(commented.get("id").getAsString()));

        // the notices list, as my zone's menu opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendCircleMessageActivity.class)
                .putExtra("list", unnamed.SourceTimeComparator.refreshSourceList(notices).comments);
        FriendCircleMessageActivity list = Robolectric.buildActivity(FriendCircleMessageActivity.class, intent).setup().get();
        ListView rows = find(list.getWindow().getDecorView(), ListView.class);
        String name = new unnamed.ContactNameResolver(list).resolveName(FRIEND, true, false);
        int likeRow = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            String row = String.valueOf(rows.getAdapter().getItem(i));
            if (row.contains("周一交周报")) {
                likeRow = i;
                assertTrue(row, row.startsWith(list.getString(R.string.fc_noti_like, name)));
            } else if (row.contains("新工位很亮")) {
                assertTrue(row, row.startsWith(list.getString(R.string.fc_noti_reply, name,
                        new unnamed.ContactNameResolver(list).resolveName(ME, true, false), "有空就去")));
            }
        }
        rows.performItemClick(rows, likeRow, likeRow);
        FriendCircleMessageDetailActivity detail = Robolectric.buildActivity(FriendCircleMessageDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> detail.findViewById(R.id.fc_item_up_ll).getVisibility() == View.VISIBLE);
        GridView likers = detail.findViewById(R.id.fc_feedlike_item_gridview);
        assertEquals(1, likers.getAdapter().getCount());
        main.pause().stop().destroy();
        unnamed.AppUtil.refreshImConnection();
        unnamed.ImManager.destroy();
    }

    /** The comment row of the detail that shows the text. */
    private static View commentRow(LinearLayout comments, String text) {
        for (int i = 0; i < comments.getChildCount(); i++) {
            View row = comments.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.friendcircle_content)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

}
