/*
 * Builds notification feeds from post ids held by an AppCenterManager. Each builder reloads the
 * posts from SerializableFileStore, sorts them newest first with this comparator, and packs them
 * into a FeedDetail. buildSourceList reads the unread set; refreshSourceList first calls
 * markFcNotisRead and then reads the read set.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Sorts entries by createTimeText, newest first.
 */
public class SourceTimeComparator implements Comparator
{

	/**
	 * Compares createTimeText as plain strings in reverse, after StringUtils.orEmpty. The result
	 * follows time order only when every text has the same fixed-width layout. A null argument
	 * counts as equal, and a non-BlogItem argument throws ClassCastException.
	 */
	@Override
	public int compare(Object object1, Object object2)
	{
		if (object1 == null || object2 == null)
		{
			return 0;
		}

		BlogItem src_1 = (BlogItem) object1;
		BlogItem src_2 = (BlogItem) object2;
		if (src_1 == null || src_2 == null )
		{
			return 0;
		}
		return StringUtils.orEmpty(src_2.createTimeText).compareTo(StringUtils.orEmpty(src_1.createTimeText));
	}
	
	public static FeedDetail buildSourceList(AppCenterManager data){
		FeedDetail feed = new FeedDetail();
		ArrayList<BlogItem> sources = new ArrayList<BlogItem>();
		if (data == null)
		{
			data = new AppCenterManager(MyApplication.getInstance());
		}
		
		String count = "";
		HashMap<String, BlogItem> sourceHash = data.getNoReadFcNotis();
		if (sourceHash != null && sourceHash.size() > 0)
        {
			// The count is the size of the map, not the number of posts reloaded below, so it can
			// exceed feed.comments.size().
			count = String.valueOf(sourceHash.size());
			for(String postId : sourceHash.keySet()){
				postId = postId.toString();
				BlogItem dynamic = sourceHash.get(postId);
				if(dynamic != null){	
					// The map value only decides whether the entry is tried; the post itself is
					// reloaded from the file store under its post id, and a missing file drops it.
					dynamic = (BlogItem)SerializableFileStore.loadObject(postId,MyApplication.getInstance());
					if (dynamic != null)
					{
						sources.add(dynamic);
					}
				}
			}			
			Collections.sort(sources, new SourceTimeComparator());
			if (sources != null && sources.size() > 0)
	        {
				feed.comments = sources;
				// author takes the operator of the newest post after sorting. When no post
				// reloads, the FeedDetail comes back with none of its fields set.
				feed.author = sources.get(0).operator;
				feed.content = count;
	        }
        }
		return feed;
	}
	
	public static FeedDetail refreshSourceList(AppCenterManager data){
		FeedDetail feed = new FeedDetail();
		ArrayList<BlogItem> sources = new ArrayList<BlogItem>();
		if (data == null)
		{
			data = new AppCenterManager(MyApplication.getInstance());
		}
		// Marking runs before the read set is fetched, so the fetch sees the state after marking.
		data.markFcNotisRead();
		String count = "";
		HashMap<String, BlogItem> sourceHash = data.getReadFcNotis();
		if (sourceHash != null && sourceHash.size() > 0)
        {
			count = String.valueOf(sourceHash.size());
			for(String postId : sourceHash.keySet()){
				postId = postId.toString();
				BlogItem dynamic = sourceHash.get(postId);
				if(dynamic != null){	
					dynamic = (BlogItem)SerializableFileStore.loadObject(postId,MyApplication.getInstance());
					if (dynamic != null)
					{
						sources.add(dynamic);
					}
				}
			}			
			Collections.sort(sources, new SourceTimeComparator());
			if (sources != null && sources.size() > 0)
	        {
				feed.comments = sources;
				feed.author = sources.get(0).operator;
				feed.content = count;
	        }
        }
		return feed;
	}
}
