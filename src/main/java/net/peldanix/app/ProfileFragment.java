package net.peldanix.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.adapters.AbstractAdapter;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.RefreshableAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Base fragment for pull-to-refresh list screens. It reports loading state from its adapter and
 * logs visibility events to Flurry.
 */
public class ProfileFragment extends Fragment implements AbstractAdapter.LoadListener, OnRefreshListener
{

    /**
     * Request codes for the camera results that subclasses use.
     */
    protected static final int TAKE_PICTURE = 111;
    protected static final int IMAGE_CAPTURE = 222;

    @Inject WebServiceClient client;

    //  Chat pull / refresh listview, + header and footer:

    protected ListView pullToRefreshView;
    protected PullToRefreshLayout pullToRefreshLayout;
    protected View headerView, footerView;
    protected View emptyView;

    //  Header transformer of the ptr layout:

    private static DefaultHeaderTransformer transformer;

    //  Adapter:

    protected RefreshableAdapter adapter;

    //  Layout elements:

    protected EditText typeMessage;

    public SimpleDateFormat BOUNDARY_DATE_FORMAT;
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Built in onAttach because it needs the locale, for example "Saturday 14 June" in
        // English. onCreateView depends on it being set first.
        BOUNDARY_DATE_FORMAT = new SimpleDateFormat("EEEE dd MMMM", context.getResources().getConfiguration().locale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        pullToRefreshView = null;
    }

    @Nullable
    public View onCreateView(boolean addFooter, RefreshableAdapter adapter, @NotNull View rootView, @NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        //  Initialise the ptr widget, the ListVew and set up ptr scroll / listener:

        pullToRefreshLayout = (PullToRefreshLayout)rootView.findViewById(R.id.pull_to_refresh_layout);
        pullToRefreshView = (ListView) rootView.findViewById(R.id.pull_to_refresh_listview);

        FragmentActivity thisActivity = getActivity();

        ActionBarPullToRefresh.from(thisActivity)
                .options(Options.create()
                        .scrollDistance(0.5f)
                        .build())
                .allChildrenArePullable()
                .listener(ProfileFragment.this)
                .setup(pullToRefreshLayout);

        //  Use the passed in Adapter:
        this.adapter = adapter;

        //  Inflate the header view for the 'Live day title' note that displays the current date:

        headerView = inflater.inflate (R.layout.live_day_boundary_view, null, false);

        //  Set the date to the current date.
        TextView boundaryDateView = (TextView) headerView.findViewById(R.id.boundaryDateView);
        String dateString = BOUNDARY_DATE_FORMAT.format(new Date());
        boundaryDateView.setText (dateString);

        // When addFooter is false, footerView stays null, and loadingStarted and loadingFinished
        // would then fail on it.
        if (addFooter) {
            //  Add the footer 'load more' spinner:
            footerView = inflater.inflate(R.layout.footer_spinner_listview, null, false);
            pullToRefreshView.addFooterView(footerView);
        }

        // The empty view is inflated here but is never attached to the list.
        emptyView = inflater.inflate(R.layout.support_view_progress, null);

        return rootView;
    }

    public LayoutInflater getInflaterForTheme (int mTheme, LayoutInflater inflater)
    {
        //  Get the inflater for the given theme:
        LayoutInflater inflaterReturn;

        // A theme of 0 means no theme override, so the given inflater is returned.
        if (mTheme != 0)
        {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), mTheme);

            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            // Use the clone when creating the new view...

            inflaterReturn = localInflater;
        }
        else
        {
            inflaterReturn = inflater;
        }

        return inflaterReturn;
    }

    @Override
    public void onRefreshStarted (View view)
    {
        //  Refresh the adapter:
        refresh();
    }

    protected void refresh () {

        //  Cancel current async request, if any and call refresh:
        client.cancel(ProfileFragment.this);

        //  Show the loading spinner:
        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.VISIBLE);

        adapter.refresh();
    }


    @Override
    public void loadingStarted(int page) {

        // Page 0 is the first load and uses the central spinner; later pages use the footer
        // spinner.
        if (page > 0) {

            //  'Load more' - show the footer spinner:

            footerView.setVisibility(View.VISIBLE);

        } else {

            //  Show the loading spinner - just until the first page of items is retrieved:

            pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadingFinished(int page, boolean intermediate) {

        //  Set both the spinner and footer visibility to gone:

        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
        // footerView is touched unguarded, so fragments that use the loader must pass addFooter as
        // true.
        footerView.setVisibility(View.GONE);

        //  Only complete the refresh when this is not an intermediate result:
        if (!intermediate)
        {
            pullToRefreshLayout.setRefreshComplete();
        }

    }

    //  Utility method, to customise the ptr header:
    protected void customizePullListHeader (PullToRefreshLayout pullToRefreshLayout, int textBackgroundColourInt, int progressBarColourInt) {

        //  Set the background colour of the header text:

        transformer = (DefaultHeaderTransformer) pullToRefreshLayout.getHeaderTransformer();
        View headerView = transformer.getHeaderView();
        View textView = headerView.findViewById(R.id.ptr_text);
        textView.setBackgroundColor(textBackgroundColourInt);

        //  Set the colour of the spinner, as per the passed in colour:
        if (progressBarColourInt != -1)
        {
            transformer.setProgressBarColor(progressBarColourInt);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old value is read before calling super, so only real changes fire the shown and
        // hidden hooks.
        boolean wasVisible = getUserVisibleHint();

        super.setUserVisibleHint(isVisibleToUser);

        if (wasVisible != isVisibleToUser) {
            if (!wasVisible && isVisibleToUser) {
                fragmentShown();
            } else if (wasVisible && !isVisibleToUser) {
                fragmentHidden();
            }
        }
    }

    /**
     * Starts a Flurry event when the subclass gives a key. A timed event stays open until
     * fragmentHidden ends it.
     */
    protected void fragmentShown() {
        if (getFlurryEventKey() != null) {
            FlurryAgent.logEvent(getFlurryEventKey(), isFlurryTimedEvent());
        }
    }

    protected void fragmentHidden() {
        if (getFlurryEventKey() != null) {
            if (isFlurryTimedEvent()) {
                FlurryAgent.endTimedEvent(getFlurryEventKey());
            }
        }
    }

    /**
     * Subclasses override these two to turn on visibility logging; a null key disables it.
     */
    protected boolean isFlurryTimedEvent() {
        return false;
    }

    protected String getFlurryEventKey() {
        return null;
    }


    /**
     * Empty hook for subclasses that react to notifications.
     */
    public void onNewNotification(String type, boolean shown, Object... params)
    {
    }

    //  Methods to handle attached chat images which get attached to messages:

    //  Shows the attached chat picture.
    protected ImageView chatImageView;

    //  Button to discard the attached chat picture.
    protected ImageButton discardButton;

    //  Path of the image file created for a picture:
    protected String bigChatImagePhotoPath;

    //  The attached chat picture:
    protected Bitmap bigChatPicture;

    //  Helper method called to discard the current 'chat image' the user has preselected:
    protected void discardChatImage () {

        //  If we have a bitmap image and we have a handle on the discard button and imageview:

        if ((chatImageView != null) && (discardButton != null) && (chatImageView.getDrawable() != null)) {

            //  Clear picture, refresh imageview, hide it and the button:

            chatImageView.setImageDrawable(null);
            chatImageView.setVisibility(View.GONE);
            chatImageView.invalidate();
            discardButton.setVisibility(View.GONE);
            bigChatPicture = null;

        }
    }

    //  Create a temp image file in the PeldaNix directory of the external storage:

    protected File createImageFile() throws IOException {

        // Create an image file name:
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp goes down to the second, and createTempFile adds its own random part, so
        // names stay unique.
        String imageFileName = "ChatPicture" + timeStamp;

        File directory = new File(Environment.getExternalStorageDirectory() + "/PeldaNix");
        // mkdir is tried first, then mkdirs creates any missing parent folders.
        if (!directory.exists()) {
            directory.mkdir();
        }

        //  If the directory still does not exist:
        if (!directory.exists()){
            //  Try mkdirs()
            directory.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                directory      /* directory */
        );

        //  Save the path for the global:
        bigChatImagePhotoPath = image.getAbsolutePath();

        return image;
    }

    //  Method to scale Bitmap to fit a known size, rotated as per its EXIF orientation:

    protected static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        //  If the file has an EXIF orientation tag, get orientation (JPG files only).
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //  Get the EXIF orientation (none when the EXIF data could not be read):
        String exifOrientation = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation;

        if (exifOrientation != null) {
            // EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degrees; any other value, or no
            // tag, means no rotation.
            orientation = Integer.parseInt(exifOrientation);
        } else {
            //  Default value:
            orientation = 1;
        }

        int rotationDegrees = 0;

        //  Map the EXIF orientation to degrees of rotation:
        if (orientation == 6) {
            rotationDegrees = 90;
        }

        if (orientation == 3) {
            rotationDegrees = 180;
        }

        if (orientation == 8) {
            rotationDegrees = 270;
        }

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        if (height > reqHeight) {
            // The sample size is rounded from the height ratio first, then from the width if the
            // width is still too big. For example, 4000x3000 scaled to 1000x500 gives a height
            // ratio of 6, so 4000/6 = 666 wide and no width change.
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        // The decoder may round inSampleSize down to a power of two, so the result can be larger
        // than requested.
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        final Bitmap sampledBitmap = BitmapFactory.decodeFile(imagePath, options);
        // A file that cannot be opened or decoded gives no picture.
        if (sampledBitmap == null) return null;

        Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegrees, sampledBitmap.getWidth(),
                sampledBitmap.getHeight());

        // After decoding, options.outWidth and outHeight hold the sampled size, so the crop covers
        // the whole decoded bitmap.
        final Bitmap  rotatedBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0,
                options.outWidth, options.outHeight, matrix, true);

        return rotatedBitmap;
    }

    public Bitmap getBigChatPicture() {
        return bigChatPicture;
    }

    /**
     * Single-row adapter that only shows the given drawable as a placeholder image.
     */
    public class PlaceHolderAdapter extends BaseAdapter {
        private final int backgroundDrawable;

        public PlaceHolderAdapter(int backgroundDrawable){
            this.backgroundDrawable = backgroundDrawable;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Nullable
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.stats_placeholder_image, null);
            ((ImageView) v.findViewById(R.id.stats_placeholder_image)).setImageDrawable(context.getResources().getDrawable(backgroundDrawable));
            ((ImageView) v.findViewById(R.id.stats_placeholder_image)).setAdjustViewBounds(true);
            return v;
        }
    }
}
