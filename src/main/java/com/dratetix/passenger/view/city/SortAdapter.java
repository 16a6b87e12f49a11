package com.dratetix.passenger.view.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * City list grouped by letter: the first row of each letter shows the letter as a header.
 * Unlike TFBaseAdapter, setData replaces the rows; both setData and updateList keep a copy, so
 * the caller's list may be reused or changed afterwards.
 */
public class SortAdapter extends TFBaseAdapter<SortModel> {

    public SortAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<SortModel> data) {
        updateList(data);
    }

    /**
     * Shows the given rows (a filtered or the full list).
     */
    public void updateList(List<SortModel> data) {
        this.list = data == null ? new ArrayList<SortModel>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sort_city, parent, false);
        }
        TextView tv_letter = get(convertView, R.id.tv_sort_letter);
        TextView tv_name = get(convertView, R.id.tv_sort_name);
        SortModel model = list.get(position);
        if (position == getPositionForSection(getSectionForPosition(position))) {
            tv_letter.setVisibility(View.VISIBLE);
            tv_letter.setText(model.getLetters());
        } else {
            tv_letter.setVisibility(View.GONE);
        }
        tv_name.setText(model.getName());
        return convertView;
    }

    /**
     * The first character of the row's letter, or -1 for a row without one.
     */
    public int getSectionForPosition(int position) {
        String letters = list.get(position).getLetters();
        return letters == null || letters.isEmpty() ? -1 : letters.charAt(0);
    }

    /**
     * The first row whose letter starts with the given character, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            String letters = list.get(i).getLetters();
            if (letters != null && !letters.isEmpty()
                    && Character.toUpperCase(letters.charAt(0)) == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }
}
