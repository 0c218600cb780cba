/*
 * Base adapter for lists that load more rows as the user scrolls to the end. The last position is
 * a loading row, and binding it starts one fetch at a time. Subclasses fetch in cacheInBackground,
 * add rows in appendCachedData and widen getItemCount. By default the fetch runs in an AppendTask
 * on the thread-pool executor, or inline when runInBackground is false. keepOnAppending decides
 * whether the loading row still triggers fetches, and isPending blocks a second fetch until
 * onDataReady clears it.
 */
package com.evratia.yabiyabi;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EndlessRecyclerAdapter extends RecyclerView.Adapter<MyViewHolder> {

    private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
    private Context context;
    private int pendingResource = -1;
    private boolean runInBackground = true;
    private boolean isPending;

    @Override
    public int getItemViewType(int position) {
        // The last position uses the loading layout id as its view type, so with the base count of
        // 1 the only row is the loading row.
        return (position == getItemCount() - 1 ? getLoadingId() : super.getItemViewType(position));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the loading holder here. onBindViewHolder casts the last row's
        // holder to this type, so an override must still return it for that row.
        return new ViewHolder(getPendingView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == getLoadingId() && keepOnAppending.get()) {
            ViewHolder endlessHolder = (ViewHolder) holder;
            onBindPendingView((endlessHolder.progress));

            // isPending stops repeated binds of the loading row, such as scrolling back and forth,
            // from starting overlapping fetches; onPostExecute clears it through onDataReady.
            if (!isPending) {
                isPending = true;
                endlessHolder.progress.resetCount();
                endlessHolder.progress.spin();

                if (runInBackground) {
                    executeAsyncTask(buildTask(), new Void[0]);
                } else {
                    try {
                        // Inline path: the fetch runs on the binding thread, and its result, or
                        // onException's answer, sets keepOnAppending directly.
                        setKeepOnAppending(cacheInBackground());
                    } catch (Exception e) {
                        setKeepOnAppending(onException(e));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public void stopAppending() {
        setKeepOnAppending(false);
    }

    public void restartAppending() {
        setKeepOnAppending(true);
    }

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    public void onDataReady() {
        isPending = false;
    }

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    /**
     * The default logs the error and returns false, which stops further appending; an override
     * returning true keeps the loading row active.
     */
    protected boolean onException(Exception e) {
        Log.e("EndlessAdapter", "Exception in cacheInBackground()", e);

        return (false);
    }

    protected AppendTask buildTask() {
        return new AppendTask();
    }

    private <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private void setKeepOnAppending(boolean newValue) {
        // Only a real change notifies the last row. Going from true to false rebinds it so no
        // fetch starts, while setting true over true causes no rebind.
        boolean oldValue = keepOnAppending.get();
        keepOnAppending.set(newValue);

        if (oldValue != keepOnAppending.get()) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    protected View getPendingView(ViewGroup parent) {
        // Inflates with the application's inflater rather than one taken from the parent's
        // context.
        LayoutInflater inflater = (LayoutInflater) MyApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(getLoadingId(), parent, false);
        return view;
    }

    protected int getLoadingId() {
        return R.layout.main_timeline_loading;
    }

    protected abstract void onBindPendingView(ProgressWheel progress);

    protected class AppendTask extends AsyncTask<Void, Void, Exception> {
        boolean tempKeep;

        @Override
        protected Exception doInBackground(Void... params) {
            Exception result = null;
            try {
                // Runs on a worker thread; tempKeep carries the result to onPostExecute, which
                // runs on the main thread.
                tempKeep = cacheInBackground();
            } catch (Exception e) {
                e.printStackTrace();
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Exception e) {
            // After an exception tempKeep is still false, so appending stops first and
            // onException's answer then decides whether it restarts.
            setKeepOnAppending(tempKeep);
            if (e == null) {
                appendCachedData();
            } else {
                setKeepOnAppending(onException(e));
            }
            // Cleared last, so the next bind of the loading row can start another fetch.
            onDataReady();
        }
    }

    private class ViewHolder extends MyViewHolder {
        ProgressWheel progress;

        public ViewHolder(View itemView) {
            super(itemView);

            progress = (ProgressWheel) itemView.findViewById(R.id.progress);
        }
    }
}
