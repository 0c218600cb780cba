/*
 * Adds no members to AbsEndlessRecyclerFragment and stays abstract.
 */
package com.evratia.yabiyabi.fragment.entry;

import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;

public abstract class AbsEntryListFragment extends AbsEndlessRecyclerFragment {

}
