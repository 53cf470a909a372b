/*
 * Adapter for recommended apps that shows only each app's logo, loaded with Glide, fitted to the
 * centre, with a default placeholder. Cell views are recycled through a holder in the view tag.
 * Tapping a cell passes that row's item to AppDataLoader.openRecommendPage.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AppsRecommendData;

import java.util.List;

public class RecommendAppAdapter extends BaseAdapter {

	Context context;
	
	List< AppsRecommendData > apps;

	public RecommendAppAdapter (Context context, List< AppsRecommendData > dingyue) {

		this.context = context;
		this.apps = dingyue;
	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position past the end gives null instead of an exception.
		return (apps == null || apps.size() <= position) ? null : apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class RecommendItemHolder {
		ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecommendItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_service_recommendapp_item_item, null);
			holder = new RecommendItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (RecommendItemHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture this row's item.
		final AppsRecommendData app = apps.get(position);
		
		RequestOptions options = new RequestOptions()
				.fitCenter()
				.placeholder(R.drawable.app_default);
		Glide.with(context).load(app.logourl).apply(options).into(holder.icon);
		
		// The listener is replaced on every bind, so a recycled cell opens its current app rather
		// than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppDataLoader.openRecommendPage(context, app);
			}
		});
		
		return convertView;

	}

}
