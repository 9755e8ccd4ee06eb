/*
 * Manages the extra audio, video and web media of a PDF book: it offers to download the media
 * package, reads the unpacked data.xml into a MediaRegistry, and overlays one view per media item
 * on the rendered page. The constructor wires a media list panel with three tabs; their adapters
 * start empty and are rebuilt when the profile loads. promptDownload either loads the profile at
 * once or runs MediaDownloadTask, whose completion loads it. updateMediaForPage takes a page's
 * items from the registry and passes them to attachMediaItems2, which creates each view once,
 * caches it in mediaItems and viewModels, and scales the item's screen fractions onto the page.
 * Fullscreen state is shared between the controller callback, updateMediaForPage and release.
 */
package app.media.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.radaee.view.PDFLayoutDual;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.net.MediaDownloader;
import com.galmebex.readlib.net.WebClient;

import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.model.account.AccountInfo;
import app.model3.Book;
import app.util.AppUtils;
import app.util3.AppContext;
import app.video.AudioVideoView;
import app.video.OverlayVideoView;
import download.BookSession;
import io.FileUtils;
import app.library2.LibraryData;
import app.ui2.UtilityKt;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance serves a single book and account, both fixed at construction; every media path
 * below is composed from them and the app type.
 */
@SuppressLint("NewApi")
public class MediaHelper {
    /**
     * The panel that hide() collapses; the delete, back and tab buttons and the list are all
     * looked up inside it.
     */
    public final View container;
    public final TextView progressText;
    /**
     * Parent of every created media view; attachMediaItems2 places views inside it by setting
     * their top and left margins.
     */
    public final RelativeLayout mediaLayout;
    /**
     * May be absent from the activity layout, so each use checks for null; it is shown behind a
     * fullscreen video and hidden again when fullscreen ends.
     */
    @Nullable
    public final View fullScreenBackground;
    /**
     * Shared by every video view; audio views get their own plain MediaController instead.
     */
    public final FullscreenMediaController mediaController;
    public final Button audioButton;
    public final Button videoButton;
    public final Button activeButton;
    /**
     * The video last started from the list, or null when the chosen item had no video view;
     * updateMediaForPage and release resize it for fullscreen.
     */
    public OverlayVideoView currentVideoView;

    /**
     * Replaced by loadMediaProfile; the tab buttons read these fields at click time, so a rebuilt
     * adapter appears the next time a tab is tapped.
     */
    @NonNull
    public MediaListAdapter audioAdapter;
    @NonNull
    public MediaListAdapter videoAdapter;
    @NonNull
    public MediaListAdapter activeAdapter;

    @NonNull
    public final AbsPdfActivity activity;
    public final ListView mediaList;

    @NonNull
    public final AccountInfo account;

    @NonNull
    public final Book book;

    /**
     * Holds one entry per created view, keyed by the item's src; the lookup by src stops a view
     * from being created twice when a page is shown again.
     */
    @NonNull
    public final MediaItemList mediaItems = new MediaItemList();

    /**
     * Maps each audio or video view to its item so fullscreen sizing can read the item's width and
     * height; web and YouTube views are not entered here.
     */
    public final HashMap<OverlayVideoView, MediaItem> viewModels = new HashMap<>();

    /**
     * Toggled by the fullscreen listener and cleared by release; as a boxed Boolean it is unboxed
     * wherever it is tested.
     */
    public Boolean fullScreen = false;
    /**
     * Set by MediaDownloadTask before the download starts and cleared when it ends and after each
     * profile load.
     */
    public Boolean downloading = false;
    /**
     * Keyed by page and src joined with five slashes, e.g. "5/////clip.mp4", and holding the pixel
     * bounds last computed for that item.
     */
    public final HashMap<String, FloatBounds> itemBounds = new HashMap<>();
    /**
     * Cueing in attachMediaItems2 happens only once this is non-null; it is not assigned anywhere
     * in this class.
     */
    @Nullable
    public YouTubePlayer youTubePlayer;
    /**
     * One shared value, overwritten by each YouTube web item that is parsed; every YouTube view
     * cues this same id.
     */
    @Nullable
    public String videoId;
    public boolean mediaReady = false;

    /**
     * Null until loadMediaProfile succeeds and null again after the media is deleted;
     * updateMediaForPage does nothing while it is null.
     */
    @Nullable
    public MediaRegistry profile;

    /**
     * media manager constructor
     *
     * @param activity     the activity that owns this instance
     * @param account      the account the book is read with
     * @param book         the book whose media is shown
     * @param mediaContainer the UI of the media list
     * @param progressText the text view for showing download progress
     */
    public MediaHelper(
            @NonNull AbsPdfActivity activity,
            @NonNull AccountInfo account,
            @NonNull Book book,
            @NonNull View mediaContainer,
            @NonNull TextView progressText
    ) {
        this.activity = activity;
        this.account = account;
        this.book = book;

        // Empty adapters keep the tabs usable before any profile exists.
        audioAdapter = new MediaListAdapter(activity, new ArrayList<app.media.view.MediaItem>());
        videoAdapter = new MediaListAdapter(activity, new ArrayList<app.media.view.MediaItem>());
        activeAdapter = new MediaListAdapter(activity, new ArrayList<app.media.view.MediaItem>());


        container = mediaContainer;
        mediaLayout = (RelativeLayout) activity.findViewById(R.id.rlMedia);

        fullScreenBackground = activity.findViewById(R.id.vVideoFullScreenBackground);
        if (fullScreenBackground != null) {
            // Clears any click listener on the fullscreen background.
            fullScreenBackground.setOnClickListener(null);
        }
        // Flips the flag and re-lays out the current page, then returns the new state to the
        // controller.
        FullscreenMediaController.FullscreenListener fullscreenListener =
                new FullscreenMediaController.FullscreenListener() {
            @Override
            public boolean onFullscreen() {
                // updateMediaForPage sizes the playing video for the new state.
                fullScreen = !fullScreen;
                updateMediaForPage(activity.currentPage);
                return fullScreen;
            }
        };
        mediaController = new FullscreenMediaController(activity);
        mediaController.setListener(fullscreenListener);
        this.progressText = progressText;

        View vMediaBack = container.findViewById(R.id.media_ib_back);
        vMediaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaHelper.this.hide();
            }
        });

        // Each tab marks itself checked, unchecks the other two and swaps the list's adapter, so
        // one tab shows as selected at a time.
        audioButton = (Button) container.findViewById(R.id.media_btn_audio);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonChecked(MediaHelper.this, audioButton, true);
                setButtonChecked(MediaHelper.this, videoButton, false);
                setButtonChecked(MediaHelper.this, activeButton, false);
                mediaList.setAdapter(audioAdapter);
            }
        });

        videoButton = (Button) container.findViewById(R.id.media_btn_video);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonChecked(MediaHelper.this, audioButton, false);
                setButtonChecked(MediaHelper.this, videoButton, true);
                setButtonChecked(MediaHelper.this, activeButton, false);
                mediaList.setAdapter(videoAdapter);
            }
        });

        activeButton = (Button) container.findViewById(R.id.media_btn_active);
        activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonChecked(MediaHelper.this, audioButton, false);
                setButtonChecked(MediaHelper.this, videoButton, false);
                setButtonChecked(MediaHelper.this, activeButton, true);
                mediaList.setAdapter(activeAdapter);
            }
        });

        // Deleting asks for confirmation and only when the media zip exists.
        View vMediaDelete = container.findViewById(R.id.media_btn_delete);
        vMediaDelete.setOnClickListener(new DeleteMediaClickListener());

        // Assigned after the tab listeners are built; they read mediaList only when clicked, which
        // happens after construction ends.
        mediaList = (ListView) container.findViewById(R.id.media_list);
        mediaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //0.Get the media format
                app.media.view.MediaItem item = (app.media.view.MediaItem) mediaList.getAdapter().getItem(position);
                //1.Go to the page of the media
                updateMediaForPage(item.page);
                // The page's items were attached just before, so the lookup below can find the
                // view for this item.
                activity.goToPage(item.page);
                // The previous video is paused before the chosen one starts, so this path leaves
                // one video playing.
                if (currentVideoView != null && currentVideoView.isPlaying()) {
                    currentVideoView.pause();
                }
                try {
                    // Found by src in mediaItems; a web, YouTube or missing view leaves
                    // currentVideoView null, and any exception is logged so the list still closes.
                    View view2 = MediaItemList.findViewByFileName(mediaItems, item.src);
                    if (view2 instanceof OverlayVideoView) {
                        currentVideoView = (OverlayVideoView) view2;
                        currentVideoView.start();
                    } else {
                        if (view2 == null) {
                            Log.e("Alex-E", "mListView.onItemClick(): view2 == null");
                        }
                        currentVideoView = null;
                    }
                } catch (Exception e) {
                    ErrorLogger.logWithException("mListView.onItemClick(): e = ", e, "Alex-E");

                }
                //2.Hide the list
                hide();
            }
        });

        // Books with extra media offer the download, or load the profile straight away when the
        // zip is already present, so loadMediaProfile can run inside this constructor.
        if (((LibraryData.LendFormat) book).hasExtraMedia()) {
            promptDownload();
        }
    }

    /**
     * Shows a long snackbar anchored on rlMain; when that view is absent only a log line is
     * written, and a failure while building the snackbar is logged rather than thrown.
     */
    public static void showSnackbar(MediaHelper mediaHelper, int resId) {
        String text = mediaHelper.activity.getLocalizedString(resId);
        View view = mediaHelper.activity.findViewById(R.id.rlMain);
        if (view != null) {
            try {
                Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                ErrorLogger.logWithException("prvSnackbarShow(): e = ", e, "Alex-E");
            }
        } else {
            Log.e("Alex-E", "prvSnackbarShow(): rlMain == null");
        }
    }

    /**
     * Swaps between the checked and plain tab backgrounds; the helper argument is not read.
     */
    public static void setButtonChecked(MediaHelper mediaHelper, Button button, boolean checked) {
        if (checked) {
            button.setBackgroundResource(R.drawable.zzz_btn_botton_check);
        } else {
            button.setBackgroundResource(R.drawable.zzz_btn_botton);
        }
    }

    public final boolean isMediaDownloaded() {
        // The media counts as downloaded once its zip file exists.
        int appId = activity.app.getAppType();
        // The zip path is composed from the app type and the account, the same lookup used by
        // deletion and by download completion.
        String mediaPath = ((LibraryData.LendFormat) book).composeZipPath(appId, account);
        return (new File(mediaPath)).exists();
    }

    /**
     * Does nothing when no zip exists; otherwise a non-cancelable dialog asks for confirmation
     * before everything is removed.
     */
    public class DeleteMediaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isMediaDownloaded()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                builder.setMessage(activity.getLocalizedString(
                        R.string.delete_all_multimedia));
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getLocalizedString(R.string.enter),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int appId = activity.app.getAppType();
                        // The unpacked folder goes first, then the downloaded zip, so
                        // isMediaDownloaded reports false afterwards.
                        String mediaPath = ((LibraryData.LendFormat) book).composeUnpackMediaFolderPath2(appId, account);
                        UtilityKt.delFile(new File(mediaPath));

                        String multimedia = ((LibraryData.LendFormat) book).composeZipPath(appId, account);
                        UtilityKt.delFile(new File(multimedia));

                        // mediaItems lists the views this helper added, so they must be removed
                        // from the layout before the list is cleared.
                        for (MediaViewEntry mediaItem : mediaItems) {
                            mediaLayout.removeView(mediaItem.view);
                        }
                        // With the profile gone, updateMediaForPage attaches nothing until a new
                        // profile is loaded.
                        profile = null;
                        mediaItems.clear();
                        viewModels.clear();
                        hide();
                    }
                });
                builder.setNegativeButton(activity.getLocalizedString(R.string.cancel), null);
                builder.show();
            }
        }
    }

    /**
     * Acts only while the panel is shown; media views on the page are left as they are.
     */
    public void hide() {
        if (container != null) {
            if (container.isShown()) {
                container.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Leaves fullscreen: clears the flag, drops the current video's fixed size, parks every media
     * view and re-lays out the current page so views return to their page positions. It expects
     * currentVideoView to be set, since it is dereferenced first.
     */
    public void release() {
        fullScreen = false;
        currentVideoView.setFixedSize(fullScreen, 0, 0);
        int page = activity.currentPage; // Get the current page number
        hideMediaItems();
        updateMediaForPage(page);
        mediaController.updateFullscreenIcon(false);
    }

    /**
     * Video views are moved rather than hidden, while other views become invisible;
     * attachMediaItems2 later rewrites the margins and sets them visible again.
     */
    public void hideMediaItems() {
        //Hide all media for next page
        for (MediaViewEntry mediaItem : mediaItems) {
            View view = mediaItem.view;
            if (view instanceof VideoView) {
                ViewGroup.LayoutParams para = view.getLayoutParams();
                // A video view without RelativeLayout params is logged and left where it is.
                if (! (para instanceof RelativeLayout.LayoutParams)) {
                    Log.e("Alex-E", "prvHideMedia(): !(para instanceof RelativeLayout.LayoutParams)");
                    Log.e("Alex-E", "prvHideMedia(): para = " + para);
                    continue;
                }
                RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) para;
                // Margins of -10000 on both axes put the view far outside the visible layout.
                para2.setMargins(-10000, -10000, 0, 0);
                view.setLayoutParams(para2);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads the media profile for the book.
     */
    public final void loadMediaProfile() {
        // Reads data.xml from the unpacked media folder, parses it with the app's parser and
        // builds a MediaRegistry; a read failure is logged and leaves the content null for the
        // parser.
        int appId = activity.app.getAppType();
        String folder = ((LibraryData.LendFormat) book).composeUnpackMediaFolderPath2(appId, account);
        String path = folder + File.separator + "data.xml";

        String content2_2 = null;
        try {
            content2_2 = FileUtils.readFileToString(path);
        } catch (Exception e2) {
            ErrorLogger.logWithException("initMediaProfile(): e2 = ", e2, "Alex-E");
        }
        Document document = activity.app.parse(content2_2);
        MediaRegistry registry = null;
        if (document != null) {
            registry = new MediaRegistry();
            String DATALIST = "datalist";
            // Only direct children of the datalist element named data, in any letter case, become
            // items; text and other nodes are skipped.
            Node datalistNode = AppUtils.findChildByName(document, DATALIST);
            ArrayList<Node> datalist = new ArrayList();
            NodeList datals = datalistNode.getChildNodes();
            int length = datals.getLength();
            for (int i = 0; i < length; i ++) {
                Node node = datals.item(i);
                if (node.getNodeName().equalsIgnoreCase("data")) {
                    datalist.add(node);
                }
            }
            // itemsById is keyed by src, so a repeated src replaces the earlier item; idsByPage
            // collects srcs per page in a set, e.g. two items on page 4 give that page a set of
            // both srcs.
            for (Node node: datalist) {
                app.media.view.MediaItem item = new app.media.view.MediaItem(node);
                String src = item.src;
                Integer page = item.page;
                registry.itemsById.put(src, item);
                HashSet<String> ids;
                if (registry.idsByPage.containsKey(page)) {
                    ids = registry.idsByPage.get(page);
                } else {
                    ids = new HashSet<>();
                }
                ids.add(src);
                registry.idsByPage.put(page, ids);
            }
        }
        // The profile is assigned even when parsing failed, so a failed load clears any earlier
        // profile; the adapters are rebuilt only when a registry exists.
        this.profile = registry;
        if (registry != null) {
            // Media types: 1 = audio, 0 = video, 2 = web content
            audioAdapter = new MediaListAdapter(activity,
                    registry.getSortedItemsByType(1));
            videoAdapter = new MediaListAdapter(activity,
                    registry.getSortedItemsByType(0));
            activeAdapter = new MediaListAdapter(activity,
                    registry.getSortedItemsByType(2));
        } else {
            Log.e("Alex-E", "initMediaProfile(): mProfile == null");
        }

        // The flag is cleared on the UI thread whether or not loading succeeded.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloading = false;
            }
        });
    }

    /**
     * Hides the activity toolbar when a YouTube video starts playing; the other playback events
     * are ignored.
     */
    public final YouTubePlayer.PlaybackEventListener playbackListener =
            new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            activity.hideToolBar();
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onBuffering(boolean b) {

        }

        @Override
        public void onSeekTo(int i) {

        }
    };
    /**
     * Every state callback is left empty.
     */
    public final YouTubePlayer.PlayerStateChangeListener stateChangeListener =
            new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String s) {
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
        }
    };

    // Create mediaView on the view of pdf
    public final void updateMediaForPage(int page) {
        // Attaches the page's items first; in double-page mode an odd page also attaches the next
        // page, e.g. page 3 shows the items of pages 3 and 4.
        if (profile != null) {
            // Get all the media of this page
            attachMediaItems2(profile.getItemsForPage(page));

            // Dual page adds media from the after page
            if (activity.doublePage && (page % 2) != 0) {
                attachMediaItems2(profile.getItemsForPage(page + 1));
            }
            // Fullscreen sizing needs a tracked video that is playing while the flag is on; in
            // every other case the current video goes back to normal size, including when
            // fullscreen is on but the video is paused.
            if (currentVideoView != null && currentVideoView.isPlaying()
                    && viewModels.get(currentVideoView) != null && fullScreen) {
                // When turning page while in fullscreen
                MediaItem model = viewModels.get(currentVideoView);
                if (model == null) {
                    Log.e("Alex-E", "checkFullScreen(): model == null");
                } else {
                    // Portrait example: screen 1080 by 1920, item width 0.6, height 0.3, density 3
                    // gives a = 576, para2 = 576 / 0.6 + 135 = 1095 and a top margin para1 = (1920
                    // - 1095) / 2 = 412.
                    int screenWidth = AppContext.screenWidth;
                    int screenHeight = AppContext.screenHeight;
                    int para1 = 0;
                    int para2;
                    if (screenHeight > screenWidth) {
                        // Suppose height is larger than width, i.e. portrait
                        float a = ((float) screenHeight) * model.height;
                        // 全螢幕播放時,影片要在螢幕中間上下留一個空間, 自定義空間高度為 45 dp
                        para2 = (int) (a / model.width + 45 * AppContext.density);
                        para1 = (screenHeight - para2) / 2;
                    } else {
                        // Suppose width is larger than height, i.e. landscape
                        // Make height and width of the video fill the frame by default
                        para2 = screenHeight;
                    }
                    // The video spans the full screen width; the top margin centres it vertically
                    // in portrait and stays 0 in landscape.
                    RelativeLayout.LayoutParams para
                            = new RelativeLayout.LayoutParams(screenWidth, para2);
                    para.setMargins(0, para1, 0, 0);
                    if (fullScreenBackground != null) fullScreenBackground.setVisibility(View.VISIBLE);
                    mediaController.updateFullscreenIcon(true);
                    // With the portrait example, 1095 is not below 1080, so the status bar is
                    // forced on; a 1920 by 1080 landscape screen gives para2 = 1080 below 1920 and
                    // sets FLAG_FULLSCREEN.
                    if (para2 < screenWidth) {// hide the status bar in landscape
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                    // The same size goes to the view and to its surface holder so both use the
                    // computed dimensions.
                    currentVideoView.setFixedSize(true, screenWidth, para2);
                    currentVideoView.getHolder().setFixedSize(screenWidth, para2);

                    currentVideoView.setLayoutParams(para);
                }
            } else {
                // Leaving fullscreen hides the backdrop, releases the fixed size and resets the
                // controller icon.
                if (currentVideoView != null) {
                    if (fullScreenBackground != null){
                        fullScreenBackground.setVisibility(View.GONE);
                    }
                    currentVideoView.setFixedSize(false,0, 0);
                    mediaController.updateFullscreenIcon(false);
                }
            }


        }
    }
    /**
     * Creates each item's view once, then recomputes its position on every call, so page turns and
     * zoom changes move existing views rather than rebuild them.
     */
    public final void attachMediaItems2(@NonNull ArrayList<app.media.view.MediaItem> formats) {
        // This method is called by updateMediaForPage
        for (app.media.view.MediaItem format: formats) {
            // 1.1 See if media view already created
            View view = MediaItemList.findViewByFileName(mediaItems, format.src);
            if (view == null) {
                // If not created
                int appId = activity.app.getAppType();
                // Every item file is resolved relative to the unpacked media folder.
                String folder = ((LibraryData.LendFormat) book).composeUnpackMediaFolderPath2(appId, account);

                // Leaving this block with break createView skips recording the entry; view is then
                // null and the continue below skips placement, so an unknown type or unreadable
                // web file is retried on the next call.
                createView:
                {
                    // 1.2 Create media view
                    switch (format.type) {
                        case 0: // video
                        case 1: { // audio
                            // Refer to it as an OverlayVideoView from here on
                            OverlayVideoView udnVideoView;
                            // Audio gets its own platform controller; video shares the fullscreen
                            // controller and gets a poster overlay.
                            if (format.type == 1) {
                                // If it's audio
                                udnVideoView = new AudioVideoView(activity);
                                udnVideoView.setMediaController(new MediaController(activity));
                            } else {
                                // If it's video
                                String image = folder + File.separator + format.poster;
                                // The poster is decoded from the image file in the media folder,
                                // and the same drawable serves both the play and pause overlays.
                                BitmapDrawable poster = new BitmapDrawable(activity.getResources(), image);
                                udnVideoView = new OverlayVideoView(activity);
                                udnVideoView.setStatusOverlayPlay(poster);
                                udnVideoView.setStatusOverlayPause(poster);
                                udnVideoView.setMediaController(mediaController);
                            }
                            udnVideoView.setUdnVideoViewListener(activity.new AudioStateListener());
                            udnVideoView.setVideoPath(folder + File.separator + format.src);
                            // Only audio and video views go into viewModels, which fullscreen
                            // sizing consults.
                            viewModels.put(udnVideoView, format);
                            view = udnVideoView;
                        }
                        break;
                        case 2: { // web content
                            String filePath = folder + File.separator + format.src;
                            File file = new File(filePath);
                            String html;
                            try {
                                html = FileUtils.readFileToString(filePath);
                            } catch (Exception e) {
                                ErrorLogger.logWithException("createMediaItem(): e = ", e, "Alex-E");
                                view = null;
                                // An unreadable file is not recorded as a media item
                                break createView;
                            }
                            if (html.contains("www.youtube.com")) {
                                // Video content is generated from Youtube
                                if (html.contains("/embed/")) {
                                    // Extract the video id
                                    try {
                                        // The 7 skips the length of "/embed/"; the id ends at the
                                        // first "?" or quote, whichever comes first, e.g.
                                        // "/embed/abc123?rel=0" yields "abc123". With neither
                                        // present a placeholder id is used, and HTML without
                                        // "/embed/" leaves videoId unchanged.
                                        int nBeginIndex = html.indexOf("/embed/") + 7;
                                        int nEndIndex = html.indexOf("?", nBeginIndex);
                                        int nEndIndex2 = html.indexOf("\"", nBeginIndex);
                                        if (nEndIndex < 0) {
                                            nEndIndex = nEndIndex2;
                                        } else if (nEndIndex2 >= 0) {
                                            nEndIndex = Math.min(nEndIndex, nEndIndex2);
                                        }
                                        if (nEndIndex < 0) {
                                            videoId = "unknown_video_id";
                                        } else {
                                            videoId = html.substring(nBeginIndex, nEndIndex);
                                        }
                                    } catch (Exception e) {
                                        ErrorLogger.logWithException("createMediaItem(): e = ", e, "Alex-E");
                                        videoId = "unknown_video_id";
                                    }
                                }
                                // The API key comes from resources; the tag "isYoutube" marks the
                                // view for the minimum size and cueing steps below.
                                String apiKey = activity.getResources().getString(R.string.youtube_app_key);
                                YouTubePlayerView youTubePlayerView = new YouTubePlayerView(activity);
                                youTubePlayerView.initialize(apiKey, new YouTubeInitListener(this));
                                youTubePlayerView.setTag("isYoutube");
                                view = youTubePlayerView;
                            } else {
                                // Otherwise show the HTML content in a WebView
                                WebView web = new WebView(activity);
                                web.setWebChromeClient(new WebChromeClient());
                                WebSettings settings = web.getSettings();
                                settings.setJavaScriptEnabled(true);
                                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                                settings.setPluginState(WebSettings.PluginState.ON);
                                settings.setAllowFileAccess(true);
                                web.setFocusableInTouchMode(true);
                                web.getSettings().setAllowUniversalAccessFromFileURLs(false);
                                web.getSettings().setAllowFileAccessFromFileURLs(false);
                                web.getSettings().setLoadWithOverviewMode(true);
                                web.getSettings().setUseWideViewPort(true);
                                web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                web.loadDataWithBaseURL("file://" + file.getAbsolutePath(),
                                        html, "text/html", "utf-8", null);
                                view = web;
                            }
                        }
                        break;
                        default:
                            Log.e("Alex-E", "createMediaItem(): Unexpected model.getType() <" + format.type + ">");
                            view = null;
                            break createView;
                    }
                    // The entry is recorded before the view joins the layout, and only for views
                    // actually built.
                    mediaItems.add(new MediaViewEntry(format.src, view));
                }
                if (view == null) {
                    continue;
                }
                mediaLayout.addView(view);
            }

            // after create mediaView
            // set corresponding position to the media view

            // 2.1 Get dimensions of the media
            int screenWidth = AppContext.screenWidth;
            int screenHeight = AppContext.screenHeight;
            int viewWidth = (int) ((float) screenWidth * format.width);
            int viewHeight = (int) ((float) screenHeight * format.height);
            int top = (int) ((float) screenHeight * format.topLocation);
            int left = (int) ((float) screenWidth * format.leftLocation);
            // When the item's page has no rendered page entry in the PDF layout, size and margins
            // are left untouched and no bounds are recorded.
            PDFLayoutDual pdfLayoutDual = (PDFLayoutDual) activity.pdfView.exGetPdfLayout();
            PDFLayoutDual.VPageEx vPageEx = pdfLayoutDual.exGetVPageEx(format.page);

            if (vPageEx != null) {
                // 2.2 Scale to the page
                Float scaleX = (float) vPageEx.getWidth() * 1.0f / (float) screenWidth * 1.0f;
                Float scaleY = (float) vPageEx.getHeight() * 1.0f / (float) screenHeight * 1.0f;
                // 比例
                viewWidth = (int) (scaleX * (float) viewWidth);
                viewHeight = (int) (scaleY * (float) viewHeight);
                // The page's offsets for the layout's current scroll position are added, so the
                // top 192 becomes 96 plus yOffset.
                int yOffset = vPageEx.getVYEx(pdfLayoutDual.vGetY());
                int xOffset = vPageEx.getVXEx(pdfLayoutDual.vGetX());
                top = (int) (scaleY * (float) top) + yOffset;
                left = (int) (scaleX * (float) left) + xOffset;
                // 位置
                int minWidth = (int) (200 * AppContext.density);
                int minHeight = (int) (110 * AppContext.density);
                if ("isYoutube".equals(view.getTag())) {
                    viewWidth = (viewWidth < minWidth) ? minWidth : viewWidth;
                    viewHeight = (viewHeight < minHeight) ? minHeight : viewHeight;
                    if ((left + viewWidth) > screenWidth) {
                        left = (int) (screenWidth - viewWidth - 10 * AppContext.density );
                    }
                    if ((top + viewHeight) > screenHeight) {
                        top = (int) (screenHeight - viewHeight - 10 * AppContext.density);
                    }
                }

                // 2.3 Assign to layout
                RelativeLayout.LayoutParams lps;
                // A view already in mediaLayout carries params of that layout type, which are
                // reused with the new size.
                ViewGroup.LayoutParams lps0 = view.getLayoutParams();
                if (lps0 == null) {
                    lps = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                } else {
                    lps = (RelativeLayout.LayoutParams) lps0;
                    lps.width = viewWidth;
                    lps.height = viewHeight;
                }
                lps.setMargins(left, top, 0, 0);
                view.setLayoutParams(lps);

                // Bounds are stored after placement, so they match the margins just set.
                itemBounds.put(format.page + "/////" + format.src, new FloatBounds(left, top, viewWidth, viewHeight));
            }

            // 3. Handle video view post-processing
            if (view != null) {
                // Undoes the hiding done by hideMediaItems.
                view.setVisibility(View.VISIBLE);
                if ("isYoutube".equals(view.getTag())) {
                    if (youTubePlayer != null && videoId != null) {
                        youTubePlayer.cueVideo(videoId);
                    }
                }
            } else {
                Log.e("Alex-E", "attachMediaItems(): view == null");
            }
        }
    }

    /**
     * Downloads the media of the book in the background.
     */
    public static class MediaDownloadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * A weak reference lets the activity and helper be released while the download runs; each
         * phase checks for null and only logs if the helper is gone.
         */
        @NonNull
        public final WeakReference<MediaHelper> helperRef;

        /**
         * Created only by the download dialog in promptDownload.
         */
        private MediaDownloadTask(MediaHelper helper) {
            this.helperRef = new WeakReference<>(helper);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            MediaHelper mediaHelper = helperRef.get();
            if (mediaHelper == null) {
                Log.e("Alex-E", "onPreExecute(): mediaHelper == null");
            } else {
                // Marks the download in progress and shows the progress text before the background
                // work starts.
                mediaHelper.downloading = true;

                mediaHelper.progressText.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public Boolean doInBackground(Void... args2) {
            // Builds a BookSession from the helper's app, account and book and downloads the
            // media; only the two WebClient exceptions turn into false, other exceptions are not
            // caught here.
            MediaHelper mediaHelper = helperRef.get();
            if (mediaHelper == null) {
                Log.e("Alex-E", "doInBackground(): mediaHelper == null");
                return false;
            }
            boolean valid;
            BookSession session = new BookSession(
                    mediaHelper.activity.app,
                    mediaHelper.account,
                    mediaHelper.book
            );
            try {
                MediaDownloader.downloadMedia2(session);
                valid = true;
            } catch (WebClient.WebClientException | WebClient.WebClientDeprecatedException e) {
                ErrorLogger.logWithException("doInBackground(): e = ", e, "Alex-E");
                valid = false;
            }
            return valid;
        }

        @Override
        public void onPostExecute(Boolean valid) {
            // Whether the zip now exists decides the profile load, independent of the result; the
            // result only picks the snackbar message, with a null result counting as failure.
            MediaHelper mediaHelper = helperRef.get();
            if (mediaHelper == null) {
                Log.e("Alex-E", "onPostExecute(): mediaHelper == null");
            } else {
                if (mediaHelper.isMediaDownloaded()) {
                    // The media has been downloaded
                        // Load the profile if it isn't loaded yet
                    if (mediaHelper.profile == null) {
                        // An already loaded profile is kept rather than read again.
                        mediaHelper.loadMediaProfile(); }
                }
                int resId = (valid != null && valid) ?
                        R.string.download_multimedia_finished : R.string.download_multimedia_error;
                showSnackbar(mediaHelper, resId);
                // After downloading
                mediaHelper.progressText.setVisibility(View.GONE);
                mediaHelper.downloading = false;

            }
        }
    }

    /**
     * Prompt dialog to download the media of the book.
     */
    public final void promptDownload() {
        // Three outcomes: an existing zip loads the profile directly, no network shows a message,
        // and otherwise a non-cancelable dialog offers to start MediaDownloadTask.
        if (!isMediaDownloaded()) {
            if (ContextUtils.isNetworkAvailable(activity)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialogBuilder.setTitle(activity.getLocalizedString(R.string.book_has_multimedia));
                dialogBuilder.setMessage(activity.getLocalizedString(R.string.download_right_now));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(activity.getLocalizedString(R.string.enter),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        new MediaDownloadTask(MediaHelper.this).execute();
                    }
                });
                dialogBuilder.setNegativeButton(activity.getLocalizedString(R.string.cancel), null);
                dialogBuilder.show();
            } else {
                String txtCheck = activity.getLocalizedString(R.string.check_internet_connection);
                activity.set_and_show_dialog(txtCheck);
            }
        } else {
            loadMediaProfile();
        }
    }

    // A created media view and the file it shows
    public static class MediaViewEntry {
        /**
         * The src of the item this view shows, matched by findViewByFileName.
         */
        @NonNull
        public final String fileName;

        @NonNull
        public final View view;

        MediaViewEntry(String fileName, View view) {
            this.fileName = fileName;
            this.view = view;
        }
    }

    /**
     * The list of created views in creation order.
     */
    public static class MediaItemList extends ArrayList<MediaViewEntry> {
        public static final int DEFAULT_INDEX = 0;

        /**
         * Scans linearly and returns the view of the first entry whose fileName equals the key, or
         * null when none matches; the cost grows with the number of views created.
         */
        public static View findViewByFileName(MediaItemList array, String key) {
            // TODO maybe use a map
            for (MediaViewEntry item: array) {
                if (item.fileName.equals(key)) {
                    return item.view;
                }
            }
            return null;
        }
    }
}
