/*
 * Builds a grid of app icons, where `items` holds the cells and `classes` holds the headings. Each
 * PersonAppData cell is tied to its heading by matching its app_class to an AppClassData name.
 * getView fills in the icon, the unread count and the new-version badge. In edit mode it also
 * shows an add button that appends to personApps. Tapping a cell opens the app through
 * AppCenterManager and draws download progress on that cell. A long press asks to confirm a
 * removal request, and its result reaches changeListener through messageHandler.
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
import android.text.TextUtils;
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
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.module.service.EditMyAppActivity;
import com.ralreno.oncon.widget.ImageViewWithNum;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Entries of classes are cast to AppClassData without a check. Entries of items may be
 * PersonAppData, String or anything else, and each kind is drawn differently in getView.
 */
public class AppClassGridAdapter<T> extends BaseAdapter implements ListDataSource {
    protected static final String logTag = AppConfig2.logTag;
    /**
     * Only read in getView, so a change shows once cells are rebound.
     */
    public boolean editable = false;// 是否已经在编辑模式了
    /**
     * The add button writes app_id -> "0" here through AppDataLoader.putIfNotEmpty.
     */
    public HashMap<String, String> appParams;
    /**
     * The add button calls add() on this list directly, so it must be non-null and mutable
     * whenever editable is true.
     */
    public List<PersonAppData> personApps;// 当前已添加的应用列表
    /**
     * Called from MessageHandler, which runs on the Looper of the thread that constructed the
     * adapter.
     */
    public ChangeListener changeListener;
    public EditMyAppActivity.AppAddedListener editListener;
    private List<T> items;// group and children
    private List<T> classes;// group
    private LayoutInflater inflater;
    /**
     * Keyed by app_id; it must be non-null because getView calls containsKey on it for every app
     * cell.
     */
    private HashMap<String, PersonAppNotiData> notiMap;
    private AppCenterManager appManager;
    private Context context;
    private MemberHelper memberHelper;
    /**
     * memberName and enterId stay null when findMem finds no member, and the click handler then
     * passes nulls on in MemberData.
     */
    private String memberName, enterCode, empId, enterId;
    private String picDir;
    /**
     * Read from the background threads that getView starts for the upgrade check.
     */
    private List<PackageInfo> packages;
    private MessageHandler messageHandler = new MessageHandler();

    /**
     * Everything is set up in initialize, including disk and preference reads for the member
     * identity.
     */
    public AppClassGridAdapter(Context context, List<T> items, List<T> classes,
                             HashMap<String, PersonAppNotiData> notiMap,
                             List<PackageInfo> packages) {
        initialize(context, items, classes, notiMap, packages);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns the index in classes of the first class whose name equals the item's app_class, for
     * example 1 for "Tools" in ["Office", "Tools"]. It returns 0 both for a non-app item and for
     * no match, so a miss looks the same as the first class.
     */
    @Override
    public long getGroupId(int groupPosition) {
        if (!(getItem(groupPosition) instanceof PersonAppData)) {
            return 0;
        }
        PersonAppData item = (PersonAppData) getItem(groupPosition);
        for (int i = 0; i < classes.size(); i++) {
            if (((AppClassData) classes.get(i)).name.equals(item.app_class)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * groupPosition is a position in items, not in classes, because the heading is resolved
     * through getClassAt.
     */
    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        DivisionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.selfcontrol_info_layout_division, parent, false);
            holder = new DivisionHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.more_classTV);
            convertView.setTag(holder);
        } else {
            holder = (DivisionHolder) convertView.getTag();
        }
        T item = getClassAt(groupPosition);
        // Returns null for a cell with no matching class, so the caller must accept a null view.
        if (item == null) {
            return null;
        }
        String name = ((AppClassData) item).name;
        // An empty class name falls back to the appcentermyoffic string resource.
        holder.titleView.setText((!StringUtils.isEmpty(name) ? name
                : context.getResources().getString(R.string.appcentermyoffic)));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Counts grid rows when each class lays out its apps four per row. With class A holding 5 apps
     * and class B holding 4, this gives 2 + 1 = 3. Apps whose app_class matches no class add
     * nothing. A null or empty items returns 0 without touching classes.
     */
    public int getRowCount() {
        if (items != null && items.size() != 0) {
            int count = 0;
            for (int i = 0; i < classes.size(); ++i) {
                int itemCount = 0;
                for (int j = 0; j < items.size(); ++j) {
                    if (items.get(j) instanceof PersonAppData && ((AppClassData) classes.get(i)).name.equals(((PersonAppData) items.get(j)).app_class)) {
                        itemCount += 1;
                    }
                }
                // Ceiling division: 5 apps give 5/4 + 1 = 2 rows, 8 apps give exactly 2.
                count += itemCount % 4 == 0 ? itemCount / 4 : itemCount / 4 + 1;
            }
            return count;
        }
        return 0;
    }

    /**
     * Linear search; with duplicate class names the first match wins.
     */
    public T getClassAt(int position) {
        if (!(getItem(position) instanceof PersonAppData)) {
            return null;
        }
        PersonAppData item = (PersonAppData) getItem(position);
        for (int i = 0; i < classes.size(); ++i) {
            if (((AppClassData) classes.get(i)).name.equals(item.app_class)) {
                return classes.get(i);
            }
        }
        return null;
    }

    /**
     * 设置app_item信息
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call rebinds every part of the recycled cell, because convertView may still show
        // another item's state.
        ItemHolder holder;
        final Object item = items.get(position);
        if (convertView == null) {
            // A null root means the layout params on the XML root are not applied to the cell.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_service_editmy_more_item, null);
            holder = new ItemHolder();
            holder.itemView = convertView.findViewById(R.id.item);
            holder.iconView = (ImageViewWithNum) convertView
                    .findViewById(R.id.icon);
            holder.newVersionBadge = (ImageView) convertView
                    .findViewById(R.id.new_version);
            holder.addButton = convertView.findViewById(R.id.add);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // All three tags hold the same flat position, and itemClickListener looks up the item
        // through tag_position rather than through its position argument.
        convertView.setTag(R.id.tag_position, position);
        convertView.setTag(R.id.tag_parent_position, position);
        convertView.setTag(R.id.tag_child_position, position);
        // 添加应用按钮
        holder.addButton.setVisibility(View.GONE);

        // A PersonAppData with an empty app_name is not a String, so it falls to the last branch
        // and its icon is hidden.
        if (item instanceof PersonAppData && !TextUtils.isEmpty(((PersonAppData) item).app_name)) {
            final PersonAppData appData = (PersonAppData) item;
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setName(appData.app_name);

            String url = appData.app_logo_url;
            // split drops trailing empty strings, so "x/mail.png" and "x/mail.png/" both give
            // "mail.png". A null app_logo_url throws NullPointerException here.
            String[] s = url.split("/");
            String picName = s[s.length - 1];
            // For example, app_id "42" and file "mail.png" give picDir + "42_mail.png" as the
            // local cache file.
            String localPath = picDir + appData.app_id + "_" + picName;
            FaceHelper.loadPicByGlide(context, url, localPath, R.drawable.app_default, holder.iconView.iconImage);

            // 消息数
            if (notiMap.containsKey(appData.app_id)) {
                PersonAppNotiData notiData = notiMap.get(appData.app_id);
                holder.iconView.setNoti(notiData.num + "");
            } else {
                holder.iconView.setNoti("0");
            }

            // The badge check calls needsUpgradeFromList off the main thread and hands the result
            // back through runOnUiThread. For that, context must be an Activity, or the cast
            // throws ClassCastException.
            final ItemHolder itemHolder = holder;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean b = appManager.needsUpgradeFromList(appData, packages);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (b) {
                                itemHolder.newVersionBadge.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.newVersionBadge.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }).start();

            // This handler only reports usage; opening or downloading the app happens in
            // itemClickListener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDataLoader.reportAppUsage(context, appData);
                }
            });

            // The add button appears only in edit mode and only for apps that containsApp does not
            // find in personApps. After a tap it stays visible until the cell is rebound.
            if (editable) {
                // 可以编辑，并且未添加应用，则显示添加按钮
                if (!AppDataLoader.containsApp(personApps, appData)) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addButton
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppDataLoader
                                            .putIfNotEmpty(appParams,
                                                    appData.app_id, "0");
                                    personApps.add(appData);
                                    if (editListener != null) {
                                        editListener.onAppAdded();
                                    }
                                }
                            });
                }
            }
        } else if (item instanceof String) {
            // A String entry is drawn as an add tile showing its text, and tapping it does
            // nothing.
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setName((String) item);
            holder.iconView.setIvBtn(R.drawable.moreapp_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            // Any other entry leaves an empty, inert cell.
            holder.iconView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Called last so the name, count and button image set above are all applied.
        holder.iconView.refresh();
        return convertView;
    }

    private void initialize(Context context, List<T> items, List<T> classes,
                            HashMap<String, PersonAppNotiData> notiMap, List<PackageInfo> packages) {
        this.context = context;
        this.items = items;
        this.classes = classes;
        inflater = LayoutInflater.from(context);
        this.notiMap = notiMap;
        appManager = new AppCenterManager(context);
        // The member lookup uses enterCode as its key, so enterCode must be read before findMem
        // runs.
        memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        enterCode = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEnterCode());
        empId = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEmpId());
        MemberData memberData = memberHelper.findMem(enterCode, AccountData.getInstance().getBindphonenumber());
        if (memberData != null) {
            memberName = memberData.name;
            enterId = memberData.enterid;
        }
        // Logos are cached under <package>/pic/app/ on external storage when an SD card is
        // available, and otherwise under the app's files directory.
        if (DeviceInfo.isSdCardAvailable()) {
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + this.context.getPackageName() + File.separator + "pic" + File.separator + "app"
                    + File.separator;
        } else {
            picDir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator + this.context.getPackageName()
                    + File.separator + "pic" + File.separator + "app" + File.separator;
        }
        this.packages = packages;
    }

    /**
     * Turns a tap on an app cell into an open-or-download call. The tapped cell's holder then
     * receives the download progress. Non-app cells are ignored.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int p = ((Integer) view.getTag(R.id.tag_position)).intValue();
            final ItemHolder holder = (ItemHolder) view.getTag();

            Object object = items.get(p);
            if (object instanceof PersonAppData) {
                // The member identity comes from the values cached in initialize plus the bound
                // phone number, which is read fresh on each tap.
                final MemberData memberData = new MemberData();
                memberData.name = memberName;
                memberData.mobile = AccountData.getInstance().getBindphonenumber();
                memberData.enter_code = enterCode;
                memberData.empid = empId;
                memberData.enterid = enterId;

                final PersonAppData appData = (PersonAppData) items.get(p);

                // The event name is EVENT_APP_CLICK plus ":" plus app_id.
                AnalyticsAgent.logEvent(context, AppConstants.EVENT_APP_CLICK + ":" + appData.app_id, null, null, 0);

                appManager.openAppWithListener(appData, memberData, false, new DownloadListener() {
                    @Override
                    public void onDownloadStart(int size) {
                        // Sets the size and a 0..100 scale before the progress view is shown. The
                        // visibility swap itself is posted with runOnUiThread.
                        holder.iconView.totalSize = size;
                        holder.iconView.progressView.setProgress(0);
                        holder.iconView.progressView.setMaxProgress(100);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.iconView.progressView.setVisibility(View.VISIBLE);
                                holder.iconView.iconImage.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onDownloadProgress(int progress, int fileStatus) {
                        // On failure the code clears isDownloading, shows a toast, restores the
                        // icon and returns before any progress math.
                        if (fileStatus == 2) {// 下载失败
                            appData.isDownloading.set(false);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    appManager.showToast(R.string.download_failed);
                                    holder.iconView.progressView.setVisibility(View.GONE);
                                    holder.iconView.iconImage.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        }
                        // Status 0 adds to downloadedSize and status 1 replaces it. Any other
                        // status leaves it as it is.
                        if (fileStatus == 0) {// 增量刷新
                            holder.iconView.downloadedSize += progress;
                        } else if (fileStatus == 1) {// 刷新
                            holder.iconView.downloadedSize = progress;
                        }
                        // Percent as a float ratio: 300 of 1200 bytes gives 25. If totalSize is 0,
                        // the division yields NaN or Infinity, which the int cast turns into 0 or
                        // Integer.MAX_VALUE.
                        int speed = (int) ((holder.iconView.downloadedSize / (float) holder.iconView.totalSize) * 100);
                        holder.iconView.progressView.setProgress(speed);
                        if (holder.iconView.downloadedSize >= holder.iconView.totalSize) {
                            // compareAndSet clears the flag only if it is still true, so a
                            // repeated completion call does not change it again.
                            appData.isDownloading.compareAndSet(true, false);
                            appManager.appCache.onDownloadFinished(appData.app_install_url);
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.iconView.downloadedSize >= holder.iconView.totalSize) {// 隐藏进度条
                                    holder.iconView.progressView.setVisibility(View.GONE);
                                    holder.iconView.iconImage.setVisibility(View.VISIBLE);
                                    holder.newVersionBadge.setVisibility(View.GONE);
                                    // The count is reset to 0 so that status-0 increments of a
                                    // later download start from zero.
                                    holder.iconView.downloadedSize = 0;
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Asks to confirm removal of an app cell. On confirm it sends the request through
     * AsyncRequester.updatePassword with enterCode, empId, the bound phone and app_id. It returns
     * true for every cell, app or not, so the long press is always consumed.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            final int p = ((Integer) view.getTag(R.id.tag_position)).intValue();

            Object object = items.get(p);
            if (object instanceof PersonAppData) {
                final PersonAppData appData = (PersonAppData) items.get(p);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.delete_app);
                builder.setMessage(R.string.delete_app_message);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AsyncRequester requester = new AsyncRequester(context, new AsyncRequester.FinishCallback() {
                                    @Override
                                    public void finish(ServiceResult result) {
                                        // A null result, an empty code, or any code other than "0"
                                        // or "1" does nothing.
                                        if (result != null) {
                                            String res = result.getCode();
                                            if (!StringUtils.isEmpty(res)) {
                                                // Code "0" calls uninstallApp here and posts message
                                                // 0 with the app. Code "1" posts message 1 with no
                                                // object.
                                                if ("0".equals(res)) {
                                                    appManager.uninstallApp(appData);
                                                    messageHandler.obtainMessage(0, appData).sendToTarget();
                                                } else if ("1".equals(res)) {
                                                    messageHandler.obtainMessage(1).sendToTarget();
                                                }
                                            }
                                        }
                                    }
                                });
                                requester.updatePassword(enterCode, empId, AccountData.getInstance().getBindphonenumber(), appData.app_id);
                            }
                        });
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
     * Views looked up once per inflated cell and stored as the cell's tag.
     */
    static class ItemHolder {
        View itemView;
        ImageViewWithNum iconView;
        ImageView newVersionBadge;
        View addButton;
    }

    public class DivisionHolder {
        public TextView titleView;

        protected DivisionHolder() {}
    }

    /**
     * Receives true after a removal confirmed with code "0", and false for code "1".
     */
    public interface ChangeListener {
        void onChanged(boolean changed);
    }

    /**
     * Runs the outcome of the removal request on the handler's Looper thread. what 0 carries the
     * PersonAppData in obj; other what values are ignored.
     */
    class MessageHandler extends Handler {
        private MessageHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0 :
                    PersonAppData appData = (PersonAppData) msg.obj;
                    // msg.obj must be a PersonAppData, because the cast is unchecked.
                    appManager.uninstallApp(appData);
                    if (changeListener != null) {
                        changeListener.onChanged(true);
                    }
                    break;
                case 1 :
                    if (changeListener != null) {
                        changeListener.onChanged(false);
                    }
                    break;
            }
        }
    }
}
