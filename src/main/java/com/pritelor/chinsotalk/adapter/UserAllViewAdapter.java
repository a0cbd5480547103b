/*
 * Supplies pages to a ViewPager by position, creating a new UserPhotoFragment for position 0 and
 * returning null for other positions, while getCount reports the tab count given to the
 * constructor.
 */
package com.pritelor.chinsotalk.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pritelor.chinsotalk.fragment.UserPhotoFragment;

public class UserAllViewAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public UserAllViewAdapter(@NonNull FragmentManager fm, int NumOfTabs) {
        // With this behavior, only the fragment currently shown is moved to the resumed state; the
        // others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:
                return new UserPhotoFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
