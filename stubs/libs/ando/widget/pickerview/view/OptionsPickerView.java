// Stand-in for ando pickerview: a dialog with one list per level; a row in the last level (or "确定") reports the picked rows.
package ando.widget.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ando.widget.pickerview.listener.OnOptionsSelectListener;

/**
 * Unlike the library's wheel picker, each level here is a plain list. Tapping a row in the last
 * level, or in a level with no rows below it, reports the choice and closes the dialog at once,
 * where the library waits for the confirm button. pick is an extra entry point that does the same.
 */
public class OptionsPickerView {

    private final Dialog dialog;
    private final OnOptionsSelectListener listener;
    private final ListView[] columns = new ListView[3];
    private final int[] picked = new int[3];
    private final int textColor;
    private final int textSize;
    private List<?> options1 = Collections.emptyList();
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int dividerColor, int textColorCenter, int contentTextSize) {
        this.listener = listener;
        this.textColor = textColorCenter;
        this.textSize = contentTextSize;
        dialog = new Dialog(context);
        dialog.setTitle(title);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        LinearLayout lists = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int level = i;
            columns[i] = new ListView(context);
            columns[i].setDivider(new ColorDrawable(dividerColor));
            columns[i].setDividerHeight(1);
            columns[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    choose(level, position, view);
                }
            });
            lists.addView(columns[i], new LinearLayout.LayoutParams(0, 600, 1));
        }
        root.addView(lists);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(picked[0], picked[1], picked[2], v);
            }
        });
        root.addView(ok);
        dialog.setContentView(root);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        picked[0] = picked[1] = picked[2] = 0;
        refresh();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Picks these rows as a person would: tells the listener and closes the dialog. */
    public void pick(int options1, int options2, int options3, View v) {
        dialog.dismiss();
        listener.onOptionsSelect(options1, options2, options3, v);
    }

    private void choose(int level, int position, View view) {
        picked[level] = position;
        for (int i = level + 1; i < 3; i++) picked[i] = 0;
        if (level == 2 || rows(level + 1).isEmpty()) {
            pick(picked[0], picked[1], picked[2], view);
        } else {
            refresh();
        }
    }

    /** The rows of a level under the rows picked above it. */
    private List<?> rows(int level) {
        if (level == 0) return options1;
        if (level == 1) return options2 != null && picked[0] < options2.size()
                ? options2.get(picked[0]) : Collections.emptyList();
        if (options3 != null && picked[0] < options3.size() && picked[1] < options3.get(picked[0]).size()) {
            return options3.get(picked[0]).get(picked[1]);
        }
        return Collections.emptyList();
    }

    private void refresh() {
        for (int level = 0; level < 3; level++) {
            List<String> texts = new ArrayList<>();
            for (Object row : rows(level)) texts.add(text(row));
            columns[level].setAdapter(new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_1, texts) {
                @Override
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextColor(textColor);
                    view.setTextSize(textSize);
                    return view;
                }
            });
        }
    }

    /** A row's text: its getPickerViewText() when it has one, else toString(). */
    private static String text(Object row) {
        try {
            return String.valueOf(row.getClass().getMethod("getPickerViewText").invoke(row));
        } catch (Exception e) {
            return String.valueOf(row);
        }
    }
}
