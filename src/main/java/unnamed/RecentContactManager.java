/*
 * Records and deletes recent-contact entries through a CurrentHelper bound to the logged-in
 * username. Each record call stamps last_time with the current compact time, then adds the entry
 * if isExist finds no match or updates its time if it does. The helper is created lazily by
 * getHelper, so calling init beforehand is optional.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.db.CurrentHelper;

/**
 * 最近联系人记录：通过 CurrentHelper 新增或更新最近联系人的时间，以及删除记录。
 */
public class RecentContactManager extends AppCenterBase {

    private CurrentHelper currentHelper;

    public RecentContactManager(Context context) {
        super(context);
    }

    @Override
    public void init() {
        currentHelper = new CurrentHelper(AccountData.getInstance().getUsername());
    }

    @Override
    public void release() {
    }

    /** 获取 CurrentHelper 实例（确保已初始化） */
    private CurrentHelper getHelper() {
        // Created on first use; release does not reset it, so later calls keep the helper bound to
        // the username at creation.
        if (currentHelper == null) {
            init();
        }
        return currentHelper;
    }

    /**
     * 记录一次联系人交互（新增或更新时间）。
     *
     * @param currentData 要记录的 currentData 对象
     */
    public void recordCurrent(CurrentData currentData) {
        // The time is set before the existence check, so both the add and the update store the new
        // time.
        currentData.last_time = DateUtils.currentTimeCompact();
        if (!getHelper().isExist(currentData)) {
            getHelper().add(currentData);
        } else {
            getHelper().updateLt(currentData);
        }
    }

    /**
     * 记录一次联系人交互（通过 enter_code 和 empid 快速记录）。
     *
     * @param enter_code 企业代码
     * @param empid      员工 ID
     */
    public void recordCurrentByCode(String enter_code, String empid) {
        // Only the enterprise code and employee id are filled in, so isExist and updateLt match on
        // those fields and others stay at their defaults.
        CurrentData currentData = new CurrentData();
        currentData.enter_code = enter_code;
        currentData.empid = empid;
        currentData.last_time = DateUtils.currentTimeCompact();

        if (!getHelper().isExist(currentData)) {
            getHelper().add(currentData);
        } else {
            getHelper().updateLt(currentData);
        }
    }

    /**
     * 删除一条最近联系人记录。
     *
     * @param currentData 要删除的 currentData 对象
     */
    public void removeCurrent(CurrentData currentData) {
        getHelper().del(currentData);
    }

}
