/*
 * Hosts a JavaScript bridge inside a WebView: native code sends messages to the page's
 * YixinJSBridge object and pulls the page's queued messages back out. Outgoing calls store a
 * ResponseCallback under a key in responseCallbacks. handleResponse or flushMessageQueue later run
 * that callback once and remove it. Incoming requests go by handler name to messageHandlers, which
 * registerDefaultHandlers fills at construction, or else to defaultHandler, and their replies
 * return through dispatchMessage and sendMessage. Script only runs on the main thread, so handlers
 * that finish on other threads reply through runCallback.
 */
package com.ralreno.oncon.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.ralreno.core.util.js.GetIDCard;
import com.ralreno.core.util.js.GetNetWorkType;
import com.ralreno.core.util.js.GetPhoto;
import com.ralreno.core.util.js.GetPosition;
import com.ralreno.core.util.js.GetRecord;
import com.ralreno.core.util.js.GetUserInfo;
import com.ralreno.core.util.js.GetVideo;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.widget.TitleView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.StringUtils;
import unnamed.MessageHandler;
import unnamed.UrlCodec;
import unnamed.BridgeWebViewClient;
import unnamed.ResponseCallback;
import unnamed.DefaultMessageHandler;
import unnamed.BridgeMessage;

@SuppressLint(value =  "SetJavaScriptEnabled")
public class BridgeWebView extends WebView {

    public TitleView titleView;

    private final String tag = "BridgeWebView";

    /**
     * Pending replies keyed by callback id; each entry is consumed and removed by the first
     * response carrying its id.
     */
    Map<String, ResponseCallback> responseCallbacks = new HashMap<String, ResponseCallback>();
    /**
     * Request handlers by name; registering the same name again replaces the earlier handler.
     */
    Map<String, MessageHandler> messageHandlers = new HashMap<String, MessageHandler>();
    /**
     * Used only for incoming messages with an empty handler name; a named message whose name isn't
     * registered gets no handler at all.
     */
    MessageHandler defaultHandler = new DefaultMessageHandler();

    /**
     * Outgoing messages wait here while the list is non-null; once setStartupMessage(null) clears
     * it, dispatchMessage sends directly.
     */
    private List<BridgeMessage> startupMessages = new ArrayList<BridgeMessage>();

    public String extraInfo = "";

    public int state = 0;

    private long lastTime = 0L;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end in the same setup, so settings, client and built-in handlers exist
        // before any page is loaded.
        initWebView();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public List<BridgeMessage> getStartupMessage() {
        return startupMessages;
    }

    
    public void setStartupMessage(List<BridgeMessage> startupMessage) {
        this.startupMessages = startupMessage;
    }

    public void setDefaultHandler(MessageHandler handler) {
        this.defaultHandler = handler;
    }

    private void initWebView() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = getSettings();

        
        webSettings.setJavaScriptEnabled(true);
        // Remote debugging is only switched on from API 19 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chrome://inspect/ inspect
            this.setWebContentsDebuggingEnabled(true);
        }
        setWebViewClient(createWebViewClient());
        registerDefaultHandlers();
    }

    /**
     * Subclasses can override this to supply their own client; the client is handed this view.
     */
    protected BridgeWebViewClient createWebViewClient() {
        return new BridgeWebViewClient(this);
    }

  
    /**
     * Matches a raw response to its pending callback by the key UrlCodec extracts and runs it with
     * the extracted data. It then removes the callback, so a duplicate response with the same key
     * does nothing and unknown keys are ignored.
     */
    public void handleResponse(String jsonData) {
        String callbackId = UrlCodec.keyFromResponse(jsonData);
        ResponseCallback function = responseCallbacks.get(callbackId);
        String data = UrlCodec.dataFromResponse(jsonData);
        if (function != null) {
            function.onCallBack(data);
            responseCallbacks.remove(callbackId);
        }
    }

    public boolean isReady = false;

    /**
     * Replies to page requests pass through here, so they are held back while the startup list
     * exists.
     */
    private void dispatchMessage(BridgeMessage message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            sendMessage(message);
        }
    }

    public void sendMessage(BridgeMessage message) {
    	// Escapes the JSON so it can sit inside a single-quoted JS string: backslashes not
    	// followed by u, t, r or n get two more in front, double quotes preceded by a
    	// non-backslash get one, and single quotes are escaped. A quote as the very first
    	// character is not matched, because the lookbehind needs a preceding character.
    	String code = String.format("javascript:YixinJSBridge._handleMessageFromNative('%s');",
				message.toJson().replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2").replaceAll("(?<=[^\\\\])(\")", "\\\\\"").replace("'", "\\'"));
        // Off the main thread nothing is evaluated and the message is dropped without error, which
        // is why asynchronous handler replies go through runCallback.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        	if (Build.VERSION.SDK_INT < 19) {
        		loadUrl(code);
        	} else {
        		evaluateJavascript(code.replace("javascript:", ""), null);
        	}
		}
    }

   
    /**
     * Asks the page for its queued messages; the callback stored by loadJs under this script's key
     * processes the returned queue when its response arrives.
     */
    public void flushMessageQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            String js = "javascript:YixinJSBridge._fetchQueue();";
            loadJs(js, new ResponseCallback() {

                @Override
                public void onCallBack(String data) {
                    List<BridgeMessage> list = null;
                    try {
                        list = BridgeMessage.toList(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        final BridgeMessage m = list.get(i);
                        String responseId = m.getResponseId();
                        // A message with a responseId answers a call made from this side; its
                        // callback runs once, and the id is removed even if no callback was found.
                        if (!TextUtils.isEmpty(responseId)) 
                        {
                        	ResponseCallback responseFunction = responseCallbacks.get(responseId);
                        	if (responseFunction != null) {
                        		responseFunction.onCallBack(m.getResponseData());
                        	}
                        	responseCallbacks.remove(responseId);
                        } 
                        else
                        {
                            ResponseCallback responseFunction = null;
                            // A callbackId means the page expects a reply, so the callback wraps
                            // whatever the handler returns into a response message with that id
                            // and sends it back. Without one, a no-op callback is used, so
                            // handlers can always call it.
                            final String callbackId = m.getCallbackId();
                            if (!TextUtils.isEmpty(callbackId))
                            {
                                responseFunction = new ResponseCallback() {
                                    @Override
                                    public void onCallBack(String data) {
                                        BridgeMessage responseMsg = new BridgeMessage();
                                        responseMsg.setResponseId(callbackId);
                                        responseMsg.setResponseData(data);
                                        dispatchMessage(responseMsg);
                                    }
                                };
                            } 
                            else 
                            {
                                responseFunction = new ResponseCallback() {
                                	@Override
                                    public void onCallBack(String data) {
                                    }
                                };
                            }
                            MessageHandler handler;
                            if (!TextUtils.isEmpty(m.getHandlerName()))
                            {
                                handler = messageHandlers.get(m.getHandlerName());
                            } 
                            else
                            {
                                handler = defaultHandler;
                            }
                            // A handler name with no registration leaves handler null, so the
                            // message is skipped and no reply is sent.
                            if (handler != null)
                            {
                                handler.handle(m.getData(), responseFunction);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the script, then stores the callback under the key UrlCodec derives from the script
     * text. evaluateJavascript's own result is discarded, so the callback runs only when a
     * response with that key comes back. Two calls with the same script share one key, and the
     * later callback replaces the earlier one.
     */
    public void loadJs(String code, ResponseCallback responseCallback) {
    	if (Build.VERSION.SDK_INT < 19) {
    		loadUrl(code);
    	} else {
    		evaluateJavascript(code.replace("javascript:", ""), null);
    	}
    	
        responseCallbacks.put(UrlCodec.keyFromJs(code), responseCallback);
    }

    public void registerHandler(String handlerName, MessageHandler handler) {
        // A null handler is ignored, so a name can never map to null here.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    private void registerDefaultHandlers() {

    	
        registerHandler("getNetworkType", new MessageHandler() {
			@Override
			public void handle(String data, ResponseCallback function) {
				// Every built-in handler replies with a JSON object whose err_msg holds the
				// result; this one answers synchronously on the calling thread.
				JSONObject object = new JSONObject();
				try {
					object.put("err_msg",
							new GetNetWorkType().getNetWorkType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
                function.onCallBack(object.toString());
			}

        });
        
        registerHandler("getCurrentPosition", new MessageHandler() {
			@Override
			public void handle(String data, final ResponseCallback function) {
				// The position arrives later through the listener, so the reply is posted to the
				// UI thread via runCallback.
				new GetPosition(getContext(), new GetPosition.PositionListener() {
					
					@Override
					public void getCurrentPosition(String position) {
						JSONObject object = new JSONObject();
						try {
							object.put("err_msg", position);
						} catch (JSONException e) {
							Log.e(AppConfig2.logTag, e.getMessage(), e);
						}
						runCallback(function, object.toString());
					}
				}).getCurrentPosition();
			}
		});
        
        registerHandler("getUserInfo", new MessageHandler() {
			@Override
			public void handle(String data, ResponseCallback function) {
				JSONObject object = new JSONObject();
				try {
					object.put("err_msg",
							new GetUserInfo().getUserInfo());
				} catch (JSONException e) {
					e.printStackTrace();
				}
                function.onCallBack(object.toString());
			}

        });
        
        registerHandler("getIdCard", new MessageHandler() {
			@Override
			public void handle(String data, final ResponseCallback function) {
				GetIDCard.getInstance(getContext(), new GetIDCard.GetIDCardListener() {
					
					@Override
					public void getIdCard(String result) {
						JSONObject object = new JSONObject();
						try {
							object.put("err_msg", result);
						} catch (JSONException e) {
							Log.e(AppConfig2.logTag, e.getMessage(), e);
						}
						runCallback(function, object.toString());
						// The shared GetIDCard instance is cleared only after the reply has been
						// queued.
						GetIDCard.clear();
					}
				}).getIdCardInfo();
				
			}
		});
        
        registerHandler("setWebTitle", new MessageHandler() {
			@Override
			public void handle(String data, ResponseCallback function) {
				// The title is applied only when a titleView is attached and data parses with a
				// title field; the reply reports status 1 either way.
				if (titleView != null) {
					try {
						JSONObject object = new JSONObject(data);
						titleView.setTitle(object.getString("title"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				JSONObject object = new JSONObject();
				try {
					object.put("err_msg", "{\"status\":\"1\"}");
				} catch (JSONException e) {
					Log.e(AppConfig2.logTag, e.getMessage(), e);
				}
				function.onCallBack(object.toString());
			}
		});
        
        registerHandler("getPhoto", new MessageHandler() {
			@Override
			public void handle(String data, final ResponseCallback function) {
				
				try {
					// If data isn't JSON or lacks source, the JSONException is only printed and
					// the page never gets a reply; rate defaults to "1" when absent.
					JSONObject jsonObject = new JSONObject(data);
					GetPhoto.getInstance(getContext(), new GetPhoto.GetPhotoListener() {

						@Override
						public void getPhoto(String result, String imagePath) {
							JSONObject object = new JSONObject();
							try {
								object.put("err_msg", result);
							} catch (JSONException e) {
								Log.e(AppConfig2.logTag, e.getMessage(), e);
							}
							runCallback(function, object.toString());
							GetPhoto.clear();
						}
					}).getPhoto(jsonObject.getString("source"),
							jsonObject.has("rate") ? jsonObject.getString("rate") : "1");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
        
        registerHandler("getPhotoFile", new MessageHandler() {

			@Override
			public void handle(String data, final ResponseCallback function) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					GetPhoto.getInstance(getContext(), new GetPhoto.GetPhotoListener() {

						@Override
						public void getPhoto(final String result, final String imagePath) {
							
							// The upload runs on a new thread so the listener's thread isn't
							// blocked; the result is then posted back through runCallback.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									
									JSONObject object = new JSONObject();
									
									// An empty imagePath means no picture file came back, so the
									// picker's own result string is returned instead.
									if (!StringUtils.isEmpty(imagePath)) {
										String fastdfsFileName = FastdfsFactory.create(getContext(),
												FastdfsFactory.NetworkType.HTTP).uploadFile(imagePath);
										
										String downloadurl = "";
										
										if (!StringUtils.isEmpty(fastdfsFileName)) {
											
											downloadurl = fastdfsFileName.substring(11);
											
											if (!StringUtils.isEmpty(downloadurl) && downloadurl.indexOf("http://") == -1) {
												
												String url = FastdfsHttp.DOWNLOAD_URL.concat(downloadurl);
												downloadurl = url;
											}
										}
										
										try {
											JSONObject imageFile = new JSONObject();
											imageFile.put("status", "1");
											imageFile.put("imagePath", StringUtils.toSafeString(downloadurl));
											// imageType is the text after the last dot: a URL
											// ending in photo.jpg gives jpg, a URL with no dot
											// gives an empty type, and an empty URL falls back to
											// png.
											imageFile.put("imageType", StringUtils.isEmpty(downloadurl) ? "png"
													: downloadurl
															.lastIndexOf(".") != -1 ? downloadurl.substring(
															downloadurl.lastIndexOf(".")
																	+ ".".length()) : "");

											// The file description is nested as a JSON string
											// inside err_msg, not as an object.
											object.put("err_msg",
													StringUtils.toSafeString(imageFile.toString()));
										} catch (JSONException e) {
											Log.e(AppConfig2.logTag, e.getMessage(), e);
										}
									} else {
										
										try {
											object.put("err_msg", result);
										} catch (JSONException e) {
											Log.e(AppConfig2.logTag, e.getMessage(), e);
										}
									}
									
									runCallback(function, object.toString());
									GetPhoto.clear();
								}
							}).start();
							
						}
					}).getPhoto(jsonObject.getString("source"),
							jsonObject.has("rate") ? jsonObject.getString("rate") : "1");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        });
        
        registerHandler("recordVideo", new MessageHandler() {
			@Override
			public void handle(String data, final ResponseCallback function) {
				
				// Same pattern as the photo handlers: reply through runCallback from the listener,
				// then clear the shared GetVideo instance.
				GetVideo.getInstance(getContext(), new GetVideo.GetVideoListener() {
					
					@Override
					public void getVideo(String str) {
						
						JSONObject object = new JSONObject();
						try {
							object.put("err_msg", str);
						} catch (JSONException e) {
							Log.e(AppConfig2.logTag, e.getMessage(), e);
						}
						runCallback(function, object.toString());
						GetVideo.clear();
					}
				}).getVideo();
			}
		});
        
        registerHandler("recordSound", new MessageHandler() {
			@Override
			public void handle(String data, final ResponseCallback function) {
				
				// The sound file path is not part of the reply; only the listener's result string
				// is sent.
				GetRecord.getInstance(getContext(), new GetRecord.GetRecordListener() {

					@Override
					public void getRecord(String str, String soundFile) {
						
						JSONObject object = new JSONObject();
						try {
							object.put("err_msg", str);
						} catch (JSONException e) {
							Log.e(AppConfig2.logTag, e.getMessage(), e);
						}
						runCallback(function, object.toString());
						GetRecord.clear();
					}
				}).getRecord();
			}
		});
    }
    
    /**
     * Assumes the view's context is an Activity; any other context makes the cast throw before the
     * callback runs.
     */
    private void runCallback(final ResponseCallback function, final String data) {
    	//WebView中需要post到主线程回调！
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				function.onCallBack(data);
			}
		});
    }
}
