/*
 * Feeds a RecyclerView with blocked entries, showing each entry's number and name in a row
 * inflated from lout_block. The list is the caller's own ArrayList, held by reference, so rows
 * reflect whatever that list holds when binding happens. Tapping a row's delete area only reports
 * the row position to the callback; removing the entry and refreshing the view are up to whoever
 * implements that callback.
 */
package com.mivevo.CallerId.BlockContact;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.MyViewHolder> {

    public Activity activity;
    public ArrayList<BlockContact> contacts = new ArrayList<>();
    private BlockDataBase db;
    private Interface_Block.OnBlockDeleteClick onBlockDeleteClick;

    public BlockListAdapter(Activity activity, ArrayList<BlockContact> contacts, Interface_Block.OnBlockDeleteClick onBlockDeleteClick) {
        this.activity = activity;
        this.contacts = contacts;
        this.onBlockDeleteClick = onBlockDeleteClick;
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list, so additions or removals made by the caller show up
        // once the adapter is notified.
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Log.d("Dev-k", " Adapter : Retrive the data: " + contacts.get(position).getNumber() + " Name :  " + contacts.get(position).getName());
        // Appending an empty string turns a null number or name into the text "null" rather than
        // passing null to setText.
        holder.numberText.setText(contacts.get(position).getNumber() + "");
        holder.nameText.setText(contacts.get(position).getName() + "");

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets an index into contacts, which it can use to find the entry to
                // remove.
                onBlockDeleteClick.onRowClick(position);
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Uses the activity's inflater service; attachToRoot is false because RecyclerView
        // attaches the row view itself.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lout_block, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, numberText;
        public LinearLayout deleteLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the name, number and delete views once per holder, so binding only sets
            // text and the listener.
            nameText = itemView.findViewById(R.id.txtConName);
            numberText = itemView.findViewById(R.id.txtConNumber);
            deleteLayout = itemView.findViewById(R.id.loutDeleteCon);
            db = new BlockDataBase(activity);
        }
    }
}
