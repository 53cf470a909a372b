/*
 * Builds a group avatar by drawing up to four member head images onto a shared background bitmap
 * and handing Glide the result as an in-memory PNG stream. loadData first makes sure the model has
 * members; when it has none, it queries the group and copies the group's member list into the
 * model. It then fills the quadrants in member order, using getMemberBitmap for each image. The
 * background, default head, canvas size and spacings are static and computed once when the class
 * loads, so every fetcher shares them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.Orgnization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class GroupAvatarFetcher implements DataFetcher<InputStream> {
    /**
     * Holds the group id and member id list; loadData may add members to this list.
     */
    private final GroupModel model;

    private InputStream stream;

    /**
     * Decoded once for all instances; its width and height fix the size of every group avatar.
     */
    private static final Bitmap groupBackground = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
            R.drawable.grouprenbg);

    /**
     * Head image shared by every member that has no usable cached file.
     */
    private static final Bitmap defaultBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
            R.drawable.qmen);

    private static final int canvasWidth = groupBackground.getWidth();

    private static final int canvasHeight = groupBackground.getHeight();

    /**
     * Gap in pixels between the canvas edge and the outer side of each tile.
     */
    private static final int outerSpace = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.headimageview_out_space);

    /**
     * Each tile stops innerSpace short of the centre line, so neighbouring tiles sit 2 *
     * innerSpace apart.
     */
    private static final int innerSpace = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.headimageview_in_space);

    public GroupAvatarFetcher(GroupModel model) {
        super();

        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {


        // With no members on the model, the group is queried and members are copied from the group
        // info. If none are found, it reports a load failure.
        if (model.members == null || model.members.size() <= 0) {
            GroupManager.chatroom_members_query2(model.groupId);
            SIXmppGroupInfo group = ChatSessionManager.getInstance().getGroup(model.groupId);
            if (group != null) {
                if (group.getAllMembers() != null && group.getAllMembers().size() > 0) {
                    if (model.members == null) {
                        model.members = new ArrayList<>();
                    }
                    // Members are added to the model's own list, so the same model object still
                    // carries them on a later load and skips the query.
                    model.members.addAll(group.getAllMembers());
                } else {
                    callback.onLoadFailed(new Exception("No members for group " + model.groupId));
                    return;
                }
            } else {
                callback.onLoadFailed(new Exception("No group info for " + model.groupId));
                return;
            }
        }

        try {

            // Uses the background's size and pixel config so the background drawn at (0,0) fills
            // the new bitmap exactly.
            Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, groupBackground.getConfig());

            Canvas canvas = new Canvas(bitmap);

            Rect src = new Rect();

            Rect des = new Rect();

            canvas.drawBitmap(groupBackground, 0, 0, null);

            // (outerSpace,outerSpace)...(canvasWidth/2-innerSpace,canvasHeight/2-innerSpace)
            {
                // The first tile is always drawn, because the block above either returned or left
                // at least one member.
                Bitmap b = getMemberBitmap(model.members.get(0));
                src.left = 0;
                src.top = 0;
                src.right = b.getWidth();
                src.bottom = b.getHeight();
                des.left = outerSpace;
                des.top = outerSpace;
                // Example: a 100x100 background with outerSpace 4 and innerSpace 2 gives the first
                // tile (4,4) to (48,48) and the second (52,4) to (96,48). Each source image is
                // scaled to fit its tile whatever its own size.
                des.right = canvasWidth / 2 - innerSpace;
                des.bottom = canvasHeight / 2 - innerSpace;
                canvas.drawBitmap(b, src, des, null);
            }

            // (canvasWidth/2+innerSpace,outerSpace)...(canvasWidth-outerSpace,canvasHeight/2-innerSpace)
            if (model.members.size() > 1) {
                Bitmap b = getMemberBitmap(model.members.get(1));
                src.left = 0;
                src.top = 0;
                src.right = b.getWidth();
                src.bottom = b.getHeight();
                des.left = canvasWidth / 2 + innerSpace;
                des.top = outerSpace;
                des.right = canvasWidth - outerSpace;
                des.bottom = canvasHeight / 2 - innerSpace;
                canvas.drawBitmap(b, src, des, null);
            }

            // (outerSpace,canvasHeight/2+innerSpace)...(canvasWidth/2-innerSpace,canvasHeight-outerSpace)
            if (model.members.size() > 2) {
                Bitmap b = getMemberBitmap(model.members.get(2));
                src.left = 0;
                src.top = 0;
                src.right = b.getWidth();
                src.bottom = b.getHeight();
                des.left = outerSpace;
                des.top = canvasHeight / 2 + innerSpace;
                des.right = canvasWidth / 2 - innerSpace;
                des.bottom = canvasHeight - outerSpace;
                canvas.drawBitmap(b, src, des, null);
            }

            // (canvasWidth/2+innerSpace,canvasHeight/2+innerSpace)...(canvasWidth-outerSpace,canvasHeight-outerSpace)
            if (model.members.size() > 3) {
                Bitmap b = getMemberBitmap(model.members.get(3));
                src.left = 0;
                src.top = 0;
                src.right = b.getWidth();
                src.bottom = b.getHeight();
                des.left = canvasWidth / 2 + innerSpace;
                des.top = canvasHeight / 2 + innerSpace;
                des.right = canvasWidth - outerSpace;
                des.bottom = canvasHeight - outerSpace;
                canvas.drawBitmap(b, src, des, null);
            }

            Bitmap groupAvatar = bitmap;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //压缩

            groupAvatar.compress(Bitmap.CompressFormat.PNG, 100, baos);
            stream = new ByteArrayInputStream(baos.toByteArray());

            callback.onDataReady(stream);

        } catch (Exception e) {
            callback.onLoadFailed(e);
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // Ignored
        } finally {
            stream = null;
        }
    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * Picks one member's head image. The ids "800", the team id and "901" get bundled icons, and
     * the organization check below can return the enter_noti icon. Otherwise the cached file at
     * HeadBitmapData's path is used, rounded, or the shared default is used when that file is
     * missing, empty or cannot be decoded.
     */
    public Bitmap getMemberBitmap(String imid) {
        Bitmap bitmap = null;

        if ("800".equals(imid) || imid.equals(AppConfig2.teamId)) {
            bitmap = ((BitmapDrawable) MyApplication.getInstance().getResources().getDrawable(R.drawable.oncon_team)).getBitmap();
        } else if (imid.equals("901")) {
            bitmap = ((BitmapDrawable) MyApplication.getInstance().getResources().getDrawable(R.drawable.head_901)).getBitmap();
        } else {
            ContactNameResolver resolver = ChatSessionManager.getInstance().getContactHelper();
            // ids that map to an organization get the enter_noti icon
            if (resolver != null
                    && resolver.getOrgs() != null
                    && resolver.getOrgs().containsKey(model.groupId)) {
                ArrayList<Orgnization> list = resolver.getOrgs().get(model.groupId);
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    return ((BitmapDrawable) MyApplication.getInstance().getResources().getDrawable(R.drawable.enter_noti)).getBitmap();
                }
            }
            HeadBitmapData.getInstance();
            String path = HeadBitmapData.getBitmapLocalPath(imid);
            File file = new File(path);
            if (file.exists()) {
                // A zero-length file is deleted rather than decoded, and that member falls back to
                // the default head.
                if (file.length() != 0) {
                    bitmap = BitmapFactory.decodeFile(path);
                } else {
                    file.delete();
                }
            }
            if (bitmap != null) {
                // Only images decoded from disk are rounded, with the radius taken from
                // headimageview_round_width; bundled icons and the default head are returned as
                // they are.
                bitmap = DensityUtil.roundBitmap(bitmap, MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.headimageview_round_width));
            } else {
                bitmap = defaultBitmap;
            }
        }

        return bitmap;
    }

}
