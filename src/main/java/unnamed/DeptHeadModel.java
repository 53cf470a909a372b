package unnamed;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * Glide model for a department's head picture: fetched from url once and kept in the app's cache
 * as dept_&lt;deptId&gt;. Two models with the same department and url are the same picture.
 */
public class DeptHeadModel extends TwoKeyModel {
    public final String deptId;
    public final String url;

    public DeptHeadModel(String deptId, String url) {
        this.deptId = orEmpty(deptId);
        this.url = orEmpty(url);
    }

    /** Where the picture is kept. */
    public String localPath() {
        return new File(MyApplication.getInstance().getCacheDir(), "dept_" + deptId).getAbsolutePath();
    }

    @Override
    protected String first() {
        return deptId;
    }

    @Override
    protected String second() {
        return url;
    }
}
