/*
 * Looks up Android resource ids by field name through reflection on the generated R$<type> class,
 * such as R$raw or R$string, found under the context's package name. The constructor loads that
 * class once, and getIdByName reads a static int field from it, logging and rethrowing each
 * failure. The static helpers getRawId and getStringByName wrap this lookup and turn failures into
 * -1 or an empty string.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import java.lang.reflect.Field;

public class ResourceLookup {

    private Class resourceClass;

    public ResourceLookup(Context context, String type) throws Exception {
        try {
            // Requires the R class to sit in a package equal to getPackageName(); otherwise
            // ClassNotFoundException is logged and rethrown.
            resourceClass = Class.forName(context.getPackageName() + ".R$" + type);
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
            throw e;
        }
    }

    public int getIdByName(String fieldName) throws Exception {
        try {
            Field f = resourceClass.getField(fieldName);
            // Field.get ignores its object argument for a static field, so the name string passed
            // here has no effect. The field's boxed value is turned into an int through its string
            // form.
            return Integer.parseInt(f.get(f.getName()).toString());
        } catch (SecurityException e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
            throw e;
        } catch (NoSuchFieldException e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
            throw e;
        } catch (NumberFormatException e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
            throw e;
        } catch (IllegalArgumentException e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
            throw e;
        }
    }

    public static int getRawId(String fieldName) {
        int id = -1;
        try {
            ResourceLookup rl = new ResourceLookup(MyApplication.getInstance(), "raw");
            id = rl.getIdByName(fieldName);
        } catch (Exception e) {
            Log.e(AppConfig.logTag, e.getMessage(), e);
        }
        return id;
    }

    public static String getStringByName(Context context, String stringId) {
        try {
            ResourceLookup rl = new ResourceLookup(context, "string");
            int id = rl.getIdByName(stringId);
            // The reflected id is mapped back to its entry name and resolved again with
            // getIdentifier in the application's package. For example, "app_name" gives the
            // R.string.app_name value, then the entry name "app_name", then its id there. A
            // missing string yields "".
            String name = context.getResources().getResourceEntryName(id);
            id = context.getResources().getIdentifier(name, "string", MyApplication.getInstance().getPackageName());
            String ret = "";
            try {
                ret = context.getResources().getString(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

}
