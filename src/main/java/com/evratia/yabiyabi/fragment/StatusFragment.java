/*
 * Shows a paged feed of status items and picks a row layout and holder for each item from its
 * newsType and from the invalid and mediaType fields of its game or entry. getDataItemViewType
 * returns a layout resource id, and onCreateDataViewHolder receives that same id as the view type,
 * inflates it and chooses the holder class to match. Holders keep no copy of their item. They read
 * it back from the adapter by their current adapter position, and so does the StatusMultiSubject
 * each one wraps. onResume asks the adapter to rebind the audio rows that are on screen.
 */
package com.evratia.yabiyabi.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.model.MessageData;
import com.evratia.yabiyabi.model.StatusData;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.viewholder.AudioEntryViewHolder;
import com.evratia.yabiyabi.viewholder.EntryViewHolder;
import com.evratia.yabiyabi.viewholder.GameViewHolder;
import com.evratia.yabiyabi.viewholder.ImageEntryViewHolder;
import com.evratia.yabiyabi.viewholder.InvalidEntryViewHolder;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.evratia.yabiyabi.viewholder.StatusMultiSubject;
import com.evratia.yabiyabi.viewholder.UserViewHolder;
import com.evratia.yabiyabi.viewholder.VideoEntryViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * Endless-list fragment whose only own behaviour is the adapter it supplies and the rebinding of
 * audio rows on resume.
 */
public class StatusFragment extends AbsEndlessRecyclerFragment {

    /**
     * Gives the base fragment a new StatusRecyclerAdapter on each call, so any state belongs to
     * the returned instance.
     */
    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new StatusRecyclerAdapter();
    }

    @Override
    public void onResume() {
        super.onResume(); // 必须调用父类方法
        // Visible audio rows are rebound on resume by notifying their positions. If nothing is
        // visible, both bounds are NO_POSITION (-1), no holder is found and nothing is notified.
        // The casts assume mLayoutManager is a LinearLayoutManager.
        for (int i = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition(); i <= ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition(); i++) {
            // Positions without a laid-out holder give null here, and the instanceof test below is
            // false for null, so such positions are skipped.
            RecyclerView.ViewHolder viewHolder = mListView.findViewHolderForAdapterPosition(i);
            // Matches AudioEntryViewHolder and its subclasses, so both ViewHolderEntry_2 rows and
            // the anonymous entry_item_2 rows are rebound.
            if (viewHolder instanceof AudioEntryViewHolder) {
                mAdapter.notifyItemChanged(i);
            }
        }

    }


    /**
     * Static nested adapter, so it does not hold the fragment implicitly; holders get to the
     * fragment through the adapter's fragment field.
     */
    public static class StatusRecyclerAdapter extends MyRecyclerAdapter<StatusData> {

        /**
         * Adds a transparent divider whose height is R.dimen.dp8 converted to pixels for the
         * current display, giving a gap between rows with no visible line. It needs the fragment
         * to be attached, because both getActivity() and getResources() are called.
         */
        @Override
        protected RecyclerView.ItemDecoration getItemDecoration() {
            return new HorizontalDividerItemDecoration.Builder(fragment.getActivity())
                    .colorResId(R.color.transparent)
                    .size(fragment.getResources().getDimensionPixelSize(R.dimen.dp8))
                    .build();
        }

        @Override
        public int getBackgroundColorId() {
            return R.color.list_bg;
        }

        /**
         * The list key, data name and API path are fixed values that this adapter hands to its
         * base class.
         */
        @Override
        protected String getListKey() {
            return "statusList";
        }

        @Override
        protected String getDataName() {
            return "动态";
        }

        @Override
        protected String getApi() {
            return "/v1/status/list";
        }


        /**
         * Returns a layout id that also serves as the view type. For example, newsType 2401 with a
         * valid entry of mediaType 2 returns R.layout.status_item_entry_2, and
         * onCreateDataViewHolder turns that into a ViewHolderEntry_2. Any new layout returned here
         * needs a matching case there, or it falls through to the plain ViewHolder.
         */
        @Override
        public int getDataItemViewType(int position) {
            int dataItemViewType;
            // Only the listed newsType values get special layouts. Any other value, including 0,
            // falls to status_item.
            switch (getItem(position).newsType) {
                case 2201:
                    dataItemViewType = R.layout.status_item_user;
                    break;
                case 2301:
                case 2303:
                case 3003:
                    // Assumes game is non-null for newsType 2301, 2303 and 3003, because it is
                    // dereferenced without a check.
                    if (getItem(position).game.invalid) {
                        dataItemViewType = R.layout.status_item_game_invalid;
                    } else {
                        dataItemViewType = R.layout.status_item_game;
                    }

                    break;
                case 2401:
                case 2405:
                case 3401:
                    // The invalid flag is checked first, so an invalid entry never reaches the
                    // mediaType switch.
                    if (getItem(position).entry.invalid) {
                        dataItemViewType = R.layout.status_item_entry_invalid;
                    } else {
                        // mediaType 1, 2 and 3 select the _1, _2 and _3 layouts. Any other value
                        // falls to the plain entry layout.
                        switch (getItem(position).entry.mediaType) {
                            case 1:
                                dataItemViewType = R.layout.status_item_entry_1;
                                break;
                            case 2:
                                dataItemViewType = R.layout.status_item_entry_2;
                                break;
                            case 3:
                                dataItemViewType = R.layout.status_item_entry_3;
                                break;
                            default:
                                dataItemViewType = R.layout.status_item_entry;
                                break;
                        }
                    }
                    break;

                // 2403 uses the entry_item layouts rather than status_item_entry. Those rows are
                // built as anonymous entry holders that have no StatusMultiSubject header.
                case 2403:
                    if (getItem(position).entry.invalid) {
                        dataItemViewType = R.layout.entry_item_invalid;
                    } else {
                        switch (getItem(position).entry.mediaType) {
                            case 1:
                                dataItemViewType = R.layout.entry_item_1;
                                break;
                            case 2:
                                dataItemViewType = R.layout.entry_item_2;
                                break;
                            case 3:
                                dataItemViewType = R.layout.entry_item_3;
                                break;
                            default:
                                dataItemViewType = R.layout.entry_item;
                                break;
                        }
                    }
                    break;
                default:
                    dataItemViewType = R.layout.status_item;
                    break;

            }

            return dataItemViewType;
        }

        /**
         * Every branch inflates viewType itself with attachToRoot false, leaving the RecyclerView
         * to attach the row. Only status_item is expected to reach the default branch, whose
         * ViewHolder looks up R.id.newsType.
         */
        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder viewHolder;
            switch (viewType) {
                case R.layout.status_item_user:
                    viewHolder = new ViewHolderUser(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.status_item_entry:
                    viewHolder = new ViewHolderEntry(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.status_item_entry_1:
                    viewHolder = new ViewHolderEntry_1(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.status_item_entry_2:
                    viewHolder = new ViewHolderEntry_2(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.status_item_entry_3:
                    viewHolder = new ViewHolderEntry_3(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.entry_item:
                    // Anonymous holders are built with the fragment, not the adapter. Each
                    // overrides getEntry to read the item at its current adapter position, so
                    // recycled holders always show the entry of the row they are bound to.
                    viewHolder = new EntryViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), fragment) {
                        @Override
                        public EntryData getEntry() {
                            return StatusRecyclerAdapter.this.getItem(getAdapterPosition()).entry;
                        }
                    };
                    break;
                case R.layout.entry_item_1:
                    viewHolder = new ImageEntryViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), fragment) {
                        @Override
                        public EntryData getEntry() {
                            return StatusRecyclerAdapter.this.getItem(getAdapterPosition()).entry;
                        }
                    };
                    break;
                case R.layout.entry_item_2:
                    viewHolder = new AudioEntryViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), fragment) {
                        @Override
                        public EntryData getEntry() {
                            return StatusRecyclerAdapter.this.getItem(getAdapterPosition()).entry;
                        }
                    };
                    break;
                case R.layout.entry_item_3:
                    // The video holder also receives the fragment's mediaStopperContainer, just as
                    // ViewHolderEntry_3 does.
                    viewHolder = new VideoEntryViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), fragment, fragment.mediaStopperContainer) {
                        @Override
                        public EntryData getEntry() {
                            return StatusRecyclerAdapter.this.getItem(getAdapterPosition()).entry;
                        }
                    };
                    break;

                case R.layout.entry_item_invalid:
                    viewHolder = new InvalidEntryViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), fragment) {
                        @Override
                        public EntryData getEntry() {
                            return StatusRecyclerAdapter.this.getItem(getAdapterPosition()).entry;
                        }
                    };
                    break;

                case R.layout.status_item_game:
                    viewHolder = new ViewHolderGame(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.status_item_game_invalid:
                    viewHolder = new ViewHolderGame_invalid(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.status_item_entry_invalid:
                    viewHolder = new ViewHolderEntryInvalid(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                default:
                    viewHolder = new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
            }
            return viewHolder;
        }


        /**
         * Game row that adds the shared subject header and a verb phrase chosen by newsType on top
         * of GameViewHolder.
         */
        public static class ViewHolderGame extends GameViewHolder {

            StatusRecyclerAdapter adapter;
            StatusMultiSubject multiSubject;

            ViewHolderGame(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem, adapter.fragment);
                this.adapter = adapter;
                // The header reads its message from the adapter at this holder's current position.
                // A StatusData item therefore serves as the MessageData, and the header stores no
                // data of its own.
                multiSubject = new StatusMultiSubject(viewItem) {
                    @Override
                    public MessageData getMessage() {
                        return adapter.getItem(ViewHolderGame.this.getAdapterPosition());
                    }
                };
            }

            /**
             * Reads the game fresh from the adapter at the current position rather than caching
             * it.
             */
            public GameData getGame() {
                return adapter.getItem(getAdapterPosition()).game;
            }

            /**
             * The base bind and the header bind run first, so the verb text written below is
             * applied last.
             */
            public void onBind(int position) {
                super.onBind(position);
                multiSubject.onBind(position);

                // Uses the position argument, while getGame and the header use
                // getAdapterPosition(). The two agree while the adapter is binding this row.
                StatusData message = adapter.getItem(position);
                switch (message.newsType) {
                    case 2301:
                        bindView(multiSubject.verb, "关注了比赛");
                        break;
                    case 2303:
                        bindView(multiSubject.verb, "发起了比赛");
                        break;
                    case 3003:
                        // For 3003 the first subject name is blanked as well as the verb being
                        // set.
                        bindView(multiSubject.subject_name0, "");
                        bindView(multiSubject.verb, "比赛开始了");
                        break;

                }
            }
        }

        /**
         * Same body as ViewHolderGame. It differs only in the invalid-game layout that
         * onCreateDataViewHolder inflates for it.
         */
        public static class ViewHolderGame_invalid extends GameViewHolder {

            StatusRecyclerAdapter adapter;
            StatusMultiSubject multiSubject;

            ViewHolderGame_invalid(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem, adapter.fragment);
                this.adapter = adapter;
                multiSubject = new StatusMultiSubject(viewItem) {
                    @Override
                    public MessageData getMessage() {
                        return adapter.getItem(ViewHolderGame_invalid.this.getAdapterPosition());
                    }
                };
            }

            public GameData getGame() {
                return adapter.getItem(getAdapterPosition()).game;
            }

            public void onBind(int position) {
                super.onBind(position);
                multiSubject.onBind(position);

                StatusData message = adapter.getItem(position);
                switch (message.newsType) {
                    case 2301:
                        bindView(multiSubject.verb, "关注了比赛");
                        break;
                    case 2303:
                        bindView(multiSubject.verb, "发起了比赛");
                        break;
                    case 3003:
                        bindView(multiSubject.subject_name0, "");
                        bindView(multiSubject.verb, "比赛开始了");
                        break;

                }
            }


        }

        /**
         * Entry row without media that adds the subject header, the verb phrase and game hiding
         * for 3401 items to EntryViewHolder.
         */
        public static class ViewHolderEntry extends EntryViewHolder {

            StatusRecyclerAdapter adapter;
            StatusMultiSubject multiSubject;

            ViewHolderEntry(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem, adapter.fragment);
                this.adapter = adapter;
                multiSubject = new StatusMultiSubject(viewItem) {
                    @Override
                    public MessageData getMessage() {
                        return adapter.getItem(ViewHolderEntry.this.getAdapterPosition());
                    }
                };
            }

            public EntryData getEntry() {
                return adapter.getItem(getAdapterPosition()).entry;
            }

            public void onBind(int position) {
                super.onBind(position);
                multiSubject.onBind(position);

                // Only 2401, 2405 and 3401 route here. Any other newsType would leave the verb as
                // the earlier binds left it.
                StatusData message = adapter.getItem(position);

                switch (message.newsType) {
                    case 2405:
                        // The rank is spliced into the phrase. For example, entry.rank 3 gives
                        // "的作品获得了第3名".
                        bindView(multiSubject.verb, "的作品获得了第" + message.entry.rank + "名");
                        break;
                    case 2401:
                        bindView(multiSubject.verb, "赞了作品");
                        break;
                    case 3401:
                        bindView(multiSubject.verb, "收到了新作品");
                        break;
                }
            }


            /**
             * Returns true only for items whose newsType is 3401. It looks the item up again by
             * adapter position, not by the bind position.
             */
            @Override
            protected boolean needHideGame() {
                StatusData message = adapter.getItem(getAdapterPosition());
                return message.newsType == 3401;
            }
        }

        /**
         * Image-entry version of ViewHolderEntry. The bind and needHideGame logic are the same,
         * and only the base class differs.
         */
        public static class ViewHolderEntry_1 extends ImageEntryViewHolder {

            StatusRecyclerAdapter adapter;
            StatusMultiSubject multiSubject;

            ViewHolderEntry_1(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem, adapter.fragment);
                this.adapter = adapter;
                multiSubject = new StatusMultiSubject(viewItem) {
                    @Override
                    public MessageData getMessage() {
                        return adapter.getItem(ViewHolderEntry_1.this.getAdapterPosition());
                    }
                };
            }

            public EntryData getEntry() {
                return adapter.getItem(getAdapterPosition()).entry;
            }

            public void onBind(int position) {
                super.onBind(position);
                multiSubject.onBind(position);

                StatusData message = adapter.getItem(position);
                switch (message.newsType) {
                    case 2405:
                        bindView(multiSubject.verb, "的作品获得了第" + message.entry.rank + "名");
                        break;
                    case 2401:
                        bindView(multiSubject.verb, "赞了作品");
                        break;
                    case 3401:
                        bindView(multiSubject.verb, "收到了新作品");
                        break;
                }
            }


            @Override
            protected boolean needHideGame() {
                StatusData message = adapter.getItem(getAdapterPosition());
                return message.newsType == 3401;
            }
        }

        /**
         * Audio-entry version of ViewHolderEntry. Because it extends AudioEntryViewHolder, the
         * fragment's onResume loop rebinds it when it is visible.
         */
        public static class ViewHolderEntry_2 extends AudioEntryViewHolder {

            StatusRecyclerAdapter adapter;
            StatusMultiSubject multiSubject;

            ViewHolderEntry_2(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem, adapter.fragment);
                this.adapter = adapter;
                multiSubject = new StatusMultiSubject(viewItem) {
                    @Override
                    public MessageData getMessage() {
                        return adapter.getItem(ViewHolderEntry_2.this.getAdapterPosition());
                    }
                };
            }

            public EntryData getEntry() {
                return adapter.getItem(getAdapterPosition()).entry;
            }

            public void onBind(int position) {
                super.onBind(position);
                multiSubject.onBind(position);

                StatusData message = adapter.getItem(position);
                switch (message.newsType) {
                    case 2405:
                        bindView(multiSubject.verb, "的作品获得了第" + message.entry.rank + "名");
                        break;
                    case 2401:
                        bindView(multiSubject.verb, "赞了作品");
                        break;
                    case 3401:
                        bindView(multiSubject.verb, "收到了新作品");
                        break;
                }
            }


            @Override
            protected boolean needHideGame() {
                StatusData message = adapter.getItem(getAdapterPosition());
                return message.newsType == 3401;
            }
        }

        /**
         * Video-entry version of ViewHolderEntry. Its base constructor also takes the fragment's
         * mediaStopperContainer.
         */
        public static class ViewHolderEntry_3 extends VideoEntryViewHolder {

            StatusRecyclerAdapter adapter;
            StatusMultiSubject multiSubject;

            ViewHolderEntry_3(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem, adapter.fragment, adapter.fragment.mediaStopperContainer);
                this.adapter = adapter;
                multiSubject = new StatusMultiSubject(viewItem) {
                    @Override
                    public MessageData getMessage() {
                        return adapter.getItem(ViewHolderEntry_3.this.getAdapterPosition());
                    }
                };
            }

            public EntryData getEntry() {
                return adapter.getItem(getAdapterPosition()).entry;
            }

            public void onBind(int position) {
                super.onBind(position);
                multiSubject.onBind(position);

                StatusData message = adapter.getItem(position);
                switch (message.newsType) {
                    case 2405:
                        bindView(multiSubject.verb, "的作品获得了第" + message.entry.rank + "名");
                        break;
                    case 2401:
                        bindView(multiSubject.verb, "赞了作品");
                        break;
                    case 3401:
                        bindView(multiSubject.verb, "收到了新作品");
                        break;
                }
            }


            @Override
            protected boolean needHideGame() {
                StatusData message = adapter.getItem(getAdapterPosition());
                return message.newsType == 3401;
            }


        }

        /**
         * Invalid-entry row with the same verb and needHideGame rules as the other entry holders.
         * getDataItemViewType sends only 2401, 2405 and 3401 items with an invalid entry here.
         */
        public static class ViewHolderEntryInvalid extends InvalidEntryViewHolder {

            StatusRecyclerAdapter adapter;
            StatusMultiSubject multiSubject;

            ViewHolderEntryInvalid(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem, adapter.fragment);
                this.adapter = adapter;
                multiSubject = new StatusMultiSubject(viewItem) {
                    @Override
                    public MessageData getMessage() {
                        return adapter.getItem(ViewHolderEntryInvalid.this.getAdapterPosition());
                    }
                };
            }

            public EntryData getEntry() {
                return adapter.getItem(getAdapterPosition()).entry;
            }

            public void onBind(int position) {
                super.onBind(position);
                multiSubject.onBind(position);

                StatusData message = adapter.getItem(position);
                switch (message.newsType) {
                    case 2405:
                        bindView(multiSubject.verb, "的作品获得了第" + message.entry.rank + "名");
                        break;
                    case 2401:
                        bindView(multiSubject.verb, "赞了作品");
                        break;
                    case 3401:
                        bindView(multiSubject.verb, "收到了新作品");
                        break;
                }
            }


            @Override
            protected boolean needHideGame() {
                StatusData message = adapter.getItem(getAdapterPosition());
                return message.newsType == 3401;
            }
        }

        /**
         * User row that adds the subject header and two statistic counters to UserViewHolder.
         */
        public static class ViewHolderUser extends UserViewHolder {

            StatusRecyclerAdapter adapter;
            StatusMultiSubject multiSubject;
            /**
             * These views are looked up in the constructor. If the layout lacks either id,
             * findViewById returns null.
             */
            public TextView statistics_entryCount;
            public TextView statistics_followedCount;

            ViewHolderUser(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem, adapter.fragment);
                this.adapter = adapter;
                multiSubject = new StatusMultiSubject(viewItem) {
                    @Override
                    public MessageData getMessage() {
                        return adapter.getItem(ViewHolderUser.this.getAdapterPosition());
                    }
                };

                statistics_followedCount = (TextView) viewItem.findViewById(R.id.statistics_followedCount);
                statistics_entryCount = (TextView) viewItem.findViewById(R.id.statistics_entryCount);
            }

            /**
             * Reads the user at the current adapter position. onBind dereferences its statistics,
             * so both must be non-null for 2201 items.
             */
            public UserData getUser() {
                return adapter.getItem(getAdapterPosition()).user;
            }

            /**
             * Only newsType 2201 reaches this holder, so the verb is fixed rather than chosen by a
             * switch.
             */
            public void onBind(int position) {
                super.onBind(position);
                multiSubject.onBind(position);
                bindView(multiSubject.verb, "关注了TA");
                // The counts are boxed with Integer.valueOf before being passed to bindView.
                bindView(statistics_followedCount, Integer.valueOf(getUser().statistics.followedCount));
                bindView(statistics_entryCount, Integer.valueOf(getUser().statistics.entryCount));
            }
        }


        /**
         * Fallback row for any newsType without its own layout. It shows only the raw newsType
         * number.
         */
        public static class ViewHolder extends MyViewHolder {

            StatusRecyclerAdapter adapter;
            TextView newsType;

            ViewHolder(View viewItem, final StatusRecyclerAdapter adapter) {
                super(viewItem);
                this.adapter = adapter;
                newsType = (TextView) viewItem.findViewById(R.id.newsType);

            }


            public void onBind(int position) {
                super.onBind(position);
                // Reads the item by getAdapterPosition() rather than by the position argument.
                bindView(newsType, Integer.valueOf(adapter.getItem(getAdapterPosition()).newsType));
            }


        }
    }

}
