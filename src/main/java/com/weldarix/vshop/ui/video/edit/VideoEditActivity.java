/*
 * Plays a recorded video on a square surface, lets the user pin subtitle and product bookmarks
 * onto the timeline, then saves the result as a draft or adds it to the upload queue. onCreate
 * builds the views. surfaceCreated calls setMediaPlayer, which restores bookmarks and products
 * from the intent extras and prepares a player. onPrepared then starts a 100 ms timer that moves
 * the seekbar, and each progress change runs checkattach to find the bookmark under the playhead.
 * That call sets subtitleIndex, productIndex and productRow, which the onEvent handlers, clicks
 * and keyboard callbacks then use to edit or delete bookmarks. Saving serializes the bookmarks,
 * their rects and the adapter's products with Gson.
 */
package com.weldarix.vshop.ui.video.edit;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.dao.DraftsDaoHelper;
import com.weldarix.vshop.dao.drafts;
import com.weldarix.vshop.dao.uploadqueue;
import com.weldarix.vshop.dao.uploadqueueDaoHelper;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.BookmarkEvent;
import com.weldarix.vshop.event.UploadEvent;
import com.weldarix.vshop.model.ActionItem;
import com.weldarix.vshop.model.Bookmark;
import com.weldarix.vshop.model.ProductModel;
import com.weldarix.vshop.service.UploadService;
import com.weldarix.vshop.ui.video.videodetails.FragmentVideoPlay;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.SoftKeyboardStateHelper;
import com.weldarix.vshop.widget.SeekBar.BookmarkSeekbar;
import com.weldarix.vshop.widget.TitlePopup;
import com.weldarix.vshop.widget.titlebar.MisiTitleBar;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the seekbar, the player, the surface, clicks, touches, title search and
 * soft keyboard changes. All of these callbacks share the index fields below.
 */
public class VideoEditActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, MisiTitleBar.OnSearchListener,
        SoftKeyboardStateHelper.SoftKeyboardStateListener {
    /**
     * The one player in use. setMediaPlayer replaces it each time the surface is created, and the
     * timer task and onDestroy both lock on it.
     */
    private MediaPlayer mp;
    private ImageView play;
    private ImageView pause;
    private SurfaceView mPreview;
    private SurfaceHolder holder;
    /**
     * Holds the bookmark list and a list of rects kept in step with it. Every removal in this
     * class deletes the same index from both lists.
     */
    private BookmarkSeekbar seekbar;
    /**
     * Posts mUpdateTimeTask. onDestroy and setMediaPlayer remove its pending callbacks.
     */
    private Handler handler = new Handler();
    private Utilities utils = new Utilities();
    private TextView time_now;
    private TextView time_all;
    private RelativeLayout editsub;
    private TextView delete;
    private TextView ok;
    private EditText editText;
    private String title;
    private int edit = 1;
    /**
     * checkattach sets these to false on a hit and back to true before it returns, so they only
     * carry a value within one call.
     */
    private Boolean noSubtitleHere = true;
    private Boolean noProductHere = true;
    private TitlePopup titlePopup;
    private TextView tv;
    /**
     * Index into the seekbar bookmarks of the subtitle being edited. checknow and checkattach set
     * it, and the text watcher, ok, delete and keyboard-close paths read it. It starts at 0.
     */
    int subtitleIndex;
    /**
     * -1 means the playhead is not inside any product bookmark. onEvent(ProductModel) uses this
     * value to choose between replacing a product and adding one.
     */
    int productIndex = -1;
    /**
     * Adapter row whose hashid matched the content of bookmark productIndex in the last successful
     * lookup.
     */
    int productRow = 0;
    private EditVideoProAdapter mAdapter;
    private ListView list_view;
    /**
     * Set to 1 when the subtitle field gains focus. onSoftKeyboardClosed only tidies the subtitle
     * when it is 1. Because it is static, its value outlives this activity instance.
     */
    public static int whichedit = 0;
    private int count = 0;
    private String token;
    /**
     * Playback position saved in onPause. onResume and onPrepared restore it, and onPrepared
     * zeroes it afterwards.
     */
    private long mPosition = 0;
    private FragmentVideoPlay mVideoFragment;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    List<ProductModel> subProduct = new ArrayList<ProductModel>();
    /**
     * Draft row id. It is -1 until it comes from the "id" extra or from the first adddrafts call
     * of a new draft.
     */
    private long id = -1;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // If the Vitamio check fails, the method returns before any layout, views or listeners are
        // set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.activity_video_edit, true);
        // Order matters here: initviews assigns the views, the popup and the list that setListener
        // and initdata then use.
        initviews();
        setListener();
        initdata();
        // The lists are cleared before the surface exists, so the restore check in setMediaPlayer
        // starts from an empty list and the rects stay paired with the bookmarks.
        seekbar.getBookmarks().clear();
        seekbar.getBookmarksRect().clear();
        // Watches the root view so that onSoftKeyboardOpened and onSoftKeyboardClosed fire as the
        // keyboard shows and hides.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.rootview));
        softKeyboardStateHelper.addSoftKeyboardStateListener(this);
    }

    private void initdata() {
        // The three actions take positions 0, 1 and 2, which are the cases in showmorepop.
        // Reordering them changes what each menu item does.
        titlePopup.addAction(new ActionItem(this, "存为草稿", R.drawable.ic_launcher));
        titlePopup.addAction(new ActionItem(this, "直接发布", R.drawable.ic_launcher));
        titlePopup.addAction(new ActionItem(this, "取消", R.drawable.ic_launcher));
        // Holds the attached products. checkattach matches rows to product bookmarks by hashid.
        mAdapter = new EditVideoProAdapter(this, R.layout.item_video_edit_product);
        list_view.setAdapter(mAdapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard for the subtitle field and returns true, so the touch is consumed.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return true;

    }

    private void setListener() {
        play.setOnClickListener(this);
        pause.setOnClickListener(this);
        delete.setOnClickListener(this);
        ok.setOnClickListener(this);
        mTitleBar.getTitle_text().setOnClickListener(this);
    }

    private void initviews() {
        setTitleRight("下一步", this);
        setTitleLeftMenu(R.drawable.back, this);
        mTitleBar.showSearchBar("请输入视频标题（少于15字）", this);
        mTitleBar.changesizesearch();
        titlePopup = new TitlePopup(this, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv = (TextView) findViewById(R.id.title_right_menu);
        seekbar = (BookmarkSeekbar) findViewById(R.id.timeline);
        seekbar.setOnSeekBarChangeListener(this);
        mPreview = (SurfaceView) findViewById(R.id.surface);
        time_now = (TextView) findViewById(R.id.time_now);
        time_all = (TextView) findViewById(R.id.time_all);
        delete = (TextView) findViewById(R.id.delete);
        ok = (TextView) findViewById(R.id.ok);
        editsub = (RelativeLayout) findViewById(R.id.editsub);
        // Width and height both come from MisiHelper.getWidth(), so the preview is square.
        int width = MisiHelper.getWidth();
        int height = MisiHelper.getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mPreview.setLayoutParams(lp);
        holder = mPreview.getHolder();
        // With this callback, the player is only built in surfaceCreated, once the surface exists
        // to display on.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        play = (ImageView) findViewById(R.id.play);
        pause = (ImageView) findViewById(R.id.pause);

        editText = (EditText) findViewById(R.id.editText);
        list_view = (ListView) findViewById(R.id.list);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including the programmatic setText calls in checkattach
                // and the "addsub" event. It needs subtitleIndex to be a valid index into the
                // bookmarks at that moment.
                seekbar.getBookmarks().get(subtitleIndex).setContent(editText.getText().toString());
                seekbar.getHintDelegate().changesubtext("结束字幕");
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus means the user is editing the subtitle, so the ok and delete
                // buttons appear.
                if (hasFocus) {
                    whichedit = 1;
                    ok.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //EventBus 事件回调
    public void onEvent(Object event) {
        // Events are told apart by their toString value. An object whose string matches none of
        // the five names does nothing here.
        if (event.toString().equals("addsub")) {
            //开始添加字幕
            editsub.setVisibility(View.VISIBLE);
            // Mark state 1 is the subtitle kind that checknow and checkattach look for. Product
            // bookmarks use 0.
            seekbar.addBookmark(mp.getCurrentPosition(), 1);
            editText.requestFocus();
            MisiHelper.displaySoftFromWindow(editText);
            checknow();
            // checknow must run before setText(""), because setText fires afterTextChanged, which
            // writes into the bookmark at subtitleIndex. Running it first makes that write land on the
            // subtitle bookmark just added, not on an older one.
            editText.setText("");
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        whichedit = 1;
                        ok.setVisibility(View.VISIBLE);
                        delete.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (event.toString().equals("endsub")) {
            //结束字幕
            seekbar.addBookmark(mp.getCurrentPosition(), 1);
        }
        if (event.toString().equals("addpro")) {
            //选择要添加的商品
            Intent intent = new Intent(this, ChoiceProductActivity.class);
            // Only opens ChoiceProductActivity; nothing in this method waits for a result.
            startActivity(intent);
        }
        if (event.toString().equals("endpro")) {
            // Adds a mark-state 0 bookmark at the current position without touching productIndex.
            seekbar.addBookmark(mp.getCurrentPosition(), 0);
        }
        if (event.toString().equals("delete_pro")) {
            // productRow and productIndex must still hold the row and bookmark picked by the last
            // checkattach.
            mAdapter.remove(productRow);
            seekbar.getBookmarks().remove(productIndex);
            seekbar.getBookmarksRect().remove(productIndex);
            // Removing an entry shifts every later bookmark down by one. So the marks are redrawn
            // and checkattach runs again to recompute productIndex, productRow and subtitleIndex.
            seekbar.refreshmark();
            seekbar.getHintDelegate().changeprotext("添加商品");
            checkattach();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            // Takes the same lock as the timer task, then stops the timer before releasing the
            // player.
            synchronized (mp) {
                handler.removeCallbacks(mUpdateTimeTask);
                mp.release();
            }
        }
    }

    private void setMediaPlayer() {
        Intent intent = getIntent();
        Gson gson = new Gson();
        // Long.parseLong throws NumberFormatException if the "id" extra is not a number.
        if (intent.getStringExtra("id") != null) {
            id = Long.parseLong(intent.getStringExtra("id"));
        }
        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
            // A passed-in title fills both the search bar and the title text.
            mTitleBar.showSearchBar(title, this);
            mTitleBar.setTitleText(title);
        }
        //视频传递进入的参数
        if (intent.getStringExtra("bookmarks") != null && seekbar.getBookmarks().size() == 0) {
            ArrayList<Bookmark> bookmarks = gson.fromJson(intent.getStringExtra("bookmarkrect"), new TypeToken<List<Bookmark>>() {
            }.getType());
            ArrayList<Rect> bookmarkRects = gson.fromJson(intent.getStringExtra("bookmarks"), new TypeToken<List<Rect>>() {
            }.getType());
            ArrayList<ProductModel> products = gson.fromJson(intent.getStringExtra("products"), new TypeToken<List<ProductModel>>() {
            }.getType());
            mAdapter.addAll(products);
            seekbar.setBookmarksRect(bookmarkRects);
            seekbar.setBookmarks(bookmarks);
            seekbar.refreshmark();
        }

        Uri uri = Uri.parse(intent.getStringExtra("output"));
        // A surface created again gets a new player: the old one and its timer go first.
        if (mp != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            mp.release();
        }
        mp = new MediaPlayer();
        try {
            mp.setDataSource(getApplicationContext(), uri);
            mp.setDisplay(holder);
            mp.setOnPreparedListener(this);
            mp.setOnSeekCompleteListener(this);
            mp.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void updateProgressBar() {
        // The first tick comes after 100 ms. Each run posts itself again, so one chain runs until
        // removeCallbacks stops it.
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // Locks the same player object that onDestroy releases under the same lock.
                synchronized (mp) {
                    long totalDuration = mp.getDuration();
                    long currentDuration = mp.getCurrentPosition();
                    time_now.setText(StringUtils.generateTime(mp.getCurrentPosition()));
                    int progress = utils.getProgressPercentage(
                            currentDuration, totalDuration);
                    // A changed value fires onProgressChanged with fromUser false, which runs
                    // checkattach on every tick that moves the bar.
                    seekbar.setProgress(progress);
                    // Running this task again after 100 milliseconds
                    handler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        // Saved so that onResume, or onPrepared after a new surface, can seek back to the same
        // point.
        mPosition = mp.getCurrentPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A position of 0 is treated as nothing saved, so the player is left where it is.
        if (mPosition > 0) {
            mp.seekTo((int) mPosition);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While the video plays, the seekbar hint popup is hidden and kept hidden.
        if (mp.isPlaying()) {
            seekbar.getHintDelegate().setPopupAlwaysShown(false);
            seekbar.getHintDelegate().hidePopup();
        }
        // Only a user drag seeks the player. Progress set by the timer arrives with fromUser
        // false, so it causes no seek and no feedback loop.
        if (fromUser) {
            mp.seekTo(utils.progressToTimer(progress, mp.getDuration()));
        }
        checkattach();
    }

    /**
     * Scale from player milliseconds to seekbar pixel offset, used by checkattach and createdata.
     * It stays 0 until a BookmarkEvent arrives.
     */
    private float persec;

    public void onEvent(BookmarkEvent event) {
        persec = event.getPositionPerSecond();
    }

    public void onEvent(ProductModel pro) {
        // productIndex is not -1 only while checkattach has found the playhead inside a product
        // bookmark. In that case the product at row productRow and that bookmark's hashid are replaced,
        // and no new bookmark is added.
        if (productIndex != -1) {
            mAdapter.set(productRow, pro);
            seekbar.getBookmarks().get(productIndex).setContent(pro.getHashid());
        } else {
            mAdapter.add(pro);
            // checknowpro finds the bookmark just added by its exact time. That bookmark then
            // takes the product's hashid, which checkattach later matches against adapter rows.
            seekbar.addBookmark(mp.getCurrentPosition(), 0);
            checknowpro();
            seekbar.getBookmarks().get(productIndex).setContent(pro.getHashid());
        }
    }

    private void checknow() {
        for (int i = 0; i < seekbar.getBookmarks().size(); i++) {
            // 字幕标记
            if ((seekbar.getBookmarks().get(i).mark_state == 1)) {
                // This is an exact match against the current player position, so the player must
                // still be where addBookmark was called. If nothing matches, subtitleIndex keeps its
                // previous value.
                if ((seekbar.getBookmarks().get(i).getTime_milsec() == mp.getCurrentPosition())) {
                    subtitleIndex = i;
                    break;
                }
            }
        }
    }

    private void checknowpro() {
        for (int i = 0; i < seekbar.getBookmarks().size(); i++) {
            // 商品标记
            if ((seekbar.getBookmarks().get(i).mark_state == 0)) {
                if ((seekbar.getBookmarks().get(i).getTime_milsec() == mp.getCurrentPosition())) {
                    productIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Hit test: x = position × persec + paddingLeft / 2 (integer division) + 6dp, and a bookmark
     * is under the playhead when rectleft <= x <= rectright. For example, with position 2000 ms,
     * persec 0.05, paddingLeft 30 and 6dp equal to 18 px, x = 100 + 15 + 18 = 133, so a bookmark
     * spanning 120..160 is a hit. The first match in list order wins.
     */
    private void checkattach() {
        if (seekbar.getBookmarks().size() != 0) {
            for (int i = 0; i < seekbar.getBookmarks().size(); i++) {
                // 字幕标记
                if ((seekbar.getBookmarks().get(i).mark_state == 1)) {
                    // The left comparison truncates the position term to int before adding the
                    // 6dp. The right comparison keeps it as a float.
                    if ((seekbar.getBookmarks().get(i).getRectleft() <=
                            ((int) ((mp.getCurrentPosition() * persec) + (seekbar.getPaddingLeft() / 2))) + MisiHelper.dipToPx(this, 6))) {
                        if ((((mp.getCurrentPosition() * persec) + (seekbar.getPaddingLeft() / 2)) + MisiHelper.dipToPx(this, 6)) <= seekbar.getBookmarks().get(i).getRectright()) {
                            noSubtitleHere = false;
                            subtitleIndex = i;
                            break;
                        }
                    }
                }
            }

        }
        if (!noSubtitleHere) {
            // An existing subtitle opens read-style: the panel shows without ok or delete. The
            // setText call writes the same content back into the bookmark through
            // afterTextChanged, because subtitleIndex already points at it.
            editsub.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            editText.setText(seekbar.getBookmarks().get(subtitleIndex).getContent());
            seekbar.getHintDelegate().changesubtext("结束字幕");
        } else {
            // Outside every subtitle, the panel is hidden and the hint offers to add one.
            editsub.setVisibility(View.GONE);
            seekbar.getHintDelegate().changesubtext("添加字幕");
        }
        //查询完字幕再查询商品
        if (seekbar.getBookmarks().size() != 0) {
            for (int i = 0; i < seekbar.getBookmarks().size(); i++) {
                // 商品标记
                if ((seekbar.getBookmarks().get(i).mark_state == 0)) {
                    if ((seekbar.getBookmarks().get(i).getRectleft() <=
                            ((int) ((mp.getCurrentPosition() * persec) + (seekbar.getPaddingLeft() / 2))) + MisiHelper.dipToPx(this, 6))) {
                        if ((((mp.getCurrentPosition() * persec) + (seekbar.getPaddingLeft() / 2)) + MisiHelper.dipToPx(this, 6)) <= seekbar.getBookmarks().get(i).getRectright()) {
                            noProductHere = false;
                            productIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        // Any exception in the row lookup or the selection is swallowed. In that case the product
        // hint text is left unchanged.
        if (!noProductHere) {
            try {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    // The row is found by comparing the hashid with the bookmark content. If no
                    // row matches, productRow keeps its old value.
                    if (mAdapter.getItem(i).getHashid().
                            equals(seekbar.getBookmarks().get(productIndex).getContent())) {
                        productRow = i;
                        break;
                    }
                }
                mAdapter.setSelectItem(productRow);
                mAdapter.notifyDataSetChanged();
                list_view.setSelection(productRow);
                seekbar.getHintDelegate().changeprotext("结束商品");
            } catch (Exception e) {

            }
        } else {
            // When the playhead is in no product bookmark, productIndex is reset to -1, which
            // later sends onEvent(ProductModel) down the add path. subtitleIndex is not reset by a
            // miss.
            productIndex = -1;
            mAdapter.setSelectItem(productIndex);
            mAdapter.notifyDataSetChanged();
            list_view.setSelection(0);
            seekbar.getHintDelegate().changeprotext("添加商品");
        }
        //重置标志
        noProductHere = true;
        noSubtitleHere = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The hint popup stays hidden during a drag and comes back when the drag ends.
        seekbar.getHintDelegate().setPopupAlwaysShown(false);
        seekbar.getHintDelegate().hidePopup();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekbar.getHintDelegate().setPopupAlwaysShown(true);
        seekbar.getHintDelegate().showPopup();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting and then pausing leaves the player paused, so playback waits for the play
        // button.
        mp.start();
        mp.pause();
        if (mPosition > 0) {
            mp.seekTo((int) mPosition);
        } else {
            mp.seekTo(100);
        }
        // Cleared so that a later prepare without an onPause in between goes back to the default
        // seek.
        mPosition = 0;
        // 开始更新进度
        updateProgressBar();
        // The seekbar gets the duration now, while initpersec runs 300 ms later on a separate
        // handler.
        seekbar.setVideoDuration(mp.getDuration());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                seekbar.initpersec();
            }
        }, 300L);
        time_all.setText(StringUtils.generateTime(mp.getDuration()));
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                mp.start();
                pause.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
                break;
            case R.id.pause:
                if (mp.isPlaying()) {
                    mp.pause();
                }
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                break;
            case R.id.delete:
                seekbar.getHintDelegate().changesubtext("添加字幕");
                // A non-empty subtitle is removed 300 ms later, using subtitleIndex as it is when the
                // delay ends. An empty one is removed by onSoftKeyboardClosed after the keyboard
                // hides, because whichedit is 1 while editing.
                if (!editText.getText().toString().isEmpty()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            editsub.setVisibility(View.INVISIBLE);
                            seekbar.getBookmarks().remove(subtitleIndex);
                            seekbar.getBookmarksRect().remove(subtitleIndex);
                            seekbar.refreshmark();
                        }
                    }, 300L);
                }
                MisiHelper.hideSoftInputFromWindow(this);
                break;
            case R.id.ok:
                // An empty subtitle only resets the hint here. Its bookmark is removed in
                // onSoftKeyboardClosed once the keyboard hides, because whichedit is 1 while
                // editing.
                if (editText.getText().toString().isEmpty()) {
                    seekbar.getHintDelegate().changesubtext("添加字幕");
                } else {
                    seekbar.getBookmarks().get(subtitleIndex).setContent(editText.getText().toString());
                }
                MisiHelper.hideSoftInputFromWindow(this);
                break;
            case R.id.title_cancel:
                finish();
                break;
            case R.id.title_text:
                // Reopens the search bar prefilled with the current title, so the user can edit
                // it.
                mTitleBar.showSearchBar(mTitleBar.titletext(), this);
                mTitleBar.changesizesearch();
                break;
            case R.id.title_right_menu:
                // The right button has two roles. When its text equals R.string.sure, it confirms
                // the title typed in the search bar; any other text opens the action popup.
                if (tv.getText().equals(getString(R.string.sure))) {
                    if (!mTitleBar.searchtext().isEmpty()) {
                        mTitleBar.hideSearchBar();
                        setTitleText(mTitleBar.searchtext(), getResources().getColor(R.color.white));
                        setTitleRight("下一步", this);
                    } else {
                        MisiHelper.toast_custom("标题不能为空", R.drawable.emotion_sad);
                    }
                } else {
                    showmorepop();
                }
        }
    }

    private void showmorepop() {
        titlePopup.show(findViewById(R.id.title_right_menu));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                switch (position) {

                    case 0:
                        // id is -1 only before the first save, so the toast reports either a new
                        // draft or a changed one.
                        if (id == -1) {
                            MisiHelper.toast_custom("已成功加入草稿箱", R.drawable.emotion_right);
                        } else {
                            MisiHelper.toast_custom("已成功修改草稿箱", R.drawable.emotion_right);
                        }
                        adddrafts();
                        EventBus.getDefault().post(UploadEvent.CHANGE_EVENT);
                        break;
                    case 1:
                        // Publishing needs a non-empty title in the title bar.
                        if (mTitleBar.getTitle_text().getText().toString().isEmpty()) {
                            MisiHelper.toast_custom("标题不能为空", R.drawable.emotion_sad);
                        } else {
                            Intent intent = new Intent(VideoEditActivity.this, UploadService.class);
                            intent.putExtra("output", getIntent().getStringExtra("output"));
                            // The service takes the title from the intent extra when present,
                            // while saveQuene always stores the title bar text.
                            if (getIntent().getStringExtra("title") != null) {
                                intent.putExtra("title", getIntent().getStringExtra("title"));
                            } else {
                                intent.putExtra("title", mTitleBar.getTitle_text().getText().toString());
                            }
                            // A draft that is published leaves the drafts.
                            if (id != -1) {
                                DraftsDaoHelper.getInstance().deleteData(id);
                            }
                            // If the upload queue already holds any row, this video is only queued
                            // with isupload false. Otherwise the upload service is started and the
                            // row is stored with true.
                            if (uploadqueueDaoHelper.getInstance().getTotalCount() != 0) {
                                saveQuene(false);
                                EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
                                MisiHelper.toast_custom("您的视频正在队列中，请到我的视频中查看具体进度", R.drawable.emotion_right);
                            } else {
                                startService(intent);
                                saveQuene(true);
                                EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
                                MisiHelper.toast_custom("您的视频正在上传，请到我的视频中查看具体进度", R.drawable.emotion_right);
                            }
                            finish();
                        }
                        break;
                    case 2:
                        //什么也不做
                        break;
                }
            }
        });
    }

    public void saveQuene(Boolean isUpload) {
        Gson gson = new Gson();
        uploadqueue queue = new uploadqueue();
        // Bookmarks go through createdata, so end times are written before serializing. The rects
        // are stored as they are.
        queue.setBookmarks(gson.toJson(createdata()));
        queue.setBookmartrect(gson.toJson(seekbar.getBookmarksRect()));
        queue.setTitle(mTitleBar.getTitle_text().getText().toString());
        queue.setIsupload(isUpload);
        queue.setPercent("0");
        // Unlike adddrafts, the queue row carries an empty product string and a starting percent
        // of "0".
        queue.setProduct("");
        queue.setUser(MisiHelper.getuser().getDetial().getHashid());
        queue.setVideopath(getIntent().getStringExtra("output"));
        queue.setVideothumb(getIntent().getStringExtra("thumb"));
        uploadqueueDaoHelper.getInstance().addData(queue);
    }

    @Override
    public boolean onSearch(String searchInputText) {
        // Empty input leaves the search bar open and only hides the keyboard.
        if (!searchInputText.isEmpty()) {
            mTitleBar.hideSearchBar();
            setTitleText(mTitleBar.searchtext(), getResources().getColor(R.color.white));
            setTitleRight("下一步", this);
        }
        MisiHelper.hideSoftInputFromWindow(this);
        return false;
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        seekbar.getHintDelegate().setPopupAlwaysShown(false);
        seekbar.getHintDelegate().hidePopup();
    }

    @Override
    public void onSoftKeyboardClosed() {
        // Closing the keyboard brings the hint popup back, which onSoftKeyboardOpened had hidden.
        seekbar.getHintDelegate().setPopupAlwaysShown(true);
        seekbar.getHintDelegate().showPopup();
        if (whichedit == 1) {
            editText.clearFocus();
            seekbar.requestFocus();
            // An empty subtitle is dropped: its bookmark and rect go right away, and the panel is
            // hidden 300 ms later.
            if (editText.getText().toString().isEmpty()) {
                seekbar.getHintDelegate().changesubtext("添加字幕");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                            editsub.setVisibility(View.INVISIBLE);
                    }
                }, 300L);
                seekbar.getBookmarks().remove(subtitleIndex);
                seekbar.getBookmarksRect().remove(subtitleIndex);
                seekbar.refreshmark();
            }
            ok.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);

        }
    }

    public ArrayList<Bookmark> createdata() {
        ArrayList<Bookmark> temp = seekbar.getBookmarks();
        for (int i = 0; i < temp.size(); i++) {
            // End time = (rectright − (rectleft − time × persec)) / persec, truncated to int,
            // minus 1200. For example, with time 2000, persec 0.05, rectleft 120 and rectright
            // 160: 160 − (120 − 100) = 140, 140 / 0.05 = 2800, and 2800 − 1200 = 1600.
            temp.get(i).setEndtime((int) (((temp.get(i).getRectright() - (temp.get(i).getRectleft()-(temp.get(i).getTime_milsec() * persec))) / persec)) - 1200);
        }
        return seekbar.getBookmarks();
    }

    public void adddrafts() {

        Intent intent = getIntent();
        Gson gson = new Gson();
        drafts dra = new drafts();
        dra.setBookmarks(gson.toJson(createdata()));
        dra.setBookmartrect(gson.toJson(seekbar.getBookmarksRect()));
        dra.setUser(MisiHelper.getuser().getDetial().getHashid());
        dra.setVideopath(intent.getStringExtra("output"));
        dra.setVideothumb(getIntent().getStringExtra("thumb"));
        dra.setTitle(mTitleBar.getTitle_text().getText().toString());
        // Products are copied from the adapter rows in display order and stored as JSON with the
        // draft.
        List<ProductModel> productModels = new ArrayList<ProductModel>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            productModels.add(mAdapter.getItem(i));
        }
        dra.setProduct(gson.toJson(productModels));
        // An existing id is set on the row, so the row carries the same draft key.
        if (id != -1) {
            dra.setId(id);
        }
        DraftsDaoHelper.getInstance().addData(dra);
        // For a new draft, the inserted row's id is kept. A second save in the same session then
        // takes the id != -1 path, and the menu shows the "modified" toast.
        if (intent.getStringExtra("id") == null) {
            id = dra.getId();
        }

    }

}
