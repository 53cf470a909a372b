/*
 * Renders one item of a multi-item news message as a brief text with a picture, and opens the news
 * detail screen when tapped. bind inflates the layout into this view and fills it from the
 * message's extra list at the given position. Click, tag and long-click handling all go to the
 * inner middleLayout.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.widget.MsgNewsView;

import java.util.Calendar;

//混合消息中间多图视图
public class NewsMiddleView extends RelativeLayout implements View.OnClickListener{

	private Context context;
	private NewsMessage message;
	int position;
	RelativeLayout middleLayout;
    public NewsMiddleView(Context context) {
		super(context);
		this.context = context;
	}
    
    /**
     * position indexes message.getExtraList() and must be in range. The picture path joins
     * newsPicDir, msgIdStr and the file name taken from the URL, so same-named files from
     * different messages get distinct paths.
     */
    public void bind(NewsMessage message, int position, String msgIdStr){
    	this.message = message;
    	this.position = position;
    	LayoutInflater.from(context).inflate(R.layout.message_news_middle, this);
    	middleLayout = (RelativeLayout)findViewById(R.id.middleLayout);
    	middleLayout.setOnClickListener(this);
    	TextView briefText = (TextView) middleLayout.findViewById(R.id.brief);
        ImageView picView = (ImageView) middleLayout.findViewById(R.id.pic);
        briefText.setText(message.getExtraList().get(position).getBrief());
        String imageUrl = message.getExtraList().get(position).getImageUrl();
        String fileid = ImUtils.getFileNameFromPath(imageUrl);
        String imgPath = CachePaths.newsPicDir + msgIdStr + fileid;
        MsgNewsView.loadPic(context, fileid, imageUrl, imgPath, picView);

    }
 
	@Override
	public void onClick(View v) {
		Intent it = new Intent(context, IMNewsDetailActivity.class);
        it.putExtra("key_news_url", message.getExtraList().get(position).getUrl());
        it.putExtra("key_news_title", message.getExtraList().get(position).getBrief());
        it.putExtra("msgIdStr", message.getMsgId());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(message.time);
        // The brief extra is the item's brief, a newline, then the message time passed through
        // DateUtils.formatDate with "-".
        it.putExtra("brief",message.getExtraList().get(position).getBrief()+"\n"+DateUtils.formatDate(c.getTime(),"-"));
        it.putExtra("pub_account", message.pubAccount);
        it.putExtra("author", message.author);
        it.putExtra("image_url", message.getExtraList().get(position).getImageUrl());
		it.putExtra("isSend", false);
        context.startActivity(it);
	}
	
	@Override
	public void setTag(int key, Object tag) {
		super.setTag(key, tag);
		if(middleLayout != null)
			middleLayout.setTag(key, tag);
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		if(middleLayout != null)
			middleLayout.setOnLongClickListener(l);
	}
}
