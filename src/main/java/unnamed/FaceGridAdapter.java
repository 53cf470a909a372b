/*
 * Backs a grid of face (emoticon) cells that runs in one of two modes fixed at construction. In
 * mode 0, tapping a face inserts it into an EditText as an image-backed "[description]" code. In
 * that mode a trailing placeholder cell acts as backspace and removes a whole code at once. In
 * other modes, tapping a face sends it as a dynamic-expression message through the chat object
 * that matches the thread type, which must be set through the setters first. There the placeholder
 * fetches more faces from the network and appends them. getView hands each cell one of two
 * listeners, and all three share the faces list and the mode field.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;
import java.util.List;

public class FaceGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GifFaceData> faces;
    private String chatId;
    private String chatTitle;
    /**
     * Target id for BATCH sends; stays empty until setBatchId is called.
     */
    private String batchId = "";
    /**
     * Chooses the send path in non-zero mode; it is compared by ordinal against P2P, GROUP and
     * BATCH.
     */
    private Type threadType;
    private EditText inputEdit;
    private FaceSendCallback sendCallback;
    /**
     * Notified after each face tap in non-zero mode, whether or not a matching chat object was
     * set.
     */
    public interface FaceSendCallback{
        public void onFaceSent();
    }
    /**
     * Used for P2P sends only; while it is null a P2P tap sends nothing.
     */
    private SIXmppChat chatSession;
    private SIXmppGroupChat groupChat;
    private int mode = 0;// 0 inserts faces into the input, otherwise faces are sent
    private List<SIXmppMessage> messages;
    /**
     * These sizes are built once in the constructor and swapped onto cells in getView according to
     * mode and cell kind.
     */
    private LinearLayout.LayoutParams faceParams;
    private LinearLayout.LayoutParams moreParams;
    private LinearLayout.LayoutParams nameParams;
    private LinearLayout.LayoutParams smallImageParams;
    private LinearLayout.LayoutParams deleteParams;
    private LinearLayout.LayoutParams lineParams;

    FaceHelper faceHelper = null;

    /**
     * Keeps the caller's list itself rather than a copy, so the mode 0 placeholder below and any
     * later network loads change the caller's list too.
     */
    public FaceGridAdapter(Context context, String chatTitle,
                           ArrayList<GifFaceData> faces, List<SIXmppMessage> messages,
                           String chatId, Type threadType, int mode, EditText inputEdit,
                           FaceSendCallback sendCallback) {
        this.messages = messages;
        this.context = context;
        this.chatId = chatId;
        this.chatTitle=chatTitle;
        this.threadType = threadType;
        this.faces = faces;
        this.inputEdit = inputEdit;
        this.mode = mode;
        this.sendCallback = sendCallback;

        faceHelper = FaceHelper.getInstance(AccountData.getInstance().getUsername());
        // In mode 0 an isSpec placeholder is appended so the last cell becomes the delete key; in
        // other modes the "more" cell appears only if the supplied list already ends with an
        // isSpec item.
        if (mode == 0) {
            GifFaceData gif = new GifFaceData();
            gif.isSpec = true;
            faces.add(gif);
        }
        faceParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 50),
                DensityUtil.dip2px(this.context, 50));
        moreParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 60),
                DensityUtil.dip2px(this.context, 70));
        nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(this.context, 20));
        smallImageParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 30),
                DensityUtil.dip2px(this.context, 30));
        deleteParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 60),
                DensityUtil.dip2px(this.context, 50));
        lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(this.context, 2));

    }

    /**
     * Click handler for the placeholder cell: in mode 0 it works as backspace at the cursor,
     * otherwise it requests more faces for the current chat.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playClickSound();


            if (mode == 0) {
                // Deletion works at the selection start; position < 1 means nothing lies before
                // the cursor.
                int position = inputEdit.getSelectionStart();

                String text = inputEdit.getText().toString();
                if (position < 1 || StringUtils.isEmpty(text))
                    return;
                try {
                    // key is the text between the last '[' and the last ']' anywhere in the field,
                    // not necessarily at the cursor, and the check below confirms it ends right
                    // before the cursor; for "hi[smile]" key is "smile" and codeLength is 8.
                    String key = "";
                    if (text.lastIndexOf("[") != -1
                            && text.lastIndexOf("]") != -1)
                        key = text.substring(
                                text.lastIndexOf("[") + "[".length(),
                                text.lastIndexOf("]"));

                    int codeLength = text.lastIndexOf("]");

                    // a face code "[...]" right before the cursor is deleted as a whole
                    if (StringUtils.isEmpty(key)
                            || MyApplication
                            .getFaceIdToName() == null
                            || codeLength != position - 1) {
                        // Falls back to a one-character backspace when there is no key or no face
                        // map, or when the last ']' is not the character just before the cursor.
                        inputEdit.getText().delete(
                                position - 1, position);
                    } else {
                        // Removes key plus both brackets; with "hi[smile]" and the cursor at 9
                        // this deletes from 9 - 7 = 2 to 9, leaving "hi".
                        inputEdit.getText().delete(
                                position - (key.length() + 2),
                                position);
                    }
                } catch (Exception ex) {
                    // substring throws when the last ']' comes before the last '[', e.g. "a]b["
                    // gives substring(4, 1), and then one character is deleted instead.
                    inputEdit.getText().delete(
                            position - 1, position);
                }

            }
            else {

                // Without a chat id no face list is requested and the tap does nothing.
                if(StringUtils.isEmpty(chatId))
                    return;

                // The callback changes the list only when the result carries a non-null face list.
                new AsyncRequester(context, new AsyncRequester.FinishCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void finish(ServiceResult result) {
                        if (result != null) {
                            ArrayList<GifFaceData> gifFaces = (ArrayList<GifFaceData>) result
                                    .getData();
                            // The current last item is dropped before appending, and a fresh
                            // isSpec placeholder is added after the new faces, so the placeholder
                            // stays in the last position where getView looks for it.
                            int size=faces.size();
                            if(size>0&&gifFaces!=null){
                                faces.remove(size-1);
                            }
                            if(gifFaces!=null) {
                                for(GifFaceData gifFaceData:gifFaces) {
                                    faces.add(gifFaceData);
                                }
                                GifFaceData gif = new GifFaceData();
                                gif.isSpec = true;
                                faces.add(gif);
                                // The refresh is posted rather than called directly, so
                                // notifyDataSetChanged runs on the thread whose Looper the handler
                                // was bound to when the adapter was built.
                                handler.post(refreshRunnable);
                            }
                        }
                    }
                }).loadFaceListFromNet(chatId, chatTitle);
            }
        }
    };

    final Handler handler = new Handler();
    final Runnable refreshRunnable = new Runnable() {
        public void run() {
            FaceGridAdapter.this.notifyDataSetChanged();
        }
    };
    @Override
    public int getCount() {
        if (faces == null)
            return 0;
        // 显示已经读出的表情个数
        else
            return faces.size();
    }

    /**
     * A null list or an out-of-range position yields null instead of throwing.
     */
    @Override
    public Object getItem(int position) {

        if (faces != null) {
            if (position >= 0 && position < faces.size()) {
                return faces.get(position);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a cell's three child views so a recycled view skips findViewById; it is stored as the
     * view's tag.
     */
    class FaceViewHolder {

        public LinearLayout topLayout;
        public ImageView faceImage;
        public TextView faceNameText;

    }

    /**
     * The placeholder look is used only when the item has isSpec and sits at the last position;
     * every other item is drawn as a face wired to faceClickListener.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder = null;
        if (convertView == null) {
            holder = new FaceViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.message_gridview_face_listview_item, null);


            holder.topLayout = (LinearLayout) convertView
                    .findViewById(R.id.face_top_ll);
            holder.faceImage = (ImageView) convertView
                    .findViewById(R.id.item_face_image);
            holder.faceNameText = (TextView) convertView
                    .findViewById(R.id.item_face_image_name);

            convertView.setTag(holder);
        } else {
            holder = (FaceViewHolder) convertView.getTag();
        }
        GifFaceData  gifFaceData = faces.get(position);
        if (gifFaceData.isSpec && position == faces.size() - 1) {

            // Mode 0 shows a small delete icon with an empty thin label; other modes show a larger
            // add icon labelled "more".
            if (mode == 0) {
                holder.topLayout.setLayoutParams(deleteParams);
                holder.faceImage.setLayoutParams(smallImageParams);
                holder.faceNameText.setLayoutParams(lineParams);
                holder.faceImage.setImageResource(R.drawable.face_delete);
                holder.faceNameText.setText("");
            } else {
                holder.topLayout.setLayoutParams(moreParams);
                holder.faceImage.setLayoutParams(faceParams);
                holder.faceNameText.setLayoutParams(nameParams);
                holder.faceImage.setImageResource(R.drawable.icon_add);
                holder.faceNameText.setText(R.string.more);
            }

            // One listener serves both looks because it branches on mode itself.
            holder.faceImage.setOnClickListener(deleteClickListener);
        } else {
            // Resetting to the default image first stops a recycled cell from showing the previous
            // face while the new one loads or if the lookup below fails.
            holder.faceImage.setImageResource(R.drawable.default_image);
            String image_name = gifFaceData.image_name;
            // Cuts the name at its first '.', e.g. "smile.gif" becomes "smile", so it can be
            // looked up as a resource or given extension_name afresh.
            if (image_name.indexOf(".") != -1) {
                image_name = image_name.substring(0, image_name.indexOf("."));
            }
            // isdefault "0" marks a face bundled as a raw resource; any other value, null
            // included, is fetched by URL and cached under FACE_PATH.
            if(null != gifFaceData.isdefault && gifFaceData.isdefault.equals("0")){//默认表情
                try {
                    // If the raw lookup throws, the default image set above stays.
                    int raw = ResourceLookup
                            .getRawId(image_name);
                    holder.faceImage.setImageResource(raw);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{//设置其它gif动画表情
                // E.g. image_name "wave.gif" with extension_name "gif" gives "wave.gif", cached at
                // FACE_PATH + "wave.gif" and fetched from suburl + "wave.gif".
                final String imageName = image_name.concat(".").concat(gifFaceData.extension_name);
                String imagePath = CachePaths.FACE_PATH.concat(imageName);
                String src = gifFaceData.suburl.concat(imageName);
                FaceHelper.loadGifFaceNew(context, src, imagePath, imageName, holder.faceImage, gifFaceData);
            }

            // Mode 0 uses compact cells with no caption; other modes show image_des under a larger
            // image.
            if (mode == 0) {
                holder.topLayout.setLayoutParams(deleteParams);
                holder.faceImage.setLayoutParams(smallImageParams);
                holder.faceNameText.setLayoutParams(lineParams);
                holder.faceNameText.setText("");
            } else {
                holder.topLayout.setLayoutParams(moreParams);
                holder.faceImage.setLayoutParams(faceParams);
                holder.faceNameText.setLayoutParams(nameParams);
                holder.faceNameText.setText(gifFaceData.image_des);
            }

            // The tag carries the face to faceClickListener, which reads it back from the clicked
            // view.
            holder.faceImage.setTag(gifFaceData);
            holder.faceImage.setOnClickListener(faceClickListener);
        }

        return convertView;
    }

    /**
     * Read only for P2P threads in non-zero mode, so it must be set before the first tap.
     */
    public void setChatSession(SIXmppChat chatSession) {
        this.chatSession = chatSession;
    }
    public void setGroupChat(SIXmppGroupChat groupChat) {
        this.groupChat = groupChat;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    /**
     * Reads the face from the view tag set in getView; mode 0 inserts it into the input and other
     * modes send it.
     */
    private View.OnClickListener faceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            playClickSound();


            GifFaceData  gifFaceData = (GifFaceData) v.getTag();
            if (mode == 0) {
                String imageName = gifFaceData.image_name;
                if (null != imageName && imageName.indexOf(".") != -1) {
                    imageName = imageName.substring(0, imageName.indexOf("."));
                }
                // In mode 0 only faces found as raw resources can be inserted; if the lookup or
                // drawable load throws, nothing is inserted.
                try {
                    int id = ResourceLookup.getRawId(imageName);
                    // The field holds the literal text "[image_des]" while an ImageSpan over its
                    // full length draws the face, and that is the form the delete handler removes
                    // as a unit.
                    String code = "[" + gifFaceData.image_des + "]";
                    int length = code.length();

                    SpannableString ss = new SpannableString(code);

                    Drawable d = context.getResources().getDrawable(id);
                    // ImageSpan draws the drawable at its bounds, so they are set here to a fixed
                    // square.
                    d.setBounds(0, 0, DensityUtil.dip2px(context, 28),
                            DensityUtil.dip2px(context, 28));
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    ss.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (inputEdit != null) {
                        // Inserts at the cursor, so a face can land in the middle of existing
                        // text.
                        inputEdit.getText().insert(inputEdit.getSelectionStart(), ss);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // The file name sent is image_name as stored, then ".", then extension_name; it is
                // not cut at the first '.' as getView does.
                if(Type.P2P.ordinal() == threadType.ordinal()){
                	if(chatSession != null){
                        chatSession.sendDynExpMessage(gifFaceData.image_name.concat(".").concat(gifFaceData.extension_name),gifFaceData.image_des);
                	}
                }
                else if(Type.GROUP.ordinal() == threadType.ordinal()){
                	if(groupChat != null){
                        groupChat.sendDynExpMessage(gifFaceData.image_name.concat(".").concat(gifFaceData.extension_name),gifFaceData.image_des);
                	}
                }
                else if(Type.BATCH.ordinal() == threadType.ordinal()){
                    // BATCH sends go through the core singleton with batchId, which is empty
                    // unless setBatchId was called.
                    OnconIMCore.getInstance().sendDynExpMessage(
                            batchId,
                            gifFaceData.image_name.concat(".").concat(gifFaceData.extension_name),
                            gifFaceData.image_des,
                            threadType);
                }

                // Fires after every tap in this mode, even when no chat object matched and nothing
                // was sent.
                if (sendCallback != null) {
                    sendCallback.onFaceSent();
                }
            }
        }
    };

    /**
     * Makes a new MediaPlayer on every tap and releases it when playback completes.
     */
    private void playClickSound() {
        MediaPlayer player = MediaPlayer.create(this.context, R.raw.msg3);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
