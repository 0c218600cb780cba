/*
 * Shows a paged list of messages fetched from /v1/message/list, and picks one of two row holders
 * for each item by its numeric newsType. For the news types listed in getDataItemViewType,
 * MultiSubjectsViewHolder fills in a verb caption, an optional object line and an optional quoted
 * complement. Its taps open the first subject's profile or game, or go by newsType to a game, an
 * entry or a two-choice dialog that views or replies to a comment. Two of those dialogs first
 * fetch the comment's target game or entry from the server. Every other news type falls back to
 * ViewHolder, which only prints the type number.
 */
package com.evratia.yabiyabi.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.yabiyabi.CreateCommentActivity;
import com.evratia.yabiyabi.EntryActivity;
import com.evratia.yabiyabi.GameActivity;
import com.evratia.yabiyabi.MessageUserActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserActivity;
import com.evratia.yabiyabi.model.EntryCommentData;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.GameCommentData;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.model.MessageData;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;
import com.evratia.yabiyabi.viewholder.MultiSubject;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Endless-list fragment for messages; it only supplies the adapter and reacts to one activity
 * result.
 */
public class MessageFragment extends AbsEndlessRecyclerFragment {
    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new MessageRecyclerAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing to super first keeps the base fragment's own result handling. After that, only
        // request code 1 with RESULT_OK shows the comment-success toast, and any other code or a
        // cancelled result is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    MyToast.show("评论成功", Gravity.CENTER);
                    break;
            }
        }
    }

    /**
     * Adapter over MessageData items; it also owns the dialog label arrays used by its row
     * holders.
     */
    public static class MessageRecyclerAdapter extends MyRecyclerAdapter<MessageData> {
        @Override
        protected RecyclerView.ItemDecoration getItemDecoration() {
            // The divider is transparent and one unit thick, so it only adds a thin gap between
            // rows over the list_bg background.
            return new HorizontalDividerItemDecoration.Builder(fragment.getActivity()).colorResId(R.color.transparent).size(1).build();
        }

        @Override
        public int getBackgroundColorId() {
            return R.color.list_bg;
        }

        @Override
        protected String getListKey() {
            return "messageList";
        }

        @Override
        protected String getDataName() {
            return "消息";
        }

        @Override
        protected String getApi() {
            // Path relative to the host, in the same form as the MyApp.getHost() + path URLs built
            // further down.
            return "/v1/message/list";
        }

        /**
         * The view type returned here is a layout resource id, and onCreateDataViewHolder inflates
         * it directly. For example, newsType 2304 gives R.layout.message_item and a
         * MultiSubjectsViewHolder, while 2202 gives message_item_default and a plain ViewHolder. A
         * news type added here also needs a case in MultiSubjectsViewHolder.onBind, or its row
         * keeps whatever the base bind leaves.
         */
        @Override
        public int getDataItemViewType(int position) {
            // news types shown with the detailed message layout
            switch (getItem(position).newsType) {
                case 2201:
                case 2301:
                case 2304:
                case 2401:
                case 2404:
                case 2405:
                case 2701:
                case 2801:
                case 3003:
                case 3004:
                case 3401:
                    return R.layout.message_item;
                default:
                    return R.layout.message_item_default;
            }
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            // Because the view type is itself the layout id, inflate(viewType, ...) loads the
            // matching layout. attachToRoot is false because RecyclerView attaches the row itself.
            switch (viewType) {
                case R.layout.message_item:
                    return new MultiSubjectsViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false));
                default:
                    return new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
            }
        }

        /**
         * Index 0 (view details) and index 1 (reply directly) must stay in this order, because
         * each dialog's onClick switches on the clicked index with cases 0 and 1.
         */
        final String[] game_comment_items = {"查看详情", "直接回复"};

        final String[] entry_comment_items = {"查看详情", "直接回复"};

        /**
         * Row holder for the detailed layout: a header of subjects, a verb, an optional object
         * line (media tag plus name) and an optional quoted complement. Listeners are set once in
         * the constructor and read the current item at click time, so they stay correct when the
         * holder is recycled.
         */
        class MultiSubjectsViewHolder extends MultiSubject {

            /**
             * Container for the object line; onBind hides it for news types that have no object.
             */
            View object;
            TextView object_mediaType;
            TextView object_name;
            TextView complement_name;

            @Override
            public MessageData getMessage() {
                // Overrides the base hook with the item at this holder's current adapter position,
                // not the position it was first bound at.
                return getItem(getAdapterPosition());
            }

            MultiSubjectsViewHolder(View v) {
                super(v);
                // Tapping the header acts on the first subject only, so the message must carry at
                // least one subject.
                v.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() is NO_POSITION while the holder is being removed or
                        // re-laid out, and the tap is dropped then.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            MessageData item = getItem(getAdapterPosition());
                            // subject type 2 is a user, 3 is a game
                            if (item.subjects.get(0).type == 2) {
                                // With exactly one user subject, the profile opens directly from
                                // the id, nickname and avatar key. With several,
                                // MessageUserActivity receives the message id and subjectCount to
                                // list them instead.
                                if (item.subjects.size() == 1) {
                                    UserData subject = new UserData();
                                    subject._id = item.subjects.get(0)._id;
                                    subject.nickname = item.subjects.get(0).name;
                                    subject.avatarKey = item.subjects.get(0).mediaKey;
                                    // init() is called only after the fields are set, as for every
                                    // model built in this file.
                                    subject.init();
                                    UserActivity.start(fragment, subject);
                                } else {
                                    MessageUserActivity.start(fragment, item._id, item.subjectCount);
                                }
                            } else if (item.subjects.get(0).type == 3) {
                                GameData object = new GameData();
                                object._id = item.subjects.get(0)._id;
                                object.title = item.subjects.get(0).name;
                                object.coverKey = item.subjects.get(0).mediaKey;
                                object.init();
                                GameActivity.start(fragment, object);
                            }
                        }
                    }
                });

                object = v.findViewById(R.id.object);
                object_mediaType = (TextView) v.findViewById(R.id.object_mediaType);
                object_name = (TextView) v.findViewById(R.id.object_name);
                complement_name = (TextView) v.findViewById(R.id.complement_name);
                // A tap on the row body goes by newsType. Types 2201, 3003 and 3004 have no case
                // here, so tapping those rows does nothing.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            // item is final so the dialog and HTTP callbacks below can capture it.
                            // Those callbacks read this same message even if the row is rebound
                            // before they run.
                            final MessageData item = getItem(getAdapterPosition());
                            switch (item.newsType) {
                                case 2301:
                                    // For 2301 the message's object is the game itself, so its id,
                                    // name and media key are enough to open it.
                                    GameData object = new GameData();
                                    object._id = item.object._id;
                                    object.title = item.object.name;
                                    object.coverKey = item.object.mediaKey;
                                    object.init();
                                    GameActivity.start(fragment, object);
                                    break;
                                case 2401:
                                case 2405:
                                case 3401:
                                    // These types open the entry from its id alone; the entry
                                    // screen gets nothing else from the message.
                                    EntryData entry = new EntryData();
                                    entry._id = item.object._id;
                                    entry.init();
                                    EntryActivity.start(fragment, entry);
                                    break;
                                case 2404:
                                    // For 2404, item.object is the entry, item.complement is the
                                    // comment to answer and the first subject is its author.
                                    new AlertDialog.Builder(fragment.getActivity()).setItems(entry_comment_items, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The entry is built before the switch because both
                                            // choices need it: one opens it, the other passes it
                                            // to the reply screen.
                                            final EntryData object = new EntryData();
                                            object._id = item.object._id;
                                            object.init();
                                            switch (which) {
                                                case 0:
                                                    EntryActivity.start(fragment, object);
                                                    break;
                                                case 1:
                                                    final UserData user = new UserData();
                                                    user._id = item.subjects.get(0)._id;
                                                    user.nickname = item.subjects.get(0).name;
                                                    user.init();
                                                    // The comment being answered is rebuilt from the
                                                    // complement's id and text, and its author is the
                                                    // first subject, so the reply screen can show what
                                                    // is being answered and to whom.
                                                    EntryCommentData data = new EntryCommentData();
                                                    data._id = item.complement._id;
                                                    data.content = item.complement.name;
                                                    data.user = user;
                                                    data.init();
                                                    CreateCommentActivity.start(fragment, object, data);
                                                    break;
                                            }
                                        }
                                    }).show();
                                    break;

                                case 2304:

                                    // 2304 follows the same pattern as 2404 but for a game: it
                                    // uses the game labels and a GameCommentData, and also passes
                                    // the game title and cover key.
                                    new AlertDialog.Builder(fragment.getActivity()).setItems(game_comment_items, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            final GameData object = new GameData();
                                            object._id = item.object._id;
                                            object.title = item.object.name;
                                            object.coverKey = item.object.mediaKey;
                                            object.init();
                                            switch (which) {
                                                case 0:
                                                    GameActivity.start(fragment, object);
                                                    break;
                                                case 1:
                                                    final UserData user = new UserData();
                                                    user._id = item.subjects.get(0)._id;
                                                    user.nickname = item.subjects.get(0).name;
                                                    user.init();
                                                    GameCommentData data = new GameCommentData();
                                                    data._id = item.complement._id;
                                                    data.content = item.complement.name;
                                                    data.user = user;
                                                    data.init();
                                                    CreateCommentActivity.start(fragment, object, data);
                                                    break;
                                            }
                                        }
                                    }).show();
                                    break;

                                case 2701:

                                    // For 2701 the message holds no game. item.object._id is sent
                                    // as commentId to look up the game the comment belongs to, and
                                    // only then does the chosen action run.
                                    new AlertDialog.Builder(fragment.getActivity()).setItems(game_comment_items, new DialogInterface.OnClickListener() {
                                        // which is final because it is read later, inside the HTTP
                                        // listener, after the dialog is gone.
                                        public void onClick(final DialogInterface dialog, final int which) {

                                            Map<String, Object> map = new HashMap<>();
                                            map.put("commentId", item.object._id);
                                            Http.get(MyApp.getHost() + "/v1/game/comment/target", map, new Http.Listener() {
                                                @Override
                                                public void onSuccess(JSONObject response) {
                                                    // The response can arrive after the user has left
                                                    // the screen, and starting an activity from a null
                                                    // or finishing host would fail, so the result is
                                                    // then dropped.
                                                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                                                        JSONObject object = response.optJSONObject("game");
                                                        // The "game" object of the response is turned back
                                                        // into a string and parsed with the app's shared
                                                        // Gson into a GameData. init() is then called as for
                                                        // the hand-built models.
                                                        GameData data = MyApp.getInstance().getGson().fromJson(object.toString(), GameData.class);
                                                        data.init();
                                                        switch (which) {
                                                            case 0:
                                                                GameActivity.start(fragment, data);
                                                                break;
                                                            case 1:
                                                                final UserData user = new UserData();
                                                                user._id = item.subjects.get(0)._id;
                                                                user.nickname = item.subjects.get(0).name;
                                                                user.init();
                                                                GameCommentData comment = new GameCommentData();
                                                                comment._id = item.complement._id;
                                                                comment.content = item.complement.name;
                                                                comment.user = user;
                                                                comment.init();
                                                                // The reply screen here gets the fetched game,
                                                                // unlike 2304, which builds the game from the
                                                                // message fields.
                                                                CreateCommentActivity.start(fragment, data, comment);
                                                                break;
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String message) {
                                                    // On failure no screen opens; only the message
                                                    // passed to the listener is shown.
                                                    MyToast.show(message);
                                                }
                                            });

                                        }
                                    }).show();

                                    break;

                                case 2801:

                                    // 2801 mirrors 2701 for entries: it posts the comment id to
                                    // /v1/entry/comment/target and works with the returned "entry"
                                    // object.
                                    new AlertDialog.Builder(fragment.getActivity()).setItems(entry_comment_items, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {

                                            Map<String, Object> map = new HashMap<>();
                                            map.put("commentId", item.object._id);
                                            Http.get(MyApp.getHost() + "/v1/entry/comment/target", map, new Http.Listener() {
                                                @Override
                                                public void onSuccess(JSONObject response) {
                                                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                                                        JSONObject object = response.optJSONObject("entry");
                                                        EntryData data = MyApp.getInstance().getGson().fromJson(object.toString(), EntryData.class);
                                                        data.init();
                                                        switch (which) {
                                                            case 0:
                                                                EntryActivity.start(fragment, data);
                                                                break;
                                                            case 1:
                                                                final UserData user = new UserData();
                                                                user._id = item.subjects.get(0)._id;
                                                                user.nickname = item.subjects.get(0).name;
                                                                user.init();
                                                                EntryCommentData comment = new EntryCommentData();
                                                                comment._id = item.complement._id;
                                                                comment.content = item.complement.name;
                                                                comment.user = user;
                                                                comment.init();
                                                                CreateCommentActivity.start(fragment, data, comment);
                                                                break;
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String message) {
                                                    MyToast.show(message);
                                                }
                                            });

                                        }
                                    }).show();

                                    break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onBind(int position) {
                // The base bind runs first, and the switch then overrides parts of the row. Each
                // case sets the visibility of the object container and of complement_name, because
                // a recycled holder keeps the visibility left by the last news type it showed.
                super.onBind(position);
                MessageData item = getItem(position);
                switch (item.newsType) {
                    case 2201:
                        bindView(verb, "关注了你");
                        object.setVisibility(View.GONE);
                        complement_name.setVisibility(View.GONE);
                        break;
                    case 2301:
                        bindView(verb, "关注了你的比赛");
                        object.setVisibility(View.VISIBLE);
                        object_mediaType.setVisibility(View.GONE);
                        complement_name.setVisibility(View.GONE);
                        // Game names are wrapped in # marks. For example, a game named Spring Cup
                        // shows as #Spring Cup#.
                        bindView(object_name, "#" + item.object.name + "#");
                        break;
                    case 2401:
                        bindView(verb, "赞了你的作品");
                        object.setVisibility(View.VISIBLE);
                        object_mediaType.setVisibility(View.VISIBLE);
                        complement_name.setVisibility(View.GONE);
                        // mediaType 0 to 3 map to the text, image, audio and video tags; any other
                        // value leaves the tag empty rather than showing the previous row's tag.
                        // The same mapping is repeated for 3401, 2404 and 2405.
                        switch (item.object.mediaType) {
                            case 0:
                                bindView(object_mediaType, "[文字]");
                                break;
                            case 1:
                                bindView(object_mediaType, "[图片]");
                                break;
                            case 2:
                                bindView(object_mediaType, "[音频]");
                                break;
                            case 3:
                                bindView(object_mediaType, "[视频]");
                                break;
                            default:
                                bindView(object_mediaType, "");
                                break;
                        }
                        bindView(object_name, item.object.name);
                        break;
                    case 3401:
                        bindView(verb, "收到了新作品");
                        object.setVisibility(View.VISIBLE);
                        object_mediaType.setVisibility(View.VISIBLE);
                        complement_name.setVisibility(View.GONE);
                        switch (item.object.mediaType) {
                            case 0:
                                bindView(object_mediaType, "[文字]");
                                break;
                            case 1:
                                bindView(object_mediaType, "[图片]");
                                break;
                            case 2:
                                bindView(object_mediaType, "[音频]");
                                break;
                            case 3:
                                bindView(object_mediaType, "[视频]");
                                break;
                            default:
                                bindView(object_mediaType, "");
                                break;
                        }
                        bindView(object_name, item.object.name);

                        break;
                    case 2404:
                        bindView(verb, "评论了你的作品");
                        object.setVisibility(View.VISIBLE);
                        object_mediaType.setVisibility(View.VISIBLE);
                        complement_name.setVisibility(View.VISIBLE);
                        switch (item.object.mediaType) {
                            case 0:
                                bindView(object_mediaType, "[文字]");
                                break;
                            case 1:
                                bindView(object_mediaType, "[图片]");
                                break;
                            case 2:
                                bindView(object_mediaType, "[音频]");
                                break;
                            case 3:
                                bindView(object_mediaType, "[视频]");
                                break;
                            default:
                                bindView(object_mediaType, "");
                                break;
                        }
                        bindView(object_name, item.object.name);
                        // Comment text goes inside Chinese curly quotes. For example, the content
                        // nice work shows as “nice work”.
                        bindView(complement_name, "“" + item.complement.name + "”");
                        break;
                    case 2801:
                        bindView(verb, "回复了你的评论");
                        object.setVisibility(View.VISIBLE);
                        object_mediaType.setVisibility(View.GONE);
                        complement_name.setVisibility(View.VISIBLE);
                        // For comment replies the object line is the original comment, quoted, and
                        // no media tag is shown.
                        bindView(object_name, "“" + item.object.name + "”");
                        bindView(complement_name, "“" + item.complement.name + "”");
                        break;
                    case 3003:
                        bindView(verb, "开始了");
                        object.setVisibility(View.GONE);
                        complement_name.setVisibility(View.GONE);
                        break;
                    case 3004:
                        bindView(verb, "结束了");
                        object.setVisibility(View.GONE);
                        complement_name.setVisibility(View.GONE);
                        break;
                    case 2304:
                        bindView(verb, "评论了你的比赛");
                        object.setVisibility(View.VISIBLE);
                        object_mediaType.setVisibility(View.GONE);
                        complement_name.setVisibility(View.VISIBLE);
                        bindView(object_name, "#" + item.object.name + "#");
                        bindView(complement_name, "“" + item.complement.name + "”");
                        break;
                    case 2701:
                        bindView(verb, "回复了你的评论");
                        object.setVisibility(View.VISIBLE);
                        object_mediaType.setVisibility(View.GONE);

                        complement_name.setVisibility(View.VISIBLE);

                        bindView(object_name, "“" + item.object.name + "”");
                        bindView(complement_name, "“" + item.complement.name + "”");

                        break;
                    case 2405:
                        // This first verb is replaced a few lines down by the ranked sentence, so
                        // only the later text is ever shown.
                        bindView(verb, "你的作品获得了");
                        object.setVisibility(View.VISIBLE);
                        object_mediaType.setVisibility(View.VISIBLE);
                        complement_name.setVisibility(View.GONE);
                        switch (item.object.mediaType) {
                            case 0:
                                bindView(object_mediaType, "[文字]");
                                break;
                            case 1:
                                bindView(object_mediaType, "[图片]");
                                break;
                            case 2:
                                bindView(object_mediaType, "[音频]");
                                break;
                            case 3:
                                bindView(object_mediaType, "[视频]");
                                break;
                            default:
                                bindView(object_mediaType, "");
                                break;
                        }
                        bindView(object_name, item.object.name);
                        // The inherited subject name and count are blanked here, so the row reads
                        // as one sentence about the work.
                        bindView(subject_name0, "");
                        bindView(subjectCount, "");
                        // The rank is spliced into the caption: rank 3 gives 你的作品获得了第3名.
                        bindView(verb, "你的作品获得了第" + item.object.rank + "名");
                        break;
                    // Every news type that getDataItemViewType sends to this holder has a case
                    // above, so this branch adds nothing.
                    default:
                        break;
                }
            }
        }

        /**
         * Fallback row for news types without a dedicated layout. It holds its adapter explicitly
         * because it is a static class and cannot reach getItem otherwise.
         */
        public static class ViewHolder extends MyViewHolder {

            MessageRecyclerAdapter adapter;
            TextView newsType;

            ViewHolder(View v, MessageRecyclerAdapter adapter) {
                super(v);
                this.adapter = adapter;
                newsType = (TextView) v.findViewById(R.id.newsType);
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);
                MessageData item = adapter.getItem(position);
                // Shows the raw newsType number, boxed as an Integer for bindView.
                bindView(newsType, Integer.valueOf(item.newsType));
            }
        }
    }
}
