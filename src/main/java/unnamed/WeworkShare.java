/*
 * Shares images and web links to WeCom through its SDK api, created and registered in the
 * constructor. Each share method fills a media message with this app's package, display name,
 * WeCom app id and agent id, then sends it through the same api. A toast appears when the send
 * returns false, and the result is logged either way.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;

public class WeworkShare {

	IWWAPI api;
	Context context;
	
	/**
	 * 获取分享接口实例
	 */
	public WeworkShare(Context context){
		this.context = context;
		// 通过WWAPIFactory工厂，获取IWWAPI的实例  
		api = WWAPIFactory.createWWAPI(this.context);
		
		// Registered and sent under the WeCom app id (setting wework_app_id), the one the share
		// menu offers WeCom for. A registration failure only shows a toast, and later sends still
		// go through the same api.
		if(!api.registerApp(AppConfig.weWorkAppId)){  
		    Toast.makeText(this.context, R.string.wework_reg_fail, Toast.LENGTH_SHORT).show();  
		}	
	}
	
	/**
	 * 分享图片
	 */
	public void shareImage(String imgPath){
		WWMediaImage msg = new WWMediaImage();  
		msg.fileName = ""; 
		// imgPath is passed as given and must point to a file WeCom can read.
		msg.filePath = imgPath;
		msg.appPkg = context.getPackageName(); 
		msg.appName = context.getString(R.string.app_name);
		msg.appId = AppConfig.weWorkAppId;
		msg.agentId = AppConfig.agentId;
		
		// false means the SDK did not accept the message for sending.
		boolean result = api.sendMessage(msg);
		if(!result){  
			Toast.makeText(context, R.string.wework_share_fail, Toast.LENGTH_SHORT).show();
		}
		Logger.info(AppConfig.logTag, this + ".sendImage:" + result);
	}
	
	/**
	 * 分享链接
	 */
	public void shareLink(String thumburl, String weburl, String title, String desc){
		WWMediaLink msg = new WWMediaLink(); 
		// The thumbnail is passed as a URL here, whereas shareLinkWithThumb supplies a bitmap.
		msg.thumbUrl = thumburl;  
		msg.webpageUrl = weburl;
		msg.title = title;
		msg.description = desc;
		msg.appPkg = context.getPackageName(); 
		msg.appName = context.getString(R.string.app_name);
		msg.appId = AppConfig.weWorkAppId;
		msg.agentId = AppConfig.agentId;
		
		boolean result = api.sendMessage(msg);
		if(!result){  
			Toast.makeText(context, R.string.wework_share_fail, Toast.LENGTH_SHORT).show();
		}
		Logger.info(AppConfig.logTag, this + ".sendUrl:" + result);
	}
	
	/**
	 * 分享链接，缩略图取自资源
	 */
	public void shareLinkWithThumb(int thumbBitmap, String weburl, String title, String desc){
		WWMediaLink msg = new WWMediaLink(); 
		// thumbBitmap is a drawable resource id decoded through the application's resources.
		// decodeResource yields null when the image cannot be decoded.
		msg.setThumbImage(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), thumbBitmap));
		msg.webpageUrl = weburl;
		msg.title = title;
		msg.description = desc;
		msg.appPkg = context.getPackageName(); 
		msg.appName = context.getString(R.string.app_name);
		msg.appId = AppConfig.weWorkAppId;
		msg.agentId = AppConfig.agentId;
		
		boolean result = api.sendMessage(msg);
		if(!result){  
			Toast.makeText(context, R.string.wework_share_fail, Toast.LENGTH_SHORT).show();
		}
		// Logged under the same "sendUrl" tag as shareLink.
		Logger.info(AppConfig.logTag, this + ".sendUrl:" + result);
	}
}
