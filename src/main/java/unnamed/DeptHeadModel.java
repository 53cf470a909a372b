package unnamed;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * Glide model for a department's head picture: fetched from url once and kept in the app's cache
 * as dept_&lt;deptId&gt;. Two models with the same department and url are the same picture.
 */
public class DeptHeadModel {
    public final String deptId;
    public final String url;

    public DeptHeadModel(String deptId, String url) {
        this.deptId = deptId == null ? "" : deptId;
        this.url = url == null ? "" : url;
    }

    /** Where the picture is kept. */
    public String localPath() {
        return new File(MyApplication.getInstance().getCacheDir(), "dept_" + deptId).getAbsolutePath();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeptHeadModel other = (DeptHeadModel) obj;
        return deptId.equals(other.deptId) && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return 31 * deptId.hashCode() + url.hashCode();
    }

    @Override
    public String toString() {
        return "DeptHeadModel{" + deptId + ", " + url + "}";
    }
}
