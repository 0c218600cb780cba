/*
 * Base class for fragments that list users. It supplies the user_list layout and an abstract
 * adapter that reads UserData entries, by default under "targetList", and binds each one with a
 * UserViewHolder. Subclasses set the API and request parameters by returning an anonymous
 * UserRecyclerAdapter from createAdapter. They can also override isShowFollow, which every row
 * holder delegates to.
 */
package com.evratia.yabiyabi.fragment.user;

import android.view.View;
import android.view.ViewGroup;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.evratia.yabiyabi.viewholder.UserViewHolder;

public abstract class AbsUserListFragment extends AbsEndlessRecyclerFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.user_list;
    }

    /**
     * Defaults to false, and row holders read it through their own isShowFollow override.
     */
    boolean isShowFollow(){
        return false;
    }
    public abstract class UserRecyclerAdapter extends MyRecyclerAdapter<UserData> {


        @Override
        protected String getListKey() {
            return "targetList";
        }

        @Override
        protected String getDataName() {
            return "用户";
        }


        @Override
        public int getDataItemViewType(int position) {
            return R.layout.user_list_item;
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            // The view type is the layout resource id from getDataItemViewType, so it is inflated
            // directly.
            return new ViewHolder(AbsUserListFragment.this.getActivity().getLayoutInflater().inflate(viewType, parent, false)) {

            };
        }

        class ViewHolder extends UserViewHolder {

            ViewHolder(View view) {
                super(view, AbsUserListFragment.this);
            }



            @Override
            public boolean isShowFollow(){
                return AbsUserListFragment.this.isShowFollow();
            }

            @Override
            public UserData getUser() {
                // Looks up the user at the holder's current adapter position instead of keeping a
                // bound copy.
                return UserRecyclerAdapter.this.getItem(getAdapterPosition());
            }

        }
    }
}
