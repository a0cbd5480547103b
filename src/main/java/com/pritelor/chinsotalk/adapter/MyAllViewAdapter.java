/*
 * Supplies the fragments for a tabbed pager: position 0 creates MyProfileFragment and position 1
 * creates MyPhotoFragment. The tab count comes from the constructor, and any position past 1 gets
 * null, so the count should not exceed 2.
 */
package com.pritelor.chinsotalk.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pritelor.chinsotalk.fragment.MyPhotoFragment;
import com.pritelor.chinsotalk.fragment.MyProfileFragment;

public class MyAllViewAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public MyAllViewAdapter(FragmentManager fm, int NumOfTabs){
        // With this behaviour, only the visible fragment is resumed; the others are kept at the
        // started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0 : {
                return new MyProfileFragment();
            }
            case 1 : {
                return new MyPhotoFragment();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
