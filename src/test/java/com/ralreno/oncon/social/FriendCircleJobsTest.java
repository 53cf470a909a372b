package com.ralreno.oncon.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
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
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleSendTxtActivity;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainTextDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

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
        TestServers.signIn(ME, "123456");
    }

    /**
     * Waits up to 40 s: AsyncTasks run one at a time, and each sign-in queues one that waits 10 s
     * before it starts the call service (ServiceStartTask).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A post of the friend, kept as the circle API keeps what the app sends, and my follow. */
    private JsonObject friendPost(String text, String... pictures) {
        JsonObject f = new JsonObject();
        synchronized (backend.store) {
            f.addProperty("id", backend.store.newId());
            f.addProperty("mobile", FRIEND);
            f.addProperty("detail", text);
            f.addProperty("resType", "blog");
            f.addProperty("type", "blog");
            f.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            f.addProperty("authorityBlog", "0");
            JsonArray photos = new JsonArray();
            for (String p : pictures) {
                JsonObject photo = new JsonObject();
                photo.addProperty("small", p);
                photo.addProperty("mid", p);
                photo.addProperty("src", p);
                photos.add(photo);
            }
            f.add("photoList", photos);
            f.add("commentList", new JsonArray());
            f.add("feedLikeUserList", new JsonArray());
            backend.store.list("circle_feeds").add(f);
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
        assertEquals(1, ((LinearLayout) row.findViewById(R.id.fc_item_comment_ll)).getChildCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.fc_item_up_ll).getVisibility());
    }

    @Test
    public void postWithTwoPicturesUploadsThemAndKeepsThePost() throws Exception {
        ImageSelection.allImages.clear();
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fc" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? 0xffcc0000 : 0xff0000cc);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageItem item = new ImageItem();
            item.imagePath = file.getAbsolutePath();
            ImageSelection.allImages.add(item);
        }
        FriendCircleNewSendImgTxtActivity editor = Robolectric.buildActivity(FriendCircleNewSendImgTxtActivity.class)
                .setup().get();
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

    private boolean follows(String from, String to) {
        synchronized (backend.store) {
            for (JsonElement e : backend.store.list("circle_follows")) {
                JsonObject f = e.getAsJsonObject();
                if (from.equals(f.get("from").getAsString()) && to.equals(f.get("to").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void zoneLoadsTheFollowStateSoTheIconUnfollows() throws Exception {
        String other = "13800000002";
        synchronized (backend.store) {
            JsonObject follow = new JsonObject();
            follow.addProperty("from", ME);
            follow.addProperty("to", other);
            backend.store.list("circle_follows").add(follow);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_MyDomainActivity.class)
                .putExtra("domain_mobile", other);
        UI_MyDomainActivity zone = Robolectric.buildActivity(UI_MyDomainActivity.class, intent).setup().get();
        android.widget.ImageView icon = zone.findViewById(R.id.headerview_attention);
        // the state the server keeps: followed
        waitFor(() -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.attention_on);
        icon.performClick();
        waitFor(() -> !follows(ME, other));
    }
}
