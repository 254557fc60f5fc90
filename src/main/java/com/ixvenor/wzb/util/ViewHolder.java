package com.ixvenor.wzb.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder for list adapters: inflates the row once and remembers the views found in it. The
 * holder is kept as the row's tag under the layout id, so a recycled row of another layout gets a
 * fresh one and the plain tag stays free (adapters put the row position there).
 */
public class ViewHolder {
    public View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public static ViewHolder getVH(View convertView, Context context, int layoutId) {
        ViewHolder vh = convertView == null ? null : (ViewHolder) convertView.getTag(layoutId);
        if (vh == null) {
            vh = new ViewHolder(View.inflate(context, layoutId, null));
            vh.convertView.setTag(layoutId, vh);
        }
        return vh;
    }

    public <T extends View> T getView(int id, Class<T> type) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return type.cast(view);
    }
}
