/*
 * Shows one game as a full-width header (cover, description, period, top three entries, allowed
 * formats, follow button) above a two-column staggered list of its entries. The game comes first
 * from the serialized "gameData" intent extra and is drawn from that cached copy at once. It is
 * then replaced by the copy fetched from /v1/game/info. The static adapter and header holder read
 * it only through a GameProvider, so they always see the latest object. A floating menu offers a
 * create action per allowed format, and onActivityResult routes the picked picture, photo or
 * recorded video by request code into the matching create screen.
 */
package com.evratia.yabiyabi.fragment.entry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.dd.processbutton.iml.ActionProcessButton;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.sdk.result.EditorResult;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evratia.yabiyabi.AudioPlayer;
import com.evratia.yabiyabi.CreateImageEntryActivity;
import com.evratia.yabiyabi.CreateTextEntryActivity;
import com.evratia.yabiyabi.CreateVideoEntryActivity;
import com.evratia.yabiyabi.EntryActivity;
import com.evratia.yabiyabi.GameCommentActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.PopupActivity;
import com.evratia.yabiyabi.PopupAudioCaptureActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserActivity;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.util.ChooserUtil;
import com.evratia.yabiyabi.util.Delete;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyPrettyTime;
import com.evratia.yabiyabi.util.MyToast;
import com.evratia.yabiyabi.util.Report;
import com.evratia.yabiyabi.util.Share;
import com.evratia.yabiyabi.viewholder.AudioEntrySmallViewHolder;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plugs the game screen into the endless-list base class by supplying the layout, a two-span
 * layout manager and the adapter, and handles clicks on the comment button and every create action
 * itself.
 */
public class GameFragment extends AbsEndlessRecyclerFragment implements View.OnClickListener {

    /**
     * Current game, set from the intent in onCreate and later swapped whole by getInfo; never
     * merged field by field, and read by the adapter through the provider built in createAdapter.
     */
    GameData gameData;

    protected Toolbar toolbar;
    protected ImageView status_toolbar_background;
    protected ImageView toolbar_shadow;

    /**
     * Fixed colour loaded in onCreate; reused as the primary colour, as the drawable behind the
     * status bar and toolbar, and on KitKat and later as the root view background.
     */
    protected int mMutedColor;

    private View create_text;
    private View create_image_from_file;
    private View create_image_from_capture;
    private View create_audio_from_capture;
    private View create_video_from_capture;
    TextView statistics_commentCount;
    TextView finishTime;
    /**
     * Floating menu holding the create actions; hidden on every cache update and shown again only
     * by updateGameInfo for a running, valid game.
     */
    private FloatingActionsMenu create;

    @Override
    protected int getLayoutId() {
        return R.layout.game;
    }

    @Override
    public int getPrimaryColor() {
        return mMutedColor;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The header and footer rows call setFullSpan so they cross both columns while entry rows
        // take one each.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present: onViewCreated, updateGameCacheInfo and the options menu all
        // dereference gameData directly.
        gameData = (GameData) getActivity().getIntent().getSerializableExtra("gameData");
        mMutedColor = getResources().getColor(R.color.black_87_bold);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.comment).setOnClickListener(this);
        statistics_commentCount = (TextView) view.findViewById(R.id.statistics_commentCount);
        finishTime = (TextView) view.findViewById(R.id.finishTime);
        create = (FloatingActionsMenu) view.findViewById(R.id.create);
        create_text = view.findViewById(R.id.create_text);
        create_image_from_file = view.findViewById(R.id.create_image_from_file);
        create_image_from_capture = view.findViewById(R.id.create_image_from_capture);
        create_audio_from_capture = view.findViewById(R.id.create_audio_from_capture);
        create_video_from_capture = view.findViewById(R.id.create_video_from_capture);
        create_text.setOnClickListener(this);
        create_image_from_file.setOnClickListener(this);
        create_image_from_capture.setOnClickListener(this);
        create_audio_from_capture.setOnClickListener(this);
        create_video_from_capture.setOnClickListener(this);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Transparent so the header cover shows through; the visible backing comes from
        // status_toolbar_background, whose image alpha the scroll listener drives.
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setContentInsetsRelative(getResources().getDimensionPixelSize(R.dimen.dp72), getResources().getDimensionPixelSize(R.dimen.dp72));

        toolbar_shadow = (ImageView) view.findViewById(R.id.toolbar_shadow);
        // Both start fully transparent to match the list resting at the top; the scroll listener
        // raises them toward 255.
        toolbar_shadow.setImageAlpha(0);
        status_toolbar_background = (ImageView) view.findViewById(R.id.status_toolbar_background);
        status_toolbar_background.setImageAlpha(0);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] positions = new int[2];
                ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(positions);
                // The arrays here and in onResume hold one slot per span, so they must match the
                // span count of 2 set in createLayoutManager. StaggeredGridLayoutManager throws
                // IllegalArgumentException if the array is smaller than the span count. Once
                // either column's first visible item is past the header at position 0, the bars
                // are fully opaque.
                if (Math.max(positions[0], positions[1]) > 0) {
                    toolbar_shadow.setImageAlpha(255);
                    status_toolbar_background.setImageAlpha(255);
                } else {
                    // The toolbar shadow and status background fade in as the header cover scrolls
                    // under the toolbar. The scroll offset is scaled to 0..255 across the cover
                    // height (screen width * 10 / 16, as in the header) minus dp56, and capped at
                    // 255.
                    // For a 1080 px screen with dp56 at 168 px: 675 - 168 = 507, so an offset of
                    // 253 gives alpha 127, and any offset of 507 or more gives 255. The divisor
                    // must stay positive; zero throws ArithmeticException.
                    toolbar_shadow.setImageAlpha(Math.min(recyclerView.computeVerticalScrollOffset() * 255 /
                            (MyApp.getInstance().getScreenWidth() * 10 / 16 - getResources().getDimensionPixelSize(R.dimen.dp56)), 255));
                    status_toolbar_background.setImageAlpha(Math.min(recyclerView.computeVerticalScrollOffset() * 255 /
                            (MyApp.getInstance().getScreenWidth() * 10 / 16 - getResources().getDimensionPixelSize(R.dimen.dp56)), 255));
                }
            }
        });

        // When the launching intent asks for it and the game has started (status above 0), scroll
        // to position 1, the first entry after the header at position 0; games not yet started
        // stay on the header.
        if (getActivity().getIntent().getBooleanExtra("scrollToEntry", false) && gameData.status > 0) {
            mListView.smoothScrollToPosition(1);
        }

        // Fill the screen from the cached copy first so nothing waits on the network; getInfo then
        // replaces it with fresh data.
        updateGameCacheInfo();

        getInfo();
    }

    /**
     * Fills the views outside the list from gameData. The comment count is blank when zero. The
     * finish line is picked in order: deleted, waiting until the follower threshold is reached
     * (status 0), already ended, or ending later, compared against the current time. If no case
     * applies (non-zero status and no finishTime), the old text stays. Example: a finishTime one
     * day ahead shows the pretty time followed by the "ends" suffix.
     */
    private void updateGameCacheInfo() {
        statistics_commentCount.setText(gameData.statistics.commentCount == 0 ? "" : gameData.statistics.commentCount + "");
        if (gameData.invalid) {
            finishTime.setText("该比赛已删除");
        } else if (gameData.status == 0) {
            finishTime.setText("关注人数达到" + MyApp.getInstance().getGameStartThreshold() + "时自动开始");
        } else if (gameData.finishTime != null) {
            if (Calendar.getInstance().getTime().after(gameData.finishTime)) {
                finishTime.setText("已结束 " + MyPrettyTime.formatPretty(gameData.finishTime));
            } else {
                finishTime.setText(MyPrettyTime.formatPretty(gameData.finishTime) + " 结束");
            }
        }

        // The status background is an ImageView; its drawable is the muted colour and its image
        // alpha, set by the scroll listener, decides how much of it shows.
        status_toolbar_background.setImageDrawable(new ColorDrawable(mMutedColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getView().setBackgroundColor(mMutedColor);
        }
        getActivity().setTitle(gameData.title);
        // 初始都不可见，getInfo()->updateGameInfo()会make visible
        create.setVisibility(View.GONE);
    }

    /**
     * Full update after a fetch. It reruns the cache update, which hides the menu, then shows the
     * menu again only for status 1 on a valid game. Next it shows only the create actions whose
     * codes appear in allowFormats: 0 text, 1 image from file and from camera, 2 audio, 3 video.
     * Any other code is ignored.
     */
    private void updateGameInfo() {
        updateGameCacheInfo();
        if (gameData.status == 1 && !gameData.invalid) {
            create.setVisibility(View.VISIBLE);
        }
        // Reset every action first so a format dropped since the previous fetch does not leave its
        // button visible.
        create_text.setVisibility(View.GONE);
        create_image_from_file.setVisibility(View.GONE);
        create_image_from_capture.setVisibility(View.GONE);
        create_audio_from_capture.setVisibility(View.GONE);
        create_video_from_capture.setVisibility(View.GONE);
        for (int allowFormat : gameData.allowFormats) {
            switch (allowFormat) {
                case 0:
                    create_text.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    create_image_from_file.setVisibility(View.VISIBLE);
                    create_image_from_capture.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    create_audio_from_capture.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    create_video_from_capture.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Rebinds only the header row so it picks up the new game without reloading entries.
        mAdapter.notifyItemChanged(0);
    }

    /**
     * Fetches the game by id and, on success, parses the "game" object with Gson and swaps it in.
     * A failure is ignored, so the cached copy stays on screen. Called from onViewCreated,
     * pull-to-refresh, a request-code-0 result and after a follow that starts the game.
     */
    private void getInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameData._id);
        Http.get(MyApp.getHost() + "/v1/game/info", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject game = response.optJSONObject("game");
                // init() runs before the field is replaced, so the adapter's provider never hands
                // the adapter an uninitialised object. The adapter always reads the field through the
                // provider, so it sees the new object without being rebuilt.
                GameData gameData = MyApp.getInstance().getGson().fromJson(game.toString(), GameData.class);
                gameData.init();
                GameFragment.this.gameData = gameData;
                updateGameInfo();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each create action collapses the menu after launching its screen; in the camera branch
        // the early breaks skip the collapse, so the menu stays open when no capture starts.
        switch (v.getId()) {
            case R.id.comment:
                GameCommentActivity.start(this, gameData);
                break;
            case R.id.create_text:
                CreateTextEntryActivity.start(this, gameData);
                create.collapse();
                break;
            case R.id.create_image_from_file:
                ChooserUtil.chooseImage(this, "选择图片");
                create.collapse();
                break;
            case R.id.create_image_from_capture:
                // Camera flow: check that some app handles the intent, create the target file,
                // pass its uri as EXTRA_OUTPUT and start a chooser with request code 21. The photo
                // is written to that file, so onActivityResult rebuilds its uri from
                // mCurrentPhotoPath.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                    MyToast.show("没有可用的相机", Gravity.CENTER);
                    break;
                }
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile == null) {
                    MyToast.show("没有内存卡或存储空间不足", Gravity.CENTER);
                    break;
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                Intent chooser = Intent.createChooser(takePictureIntent, "拍照");
                startActivityForResult(chooser, 21);
                create.collapse();
                break;
            case R.id.create_audio_from_capture:
                PopupAudioCaptureActivity.start(this, gameData);
                create.collapse();
                break;
            case R.id.create_video_from_capture:
                // Stop audio playback before the recorder opens so the two do not play over each
                // other.
                AudioPlayer.getInstance().setPlayWhenReady(false);
                QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);
                // Request code 23 is matched in onActivityResult, which reads the recorded video
                // from EditorResult; a recording error only shows a long toast with the message
                // and code.
                qupaiService.showRecordPage(getActivity(),
                        23, false, new FailureCallback() {

                            @Override
                            public void onFailure(int errorCode /*错误代码*/, String errorMessage /* 错误信息*/) {
                                Toast.makeText(getActivity(),"onFailure:" + errorMessage + "CODE" + errorCode,Toast.LENGTH_LONG).show();
                            }//录制错误回调
                        });
                create.collapse();
                break;
        }
    }

    /**
     * "file:" uri string of the latest camera target, written by createImageFile just before the
     * camera starts and read back for request code 21.
     */
    String mCurrentPhotoPath;

    /**
     * Creates an empty .jpg in the public Pictures directory named from the package name plus
     * "_temp" and a random part added by createTempFile, so repeated captures do not overwrite
     * each other; throws IOException when the file cannot be made.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = getActivity().getPackageName() + "_temp";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        //return the image file
        return image;
    }

    /**
     * Entry list adapter for this game. The header uses the game_header layout bound by
     * ViewHolder, and other rows come from EntrySmallAdapter. Pages load from /v1/game/entry/list
     * with the game id. It keeps only the provider, never a GameData of its own.
     */
    static public class GameRecyclerAdapter extends EntrySmallAdapter {

        GameProvider gameProvider;

        GameRecyclerAdapter(GameProvider gameProvider) {
            this.gameProvider = gameProvider;
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads both the entry list through super and the game details; the
            // attached fragment must be a GameFragment for the cast.
            super.onRefresh();
            ((GameFragment) fragment).getInfo();
        }

        @Override
        protected boolean needHighBottom() {
            return true;
        }

        @Override
        protected int getHighBottomHeight() {
            // Height of the tall bottom row: the list's measured height minus its top and bottom
            // padding and dp88. Example: a 1920 px list with no padding and dp88 at 264 px gives
            // 1656 px.
            return fragment.mListView.getMeasuredHeight() - fragment.mListView.getPaddingTop() - fragment.mListView.getPaddingBottom() - fragment.getResources().getDimensionPixelSize(R.dimen.dp88);
        }

        @Override
        protected String getApi() {
            return "/v1/game/entry/list";
        }

        @Override
        protected Map<String, Object> getExtraParams() {
            Map<String, Object> params = super.getExtraParams();
            // The id is read through the provider on each request, so list pages always use the
            // current game object.
            params.put("gameId", gameProvider.getGame()._id);
            return params;
        }

        @Override
        public int getHeaderItemViewType() {
            // The layout id doubles as the header view type, which onCreateHeaderViewHolder
            // inflates directly.
            return R.layout.game_header;
        }

        @Override
        public MyViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder;
            // Footer rows (no more, reload, loading) span both columns; entry rows keep a single
            // column.
            if (viewType == getNoMoreId() || viewType == getReloadId() || viewType == getLoadingId()) {
                holder = super.onCreateViewHolder(parent, viewType);
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            } else {
                holder = super.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        /**
         * Header holder: wires every click once in the constructor and binds all fields from the
         * provider's current game in onBind, keeping the expand state in its own fields.
         */
        static public class ViewHolder extends MyViewHolder {

            GameRecyclerAdapter adapter;

            ViewHolder(View view, final GameRecyclerAdapter adapter) {
                super(view);
                this.adapter = adapter;
                StaggeredGridLayoutManager.LayoutParams rowLayoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // The header spans both columns and carries a negative right margin of dp4.
                rowLayoutParams.setMargins(0, 0, -adapter.fragment.getResources().getDimensionPixelSize(R.dimen.dp4), 0);
                rowLayoutParams.setFullSpan(true);
                View avatar_wrapper = view.findViewById(R.id.avatar_wrapper);
                ViewGroup.LayoutParams layoutParams = avatar_wrapper.getLayoutParams();
                // The cover is 10/16 of the screen width, e.g. 675 px on a 1080 px screen. The
                // toolbar fade in onScrolled uses the same ratio.
                layoutParams.height = MyApp.getInstance().getScreenWidth() * 10 / 16;
                avatar_wrapper.setLayoutParams(layoutParams);
                avatar_lg_pre = (ImageView) view.findViewById(R.id.avatar_lg_pre);
                avatar_lg = (ImageView) view.findViewById(R.id.avatar_lg);
                avatar_lg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the cover opens the full cover image of the game current at tap
                        // time.
                        PopupActivity.start(adapter.fragment, adapter.gameProvider.getGame().cover);
                    }
                });
                description = view.findViewById(R.id.description);
                holder_nickname = view.findViewById(R.id.holder_nickname);
                holder_nickname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserActivity.start(adapter.fragment, adapter.gameProvider.getGame().holder);
                    }
                });
                period = view.findViewById(R.id.period);


                expand = view.findViewById(R.id.expand);
                collapse = view.findViewById(R.id.collapse);
                expanded = view.findViewById(R.id.expanded);
                collapsed = view.findViewById(R.id.collapsed);
                expand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expand and collapse only flip isExpanded and rebind the header; onBind
                        // applies the visibility.
                        isExpanded = true;
                        adapter.notifyItemChanged(0);
                    }
                });
                collapse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isExpanded = false;
                        adapter.notifyItemChanged(0);
                    }
                });

                statistics_entryCount = view.findViewById(R.id.statistics_entryCount);
                topEntry_wrapper = view.findViewById(R.id.topEntry_wrapper);
                topEntry_0 = view.findViewById(R.id.topEntry_0);
                topEntry_user_avatar_0 = (ImageView) view.findViewById(R.id.topEntry_user_avatar_0);
                topEntry_user_nickname_0 = (TextView) view.findViewById(R.id.topEntry_user_nickname_0);
                topEntry_statistics_likeCount_0 = (TextView) view.findViewById(R.id.topEntry_statistics_likeCount_0);
                topEntry_1 = view.findViewById(R.id.topEntry_1);
                topEntry_user_avatar_1 = (ImageView) view.findViewById(R.id.topEntry_user_avatar_1);
                topEntry_user_nickname_1 = (TextView) view.findViewById(R.id.topEntry_user_nickname_1);
                topEntry_statistics_likeCount_1 = (TextView) view.findViewById(R.id.topEntry_statistics_likeCount_1);
                topEntry_2 = view.findViewById(R.id.topEntry_2);
                topEntry_user_avatar_2 = (ImageView) view.findViewById(R.id.topEntry_user_avatar_2);
                topEntry_user_nickname_2 = (TextView) view.findViewById(R.id.topEntry_user_nickname_2);
                topEntry_statistics_likeCount_2 = (TextView) view.findViewById(R.id.topEntry_statistics_likeCount_2);

                topEntry_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index is read from the game current at tap time, not from the game
                        // seen at bind time.
                        EntryActivity.start(adapter.fragment, adapter.gameProvider.getGame().topEntryList.get(0));
                    }
                });
                topEntry_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EntryActivity.start(adapter.fragment, adapter.gameProvider.getGame().topEntryList.get(1));
                    }
                });
                topEntry_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EntryActivity.start(adapter.fragment, adapter.gameProvider.getGame().topEntryList.get(2));
                    }
                });

                allow_text = (ImageView) view.findViewById(R.id.allow_text);
                allow_image = (ImageView) view.findViewById(R.id.allow_image);
                allow_audio = (ImageView) view.findViewById(R.id.allow_audio);
                allow_video = (ImageView) view.findViewById(R.id.allow_video);

                follow = (ActionProcessButton) view.findViewById(R.id.follow);
                follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while the holder has no adapter position, such as
                        // during removal.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            // Optimistic update: flip followed and adjust the count at once,
                            // rebind, then post; the failure handler flips both back. Example: 7
                            // followers, not followed, becomes followed with 8, and returns to 7
                            // if the post fails.
                            adapter.gameProvider.getGame().followed = !adapter.gameProvider.getGame().followed;
                            adapter.gameProvider.getGame().statistics.followCount += adapter.gameProvider.getGame().followed ? 1 : -1;
                            // Captured so the rollback changes this same object even if getInfo
                            // has swapped gameData in the meantime.
                            final GameData game = adapter.gameProvider.getGame();
                            // True only when this follow lifts a not-yet-started game exactly to
                            // the start threshold. Example: threshold 10, count 9 becomes 10. On
                            // success the game is refetched to pick up its new status and finish
                            // time. An unfollow never matches because followed must be true.
                            final boolean startedByMyself = adapter.gameProvider.getGame().status == 0 && adapter.gameProvider.getGame().followed
                                    && adapter.gameProvider.getGame().statistics.followCount == MyApp.getInstance().getGameStartThreshold();
                            adapter.notifyItemChanged(0);
                            Map<String, Object> params = new HashMap<>();
                            params.put("targetId", adapter.gameProvider.getGame()._id);
                            // true asks the server to follow, false to unfollow, matching the
                            // already flipped local state.
                            params.put("isCreate", adapter.gameProvider.getGame().followed);
                            Http.post(MyApp.getHost() + "/v1/game/follow", params, new Http.Listener() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    if (startedByMyself) {
                                        ((GameFragment) adapter.fragment).getInfo();
                                    }
                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    game.followed = !game.followed;
                                    game.statistics.followCount += game.followed ? 1 : -1;
                                    adapter.notifyItemChanged(0);
                                }
                            });
                        }
                    }
                });
            }

            ImageView avatar_lg_pre;
            ImageView avatar_lg;
            View description;
            View holder_nickname;
            View period;
            View expand;
            View collapse;
            View expanded;
            View collapsed;
            /**
             * hasExpanded records that the details have been shown expanded at least once, while
             * isExpanded is the current state; both outlive rebinds of this holder.
             */
            boolean hasExpanded;
            boolean isExpanded;

            View statistics_entryCount;
            View topEntry_wrapper;
            View topEntry_0;
            ImageView topEntry_user_avatar_0;
            TextView topEntry_user_nickname_0;
            TextView topEntry_statistics_likeCount_0;
            View topEntry_1;
            ImageView topEntry_user_avatar_1;
            TextView topEntry_user_nickname_1;
            TextView topEntry_statistics_likeCount_1;
            View topEntry_2;
            ImageView topEntry_user_avatar_2;
            TextView topEntry_user_nickname_2;
            TextView topEntry_statistics_likeCount_2;

            public ImageView allow_text;
            public ImageView allow_image;
            public ImageView allow_audio;
            public ImageView allow_video;

            ActionProcessButton follow;

            @Override
            public void onBind(int position) {
                super.onBind(position);

                // The thumbnail loads with a placeholder under the full cover, which loads with
                // none, so the thumbnail stays visible until the cover arrives.
                Picasso.with(adapter.fragment.getActivity()).load(adapter.gameProvider.getGame().coverThumb).placeholder(R.drawable.image_loading_bg).fit().centerCrop().into(avatar_lg_pre);
                Picasso.with(adapter.fragment.getActivity()).load(adapter.gameProvider.getGame().cover).noPlaceholder().fit().centerCrop().into(avatar_lg);
                bindView(description, adapter.gameProvider.getGame().description);
                bindView(holder_nickname, adapter.gameProvider.getGame().holder.nickname);
                // Period text is blank for negative status, shows days only before the start, and
                // shows days plus start and finish once started. duration / 24 gives the day
                // count, e.g. 72 gives 3.
                if (adapter.gameProvider.getGame().status < 0) {
                    bindView(period, "");
                } else if (adapter.gameProvider.getGame().status == 0) {
                    bindView(period, adapter.gameProvider.getGame().duration / 24 + "天");
                } else {
                    bindView(period, adapter.gameProvider.getGame().duration / 24 + "天，" + MyPrettyTime.format(adapter.gameProvider.getGame().startTime) + " - " + MyPrettyTime.format(adapter.gameProvider.getGame().finishTime));
                }


                // Shows expanded when isExpanded is set, and also on the first bind of a game with
                // status 0, which sets both flags. Otherwise it shows collapsed. Trace: status 0
                // first bind gives expanded; after a collapse tap hasExpanded is true, so it stays
                // collapsed. Status 1 stays collapsed until expand is tapped.
                if (!isExpanded && (hasExpanded || adapter.gameProvider.getGame().status != 0)) {
                    expanded.setVisibility(View.GONE);
                    collapsed.setVisibility(View.VISIBLE);
                } else {
                    expanded.setVisibility(View.VISIBLE);
                    collapsed.setVisibility(View.GONE);
                    hasExpanded = true;
                    isExpanded = true;
                }

                bindView(statistics_entryCount, adapter.gameProvider.getGame().statistics.entryCount);
                // The top-entry section shows only once the game has started (status above 0).
                if (adapter.gameProvider.getGame().status <= 0) {
                    topEntry_wrapper.setVisibility(View.GONE);
                } else {
                    topEntry_wrapper.setVisibility(View.VISIBLE);
                }
                // Three slots, each filled only when topEntryList is long enough; empty slots are
                // INVISIBLE so the row keeps its spacing. The first avatar loads at size 32, the
                // others at 28.
                if (adapter.gameProvider.getGame().topEntryList.size() > 0) {
                    bindView(topEntry_user_avatar_0, adapter.gameProvider.getGame().topEntryList.get(0).user.avatar, 32, R.drawable.avatar_round);
                    bindView(topEntry_user_nickname_0, adapter.gameProvider.getGame().topEntryList.get(0).user.nickname);
                    bindView(topEntry_statistics_likeCount_0, adapter.gameProvider.getGame().topEntryList.get(0).statistics.likeCount);
                    topEntry_0.setVisibility(View.VISIBLE);
                } else {
                    topEntry_0.setVisibility(View.INVISIBLE);
                }
                if (adapter.gameProvider.getGame().topEntryList.size() > 1) {
                    bindView(topEntry_user_avatar_1, adapter.gameProvider.getGame().topEntryList.get(1).user.avatar, 28, R.drawable.avatar_round);
                    bindView(topEntry_user_nickname_1, adapter.gameProvider.getGame().topEntryList.get(1).user.nickname);
                    bindView(topEntry_statistics_likeCount_1, adapter.gameProvider.getGame().topEntryList.get(1).statistics.likeCount);
                    topEntry_1.setVisibility(View.VISIBLE);
                } else {
                    topEntry_1.setVisibility(View.INVISIBLE);
                }
                if (adapter.gameProvider.getGame().topEntryList.size() > 2) {
                    bindView(topEntry_user_avatar_2, adapter.gameProvider.getGame().topEntryList.get(2).user.avatar, 28, R.drawable.avatar_round);
                    bindView(topEntry_user_nickname_2, adapter.gameProvider.getGame().topEntryList.get(2).user.nickname);
                    bindView(topEntry_statistics_likeCount_2, adapter.gameProvider.getGame().topEntryList.get(2).statistics.likeCount);
                    topEntry_2.setVisibility(View.VISIBLE);
                } else {
                    topEntry_2.setVisibility(View.INVISIBLE);
                }

                // Same reset-then-show pass as updateGameInfo, but a null allowFormats leaves
                // every icon hidden and image is a single icon.
                allow_text.setVisibility(View.GONE);
                allow_image.setVisibility(View.GONE);
                allow_audio.setVisibility(View.GONE);
                allow_video.setVisibility(View.GONE);
                if (adapter.gameProvider.getGame().allowFormats != null) {
                    for (int format : adapter.gameProvider.getGame().allowFormats) {
                        switch (format) {
                            case 0:
                                allow_text.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                allow_image.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                allow_audio.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                allow_video.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
                // Progress 100 gives the button its followed look. Before the start (status 0 or
                // below) the count carries the threshold, e.g. 7 of 10 shows "7/10".
                if (adapter.gameProvider.getGame().followed) {
                    follow.setProgress(100);
                    follow.setText("已关注 " + adapter.gameProvider.getGame().statistics.followCount + (adapter.gameProvider.getGame().status <= 0 ? "/" + MyApp.getInstance().getGameStartThreshold() : ""));
                } else {
                    follow.setProgress(0);
                    follow.setText("关注 " + adapter.gameProvider.getGame().statistics.followCount + (adapter.gameProvider.getGame().status <= 0 ? "/" + MyApp.getInstance().getGameStartThreshold() : ""));
                }
            }
        }

        /**
         * Lets the static adapter and holder fetch the fragment's current game on each use instead
         * of holding a copy.
         */
        public interface GameProvider {
            GameData getGame();
        }
    }

    @Override
    protected EntrySmallAdapter createAdapter() {
        // The provider reads the field on every call, so swapping gameData in getInfo needs no new
        // adapter.
        return new GameRecyclerAdapter(new GameRecyclerAdapter.GameProvider() {
            @Override
            public GameData getGame() {
                return gameData;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 reloads both the entry list and the game details.
            if (requestCode == 0) {
                refresh();
                getInfo();
            }
            // Code 11 takes the uri from the returned data, and code 21 rebuilds it from the file
            // handed to the camera. Both open CreateImageEntryActivity for this game.
            if (requestCode == 11 || requestCode == 21) {
                Uri uri = null;
                if (requestCode == 21 && mCurrentPhotoPath != null) {
                    uri = Uri.parse(mCurrentPhotoPath);
                }
                if (requestCode == 11) {
                    uri = data.getData();
                }
                CreateImageEntryActivity.start(this, gameData, uri);
            }
            if (requestCode == 23) {
                // The recorder result gives a plain path, prefixed with "file:" to form a uri,
                // plus the clip duration.
                CreateVideoEntryActivity.start(this, gameData, Uri.parse("file:" + new EditorResult(data).getPath()), new EditorResult(data).getDuration());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The game's holder gets the action_game_self menu; every other user gets action_game.
        if (TextUtils.equals(MyApp.getInstance().getUserData()._id, gameData.holder._id)) {
            inflater.inflate(R.menu.action_game_self, menu);
        } else {
            inflater.inflate(R.menu.action_game, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.share:
                // The share image is attached only when coverThumb is non-empty; the title is
                // wrapped in '#' marks.
                final UMImage image = TextUtils.isEmpty(gameData.coverThumb) ? null : new UMImage(getActivity(), gameData.coverThumb);
                Share.show(getActivity(), "#" + gameData.title + "# - 来自呀比呀比", gameData.description, "http://share.example/game/" + gameData._id, image);
                return true;
            case R.id.report:
                Report.show(getActivity(), gameData);
                return true;
            case R.id.delete:
                // A started game cannot be deleted from here; the toast is shown and the item
                // still counts as handled.
                if (gameData.status > 0) {
                    MyToast.show("比赛已开始，如需删除请联系客服");
                    return true;
                }
                Delete.show(getActivity(), gameData);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // for audioPlayer
        try {
            // Rebinds every audio entry holder in the visible range so it reflects the player
            // state after returning. The range runs from the smaller first position to the larger
            // last position across both columns, e.g. firsts {2,3} and lasts {7,8} give 2 through
            // 8. Any exception is printed and ignored.
            int[] firstPositions = new int[2];
            ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(firstPositions);
            int[] lastPositions = new int[2];
            ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(lastPositions);
            for (int i = Math.min(firstPositions[0], firstPositions[1]); i <= Math.max(lastPositions[0], lastPositions[1]); i++) {
                RecyclerView.ViewHolder viewHolder = mListView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof AudioEntrySmallViewHolder) {
                    mAdapter.notifyItemChanged(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
