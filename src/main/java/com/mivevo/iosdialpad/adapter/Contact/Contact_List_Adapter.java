/*
 * Backs a searchable, pinned-header contact list of ContactBean rows. setData or refresh stores
 * the list and rebuilds an alphabet section indexer from the display names, so one of them must
 * run before rows or section titles are requested. getView binds each row's name, number, avatar,
 * section header and check icon. The avatar comes from ImageCache when present; otherwise a letter
 * or placeholder on a colored circle is shown while a pooled background task loads, caches and
 * sets the photo. doFilter decides which contacts match a search query.
 */
package com.mivevo.iosdialpad.adapter.Contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.mivevo.iosdialpad.async_task_thread_pool.AsyncTaskEx;
import com.mivevo.iosdialpad.async_task_thread_pool.AsyncTaskThreadPool;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mivevo.iosdialpad.utils.ContactImageUtil;
import com.mivevo.iosdialpad.utils.ImageCache;
import com.mivevo.iosdialpad.views.CircularContactView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;
import java.util.Locale;

import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

public class Contact_List_Adapter extends
        SearchablePinnedHeaderListViewAdapter<ContactBean> {

    /**
     * One pool shared by every row's photo-loading task; getView submits each task here.
     */
    private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(
            1, 2, 10);
    /**
     * Avatar background colors, picked by row position modulo the array length; with 5 colors,
     * position 7 uses index 2.
     */
    private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
    /**
     * Pixel size used both to load the photo and to crop it square.
     */
    private final int CONTACT_PHOTO_IMAGE_SIZE;
    public static ArrayList<Contact> adfiltered;
    public Context context;
    /**
     * Numbers shown checked when checkBlockActivity is true; this class only reads it, so callers
     * fill it.
     */
    public ArrayList<String> checkedNumbers = new ArrayList<>();
    /**
     * The constructor replaces this default with the caller's list, so callers' changes to their
     * list show up here.
     */
    public ArrayList<String> selectedNumbers = new ArrayList<>();
    public LayoutInflater inflater;
    private ArrayList<ContactBean> allListContacts = new ArrayList<>();
    private String getVideoURI;
    private Boolean checkBlockActivity = false;

    public Contact_List_Adapter(Context context,
                                ArrayList<ContactBean> listContacts,
                                ArrayList<String> selectedNumbers,
                                Boolean checkBlockActivity, String getVideoCallURI) {
        this.getVideoURI = getVideoCallURI;
        this.selectedNumbers = selectedNumbers;
        this.checkBlockActivity = checkBlockActivity;

        // setData does not touch context, so it can run before context and inflater are assigned.
        setData(listContacts);
        this.context = context;
        inflater = LayoutInflater.from(context);

        PHOTO_TEXT_BACKGROUND_COLORS = context.getResources().getIntArray(
                R.array.contacts_text_background_colors);

        CONTACT_PHOTO_IMAGE_SIZE = context.getResources()
                .getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);

    }

    /**
     * Returns the list reference last stored by setData or refresh.
     */
    @Override
    public ArrayList<ContactBean> getOriginalList() {
        return allListContacts;
    }

    @Override
    public CharSequence getSectionTitle(int sectionIndex) {
        // The cast holds because setData and refresh always install a StringArrayAlphabetIndexer.
        StringArrayAlphabetIndexer.AlphaBetSection section = (StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex];
        return section.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once into a holder kept as the view's tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.contact_list_adpter, parent,
                    false);
            holder.circularContactView = convertView
                    .findViewById(R.id.listview_item__friendPhotoImageView);
            holder.circularContactView.getTextView().setTextColor(Color.WHITE);

            holder.nameView = convertView
                    .findViewById(R.id.listview_item__friendNameTextView);

            LinearLayout loutMainLayoutClick = convertView.findViewById(R.id.loutMainItemClick);

            holder.numberView = convertView
                    .findViewById(R.id.txtContactNumber);
            holder.headerView = convertView
                    .findViewById(R.id.header_text);
            holder.checkView = convertView
                    .findViewById(R.id.checkContact);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactBean contact = getItem(position);

        // show data
        String nameStr = contact.getDisplayName();
        String numberStr = contact.getPhoneNumber();


        holder.nameView.setText(nameStr);
        holder.numberView.setText(numberStr);

        String photoID = contact.getPhotoId();
        boolean hasPhoto = !TextUtils.isEmpty(photoID);

        // A recycled row may still have a load running for the contact it showed before;
        // requesting cancellation keeps that older photo from being set on this row.
        if (holder.updateTask != null && !holder.updateTask.isCancelled()) {
            holder.updateTask.cancel(true);
        }
        Bitmap loaded = null;

        if (hasPhoto) {
            // The key is the photo id plus "all"; onPostExecute stores under the same key, so both
            // must change together.
            loaded = ImageCache.INSTANCE.getBitmapFromMemCache(photoID + "all");
        }

        if (loaded != null) {
            holder.circularContactView.setImageBitmap(loaded);
        } else {

            final int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position
                    % PHOTO_TEXT_BACKGROUND_COLORS.length];

            // No name gives a generic person icon; otherwise the first letter is shown, so "anna"
            // shows "A".
            if (TextUtils.isEmpty(nameStr)) {
                holder.circularContactView.setImageResource(R.drawable.ic_person_white_120dp,
                        backgroundColorToUse);
            } else {

                String characterToShow = TextUtils.isEmpty(nameStr)
                        ? ""
                        : nameStr.substring(0, 1).toUpperCase(Locale.getDefault());
                holder.circularContactView.setTextAndBackgroundColor(
                        characterToShow, backgroundColorToUse);

            }


            // The letter or icon set above stays as the placeholder until the background load
            // finishes.
            if (hasPhoto) {

                // Final copy so the anonymous task can reach the holder; cancellation at the top
                // of getView stops it from writing to a row that now shows someone else.
                final ViewHolder temp = holder;

                holder.updateTask = new AsyncTaskEx<Void, Void, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(Void... params) {

                        // Skips the load when the row was recycled before this task started.
                        if (isCancelled()) {
                            return null;
                        }

                        Bitmap bitmap = ContactImageUtil.loadContactPhotoThumbnail(context, contact.getPhotoId(), CONTACT_PHOTO_IMAGE_SIZE);

                        if (bitmap != null) {
                            // Scales and center-crops the loaded bitmap to a square of
                            // CONTACT_PHOTO_IMAGE_SIZE.
                            return ThumbnailUtils.extractThumbnail(bitmap,
                                    CONTACT_PHOTO_IMAGE_SIZE,
                                    CONTACT_PHOTO_IMAGE_SIZE);
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Bitmap b) {
                        super.onPostExecute(b);
                        // Null means no photo or a cancelled task, leaving the placeholder in
                        // place.
                        if (b == null) {
                            return;
                        }
                        // Caching lets the next getView for this contact take the immediate bitmap
                        // path.
                        ImageCache.INSTANCE.addBitmapToCache(
                                contact.getPhotoId() + "all", b);

                        temp.circularContactView.setImageBitmap(b);

                    }
                };
                mAsyncTaskThreadPool.executeAsyncTask(holder.updateTask);
            }

        }

        bindSectionHeader(holder.headerView, null, position);

        // The first pass picks the icon from selectedNumbers normally or from checkedNumbers in
        // block mode.
        if (!checkBlockActivity) {
            if (selectedNumbers.contains(contact.getPhoneNumber())) {
                holder.checkView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_checked_row_fill, this.context.getApplicationContext().getTheme()));
            } else {
                holder.checkView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_uncheck_row, this.context.getApplicationContext().getTheme()));
            }
        } else {
            if (checkedNumbers.contains(contact.getPhoneNumber())) {
                holder.checkView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_checked_row_fill, this.context.getApplicationContext().getTheme()));
            } else {
                holder.checkView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_uncheck_row, this.context.getApplicationContext().getTheme()));
            }
        }


        // The second pass marks anything in selectedNumbers as checked in both modes, so in block
        // mode a number in either list shows checked; for example, a number only in
        // selectedNumbers is unchecked by the first pass and then checked here.
        if (selectedNumbers.contains(contact.getPhoneNumber())) {
            holder.checkView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_checked_row_fill, this.context.getApplicationContext().getTheme()));
        } else if (!checkBlockActivity) {
            holder.checkView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_uncheck_row, this.context.getApplicationContext().getTheme()));
        }


        return convertView;
    }

    /**
     * Caches a row's views plus its current photo task; the private constructor keeps creation
     * inside the adapter.
     */
    public static class ViewHolder {
        public CircularContactView circularContactView;
        public TextView nameView, numberView;
        public TextView headerView;
        public ImageView checkView;
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;

        private ViewHolder() {
        }
    }

    /**
     * Replaces the list and rebuilds the indexer, then either just redraws when there is no query
     * or reruns the filter so visible rows reflect the new list under the current query.
     */
    public void refresh(ArrayList<ContactBean> beans, String filterStr) {
        allListContacts = beans;
        String[] data = generateContactNames(allListContacts);
        setSectionIndexer(new StringArrayAlphabetIndexer(data, true));
        if (TextUtils.isEmpty(filterStr)) {
            notifyDataSetChanged();
        } else {
            getFilter().filter(filterStr);
        }

    }

    /**
     * Rebuilds the indexer but does not notify the list, so callers after construction need
     * refresh or notifyDataSetChanged.
     */
    public void setData(ArrayList<ContactBean> beans) {
        allListContacts = beans;
        String[] data = generateContactNames(allListContacts);
        setSectionIndexer(new StringArrayAlphabetIndexer(data, true));

    }

    /**
     * One entry per bean in the same order, with null names as "", so indexer positions line up
     * with list positions.
     */
    private String[] generateContactNames(ArrayList<ContactBean> beans) {
        String[] names = new String[beans.size()];
        for (int i = 0; i < names.length; i++) {
            String name = beans.get(i).getDisplayName();
            names[i] = name == null ? "" : name;
        }
        return names;
    }

    /**
     * An empty query matches every contact; otherwise matching is a case-insensitive substring
     * test on the original name or the phone number, so "ann" matches "Joanne" and "21" matches
     * "0212".
     */
    @Override
    public boolean doFilter(ContactBean bean, CharSequence query) {
        if (TextUtils.isEmpty(query)) {
            return true;
        }
        boolean isMatch = false;

        String name = bean.getOriginalName();

        String mobile_number = bean.getPhoneNumber();

        if (!TextUtils.isEmpty(name)) {
            String lowerCaseName = name.toLowerCase(Locale.getDefault());
            if (lowerCaseName
                    .contains(query.toString().toLowerCase(Locale.getDefault()))) {
                isMatch = true;
            }
        }

        if (!TextUtils.isEmpty(mobile_number)) {
            String mobile_num = mobile_number
                    .toLowerCase(Locale.getDefault());
            if (mobile_num
                    .contains(query.toString().toLowerCase(Locale.getDefault()))) {
                isMatch = true;
            }
        }
        return isMatch;
    }

}
