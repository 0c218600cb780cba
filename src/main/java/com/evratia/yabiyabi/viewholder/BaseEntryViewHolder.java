/*
 * Base for entry view holders. It keeps the hosting Fragment, makes subclasses supply their
 * EntryData through getEntry, and leaves updateView as an empty hook to override.
 */
package com.evratia.yabiyabi.viewholder;

import android.app.Fragment;
import android.view.View;

import com.evratia.yabiyabi.model.EntryData;

public abstract class BaseEntryViewHolder extends MyViewHolder {
    public Fragment fragment;

    public BaseEntryViewHolder(final View itemView, final Fragment fragment) {
        super(itemView);
        this.fragment = fragment;
    }

    abstract public EntryData getEntry();

    public int getEntryAdapterPosition () {
        return getAdapterPosition();
    }

    public void updateView () {
    }
}
