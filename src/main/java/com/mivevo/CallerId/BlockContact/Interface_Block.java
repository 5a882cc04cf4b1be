/*
 * Wraps the callback the block list uses to report a row's delete tap.
 */
package com.mivevo.CallerId.BlockContact;

public class Interface_Block {
    public interface OnBlockDeleteClick {
        void onRowClick(int position);
    }
}
