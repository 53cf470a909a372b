package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;

public class OfflineData {

    /**
     * Starts as false. Nothing in this class reads it.
     */
    public static boolean offlineMode = false;


    public static ArrayList<PersonAppData> getOfflineApps() {
        ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
        String[] names = MyApplication.getInstance().getResources().getStringArray(R.array.service_per_apps);
        String[] imgs = MyApplication.getInstance().getResources().getStringArray(R.array.service_per_apps_icon);

        for (int i = 0; i < names.length; i++) {
            PersonAppData da = new PersonAppData();
            // The id is the index, so the third app gets "2".
            da.app_id = i + "";
            da.app_name = names[i];
            da.app_logo_url = "file:///android_asset/" + imgs[i] + ".png";
            // Cycles through "0" to "4". For example, the app at index 7 gets category "2".
            da.categoryId = i % 5 + "";
            list.add(da);
        }
        return list;
    }

    public static ArrayList<AppAdData> getOfflineAds() {
        ArrayList<AppAdData> list = new ArrayList<AppAdData>();
        String[] imgs = MyApplication.getInstance().getResources().getStringArray(R.array.service_ad_imgs);
        String[] imgUrls = MyApplication.getInstance().getResources().getStringArray(R.array.service_ad_urls);

        for (int i = 0; i < imgs.length; i++) {
            AppAdData da = new AppAdData();
            da.appad_id = i + "";
            da.url = "file:///android_asset/" + imgs[i] + ".png";
            // imgUrls is read by the same index as imgs.
            da.messageurl = imgUrls[i];
            list.add(da);
        }
        return list;
    }

    public static ArrayList<AppsRecommendData> getOfflineRecommend() {
        ArrayList<AppsRecommendData> list = new ArrayList<AppsRecommendData>();
        String[] names = MyApplication.getInstance().getResources().getStringArray(R.array.service_recommend_apps);
        String[] imgs = MyApplication.getInstance().getResources().getStringArray(R.array.service_recommend_apps_icon);

        for (int i = 0; i < names.length; i++) {
            AppsRecommendData da = new AppsRecommendData();
            da.recommend_id = i + "";
            da.name = names[i];
            // The logo pairs with the name of the same index.
            da.logourl = "file:///android_asset/" + imgs[i] + ".png";
            list.add(da);
        }
        return list;
    }

    public static ArrayList<AppClassData> getOfflineAppClasses() {
        ArrayList<AppClassData> list = new ArrayList<AppClassData>();
        String[] names = MyApplication.getInstance().getResources().getStringArray(R.array.service_classes);

        for (int i = 0; i < names.length; i++) {
            AppClassData classData = new AppClassData();
            classData.code = i + "";
            classData.name = names[i];
            // Only the first class is marked as shown. The others keep AppClassData's default for
            // isShow.
            if (i == 0) {
                classData.isShow = true;
            }
            list.add(classData);
        }
        return list;
    }

    public static ArrayList<AppClassData> getOfflineServiceClasses() {
        ArrayList<AppClassData> list = new ArrayList<AppClassData>();
        String[] names = MyApplication.getInstance().getResources().getStringArray(R.array.service_main_recommend_classes);
        String[] descs = MyApplication.getInstance().getResources().getStringArray(R.array.service_main_recommend_classes_desc);
        String[] imgs = MyApplication.getInstance().getResources().getStringArray(R.array.service_main_recommend_classes_icons);

        String[] apps1 = MyApplication.getInstance().getResources().getStringArray(R.array.service_main_recommend_subapp1);
        String[] apps2 = MyApplication.getInstance().getResources().getStringArray(R.array.service_main_recommend_subapp2);


        for (int i = 0; i < names.length; i++) {
            AppClassData classData = new AppClassData();
            classData.code = i + "";
            classData.name = names[i];
            classData.logourl = "file:///android_asset/" + imgs[i] + ".png";
            // Only the first two classes get sub-apps, from apps1 and apps2. The others receive
            // none here.
            if (i == 0) {
                for (int ii = 0; ii < apps1.length; ii++) {
                    PersonAppData da = new PersonAppData();
                    // Sub-app ids restart at "0" for each class, so an id is unique only within
                    // its class.
                    da.app_id = ii + "";
                    da.app_name = apps1[ii];
                    classData.applist.add(da);
                }
            } else if (i == 1) {
                for (int ii = 0; ii < apps2.length; ii++) {
                    PersonAppData da = new PersonAppData();
                    da.app_id = ii + "";
                    da.app_name = apps2[ii];
                    classData.applist.add(da);
                }
            }
            // descs must cover every index of names, just as imgs must.
            classData.desc = descs[i];
            list.add(classData);
        }
        return list;
    }
}
