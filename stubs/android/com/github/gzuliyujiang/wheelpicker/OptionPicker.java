// Stand-in for AndroidPicker WheelPicker 4.x (not served here): a dialog that lists the items given
// to setData (each by its toString) with the first one chosen; a tap chooses another, "确定" hands
// the chosen position and item to the OnOptionPickedListener and closes, "取消" only closes.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's wheel view, the options sit in a single-choice ListView in a plain Dialog.
 * With no items, or no checked row, 确定 only closes the dialog without calling the listener.
 */
public class OptionPicker extends Dialog {
    private final List<Object> data = new ArrayList<>();
    private final ArrayAdapter<Object> adapter;
    private final ListView listView;
    private final TextView okView;
    private OnOptionPickedListener listener;

    public OptionPicker(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout header = new LinearLayout(activity);
        TextView cancelView = button(activity, "取消");
        okView = button(activity, "确定");
        View space = new View(activity);
        header.addView(cancelView);
        header.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        header.addView(okView);
        root.addView(header);
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, data);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        cancelView.setOnClickListener(v -> dismiss());
        okView.setOnClickListener(v -> {
            int position = listView.getCheckedItemPosition();
            if (listener != null && position >= 0 && position < data.size()) {
                listener.onOptionPicked(position, data.get(position));
            }
            dismiss();
        });
    }

    private static TextView button(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public void setOnOptionPickedListener(OnOptionPickedListener listener) {
        this.listener = listener;
    }

    public TextView getOkView() {
        return okView;
    }

    public void setData(List<?> items) {
        data.clear();
        data.addAll(items);
        adapter.notifyDataSetChanged();
        if (!data.isEmpty()) {
            listView.setItemChecked(0, true);
        }
    }
}
