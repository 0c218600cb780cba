/*
 * Shows a paged list of notifications fetched from /v1/notification/list, using one row layout
 * that shows a title, a content line and a creation time. The fragment only creates the adapter;
 * the adapter supplies the list settings, and each ViewHolder reads its item back from the adapter
 * when it is bound.
 */
package com.evratia.yabiyabi.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.NotificationData;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class NotificationFragment extends AbsEndlessRecyclerFragment {

    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new NotificationRecyclerAdapter();
    }

    public static class NotificationRecyclerAdapter extends MyRecyclerAdapter<NotificationData> {

        @Override
        protected RecyclerView.ItemDecoration getItemDecoration() {
            // A transparent one-unit divider, which only adds a gap between rows.
            return new HorizontalDividerItemDecoration.Builder(fragment.getActivity()).colorResId(R.color.transparent).size(1).build();
        }

        @Override
        public int getBackgroundColorId() {
            return R.color.list_bg;
        }

        @Override
        protected String getListKey() {
            return "notificationList";
        }

        @Override
        protected String getDataName() {
            return "通知";
        }

        @Override
        protected String getApi() {
            return "/v1/notification/list";
        }

        @Override
        public int getDataItemViewType(int position) {
            // There is only one view type, and it is the layout resource id that
            // onCreateDataViewHolder inflates.
            return R.layout.notification_item;
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
        }

        public static class ViewHolder extends MyViewHolder {

            /**
             * The adapter is passed in explicitly because this static holder cannot reach the
             * outer adapter's getItem.
             */
            NotificationRecyclerAdapter adapter;
            TextView title;
            TextView content;
            TextView time;

            ViewHolder(View v, NotificationRecyclerAdapter adapter) {
                super(v);
                this.adapter = adapter;
                title = (TextView) v.findViewById(R.id.title);
                content = (TextView) v.findViewById(R.id.content);
                time = (TextView) v.findViewById(R.id.time);
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);
                NotificationData item = adapter.getItem(position);
                bindView(title, item.title);
                bindView(content, item.content);
                // createTime is handed to bindView as stored, with no formatting here.
                bindView(time, item.createTime);
            }
        }

    }
}
