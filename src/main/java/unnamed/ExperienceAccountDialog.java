/*
 * Shows a full-screen popup listing sample accounts, built from four parallel string arrays and
 * five fixed avatar drawables, and reports the tapped row's index to one registered listener. The
 * constructor inflates the layout, fills the list through ExperienceAccountAdapter, and wires
 * touch and back-key handlers that close the popup. toggle shows it centered or hides it. Callers
 * map the reported position back through getExperienceList, whose order matches the arrays.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.ExperienceAccountData;

import java.util.ArrayList;

/**
 * 体验账号选择菜单
 *
 */
public class ExperienceAccountDialog extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context context;
    private View contentView;
    private ListView listView;
    private ArrayList<ExperienceAccountData> experienceList;
    /**
     * The four arrays are read from application resources when the instance is created. Index i in
     * each array describes the same account.
     */
    private String[] titles = MyApplication.getInstance().getResources()
            .getStringArray(R.array.ex_title);
    private String[] names = MyApplication.getInstance().getResources()
            .getStringArray(R.array.ex_name);
    private String[] accountNames = MyApplication.getInstance()
            .getResources().getStringArray(R.array.ex_account_name);
    private String[] accountPasswords = MyApplication.getInstance()
            .getResources().getStringArray(R.array.ex_account_pwd);
    private ItemClickListener listener;
    private TextView titleView;

    public ExperienceAccountDialog(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.experience_menu_pop_window,
                null);
        titleView = (TextView) contentView.findViewById(R.id.menu_title);
        // The app name is passed as the format argument of the title string.
        titleView.setText(context.getString(R.string.please_choise_capacity, context.getString(R.string.app_name)));
        listView = (ListView) contentView.findViewById(R.id.menu_LV);
        listView.setAdapter(new ExperienceAccountAdapter(this.context,
                getExperienceList()));
        listView.setOnItemClickListener(this);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Making the popup focusable lets it receive key events such as back, which the key
        // listener below relies on.
        setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        setAnimationStyle(R.style.AnimTop);
        setBackgroundDrawable(null);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The boundary is the top edge of menu_LL within the content view, and y is
                // measured relative to that same content view.
                int height = contentView.findViewById(R.id.menu_LL).getTop();
                int y = (int) event.getY();
                // On finger lift the popup closes whenever y is above or below that edge, so only
                // a release exactly on it leaves it open. Returning true consumes every touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismiss();
                    }

                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // The popup is dismissed on back, but returning false leaves the key event
                // unconsumed.
                return false;
            }
        });

    }

    /**
     * Builds the list on the first call and caches it, so repeated calls return the same instance.
     * The loop reads indexes 0 to 4, so each resource array needs at least five entries or an
     * ArrayIndexOutOfBoundsException is thrown. The switch gives entry i the drawable
     * experience_i.
     */
    public ArrayList<ExperienceAccountData> getExperienceList() {
        if (this.experienceList == null) {
            this.experienceList = new ArrayList<ExperienceAccountData>();
            for (int i = 0; i < 5; i++) {
                ExperienceAccountData data = new ExperienceAccountData();
                data.title = titles[i];
                data.name = names[i];
                data.accountName = accountNames[i];
                data.accountPassword = accountPasswords[i];
                switch (i) {
                    case 0:
                        data.headImage = R.drawable.experience_0;
                        break;

                    case 1:
                        data.headImage = R.drawable.experience_1;
                        break;

                    case 2:
                        data.headImage = R.drawable.experience_2;
                        break;

                    case 3:
                        data.headImage = R.drawable.experience_3;
                        break;

                    case 4:
                        data.headImage = R.drawable.experience_4;
                        break;
                }
                this.experienceList.add(data);
            }
        }
        return experienceList;
    }

    public void setListener(ItemClickListener listener) {
        // Only the first non-null listener is kept; later calls are ignored once one is set.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public void toggle(View v) {
        if (isShowing()) {
            dismiss();
        } else {
            // Anchored to v's window and centered with no offset.
            showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setListener must have been given a non-null listener before any row is tapped. position
        // is the row index in getExperienceList order.
        this.listener.onItemSelected(position);
    }

    public interface ItemClickListener {
        public void onItemSelected(int position);
    }

}
