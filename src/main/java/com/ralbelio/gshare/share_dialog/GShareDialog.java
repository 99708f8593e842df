/*
 * A Dialog whose whole content is one ListView built in code. Its rows reuse the platform's
 * simple_list_item_1 layout and get their icons from a subclassed ArrayAdapter.
 */
package com.ralbelio.gshare.share_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The platform picker: lists each title with its icon (parallel lists). A tap closes the dialog and
 * reports the position to the listener.
 */
public class GShareDialog extends Dialog
{
    public interface OnClickListener
    {
        void OnClick(View view, int position);
    }

    /**
     * Null until setOnClickListener is called; a tap then only closes the dialog.
     */
    private OnClickListener m_listener = null;

    public GShareDialog(Activity activity, List<String> titles, final List<Integer> icons)
    {
        super(activity);
        setTitle("分享到");

        ListView listView = new ListView(activity);
        listView.setId(android.R.id.list);
        // Each row's TextView gets icons.get(position) as its left drawable, so icons needs at
        // least as many entries as titles; an entry of 0 shows no icon.
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs, so the picker is already gone when the
                // listener starts a share.
                dismiss();
                if (m_listener != null)
                {
                    m_listener.OnClick(view, position);
                }
            }
        });
        setContentView(listView);
    }

    public void setOnClickListener(OnClickListener listener)
    {
        m_listener = listener;
    }
}
