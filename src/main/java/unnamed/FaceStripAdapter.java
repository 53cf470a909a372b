/*
 * Backs a horizontal strip of face categories, one cell per GifFaceData, with the cell at
 * selectedPosition shaded grey. An isSpec item shows an add icon on a clear background, and the
 * last cell hides its divider. Icons come either from bundled raw resources (isdefault "0") or
 * from a URL cached under FACE_PATH (isdefault "1"). The selection is just a stored index, so
 * callers set it and then refresh the adapter to redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;

public class FaceStripAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<GifFaceData> faces;
    /**
     * Starts at 0, so the first cell is highlighted until another index is set.
     */
    private int selectedPosition;
    private String defaultText = "";

    FaceHelper faceHelper = null;

    public FaceStripAdapter(Context context, ArrayList<GifFaceData> faces){
        this.context = context;
        this.faces = faces;
        faceHelper = FaceHelper.getInstance(AccountData.getInstance()
                .getUsername());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
    /**
     * Only stores and prints the index; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        System.out.println("点击第"+selectedPosition+"分类");
    }
    /**
     * Returns the live list, so changes made through it show on the next refresh.
     */
    public ArrayList<GifFaceData> getFaces(){
        return faces;
    }

    @Override
    public int getCount() {
        if(faces==null)
            return 0;
        else
            return faces.size();
    }

    /**
     * A null list or an out-of-range position yields null.
     */
    @Override
    public Object getItem(int position) {
        if(faces!=null){
            if(position>=0&&position<faces.size())
                return faces.get(position);
            else
                return null;
        }else
            return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Background and divider visibility are set on every path, so a recycled cell never keeps
     * another cell's highlight or divider.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceStripHolder holder = null;
        if (convertView == null) {
            holder = new FaceStripHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_horizontial_listview_item, null);
            holder.faceImage = (ImageView) convertView
                    .findViewById(R.id.message_class_face);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.face_ll);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (FaceStripHolder) convertView.getTag();
        }
        GifFaceData gifFaceData = faces.get(position);
        // The divider after the final cell is hidden with INVISIBLE, so it still takes up its
        // space.
        if(position==faces.size()-1){
            holder.divider.setVisibility(View.INVISIBLE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        // isSpec is checked before the selection, so the add cell is never shaded even when it is
        // the selected one.
        if(gifFaceData.isSpec){
            holder.faceImage.setImageResource(R.drawable.icon_add);
            holder.container.setBackgroundColor(0);
        }else{
            if(selectedPosition == position ){
                holder.container.setBackgroundColor(Color.parseColor(
                        "#d9d9d9"));
                if(null != gifFaceData){
                    String iconName = gifFaceData.image_name;
                    // Cuts the name at its first '.', e.g. "pack.png" becomes "pack", before the
                    // raw lookup or before adding extension_name.
                    if(iconName.indexOf(".") != -1){
                        iconName = iconName.substring(0, iconName.indexOf("."));
                    }
                    if(null != gifFaceData.isdefault && gifFaceData.isdefault.equals("0")){
                        try {
                            int raw = ResourceLookup.getRawId(iconName);
                            holder.faceImage.setImageResource(raw);
                        } catch (Exception e) {
                            // If the raw resource is missing, a selected cell falls back to a
                            // rounded bitmap read from a cache path built from the full image_name
                            // plus extension_name.
                            e.printStackTrace();
                            final String localpath = CachePaths.FACE_PATH + gifFaceData.image_name.concat(".").concat(gifFaceData.extension_name);
                            holder.faceImage.setImageBitmap(HeadBitmapData.loadRoundBitmapFromFile(localpath));
                        }
                    }else if(null != gifFaceData.isdefault && gifFaceData.isdefault.equals("1")){
                        // isdefault "1" loads from suburl into FACE_PATH and shows face_loading
                        // meanwhile; any other isdefault value sets no image on this path.
                        final String localgifname = iconName.concat(".").concat(gifFaceData.extension_name);
                        final String localpath = CachePaths.FACE_PATH.concat(localgifname);
                        final String remoteurl = gifFaceData.suburl.concat(localgifname);
                        ImageViewLoader.loadImage(remoteurl, localpath, R.drawable.face_loading, holder.faceImage);
                    }
                }else{
                    String iconName = gifFaceData.image_name;
                    if(iconName.indexOf(".") != -1){
                        iconName = iconName.substring(0, iconName.indexOf("."));
                    }
                    final String localgifname = iconName.concat(".").concat(gifFaceData.extension_name);
                    final String localpath = CachePaths.FACE_PATH.concat(localgifname);
                    final String remoteurl = gifFaceData.suburl.concat(localgifname);
                    ImageViewLoader.loadImage(remoteurl, localpath, R.drawable.face_loading, holder.faceImage);
                }
            }else{
                holder.container.setBackgroundColor(0);
                String iconName = gifFaceData.image_name;
                if(iconName.indexOf(".") != -1){
                    iconName = iconName.substring(0, iconName.indexOf("."));
                }
                if(null != gifFaceData.isdefault && gifFaceData.isdefault.equals("0")){
                    try {
                        int raw = ResourceLookup.getRawId(iconName);
                        holder.faceImage.setImageResource(raw);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unselected cell falls back to the add icon instead when the raw
                        // resource is missing.
                        holder.faceImage.setImageResource(R.drawable.icon_add);
                    }
                }else if(null != gifFaceData.isdefault && gifFaceData.isdefault.equals("1")){

                    // Like the selected branch, this uses the name cut at the first '.', so a name
                    // that already has an extension does not get a second one.
                    final String localgifname = iconName.concat(".").concat(gifFaceData.extension_name);
                    final String localpath = CachePaths.FACE_PATH.concat(localgifname);
                    final String remoteurl = gifFaceData.suburl.concat(localgifname);
                    ImageViewLoader.loadImage(remoteurl, localpath, R.drawable.face_loading, holder.faceImage);
                }
            }
        }

        return convertView;
    }

    /**
     * Holds a cell's views and is kept as the cell's tag.
     */
    class FaceStripHolder {

        public LinearLayout container;
        public ImageView faceImage;
        public View divider;

    }

}
