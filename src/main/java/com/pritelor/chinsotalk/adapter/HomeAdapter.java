/*
 * Feeds the home ViewPager: getItem builds a new fragment for the position the pager asks for.
 * getCount returns the tab count the caller passed in, so the number of pages follows that
 * argument, not the switch.
 */
package com.pritelor.chinsotalk.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pritelor.chinsotalk.fragment.ConfigFragment;
import com.pritelor.chinsotalk.fragment.MessageFragment;
import com.pritelor.chinsotalk.fragment.PhotoTalkFragment;
import com.pritelor.chinsotalk.fragment.RankingFragment;
import com.pritelor.chinsotalk.fragment.TalkFragment;

/**
 * The tabs of HomeActivity: 0 talk, 1 photo talk, 2 ranking, 3 messages, 4 settings.
 */
public class HomeAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public HomeAdapter(FragmentManager fm, int NumOfTabs){
        // With this behavior only the page on screen is resumed; the other pages that have been
        // created stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0 : return new TalkFragment();
            case 1 : return new PhotoTalkFragment();
            case 2 : return new RankingFragment();
            case 3 : return new MessageFragment();
            // Position 4 and every larger position get a ConfigFragment.
            default : return new ConfigFragment();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
