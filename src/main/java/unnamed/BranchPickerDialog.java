package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EnterpriseBranch;

import java.util.ArrayList;

/**
 * Lets the user pick a department of the enterprise: one row per branch, indented by its level.
 * A tapped row goes to the listener with its index in the branch list; the listener closes the
 * dialog.
 */
public class BranchPickerDialog extends Dialog {

    private final ListView listView;
    private final ArrayAdapter<EnterpriseBranch> adapter;

    public BranchPickerDialog(Context context, ArrayList<EnterpriseBranch> branches,
                              AdapterView.OnItemClickListener listener) {
        super(context);
        setTitle(R.string.choose_branch_title);
        adapter = new ArrayAdapter<EnterpriseBranch>(context, android.R.layout.simple_list_item_1,
                new ArrayList<EnterpriseBranch>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                EnterpriseBranch branch = getItem(position);
                int indent = (int) (16 * getContext().getResources().getDisplayMetrics().density);
                view.setPadding(indent * (1 + Math.max(0, branch.level)), view.getPaddingTop(),
                        view.getPaddingRight(), view.getPaddingBottom());
                view.setText(branch.name);
                return view;
            }
        };
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setCanceledOnTouchOutside(true);
        setBranches(branches);
    }

    public void setBranches(ArrayList<EnterpriseBranch> branches) {
        adapter.clear();
        if (branches != null) {
            adapter.addAll(branches);
        }
    }
}
