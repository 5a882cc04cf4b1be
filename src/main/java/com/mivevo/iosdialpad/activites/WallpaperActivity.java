/*
 * This activity lets the user browse call-screen themes: video categories in a sectioned grid and
 * two horizontal strips, and a photo grid, with a segmented button switching between the video and
 * photo panels. The catalog comes from a POST request to a URL read from Firebase Remote Config.
 * The response fields are stored in Preference, and settabdata rebuilds every list from those
 * stored values, so the screen can also be built from the last successful response.
 * loadInitialData chooses between fetching again (once the stored next-call time has passed),
 * building from the stored values, or waiting for a connectivity broadcast when no catalog is
 * stored yet. A slide-up "mine" panel lists the contacts that have an entry in the VideoSave
 * shared preferences, and onActivityResult refreshes the adapters and that panel, and sends
 * gallery picks through cropping to the preview screen.
 */
package com.mivevo.iosdialpad.activites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.googlead.BannerAdManager;
import com.mivevo.iosdialpad.adapter.CategoriesVideoAdapter;
import com.mivevo.iosdialpad.adapter.CollapseCategoryAdapter;
import com.mivevo.iosdialpad.adapter.HomeAdapter;
import com.mivevo.iosdialpad.adapter.ImageThumbAdapter;
import com.mivevo.iosdialpad.adapter.SectionedGridRecyclerViewAdapter;
import com.mivevo.iosdialpad.model.Item;
import com.mivevo.iosdialpad.rvmargin.LayoutMarginDecoration;
import com.mivevo.iosdialpad.services.NetworkChangeReceiver;
import com.mivevo.iosdialpad.utils.CDialog;
import com.mivevo.iosdialpad.utils.HttpServiceHandler;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mitra.icall.dialer.callscreen.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperActivity extends AppCompatActivity implements NetworkChangeReceiver.OnNetworkReadyListener, AppBarLayout.OnOffsetChangedListener {
    private static final int REQUEST_ID = 0x1;
    public Context context;
    public Activity hostActivity;
    /**
     * Contact number handed to every adapter built here; it stays "checkNum" unless the launching
     * intent, or a result with code 902, carries a ContactNumber extra.
     */
    public String contactNumber = "checkNum";
    public String videoPath;
    public String videoUri;
    public ProgressBar progressBar;
    public LinearLayout mineLayout, mineButton, backLayout, homeContent;
    public ImageView allThemeImage;
    public RecyclerView trendRecycler, photoList, videoCategoryList, collapseCategoryList;
    /**
     * Keys of the VideoSave preferences, leaving out any key containing "_blur";
     * CurrentContAdapter reads this list directly for its count and rows, so the list must be
     * refilled before a new adapter is attached.
     */
    public ArrayList<String> contactNumbers;
    public RelativeLayout trendLayout;
    /**
     * Array of file names for the category settabdata is reading at the moment; after the loop it
     * holds the last category's array.
     */
    public JSONArray jsonArray = null;
    public TextView currentUseText, selectImageText;
    public RecyclerView currentContList;
    public View collapsingView, expandingView;
    public Preference videoPreference, appPrefs;
    public CurrentContAdapter currentContAdapter;
    public Animation slideUpAnim, slideDownAnim;
    private RelativeLayout rl_video, rl_photo;
    private SegmentedButtonGroup buttonGroup_type;
    private CategoriesVideoAdapter categoriesVideoAdapter;
    private CollapseCategoryAdapter collapseCategoryAdapter;
    private NetworkChangeReceiver networkChangeReceiver = null;

    // firebase Remote Config
    private String API_URL = "API_URL_V2";
    /**
     * Remote Config keys, together with API_URL above; the fetched values go into GetURI and
     * GetPassword, which GetData sends.
     */
    private String PassWord = "Password";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String GetURI, GetPassword;

    public String baseUrl = "";
    public LinearLayout collapseLayout;
    public HomeAdapter homeAdapter;
    /**
     * Pattern used both to write videoNextCallDt in GetData and to parse it in callData, so the
     * two must stay identical.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
    public Handler handler = new Handler();
    /**
     * Main-looper handler that onOffsetChanged uses to run the offset handling as a later message
     * rather than inside the AppBarLayout callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public Runnable pendingRunnable;
    /**
     * imageUrls and imageSectionNames are parallel: index k holds a file name and the category it
     * came from, four entries per category.
     */
    public ArrayList<String> imageUrls = new ArrayList<>();
    public ArrayList<String> imageSectionNames = new ArrayList<>();
    /**
     * One entry per category, in the key order settabdata reads: the name, an Item pairing its
     * first sorted file with the name, and that first file on its own.
     */
    public ArrayList<String> categoryNames = new ArrayList<>();
    public ArrayList<Item> categoryItems = new ArrayList<>();
    public ArrayList<String> firstImages = new ArrayList<>();
    private FrameLayout adContainerView;
    /**
     * Header positions for the sectioned grid; each one is the index in imageUrls where that
     * category's four images start.
     */
    public List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
    public SectionedGridRecyclerViewAdapter sectionAdapter;
    public static boolean call = false;
    /**
     * Parsed "list" preference: an object that maps each category name to an array of file names.
     */
    public JSONObject listJson;

    /**
     * Returns the outer instance, for use as a Context inside lambdas and inner classes, where
     * "this" would mean something else.
     */
    public WallpaperActivity getActivity() {
        return WallpaperActivity.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        hostActivity = WallpaperActivity.this;
        appPrefs = new Preference(this);
        // GlideCache reads as true when it has never been stored, so the first launch wipes
        // Glide's caches and clears videoNextCallDt, which makes callData fetch again; the flag is
        // then stored as false, so later launches skip this block.
        if (appPrefs.getBoolean("GlideCache", true)) {
            clearGlideCache();
            appPrefs.setString("videoNextCallDt", null);
            appPrefs.setBoolean("GlideCache", false);
        }
        // findViewId must run first because it fills adContainerView, buttonGroup_type and the
        // lists that the following lines use.
        findViewId();
        BannerAdManager.loadBanner(hostActivity, adContainerView);

        findViewById(R.id.loutBack).setOnClickListener(v -> onBackPressed());
        contactNumbers = new ArrayList<>();

        if (hostActivity.getIntent().getStringExtra("ContactNumber") != null) {
            contactNumber = hostActivity.getIntent().getStringExtra("ContactNumber");
        }

        // Position 0 shows the video panel and any other position shows the photo panel.
        buttonGroup_type.setOnPositionChangedListener(position -> {
            if (position == 0) {
                show(rl_video);
                hide(rl_photo);
            } else {
                show(rl_photo);
                hide(rl_video);
            }
        });

        // When offline, Constant.open is called, but loadInitialData still runs below, so any
        // stored catalog is still shown.
        if (!Constant.isOnline(getActivity())) {
            Constant.open(getActivity());
        }
        loadInitialData();

        // The stored videouri is used once alvideo has been set; if it is missing or null, a
        // resource URI built from the package name and a fixed resource id is stored instead and
        // alvideo is set.
        if (appPrefs.getBoolean("alvideo", false)) {
            videoPath = appPrefs.getString("videouri");
        }
        if (videoPath == null) {
            videoPath = "android.resource://" + hostActivity.getPackageName() + "/2131820544";
            appPrefs.setString("videouri", videoPath);
            appPrefs.setBoolean("alvideo", true);
        }

        // Building the inner MineActivity runs its constructor only for its effects: it binds the
        // mine panel views and fills contactNumbers and the current-contacts grid. The instance is
        // not kept.
        new MineActivity();
    }

    /**
     * Sets VISIBLE before fading alpha up to 1 over 200 ms so the fade can be seen; the listener
     * adds nothing beyond the default.
     */
    private void show(View v) {
        v.setVisibility(View.VISIBLE);
        v.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Fades to alpha 0 over 250 ms and sets GONE only when the animation ends, so the fade stays
     * visible and the panel then frees its space.
     */
    private void hide(View v) {
        v.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.GONE);
            }
        });
    }

    public ImageThumbAdapter thumbAdapter;
    /**
     * Parallel thumbnail and full-size URL lists; index 0 holds null, so image n sits at index n.
     */
    public ArrayList<String> thumbUrls = new ArrayList();
    public ArrayList<String> fullUrls = new ArrayList();

    /**
     * Request code 40 is handled in onActivityResult, which sends the picked image to the cropper.
     */
    public void galleryImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 40);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is non-null only when loadInitialData registered it because no catalog was
        // stored.
        if (networkChangeReceiver != null) {
            hostActivity.unregisterReceiver(networkChangeReceiver);
        }
    }

    /**
     * Drives the header fade from the AppBarLayout scroll: expandingView fades out across the
     * whole scroll range, and collapseLayout fades in once the scroll passes 10% of the range.
     * Example with range 500 and collapsingHeight 100: offset -80 gives distance 80, expanding
     * alpha 0.84, start point 50, collapse alpha 0.3; offset -150 gives expanding alpha 0.7 and
     * collapse alpha (150-50)/100 = 1.
     */
    private void innerOnOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports 0 when fully expanded and negative values while collapsing, so
        // negating gives the scrolled distance in pixels.
        verticalOffset = -verticalOffset;
        try {
            final int expandedRange = appBarLayout.getTotalScrollRange();
            // Returns early when there is nothing to scroll or collapsingView has not been
            // measured yet, which also avoids dividing by zero below.
            if (expandedRange <= 0) {
                return;
            }

            final int collapsingHeight = collapsingView.getMeasuredHeight();

            if (collapsingHeight <= 0) {
                return;
            }
            float percentage;
            float per = 1.0f * verticalOffset / expandedRange;
            percentage = 1.0f - per;
            if (percentage <= 0) {
                percentage = 0;
            } else if (percentage >= 1) {
                percentage = 1;
            }

            expandingView.setAlpha(percentage);
            // Below 10% of the range the collapsed header is INVISIBLE, so it keeps its layout
            // space and the header does not jump.
            final int startPoint = (int) (expandedRange * 0.1f);
            if (verticalOffset >= startPoint) {
                collapsingView.setVisibility(View.VISIBLE);
                percentage = (verticalOffset - startPoint) * 1.0f / collapsingHeight;
                if (percentage <= 0) {
                    percentage = 0;
                } else if (percentage >= 1) {
                    percentage = 1;
                }
                collapseLayout.setAlpha(percentage);
            } else
                collapsingView.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }


    /**
     * Slides the mine panel in and hides the category strip and home content with INVISIBLE, so
     * their layout space is kept for closeMinePanel to restore.
     */
    public void openMinePanel() {
        try {
            mineLayout.startAnimation(slideUpAnim);
            mineLayout.setVisibility(View.VISIBLE);
            videoCategoryList.setVisibility(View.INVISIBLE);
            homeContent.setVisibility(View.INVISIBLE);

        } catch (Exception ignored) {
        }
    }

    public void closeMinePanel() {
        try {
            mineLayout.startAnimation(slideDownAnim);
            mineLayout.setVisibility(View.INVISIBLE);
            videoCategoryList.setVisibility(View.VISIBLE);
            homeContent.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Disk clearing runs on a new thread, while clearMemory runs on the calling thread, which
     * Glide requires to be the main thread.
     */
    public void clearGlideCache() {
        try {
            // disk cache must be cleared off the main thread
            new Thread() {
                @Override
                public void run() {
                    Glide.get(getActivity()).clearDiskCache();
                }
            }.start();
            Glide.get(getActivity()).clearMemory();
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds the main views, loads the slide animations, wires the back, mine and select-image
     * clicks, and sets the layout managers: a 2-column grid for the trending list and horizontal
     * lists for both category strips. Adapters are attached later by settabdata.
     */
    public void findViewId() {
        context = hostActivity;
        adContainerView = findViewById(R.id.adContainerView);
        trendLayout = findViewById(R.id.reltrendmain);
        trendRecycler = findViewById(R.id.rcvtrend);
        rl_video = findViewById(R.id.rl_video);
        rl_photo = findViewById(R.id.rl_photo);
        photoList = findViewById(R.id.rv_photoList);
        mineLayout = findViewById(R.id.loutMineLayout);
        mineButton = findViewById(R.id.loutMine);
        progressBar = findViewById(R.id.progressBar1);
        expandingView = findViewById(R.id.expandingView);
        collapsingView = findViewById(R.id.collapsingView);
        homeContent = findViewById(R.id.loutHomeContent);
        collapseLayout = findViewById(R.id.loutCollaps);
        selectImageText = findViewById(R.id.txtSelectImage);
        buttonGroup_type = findViewById(R.id.buttonGroup_type);

        slideDownAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.action_down);
        slideUpAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.action_up);
        backLayout = findViewById(R.id.ivBack);

        TextView allHeaderText = findViewById(R.id.allHeaderText);
        allHeaderText.setTypeface(Typeface.createFromAsset(hostActivity.getAssets(), "Roboto-Medium.ttf"));
        backLayout.setOnClickListener(v -> closeMinePanel());
        mineButton.setOnClickListener(v -> openMinePanel());
        selectImageText.setOnClickListener(v -> galleryImage());
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // Registers this activity so onOffsetChanged receives every header scroll.
        appBarLayout.addOnOffsetChangedListener(this);
        GridLayoutManager lLayout = new GridLayoutManager(hostActivity, 2);
        trendRecycler.setLayoutManager(lLayout);
        trendRecycler.setVisibility(View.VISIBLE);
        videoCategoryList = findViewById(R.id.rcvVideoCategory);
        collapseCategoryList = findViewById(R.id.rcvCollapseCategory);
        LinearLayoutManager videoCategoryLManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        videoCategoryList.setLayoutManager(videoCategoryLManager);
        LinearLayoutManager collapseCategoryLManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        collapseCategoryList.setLayoutManager(collapseCategoryLManager);
    }

    /**
     * Called by NetworkChangeReceiver; it acts only while no catalog is stored, so connectivity
     * changes after the first successful load do nothing.
     */
    @Override
    public void onNetworkDataReady() {
        try {
            if (appPrefs.getString("list") == null) {
                if (Constant.isOnline(getActivity())) {
                    fetchRemoteData();
                } else {
                    settabdata();
                    Constant.open(getActivity());
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the loading dialog, then fetches Remote Config with a minimum interval of 3600
     * seconds, so within an hour the previously fetched values are reused. The completion listener
     * fires whether the task succeeded or failed: it reads the URL and password, starts GetData
     * and hides the dialog. On failure a toast is shown as well.
     */
    public void fetchRemoteData() {
        CDialog.showLoading(getActivity());
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(hostActivity, task -> {
            GetURI = mFirebaseRemoteConfig.getString(API_URL);
            GetPassword = mFirebaseRemoteConfig.getString(PassWord);
            Log.i("fetchRemoteData", " GetURI : " + GetURI);

            GetData();
            CDialog.hideLoading();
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, getString(R.string.check_net), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * checkKey names a stored "next call" time. If the current time is after it, the catalog is
     * fetched again; otherwise the screen is built from the stored data. A missing value also
     * triggers a fetch, while an unparseable value leads to neither. GetData stores now plus one
     * day, so within a day of a fetch this builds from the stored data.
     */
    public void callData(String checkKey) {
        String dt = appPrefs.getString(checkKey);
        if (dt != null) {
            Date currentDate = new Date();
            try {
                Date date = dateFormat.parse(dt);
                if (currentDate.compareTo(date) > 0) {
                    fetchRemoteData();
                } else {
                    settabdata();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            fetchRemoteData();
        }
    }

    /**
     * Looks up the contact for a number through PhoneLookup. It returns null for a null or blank
     * number or when the query throws, an empty ContactBean when nothing matches, and otherwise a
     * bean holding the name and number of the first match.
     */
    public ContactBean getContactDisplayNameByNumber(String number, Context context) {
        try {
            ContactBean callerIDInfoBean = new ContactBean();
            if (number == null || number.trim().isEmpty()) {
                return null;
            }
            // The number is URI-encoded because characters such as '+' or '#' would otherwise
            // break the path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            ContentResolver contentResolver = context.getContentResolver();
            Cursor contactLookup = contentResolver.query(uri, new String[]{
                            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER}, null, null,
                    null);

            if (contactLookup != null) {
                if (contactLookup.moveToFirst()) {
                    String name = contactLookup.getString(0);
                    String number1 = contactLookup.getString(1);
                    Log.i("ContactNumber", " : Form Data " + name);
                    callerIDInfoBean.setDisplayName(name);
                    callerIDInfoBean.setPhoneNumber(number1);
                }
                contactLookup.close();
            }
            return callerIDInfoBean;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Posts the password and the stored cache value to GetURI on an IO thread. It stores the
     * response fields and sets the noti flag only when success is 1, then rebuilds the screen on
     * the main thread when the stream completes, even if the request gave nothing, in which case
     * the previously stored data is shown.
     */
    public void GetData() {
        // Atomic holders let the IO-thread lambda pass the response and the "new data" flag to the
        // main-thread observer while staying effectively final for lambda capture.
        AtomicReference<String> response = new AtomicReference<>(null);
        AtomicBoolean noti = new AtomicBoolean(false);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        CDialog.showLoading(getActivity());
        noti.set(false);
        Observable<String> imageObservable = Observable.just("").flatMap(url -> {
            Integer cache = appPrefs.getInteger("cache");
            try {
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("password", GetPassword);
                postDataParams.put("cache", "" + cache);
                HttpServiceHandler sh = new HttpServiceHandler();
                response.set(sh.makeServiceCall(GetURI, "POST", postDataParams));
                if (response.get() != null) {
                    JSONObject jsonObject = new JSONObject(response.get());
                    Log.d(Constant.TAG, "jsonObject : " + jsonObject.toString());
                    // Any success value other than 1 leaves the previously stored catalog
                    // untouched.
                    if (jsonObject.getInt("success") == 1) {
                        appPrefs.setInteger("cache", jsonObject.getInt("cache"));
                        appPrefs.setString("url", jsonObject.getString("url"));
                        appPrefs.setString("list", jsonObject.getString("list"));
                        appPrefs.setString("imgUrl", jsonObject.getString("imgUrl"));
                        appPrefs.setInteger("imgCnt", jsonObject.getInt("imgCnt"));
                        appPrefs.setBoolean(Constant.data, false);
                        noti.set(true);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(Constant.TAG, "error : " + e);
            }
            // Emits no items, so onNext is never called and completion goes straight to
            // onComplete.
            return Observable.fromIterable(new ArrayList<>());
        });
        Observer<String> imageObserver = new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull String s) {
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
                settabdata();
                progressBar.setVisibility(View.GONE);
                if (response.get() != null) {
                    appPrefs.setString("videoNextCallDt", dateFormat.format(Constant.addDays(new Date(), 1)));
                    if (noti.get()) {
                        clearGlideCache();
                    }
                }
            }
        };

        // subscribeOn moves the network call to an IO thread, and observeOn lets onComplete touch
        // views on the main thread.
        imageObservable.subscribeOn(Schedulers.io())     // Perform on IO Thread because of Network Bound Task
                .observeOn(AndroidSchedulers.mainThread()) // Observe on Main Thread
                .subscribe(imageObserver);
    }

    @Override
    public void onBackPressed() {
        // Back closes the mine panel first, and only leaves the activity when the panel is not
        // visible.
        if (mineLayout.getVisibility() == View.VISIBLE) {
            closeMinePanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The checks below are independent, so one result can hit several branches, such as request
     * code 50 both refreshing the adapters and rebuilding the mine panel. Any exception is
     * swallowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Result code 902 with a ContactNumber extra retargets each adapter built so far to
            // that number and closes the mine panel.
            if (resultCode == 902 && data.getStringExtra("ContactNumber") != null) {
                contactNumber = data.getStringExtra("ContactNumber");
                if (homeAdapter != null) homeAdapter.setNumber(contactNumber);
                if (thumbAdapter != null) thumbAdapter.setNumber(contactNumber);
                if (collapseCategoryAdapter != null) collapseCategoryAdapter.setNumber(contactNumber);
                if (categoriesVideoAdapter != null) categoriesVideoAdapter.setNumber(contactNumber);
                closeMinePanel();
            }

            if (resultCode == 139 || resultCode == RESULT_OK || requestCode == 50) {
                if (homeAdapter != null) homeAdapter.notifyDataSetChanged();
                if (thumbAdapter != null) thumbAdapter.notifyDataSetChanged();
            }

            // Code 30 comes from clicking a contact in CurrentContAdapter; these codes rebuild the
            // mine panel the same way the MineActivity constructor does, using the videoPreference
            // it created.
            if (requestCode == 30 || requestCode == 9 || requestCode == 50) {
                videoUri = videoPreference.getString("videouri");
                Glide.with(getActivity()).load(videoPreference.getString("videoThumb")).apply(Constant.thumoption).into(allThemeImage);

                if (contactNumbers != null) {
                    contactNumbers.clear();
                }
                SharedPreferences prfs = hostActivity.getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
                Map<String, ?> allEntries = prfs.getAll();
                // Keys containing "_blur" are skipped; every other key in VideoSave counts as a
                // contact number.
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    if (!entry.getKey().contains("_blur"))
                        contactNumbers.add(entry.getKey());
                }

                if (contactNumbers != null) {
                    currentUseText.setVisibility(contactNumbers.isEmpty() ? View.GONE : View.VISIBLE);
                    currentContAdapter = new CurrentContAdapter(getActivity());
                    currentContList.setAdapter(currentContAdapter);
                }
            }
            // A gallery pick creates a temporary jpg in the private app directory and starts the
            // cropper with a 9:16 aspect ratio, writing its output into that file.
            if (requestCode == 40 && resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    setResult(RESULT_OK);
                    Uri destination = Uri.fromFile(File.createTempFile("fromGallery", ".jpg", new ContextWrapper(this).getDir(getResources().getString(R.string.app_dir), Context.MODE_PRIVATE)));
                    CropImage.activity(data.getData()).setAspectRatio(9, 16).setGuidelines(CropImageView.Guidelines.ON).setOutputUri(destination).start(this);
                } else {
                    setResult(RESULT_CANCELED);
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }
            // On a successful crop, the file name without its extension becomes the title, so
            // ".../fromGallery123.jpg" gives "fromGallery123". The path then goes to
            // PreviewSetActivity as both the image and the thumbnail, and this activity finishes.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    Log.i("uriCropVVV", " 1 : " + resultUri.getPath());
                    appPrefs.setBoolean("result", true);
                    appPrefs.setString("listData", "nothing");
                    String title = resultUri.getPath().substring(resultUri.getPath().lastIndexOf('/') + 1);
                    int pos1 = title.lastIndexOf('.');
                    title = title.substring(0, pos1);
                    Intent tosave = new Intent(hostActivity, PreviewSetActivity.class);
                    tosave.putExtra("title", title);
                    tosave.putExtra("path", resultUri.getPath());
                    tosave.putExtra("thumb", resultUri.getPath());
                    tosave.putExtra("ContactNumber", contactNumber);
                    tosave.putExtra("ext", ".jpg");
                    startActivity(tosave);
                    finish();
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(pendingRunnable);
        super.onPause();
    }

    /**
     * With a stored catalog, an online device goes through callData and an offline one builds
     * straight from storage. Without one, a NetworkChangeReceiver that has this activity as its
     * listener is registered for connectivity changes and unregistered in onDestroy.
     */
    public void loadInitialData() {
        if (appPrefs.getString("list") != null) {
            if (Constant.isOnline(hostActivity)) {
                callData("videoNextCallDt");
            } else {
                settabdata();
            }
        } else {
            networkChangeReceiver = new NetworkChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            hostActivity.registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
        // Posting defers the work to a later main-thread message; the offset is captured as a
        // final value at the time of the callback.
        mHandler.post(() -> innerOnOffsetChanged(appBarLayout, verticalOffset));
    }

    /**
     * Fills the mine panel when constructed: it creates the videoPreference that onActivityResult
     * also uses, shows the current video's thumbnail, refills contactNumbers from the VideoSave
     * keys, and attaches a 3-column CurrentContAdapter, or hides the "current use" label when no
     * contact is listed.
     */
    public class MineActivity {

        public MineActivity() {
            try {
                videoPreference = new Preference(getActivity());
                findViewId();
                videoUri = videoPreference.getString("videouri");
                // Glide's frame takes microseconds, so 2000 * 1000 = 2,000,000 µs selects the
                // frame 2 seconds into the video.
                Glide.with(getActivity()).load(videoUri).frame(2000L * 1000).apply(Constant.thumoption).into(allThemeImage);
                if (contactNumbers != null) {
                    contactNumbers.clear();
                }
                SharedPreferences prfs = hostActivity.getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
                for (Map.Entry<String, ?> entry : prfs.getAll().entrySet()) {
                    Log.i("D-K-SharedPreferences", " : " + entry.getKey() + " : " + entry.getValue().toString());
                    if (!entry.getKey().contains("_blur"))
                        contactNumbers.add(entry.getKey());
                }
                currentContList.setLayoutManager(new GridLayoutManager(hostActivity, 3));
                if (contactNumbers != null && !contactNumbers.isEmpty()) {
                    currentUseText.setVisibility(View.VISIBLE);
                    currentContAdapter = new CurrentContAdapter(getActivity());
                    currentContList.setAdapter(currentContAdapter);
                } else {
                    currentUseText.setVisibility(View.GONE);
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * This inner findViewId hides the outer one, so the constructor binds only the three mine
         * panel views.
         */
        private void findViewId() {
            currentContList = findViewById(R.id.rcyCurrentCont);
            currentUseText = findViewById(R.id.txtCurrentUse);
            allThemeImage = findViewById(R.id.imgAllTheme);
        }
    }

    /**
     * Rebuilds every list and adapter from the stored preferences; it runs after each fetch and
     * whenever stored data is used. Any exception stops the rebuild at that point, so adapters
     * after the failing step stay as they were.
     */
    public void settabdata() {
        try {
            imageUrls.clear();
            imageSectionNames.clear();
            categoryNames.clear();
            categoryItems.clear();
            firstImages.clear();
            int ImageCount = appPrefs.getInteger("imgCnt");
            String mainImgUrl = appPrefs.getString("imgUrl");
            thumbUrls.clear();
            fullUrls.clear();
            // Example with imgCnt 2 and imgUrl "base/": thumbUrls becomes [null, base/thum/1.jpg,
            // base/thum/2.jpg] and fullUrls becomes [null, base/1.jpg, base/2.jpg].
            thumbUrls.add(null);
            fullUrls.add(null);
            for (int i = 0; i < ImageCount; i++) {
                String thumbUrl = mainImgUrl + "thum/" + (i + 1) + ".jpg";
                String fullUrl = mainImgUrl + (i + 1) + ".jpg";
                thumbUrls.add(thumbUrl);
                fullUrls.add(fullUrl);
            }
            photoList.setLayoutManager(new GridLayoutManager(this, 2));
            LayoutMarginDecoration mDecoration = new LayoutMarginDecoration(2, 40);
            mDecoration.setPadding(photoList, 40);
            // settabdata can run many times, so the margin decoration is added only when the list
            // has none, which keeps the spacing from piling up.
            if (photoList.getItemDecorationCount() == 0) photoList.addItemDecoration(mDecoration);
            thumbAdapter = new ImageThumbAdapter(this, thumbUrls, fullUrls, contactNumber);
            photoList.setAdapter(thumbAdapter);
            listJson = new JSONObject(appPrefs.getString("list"));
            // Category order in every list below follows the order in which names() returns the
            // keys.
            JSONArray categoryKeys = listJson.names();
            sections = new ArrayList<>();
            int countSection = 0;
            JSONObject listJson = new JSONObject(appPrefs.getStringEmpty("list"));
            baseUrl = appPrefs.getString("url");
            for (int i = 0; i < categoryKeys.length(); i++) {
                jsonArray = listJson.getJSONArray(categoryKeys.getString(i));
                ArrayList<String> fileNames = new ArrayList<>();

                // "IOSDefault.jpg" is added once, to the first category only and only when its
                // array is not empty; the sort that follows decides where it ends up.
                for (int Index = 0; Index < jsonArray.length(); Index++) {
                    if (i == 0 && Index == 0)
                        fileNames.add("IOSDefault" + ".jpg");
                    fileNames.add(jsonArray.getString(Index));
                }
                Collections.sort(fileNames, (s1, s2) -> s1.compareTo(s2));
                // Each category needs at least four file names, since exactly the first four
                // sorted names are taken; fewer throws and ends the rebuild in the catch below.
                for (int j = 0; j < 4; j++) {
                    Log.d("dfasfgsaf", "settabdata: " + fileNames.get(j));
                    imageUrls.add(fileNames.get(j));
                    imageSectionNames.add(categoryKeys.getString(i));
                }
                // The loop leaves sectionCount at the last multiple of 4 below countSection, which
                // equals 4 * i. For the third category, countSection is 12 and k runs from 0 to
                // 11, so the header goes at 8, where its four images start in imageUrls.
                countSection = countSection + 4;
                int sectionCount = 0;
                for (int k = 0; k < countSection; k++) {
                    if (k % 4 == 0) {
                        sectionCount = k;
                    }
                }
                sections.add(new SectionedGridRecyclerViewAdapter.Section(sectionCount, categoryKeys.getString(i)));
                categoryNames.add(categoryKeys.getString(i));
                categoryItems.add(new Item(fileNames.get(0), categoryKeys.getString(i)));
                firstImages.add(fileNames.get(0));
            }

            homeAdapter = new HomeAdapter(hostActivity, imageUrls, imageSectionNames, baseUrl, trendLayout, contactNumber);
            // The empty array only gives toArray its element type; toArray fills it because its
            // size matches the list.
            SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
            // The sectioned adapter wraps homeAdapter and inserts the category headers at the
            // positions held in sections.
            sectionAdapter = new SectionedGridRecyclerViewAdapter(hostActivity, R.layout.section_header, R.id.tvItem, trendRecycler, homeAdapter, contactNumber);
            sectionAdapter.setSections(sections.toArray(dummy));
            trendRecycler.setAdapter(sectionAdapter);
            categoriesVideoAdapter = new CategoriesVideoAdapter(hostActivity, categoryNames, categoryItems, firstImages, baseUrl, contactNumber);
            videoCategoryList.setAdapter(categoriesVideoAdapter);
            collapseCategoryAdapter = new CollapseCategoryAdapter(hostActivity, categoryNames, contactNumber);
            collapseCategoryList.setAdapter(collapseCategoryAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the contacts in contactNumbers with their saved video thumbnail and contact name; a
     * click opens IndividualPreviewActivity with request code 30, and that result makes
     * onActivityResult rebuild the panel.
     */
    public class CurrentContAdapter extends RecyclerView.Adapter<CurrentContAdapter.MyViewHolder> {

        private Activity activity;
        public int itemWidth, itemHeight;
        public float density;
        public SharedPreferences prfs;

        @Override
        public int getItemCount() {
            return contactNumbers.size();
        }

        public CurrentContAdapter(Activity activity) {
            this.activity = activity;
            Preference videoPreference = new Preference(activity);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            density = activity.getResources().getDisplayMetrics().density;
            // Cell width is the screen width minus 48 dp, split into three columns, with height in
            // a 507:750 ratio. Example with 1080 px at density 3: (1080 - 144) / 3 = 312 wide and
            // 312 * 750 / 507 = 461 high.
            itemWidth = (int) (dm.widthPixels - 48 * density) / 3;
            itemHeight = itemWidth * 750 / 507;
            prfs = activity.getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new MyViewHolder(inflater.inflate(R.layout.current_cont_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            try {
                RelativeLayout.LayoutParams textViewParam = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                holder.parentLayout.setLayoutParams(textViewParam);
                Log.i("getStringCont", " vvvxxx : " + contactNumbers.get(position));
                String contactNumber = contactNumbers.get(position);
                Log.i("getStringCont", " Value : " + prfs.getString(contactNumber, null));
                String videoUri = prfs.getString(contactNumber, null);
                // The contact name comes from a fresh PhoneLookup query on each bind, and the
                // thumbnail is the frame 2 seconds into the saved video.
                String name = getContactDisplayNameByNumber(contactNumber, getActivity()).getDisplayName();
                holder.numberText.setText(contactNumber);
                holder.nameText.setText(name);
                RequestBuilder<Bitmap> thumbnailRequest = Glide.with(activity).asBitmap().load(videoUri).frame(2000L * 1000);
                thumbnailRequest.apply(Constant.thumoption).into(holder.thumbImage);
                // The position is read again when clicked, so the click acts on the row's current
                // position rather than the one it was bound at.
                holder.cardView.setOnClickListener(view -> {
                    Intent tosave = new Intent(activity, IndividualPreviewActivity.class);
                    tosave.putExtra("VideoPath", prfs.getString(contactNumbers.get(holder.getAbsoluteAdapterPosition()), null));
                    tosave.putExtra("ContNumber", contactNumbers.get(holder.getAbsoluteAdapterPosition()));
                    tosave.putExtra("ContName", getContactDisplayNameByNumber(contactNumbers.get(holder.getAbsoluteAdapterPosition()), getActivity()).getDisplayName());
                    startActivityForResult(tosave, 30);
                });
            } catch (Exception ignore) {
            }
        }

        /**
         * Caches the row's child views so binding does not look them up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbImage;
            public CardView cardView;
            public RelativeLayout parentLayout;
            public TextView nameText, numberText;

            public MyViewHolder(View view) {
                super(view);
                thumbImage = view.findViewById(R.id.vidImage);
                cardView = view.findViewById(R.id.relMainView);
                parentLayout = view.findViewById(R.id.parentLyt);
                numberText = view.findViewById(R.id.numberTV);
                nameText = view.findViewById(R.id.nameTV);
            }
        }
    }
}
