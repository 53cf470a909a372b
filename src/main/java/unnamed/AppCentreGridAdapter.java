/*
 * Backs a grid of app tiles grouped by category and laid out four per page. Each item is either a
 * PersonAppData tile or a plain string tile, and it is matched to its category by categoryId.
 * getView binds the icon, the notification count and a new-version badge that is checked on a
 * background thread. Clicking an app opens it through AppCenterManager, which streams download
 * progress back into the tile's holder. Long-clicking offers deletion through a server request
 * whose outcome reaches DeleteAppCallback via MessageHandler. loadUserInfo should run before any
 * click, because the member fields sent with an open stay null until it does.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.ImageViewWithNum;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * T is generic, but getCategoryIndex, getPageCount and getCategoryItem cast every item to
 * PersonAppData and every category to PersonAppCategoryData, so those methods need lists holding
 * exactly those types.
 */
public class AppCentreGridAdapter<T> extends BaseAdapter implements ListDataSource{

    protected static final String PREFIX = AppConfig2.logTag;
    private Context context;
    private List<T> items;
    private LayoutInflater inflater;
    private List<T> categories;
    /**
     * Keyed by app_id; the num of the matching entry is shown as the tile's notification count.
     */
    private HashMap<String, PersonAppNotiData> notiMap;
    private AppCenterManager appService;
    private MemberHelper memberHelper;
    private String memberName;
    /**
     * Folder for cached app logos, set once in init; it always ends with a separator so a file
     * name can be appended directly.
     */
    private String picDir;
    /**
     * enterCode, empId and enterId are filled by loadUserInfo and are sent both when an app is
     * opened and when one is deleted.
     */
    private String enterCode;
    private String empId;
    private String enterId;
    /**
     * Installed packages handed to needsUpgradeFromList to decide whether a tile shows the
     * new-version badge.
     */
    private List<PackageInfo> packages;
    /**
     * Told whether a deletion succeeded; it may stay null, and MessageHandler checks for that
     * before calling it.
     */
    public DeleteAppCallback callback;

    /**
     * Reads the position from the R.id.tag_position tag that getView sets on the row, not from the
     * position argument; only PersonAppData items react to a click.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            final int positionInner = (Integer) view
                    .getTag(R.id.tag_position);
            final AppViewHolder holder = (AppViewHolder) view.getTag();
            if(items.get(positionInner) instanceof PersonAppData) {
                // Identity sent with the open request, built from the fields loadUserInfo filled
                // plus the account's bound phone number.
                final MemberData memberData = new MemberData();
                memberData.name = memberName;
                memberData.mobile = AccountData.getInstance().getBindphonenumber();
                memberData.enter_code = enterCode;
                memberData.empid = empId;
                memberData.enterid = enterId;
                final PersonAppData appData = (PersonAppData) items.get(positionInner);
                // The event name is APP_OPEN_EVENT, a colon and the app id.
                AnalyticsAgent.logEvent(context, AppConstants.APP_OPEN_EVENT + ":" + appData.app_id, null, null, 0L);
                // Each listener callback below writes into the holder that was captured at click
                // time.
                appService.openAppWithListener(appData, memberData,
                        false, new DownloadListener() {

                            @Override
                            public void onStart(int lenth) {
                                // Progress is kept on a 0..100 scale whatever the byte length is;
                                // the visibility swap runs on the UI thread because view state may
                                // only change there.
                                holder.icon.totalLength = lenth;
                                holder.icon.progressView.setProgress(0);
                                holder.icon.progressView.setMaxProgress(100);
                                ((Activity) context)
                                        .runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                holder.icon.progressView
                                                        .setVisibility(View.VISIBLE);
                                                holder.icon.iconView
                                                        .setVisibility(View.GONE);
                                            }
                                        });
                            }

                            @Override
                            public void onProgress(int percent, int task) {
                                // 2: failed, 0: increment, 1: absolute value
                                if (task == 2) {
                                    // On failure the downloading flag is cleared and the icon
                                    // comes back in place of the progress view.
                                    appData.isDownloading.set(false);
                                    ((Activity) context)
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    appService
                                                            .showMessage(
                                                                    R.string.download_failed);
                                                    holder.icon.progressView
                                                            .setVisibility(View.GONE);
                                                    holder.icon.iconView
                                                            .setVisibility(View.VISIBLE);
                                                }
                                            });
                                    return;
                                }
                                // Example: with totalLength 2000, an increment report of 500 (task
                                // 0) gives downloadedLength 500, and an absolute report of 1500
                                // (task 1) sets it to 1500.
                                if (task == 0) {
                                    holder.icon.downloadedLength += percent;
                                } else if (task == 1) {
                                    holder.icon.downloadedLength = percent;
                                }
                                // Float division keeps the percentage from truncating to 0: 1500 /
                                // 2000 * 100 gives index 75.
                                int index = (int) ((float) holder.icon.downloadedLength
                                        / ((float) holder.icon.totalLength) * 100);
                                holder.icon.progressView.setProgress(index);
                                if (holder.icon.downloadedLength >= holder.icon.totalLength) {
                                    // compareAndSet clears the flag only if it is still set; the
                                    // cached notification for the install URL is dropped once the
                                    // download completes.
                                    appData.isDownloading.compareAndSet(true, false);
                                    appService.appCache
                                            .removeAppNoti(appData.app_install_url);
                                }
                                ((Activity) context)
                                        .runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (holder.icon.downloadedLength >= holder.icon.totalLength) {
                                                    holder.icon.progressView
                                                            .setVisibility(View.GONE);
                                                    holder.icon.iconView
                                                            .setVisibility(View.VISIBLE);
                                                    holder.newVersionBadge.setVisibility(View.GONE);
                                                    // Zeroed so that a later download on this reused
                                                    // holder starts counting from nothing.
                                                    holder.icon.downloadedLength = 0;
                                                }
                                            }
                                        });

                            }

                        });
            }
        }

    };

    /**
     * Always returns true, consuming the long press so that no click follows; only PersonAppData
     * items get the delete dialog.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            final int positionInner = (Integer) view
                    .getTag(R.id.tag_position);
            if(items.get(positionInner) instanceof PersonAppData) {
                final PersonAppData appData = (PersonAppData) items.get(positionInner);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.delete_app);
                builder.setMessage(R.string.delete_app_message);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Status "0" deletes locally and posts what 0 with the app; "1"
                                // posts what 1. A null result, an empty status or any other status
                                // posts nothing, so callback is never told.
                                AsyncRequester requester = new AsyncRequester(context,
                                        new AsyncRequester.DeleteCallback() {

                                    @Override
                                    public void finish(ApiResult result) {
                                        if (result != null) {
                                            String rcd = result.getStatus();
                                            if (!StringUtils
                                                    .isEmpty(rcd)) {
                                                if ("0".equals(rcd)) {
                                                    appService
                                                            .deleteApp(appData);
                                                    // Routed through handler so that callback runs on
                                                    // the thread that owns the handler's looper.
                                                    handler.obtainMessage(0, appData).sendToTarget();
                                                } else if ("1"
                                                        .equals(rcd)) {
                                                    handler.obtainMessage(1)
                                                            .sendToTarget();
                                                }
                                            }
                                        }
                                    }
                                });
                                // Sends the enterprise code, employee id, bound phone and app id
                                // for the app being removed.
                                requester.updatePassword(enterCode, empId, AccountData.getInstance().getBindphonenumber(), appData.app_id);
                            }
                        });
                // Cancel does nothing beyond the dialog's default dismissal.
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                builder.show();
            }
            return true;
        }
    };

    /**
     * Built during field initialisation, so it binds to the looper of the thread that constructs
     * the adapter.
     */
    private MessageHandler handler = new MessageHandler();

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 carries the removed PersonAppData in obj; what 1 means the server refused,
            // and callback receives false.
            switch (msg.what) {
                case 0:
                    PersonAppData pa = (PersonAppData) msg.obj;
                    appService.deleteApp(pa);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    break;
                case 1:
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    break;
            }
        }

    }

    public AppCentreGridAdapter(Context context, List<T> items,
                             List<T> categories, HashMap<String, PersonAppNotiData> map, List<PackageInfo> packages) {
        init(context, items, categories, map, packages);
    }

    /**
     * Stores the shared lists without copying them, creates the app and member helpers, and picks
     * the logo folder.
     */
    private void init(Context context, List<T> items,
                      List<T> categories, HashMap<String, PersonAppNotiData> map,
                      List<PackageInfo> packages) {
        this.context = context;
        this.items = items;
        this.categories = categories;
        inflater = LayoutInflater.from(context);
        this.notiMap = map;
        this.appService = new AppCenterManager(context);
        this.memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        if (DeviceInfo.hasExternalStorage()) {
            // External storage gives <external root>/<package name>/pic/app/; otherwise the same
            // relative path sits under the application's files directory.
            this.picDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator
                    + this.context.getPackageName() + File.separator + "pic"
                    + File.separator + "app" + File.separator;
        } else {
            this.picDir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() +
                    File.separator + this.context.getPackageName() + File.separator + "pic" +
                    File.separator + "app" + File.separator;
        }
        this.packages = packages;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that some items may be disabled.
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An item's id is just its position, so ids shift whenever items changes.
        return position;
    }

    /**
     * Linear search over categories; an item with no matching category also returns 0, the same
     * value as a match on the first category.
     */
    @Override
    public long getCategoryIndex(int positon) {
        T t = getItem(positon);
        PersonAppData appData = (PersonAppData)t;
        for (int i = 0;i < categories.size();i++) {
            if (((PersonAppCategoryData)categories.get(i)).categoryId.equals(appData.categoryId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Each category starts on a new page with four tiles per page. Categories of 5 and 8 items
     * give 2 + 2 = 4 pages. Items in no category add nothing, and an empty items list gives 0
     * whatever categories holds.
     */
    public int getPageCount() {
        if (this.items == null || this.items.size() == 0) {
            return 0;
        } else {
            int pageCount = 0;
            for(int i = 0;i < categories.size();i++) {
                int itemCount = 0;
                for (int j = 0;j < items.size();j++) {
                    if (((PersonAppCategoryData)categories.get(i)).categoryId
                            .equals(((PersonAppData)items.get(j)).categoryId)) {
                        itemCount++;
                    }
                }
                // Ceiling division: 4 items make 1 page and 5 items make 2.
                if (itemCount % 4 == 0) {
                    pageCount += itemCount / 4;
                } else {
                    pageCount += itemCount / 4 + 1;
                }
            }
            return pageCount;
        }

    }

    /**
     * Reuses or inflates the divider row, then returns null instead of the row when the item has
     * no matching category.
     */
    @Override
    public View getCategoryView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selfcontrol_info_layout_division, parent, false);
            holder = new CategoryHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.more_classTV);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        T tData = getCategoryItem(position);
        if (tData == null) {
            return null;
        }
        String category = ((PersonAppCategoryData)tData).categoryName;
        // A category with an empty name shows the appcentermyoffic string instead.
        if (StringUtils.isEmpty(category)) {
            category = context.getResources().getString(R.string.appcentermyoffic);
        }
        holder.titleView.setText(category);
        return convertView;

    }

    /**
     * Same search as getCategoryIndex, but it returns the category object itself, or null when
     * nothing matches.
     */
    public T getCategoryItem(int positon) {
        T t = getItem(positon);
        PersonAppData appData = (PersonAppData)t;
        for (int i = 0;i < categories.size();i++) {
            if (((PersonAppCategoryData)categories.get(i)).categoryId.equals(appData.categoryId)) {
               return categories.get(i);
            }
        }
        return null;
    }

    public class CategoryHolder {
        public TextView titleView;

        protected CategoryHolder() {
        }
    }

    /**
     * Cached in the row's default tag so a recycled row skips findViewById.
     */
    static class AppViewHolder {
        ImageViewWithNum icon;
        ImageView newVersionBadge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T o = items.get(position);
        AppViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.my_appcentre_item, null);
                holder = new AppViewHolder();
                holder.icon = (ImageViewWithNum) convertView
                        .findViewById(R.id.icon);
                holder.newVersionBadge = (ImageView) convertView
                        .findViewById(R.id.new_version);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
        // The position is stored under three tag keys; the listeners read tag_position because a
        // recycled row's position changes from one bind to the next.
        convertView.setTag(R.id.tag_position, position);
        convertView.setTag(R.id.tag_parent_position, position);
        convertView.setTag(R.id.tag_child_position, position);
            if (o instanceof PersonAppData) {
                final PersonAppData appData = (PersonAppData) o;
                holder.icon.setName(appData.app_name);
                String srcPath = appData.app_logo_url;
                // The cache file name is the app id, an underscore and the URL's last path
                // segment; app_id "12" with a URL ending in "/logo.png" gives picDir +
                // "12_logo.png".
                String[] urls = srcPath.split("/");
                String tmp = urls[urls.length-1];
                final String destPath = picDir + appData.app_id + "_" + tmp;
                FaceHelper.loadPicByGlide(context, srcPath, destPath, R.drawable.app_default, holder.icon.iconView);
                // Apps with no entry in notiMap show "0".
                if (notiMap.containsKey(appData.app_id)) {
                    holder.icon.setNoti(notiMap.get(appData.app_id).num + "");
                } else {
                    holder.icon.setNoti(0 + "");
                }
                final AppViewHolder finalHolder = holder;
                // A new thread is started for every bind of an app tile; the upgrade check runs on
                // it, and the badge is set back on the UI thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean result = appService.needsUpgradeFromList(appData, packages);
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result) {
                                    finalHolder.newVersionBadge.setVisibility(View.VISIBLE);
                                } else {
                                    finalHolder.newVersionBadge.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
                t.start();
            } else if (o != null) {
                holder.icon.setName((String) o);
                holder.icon.setIvBtn(R.drawable.moreapp_add);
            }
        // Redraws the tile after the setters above have changed its name, icon or count.
        holder.icon.refresh();
        return convertView;
    }

    /**
     * Reads the enterprise code and employee id from preferences, turning null into empty, then
     * looks up the member by code and bound phone. If no member is found, memberName and enterId
     * keep whatever values they had before.
     */
    public void loadUserInfo() {
        enterCode = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEnterCode());
        empId = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEmpId());
        MemberData memberData = memberHelper.findMem(enterCode, AccountData.getInstance().getBindphonenumber());
        if (memberData != null) {
            this.memberName = memberData.name;
            this.enterId = memberData.enterid;
        }
    }


    public interface DeleteAppCallback //接口中定义了一个方法，实现了该接口的类必须实现这个方法
    {
        public void onResult(boolean success);
    }
}
