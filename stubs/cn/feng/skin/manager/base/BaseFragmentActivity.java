// Stand-in for the skin loader library's fragment activity base (cn.feng.skin.manager, not served
// by Maven Central): a plain FragmentActivity; the app applies its skin attributes itself
// (unnamed.SkinManager).
package cn.feng.skin.manager.base;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
