/*
 * Shows one status image or video full screen, lets the user step through others of the same kind,
 * and set, save, share or favorite the item on view. onCreate reads the opened file, the full path
 * list and the buttons to show from the launching intent. It keeps only paths in the opened file's
 * media group and hands off to either the image switcher or the video player. Every media button
 * and both viewers read the current item as filePaths at the shared counter's position. An
 * interstitial ad is requested on open and shown as soon as it loads.
 */
package com.valletix.statussaver.activities;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valletix.statussaver.R;
import com.valletix.statussaver.database.FavoriteEntity;
import com.valletix.statussaver.database.RoomHelper;
import com.valletix.statussaver.interfaces.TaskCompleted;
import com.valletix.statussaver.utils.CounterHelper;
import com.valletix.statussaver.utils.GestureHelper;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.List;
import com.valletix.statussaver.widgets.ButtonWithIcon;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Expects intent extras "path" (the opened file), "filePaths" (an ArrayList of candidate paths)
 * and "visibleButtons" (an ArrayList of button ids); without extras it toasts and finishes.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Only one of imageSwitcher and videoView is shown, chosen by the opened file's extension; the
     * other is set to GONE.
     */
    private ImageSwitcher imageSwitcher;
    private VideoView videoView;
    private ImageButton ibBack;
    /**
     * bwiSave is only made VISIBLE here when "btnSave" is listed in the intent; otherwise it keeps
     * whatever visibility the layout gives it.
     */
    private ButtonWithIcon bwiSetStatus, bwiSave, bwiShare, bwiFavorite, bwiUnFavorite;
    /**
     * Holds only paths matching the opened file's media group, in intent order; the counter's
     * value is the index into this list for every action.
     */
    private List<String> filePaths;
    /**
     * Taken from CounterHelper.getInstance(), so its position is shared state, set up again by
     * each viewer setup method before use.
     */
    private CounterHelper counter;
    /**
     * Set only when "btnFavorite" is listed, and read by evalFavButtonVisibility to decide whether
     * to look up favorites or hide both favorite buttons.
     */
    private boolean showFavButton = false;

    /**
     * Holds a loaded interstitial until it is shown, then is set back to null; it is also null
     * after a failed load.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup ends in an error toast without finishing, so a partly set up
        // screen can stay open.
        try {
            // going fullscreen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // setting content and properties
            setContentView(R.layout.activity_player);
            // get intent
            Intent intent = getIntent();
            if (intent != null) {
                // get parameters from intent
                Bundle parameters = intent.getExtras();
                if (parameters != null) {
                    // Defaults to an empty string, which matches none of the extension checks
                    // below, so no viewer is set up in that case.
                    String currentFile = parameters.getString("path", "");

                    // populate and bind events
                    populateProps();
                    bindEvents();
                    setUpAds();

                    // get visible buttons
                    Serializable buttons = intent.getSerializableExtra("visibleButtons");
                    if (buttons instanceof ArrayList) {
                        ArrayList<String> visibleButtons = (ArrayList<String>) buttons;
                        for (String viewId : visibleButtons) {
                            if (viewId.equals("btnSave"))
                                bwiSave.setVisibility(VISIBLE);
                            if (viewId.equals("btnFavorite")) {
                                showFavButton = true;
                                // Uses the opened file's path directly, which is why it can run
                                // before filePaths is filled below.
                                evalFavButtonVisibility(currentFile);
                            }
                        }
                    }

                    // get file paths
                    filePaths = new List<>();
                    List<String> allFilePaths = new List<>();
                    Serializable paths = intent.getSerializableExtra("filePaths");

                    // If this extra is missing or not an ArrayList, filePaths stays empty, indexOf
                    // returns -1 and the viewer setup relies on isBetweenRange to reject it.
                    if (paths instanceof ArrayList)
                        allFilePaths.addAll((ArrayList<String>) paths);

                    // setup image switcher or video player
                    if (currentFile.endsWith(".jpg") || currentFile.endsWith(".png")) {

                        // For example, opening "a.jpg" with paths [a.jpg, b.mp4, c.png] leaves
                        // filePaths as [a.jpg, c.png], with the opened file at index 0.
                        for (String filePath : allFilePaths)
                            if (filePath.endsWith(".png") || filePath.endsWith(".jpg"))
                                filePaths.add(filePath);

                        setupImageSwitcher(currentFile);
                    } else if (currentFile.endsWith(".mp4")) {
                        for (String filePath : allFilePaths)
                            if (filePath.endsWith(".mp4"))
                                filePaths.add(filePath);

                        setupVideoPlayer(currentFile);
                    }

                } else {
                    Helper.getInstance().makeToast("Something went wrong!");
                    finish();
                }
            } else {
                Helper.getInstance().makeToast("Something went wrong!");
                finish();
            }
        } catch (Exception error) {
            Helper.getInstance().makeErrorToast(error);
        }
    }

    /**
     * Must run after setContentView; before it findViewById returns null and every later view call
     * would fail.
     */
    private void populateProps() {
        imageSwitcher = findViewById(R.id.image_switcher);
        videoView = findViewById(R.id.video_view);
        ibBack = findViewById(R.id.ib_back);
        bwiSetStatus = findViewById(R.id.bwi_set_status);
        bwiSave = findViewById(R.id.bwi_save);
        bwiShare = findViewById(R.id.bwi_share);
        bwiFavorite = findViewById(R.id.bwi_favorite);
        bwiUnFavorite = findViewById(R.id.bwi_unfavorite);
        filePaths = new List<>();
        counter = CounterHelper.getInstance();
    }

    private void bindEvents() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bwiSetStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each handler resolves the current item at click time, so it always acts on
                    // whatever image or video the counter points at now.
                    setStatus(filePaths.get(counter.getCounter()));
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

        bwiSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String filePath = filePaths.get(counter.getCounter());
                    File file = new File(filePath);
                    if (file.exists()) {
                        // The target directory is the external storage root plus the local_path
                        // string resource; a missing source file is skipped silently.
                        String localPath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.local_path);
                        Helper.getInstance().saveFileToLocal(PlayerActivity.this, filePath, localPath);
                    }
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });

        bwiShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    shareFile(filePaths.get(counter.getCounter()));
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });


        bwiFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FavoriteEntity favoriteEntity = new FavoriteEntity();
                    favoriteEntity.setPath(filePaths.get(counter.getCounter()));
                    // The callback re-reads the counter, so the buttons are refreshed for the item
                    // on view when the insert finishes, which may differ from the one favorited if
                    // the user moved on.
                    RoomHelper.getInstance().insertFavorite(PlayerActivity.this, favoriteEntity, new TaskCompleted() {
                        @Override
                        public void TaskSuccessful(Object object) {
                            try {
                                evalFavButtonVisibility(filePaths.get(counter.getCounter()));
                            } catch (Exception e) {
                                Helper.getInstance().makeErrorToast(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });


        bwiUnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Deletes by the current path and, like the insert, refreshes the favorite
                    // buttons for the item on view when the task reports success.
                    RoomHelper.getInstance().deleteFavoriteByPath(PlayerActivity.this, filePaths.get(counter.getCounter()), new TaskCompleted() {
                        @Override
                        public void TaskSuccessful(Object object) {
                            try {
                                evalFavButtonVisibility(filePaths.get(counter.getCounter()));
                            } catch (Exception e) {
                                Helper.getInstance().makeErrorToast(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
    }

    /**
     * Positions the counter on the opened video within filePaths, wires next and previous
     * controls, and starts playback; an out-of-range position toasts and finishes.
     */
    private void setupVideoPlayer(String currentFile) {
        imageSwitcher.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);

        // For three videos the bounds are 0 and 2; opening the second one passes indexOf 1 to
        // increaseBy.
        counter.setIsRound(0, filePaths.size() - 1);
        counter.increaseBy(filePaths.indexOf(currentFile));
        if (counter.isBetweenRange()) {
            final String videoPath = filePaths.get(counter.getCounter());
            if (!TextUtils.isEmpty(videoPath)) {
                MediaController mediaController = new MediaController(videoView.getContext());
                mediaController.setAnchorView(videoView);
                mediaController.setPadding(0, 0, 0, 0);
                // adding next previous button handlers
                mediaController.setPrevNextListeners(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    nextVideo();
                                } catch (Exception e) {
                                    Helper.getInstance().makeErrorToast(e);
                                }
                            }

                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    prevVideo();
                                } catch (Exception e) {
                                    Helper.getInstance().makeErrorToast(e);
                                }
                            }

                        }
                );


                videoView.setMediaController(mediaController);
                // The path is parsed directly as a Uri and playback begins on the video at the
                // counter's position.
                videoView.setVideoURI(Uri.parse(videoPath));
                videoView.requestFocus();
                videoView.start();
            }
        } else {
            Helper.getInstance().makeToast("Something went wrong!");
            finish();
        }
    }

    /**
     * Moves the counter forward, loads the video at the new position, refreshes the favorite
     * buttons for it and restarts playback.
     */
    private void nextVideo() {
        counter.increase();
        String videoPath = filePaths.get(counter.getCounter());
        videoView.setVideoURI(Uri.parse(videoPath));

        // video eligible for favorite
        evalFavButtonVisibility(videoPath);

        videoView.start();
    }

    /**
     * Mirror of nextVideo that moves the counter back one position before loading and playing.
     */
    private void prevVideo() {
        counter.decrease();
        String videoPath = filePaths.get(counter.getCounter());
        videoView.setVideoURI(Uri.parse(videoPath));

        // video eligible for favorite
        evalFavButtonVisibility(videoPath);

        videoView.start();
    }

    /**
     * Positions the counter on the opened image, fills the switcher's views with it and attaches
     * swipe handling; an out-of-range position toasts and finishes.
     */
    private void setupImageSwitcher(String currentFile) {
        imageSwitcher.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);

        counter.setIsRound(0, filePaths.size() - 1);
        counter.increaseBy(filePaths.indexOf(currentFile));
        if (counter.isBetweenRange()) {
            final String absolutePath = filePaths.get(counter.getCounter());
            if (!TextUtils.isEmpty(absolutePath)) {
                // image switcher
                imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        ImageView imageView = new ImageView(PlayerActivity.this);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setLayoutParams(
                                new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT
                                )
                        );
                        imageView.setImageBitmap(BitmapFactory.decodeFile(absolutePath));
                        return imageView;
                    }
                });

                // gesture helper
                GestureHelper.getInstance(this, imageSwitcher, new GestureHelper.onGestureListener() {
                    @Override
                    public void onSwipeLeft() {
                        imageSwitcher.setInAnimation(PlayerActivity.this, R.anim.slide_in_right);
                        imageSwitcher.setOutAnimation(PlayerActivity.this, R.anim.slide_out_left);
                        nextImage();
                    }

                    @Override
                    public void onSwipeRight() {
                        imageSwitcher.setInAnimation(PlayerActivity.this, R.anim.slide_in_left);
                        imageSwitcher.setOutAnimation(PlayerActivity.this, R.anim.slide_out_right);
                        prevImage();
                    }
                });
            }
        } else {
            Helper.getInstance().makeToast("Something went wrong!");
            finish();
        }
    }

    /**
     * Moves the counter forward, shows the image at the new position and refreshes the favorite
     * buttons for it.
     */
    private void nextImage() {
        counter.increase();
        String currentFilePath = filePaths.get(counter.getCounter());
        imageSwitcher.setImageURI(Uri.parse(currentFilePath));

        // image eligible for favorite
        evalFavButtonVisibility(currentFilePath);
    }

    /**
     * Mirror of nextImage that moves the counter back one position.
     */
    private void prevImage() {
        counter.decrease();
        String prevFilePath = filePaths.get(counter.getCounter());
        imageSwitcher.setImageURI(Uri.parse(prevFilePath));

        // image eligible for favorite
        evalFavButtonVisibility(prevFilePath);
    }


    /**
     * When favorites are enabled, looks up the path and shows exactly one of the favorite or
     * unfavorite buttons; otherwise hides both, which also applies on every navigation step.
     */
    private void evalFavButtonVisibility(String currentFile) {
        if (showFavButton)
            RoomHelper.getInstance().getFavoriteByPath(currentFile, new TaskCompleted() {
                @Override
                public void TaskSuccessful(final Object object) {
                    try {
                        // runOnUiThread runs the change at once when already on the UI thread and
                        // queues it otherwise, so the lookup callback may arrive on any thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A non-null result means a favorite row exists for the path,
                                    // so only the unfavorite button is offered.
                                    if (object != null) {
                                        bwiUnFavorite.setVisibility(VISIBLE);
                                        bwiFavorite.setVisibility(GONE);
                                    } else {
                                        bwiFavorite.setVisibility(VISIBLE);
                                        bwiUnFavorite.setVisibility(GONE);
                                    }
                                } catch (Exception e) {
                                    Helper.getInstance().makeErrorToast(e);
                                }
                            }
                        });

                    } catch (Exception e) {
                        Helper.getInstance().makeErrorToast(e);
                    }
                }
            });
        else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        bwiFavorite.setVisibility(GONE);
                        bwiUnFavorite.setVisibility(GONE);
                    } catch (Exception e) {
                        Helper.getInstance().makeErrorToast(e);
                    }
                }
            });
    }

    /**
     * Sends the file through a chooser with a MIME type taken from its name; if the file no longer
     * exists nothing happens.
     */
    private void shareFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(getMimeType(file.getName()));
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // fix for URI on nougat and above
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        }
    }

    /**
     * Sends the current file straight to the messaging app package named below, or toasts if that
     * app is not installed; a missing file does nothing.
     */
    private void setStatus(String path) {
        File statusFile = new File(path);
        if (statusFile.exists()) {
            boolean isWhatsAppInstalled = Helper.getInstance().isAppInstalled("com.whatsapp");
            if (isWhatsAppInstalled) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + statusFile.getAbsolutePath()));
                intent.setType(getMimeType(path));
                // Setting the package limits the send to that one app, so no chooser is shown.
                intent.setPackage("com.whatsapp");
                // fix for URI on nougat and above
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                startActivity(intent);
            } else {
                Helper.getInstance().makeToast("WhatsApp is not installed.");
            }
        }
    }

    /**
     * Maps the text from the last dot onward to a MIME type: "a.png" gives ".png" and "image/png",
     * while "a.jpeg" gives ".jpeg" and an empty string.
     */
    public static String getMimeType(String fileName) {
        String type = "";
        // A name with no dot makes lastIndexOf return -1, and substring(-1) throws
        // StringIndexOutOfBoundsException.
        String filePart = fileName.substring(fileName.lastIndexOf("."));
        switch (filePart) {
            case ".jpg":
                type = "image/jpg";
                break;
            case ".png":
                type = "image/png";
                break;
            case ".mp4":
                type = "video/mp4";
                break;
        }
        return type;
    }

    /**
     * Initializes the Mobile Ads SDK and loads an interstitial; the ad is shown as soon as loading
     * succeeds, once per activity creation.
     */
    private void setUpAds() {
        // init mobile ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous, so the ad can appear over the viewer at any point after the
        // activity opens.
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        // The content callback is attached before showing so the field is cleared
                        // once the ad has been displayed.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                        if (mInterstitialAd != null) {
                            // The ad is shown the moment it loads rather than held for a later
                            // action.
                            mInterstitialAd.show(PlayerActivity.this);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load leaves no ad to show, and nothing in this class requests
                        // another one.
                        mInterstitialAd = null;
                    }
                });
    }
}
