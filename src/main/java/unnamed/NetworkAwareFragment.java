/*
 * Keeps the fragment registered as a network-change listener from onCreate to onDestroy. Both
 * pushed changes and on-demand checks go through showPopup, which a subclass can override.
 * Subclasses supply onUrlChanged and onNetworkRefresh.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;

public abstract class NetworkAwareFragment extends SkinnedTitleFragment
        implements NetworkChangeReceiver.OnNetworkChangeListener
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the static listener list does not keep a
        // destroyed fragment reachable.
        NetworkChangeReceiver.listeners.add(this);
    }

    protected boolean isNetworkConnected()
    {
        // Reads the current type from NetworkInfoHelper and answers through showPopup, so the
        // result follows any subclass override.
        return showPopup(NetworkInfoHelper.getActiveNetworkType(getActivity()));
    }

    /**
     * 网络状态的监听接口的方法
     */
    @Override
    public void onNetworkChange(int networkType)
    {
        showPopup(networkType);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        NetworkChangeReceiver.listeners.remove(this);
    }

    public abstract void onUrlChanged(String url);

    public abstract void onNetworkRefresh();

    /**
     * 弹出引导的popup 根据子页面的实际情况 子页面可以根据是否展示了popup Return <code>true</code>
     * 成功时，<code>false</code> 失败 type 网络的状态
     */
    public boolean showPopup(int type)
    {
        // The base version shows nothing and only maps the type: 1 and 0 give true, while -1 and
        // every other value give false.
        if (type == 1)
        {
            return true;
        }
        else if (type == 0)
        {
            return true;
        }
        else if (type == -1)
        {
            return false;
        }
        return false;
    }

    /** Shows the page at url, as onUrlChanged does. */
    public void loadUrl(String url)
    {
        onUrlChanged(url);
    }
}
