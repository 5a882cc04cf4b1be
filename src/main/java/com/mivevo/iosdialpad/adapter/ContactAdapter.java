/*
 * Reuses Contact_List_Adapter's row views for a list with no selection and turns each row into a
 * plain tap target. After the base class builds a row, the checkbox is hidden and a click on the
 * row container goes to the listener with that row's ContactBean.
 */
package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mivevo.iosdialpad.adapter.Contact.Contact_List_Adapter;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

/**
 * The sectioned, searchable contact list with a tap on a row reported to the listener (no
 * selection ticks).
 */
public class ContactAdapter extends Contact_List_Adapter {

    public interface OnContactClickListener {
        void onClick(ContactBean bean);
    }

    private final OnContactClickListener listener;

    public ContactAdapter(Activity activity, ArrayList<ContactBean> list, OnContactClickListener listener) {
        super(activity, list, new ArrayList<>(), false, null);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ContactBean bean = getItem(position);
        view.findViewById(R.id.checkContact).setVisibility(View.GONE);
        // The bean is taken each time the row is built, so a recycled row's click reports the item
        // it now shows.
        view.findViewById(R.id.loutMainItemClick).setOnClickListener(v -> listener.onClick(bean));
        return view;
    }
}
