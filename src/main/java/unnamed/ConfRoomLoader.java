/*
 * Returns a video conference record from the user's local store or, when it is missing, fetches
 * the room's invite template on a pool thread, stores it under the conference id and passes it to
 * a callback. init must run first, since it is what creates videoConfHelper.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.VideoConfData;
import com.ralreno.oncon.data.db.VideoConfHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfRoomLoader extends AppCenterBase {

	private ExecutorService executor = Executors.newFixedThreadPool(10);

	public ConfRoomLoader(Context context) {
		super(context);
	}

	public interface VideoConfCallback {
		void onVideoConfLoaded(VideoConfData videoConfData);
	}

	VideoConfHelper videoConfHelper;

	@Override
	public void release() {

	}

	@Override
	public void init() {
		videoConfHelper = new VideoConfHelper(AccountData.getInstance()
				.getUsername());

	}

	/**
	 * Though it is a Thread, it is handed to the executor as a Runnable, so run executes on a pool
	 * thread.
	 */
	class VideoConfFetchTask extends Thread {

		VideoConfCallback listener;

		public VideoConfFetchTask(String videoConfId, String roomId,
				VideoConfCallback listener) {
			this.listener = listener;
			this.videoConfId = videoConfId;
			this.roomId = roomId;
		}

		@Override
		public void run() {
			OnconServiceClient client = new OnconServiceClient(context);
			ServiceResult result = client.getInviteTemplate(roomId);
			// Only a "0" code carrying VideoConfData is stored and reported; in any other case the
			// callback is never called.
			if ("0".equals(result.getCode())) {
				if (result.getData() != null
						&& result.getData() instanceof VideoConfData) {
					VideoConfHelper helper = new VideoConfHelper(AccountData
							.getInstance().getUsername());
					helper.add((VideoConfData) result.getData(), videoConfId);
					if (listener != null) {
						listener.onVideoConfLoaded((VideoConfData) result
								.getData());

					}

				}
			}

		}

		String videoConfId, roomId;
	}

	public VideoConfData findOrFetchVideoConf(String videoConfId,
			String roomId, VideoConfCallback listener) {
		// Returns null when a fetch is started, and two calls for the same missing id each start a
		// fetch.
		VideoConfData videoConfData = videoConfHelper.find(videoConfId);
		if (videoConfData == null) {
			VideoConfFetchTask task = new VideoConfFetchTask(videoConfId,
					roomId, listener);
			executor.execute(task);
		}
		return videoConfData;
	}

	public static boolean isVideoConfLink(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return url.indexOf("1b5764c3687efbdf") >= 0;
	}
}
