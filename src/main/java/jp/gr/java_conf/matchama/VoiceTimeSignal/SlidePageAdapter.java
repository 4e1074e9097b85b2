/*
 * A ViewPager2 adapter that serves pages from a fragment list supplied by the caller, optionally
 * giving each page the bundle at the same index as its arguments. SetFragmentsArray must be called
 * before the pager queries the adapter, because getItemCount and createFragment read the lists
 * directly.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class SlidePageAdapter extends FragmentStateAdapter {
    ArrayList<Fragment> mFragmentArray;
    ArrayList<Bundle> mBundleArray;

    /**
     * The lists are stored by reference, not copied.
     */
    public void SetFragmentsArray (ArrayList<Fragment> araryFragments, ArrayList<Bundle> aryBundle) {
        mFragmentArray = araryFragments;
        mBundleArray = aryBundle;
    }
        
    public SlidePageAdapter(Fragment fragment) {
        super (fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        try {
            fragment = mFragmentArray.get(position);
            // The bundle list is optional; a null entry leaves that fragment's arguments
            // unchanged.
            if (mBundleArray != null){
                Bundle bundle = mBundleArray.get(position);
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as an index out of range, is printed, and the method returns
            // whatever fragment was found before it, possibly null.
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        return mFragmentArray.size();
    }
}
