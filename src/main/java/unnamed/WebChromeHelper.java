package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class WebChromeHelper extends WebChromeClient 
    implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	public TitleView titleView;
	public CustomWebTitleView customTitleView;
	public String defaultTitle = "";
	public boolean customViewShowing = false;
	private Context context;
	
	private View contentView;
	private ViewGroup contentContainer;
	private View loadingView;
	private FullscreenListener listener;
	
	private FrameLayout customViewLayout;
	private IX5WebChromeClient.CustomViewCallback customViewCallback;
	
    private ProgressBar progressBar;
    
    public WebViewUI webViewUI;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessages;
    public String videoPath;
    public String cameraFilePath;
    
    public WebChromeHelper(Context context, WebViewUI webViewUI,ProgressBar progressBar) {  
    	this.progressBar = progressBar;
    	this.webViewUI=webViewUI;
    	this.context = context;
    }
    
    public void setNonVideoLayout(View view) {
        contentView = view;
    }
    
    public void setVideoLayout(ViewGroup container) {
    	contentContainer = container;
    }
    
    public void setLoadingView(View view) {
    	loadingView = view;
    }

	@JavascriptInterface
	@Override
	public void onProgressChanged(WebView view, int progress) {
		try {
			super.onProgressChanged(view, progress);
			view.addJavascriptInterface(webViewUI.jsInterface, "JSApi");
			progressBar.setProgress(progress);
	        if (!TextUtils.isEmpty(view.getUrl()) && view.getUrl().equals(webViewUI.noProgressUrl)) {
	        	progressBar.setVisibility(View.GONE);
	        } else {
		        if (progress < 100) {
		        	progressBar.setVisibility(View.VISIBLE);
		        	if (titleView != null)titleView.setRightImgVisible(false);
		        }
		        if (progress == 100) {
		        	progressBar.setVisibility(View.GONE);
		        	if (titleView != null) {
		        		if(webViewUI.getJsapi().getHideShareTitle()){
		        			titleView.setRightImgVisible(false);
		        		}else if (TextUtils.isEmpty(view.getUrl())) {
		        			titleView.setRightImgVisible(false);
		        		} else {
		        			titleView.setRightImgVisible(true);
		        		}  		
		        	} 
		        }
		        
	        }

		} catch (Throwable th) {
			Logger.error(AppConfig.logTag, th.getMessage(), th);
		}
	}

    @Override
    public void onReceivedTitle(WebView view, String title) {
    	try {
    		super.onReceivedTitle(view, title);
    		if(titleView != null) {
    			if (TextUtils.isEmpty(title)) {
    				if(titleView != null)titleView.setTitle(defaultTitle);
    			} else {
    				titleView.setTitle(title);
    			}
    		} else if(customTitleView != null) {
    			if (TextUtils.isEmpty(title)) {
    				customTitleView.setYxTitleCenterTxt(defaultTitle);
    			} else {
    				customTitleView.setYxTitleCenterTxt(title);
    			}
    		}
		} catch (Throwable th) {
			Logger.error(AppConfig.logTag, th.getMessage(), th);
		}
    }
    
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent intent = createFileChooserIntent(acceptType);
        ((Activity) context).startActivityForResult(intent, MyWebView.sViewCount);
    }

    @Override 
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
        this.uploadMessages = filePathCallback;
        Intent intent = createFileChooserIntent(fileChooserParams.getAcceptTypes()[0]);
        ((Activity) context).startActivityForResult(intent, MyWebView.sViewCount);
		return true;
	}

    private Intent createFileChooserIntent(String acceptType) {
        Intent intentTmp = new Intent(Intent.ACTION_GET_CONTENT);
        intentTmp.addCategory(Intent.CATEGORY_OPENABLE);
        if (TextUtils.isEmpty(acceptType)) {
            intentTmp.setType("*/*");
            MyWebView.sViewCount = 1001;
        } else {
            if (acceptType.startsWith("image")) {
                MyWebView.sViewCount = 1001;
            } else if (acceptType.startsWith("video")) {
                MyWebView.sViewCount = 1002;
            }
            intentTmp.setType(acceptType);
        }
        Intent intent = createChooserIntent(createPhotoIntent(), createVideoIntent());
        intent.putExtra(Intent.EXTRA_INTENT, intentTmp);
        return intent;
    }
    
    private Intent createChooserIntent(Intent... intents) {
    	Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createVideoIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE); 
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        
        File externalDataDir = Environment.getExternalStorageDirectory();
        File cameraDataDir = new File(externalDataDir + "/" + AppConfig.rootDirName +"/oncon/videos/");
        cameraDataDir.mkdirs();
        videoPath = cameraDataDir.getAbsolutePath() + File.separator +"video_"+ System.currentTimeMillis()+".mp4";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoPath)));
        return intent;
    }

    private Intent createPhotoIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStorageDirectory();
        File cameraDataDir = new File(externalDataDir + "/" + AppConfig.rootDirName + "/oncon/photos/");
        cameraDataDir.mkdirs();
        cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +"camera_"+ System.currentTimeMillis()+".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
        return intent;
    }

	/************************************* 视频全屏 *******************************************/
	@Override
	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            if (view instanceof FrameLayout) {
                final FrameLayout frame = (FrameLayout) view;
                final View focusedChild = frame.getFocusedChild();

                this.customViewShowing = true;
                customViewLayout = frame;
                this.customViewCallback = customViewCallback;
                contentView.setVisibility(View.INVISIBLE);
                contentContainer.addView(customViewLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                contentContainer.setVisibility(View.VISIBLE);
                if (focusedChild instanceof VideoView) {
                    // playing a local video file
                    final VideoView videoView = (VideoView) focusedChild;
                    videoView.setOnPreparedListener(this);
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);
                } else if (webViewUI != null && webViewUI.getSettings().getJavaScriptEnabled()
                    && focusedChild instanceof SurfaceView) {
                    // playing an HTML5 video
                    String javascript = "javascript:";
                    javascript += "var _ytrp_html5_video_last;";
                    javascript += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    javascript += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                    {
                        // attach the ended listener
                        javascript += "_ytrp_html5_video_last = _ytrp_html5_video;";
                        javascript += "function _ytrp_html5_video_ended() {";
                        {
                            // notify the app that video playback has ended
                            javascript += "_VideoEnabledWebView.notifyVideoEnd();";
                        }
                        javascript += "}";
                        javascript += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    }
                    javascript += "}";
                    webViewUI.loadUrl(javascript);
                }
               if(listener != null){
		          listener.onFullscreenChanged(true);
	       }
            }
        }
        
        @Override
        public void onHideCustomView() {
            if (customViewShowing) {
                contentContainer.setVisibility(View.INVISIBLE);
                contentContainer.removeView(customViewLayout);
                contentView.setVisibility(View.VISIBLE);
                if (customViewCallback != null) {
                    try {
                        customViewCallback.onCustomViewHidden();
                    } catch (Exception ex) {
                        Logger.error(AppConfig.logTag, ex.getMessage(), ex);
                    }
                }
                customViewShowing = false;
                customViewLayout = null;
                customViewCallback = null;
               if(listener != null){
		          listener.onFullscreenChanged(false);
	       }
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                onShowCustomView(view, customViewCallback);
}
   
   
    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
        
	public void setFullscreenListener(FullscreenListener listener){
         this.listener = listener;
         }
	public interface FullscreenListener {
              public void onFullscreenChanged(boolean isFullscreen);
         }
/************************************************************************************/
	/**
	    * Notifies the class that the back key has been pressed by the user.
	    * If it returns false, the activity itself should handle it. Otherwise don't do anything.
	    *
	    * @return Returns true if the fullscreen video view was showing and has been hidden, false otherwise.
	    */
	public boolean isFullScreen() {
        return customViewShowing;
    }

	public boolean handleBackPressed() {
        if (customViewShowing) {
            onHideCustomView();
            return true; // Video player view is showing, so hide it.
        }
        return false;
    }   
}
