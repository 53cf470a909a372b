package unnamed;

import com.ralreno.appad.widget.ViewFlow;

/**
 * ViewFlow的监听接口
 */
public interface ViewFlowListener extends ViewFlow.ViewSwitchListener {
	/** 页面的滚动 */
	void onPageScrolled(int left, int oldLeft, int width, int height);
	/** 设置控件 */
	void setViewFlow(ViewFlow flow);
}
