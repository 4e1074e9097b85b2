/*
 * Hosts three pages in a ViewPager2, keeps the TabHost above it in step, and remembers the last
 * page in the "VoiceTimeSignal_Pref" preferences. Pages use tab indexes 0 to 2 and stored page
 * codes 1 to 3 (1 time signal, 2 speak time, 3 alarm). Swiping a page moves the tab and tapping a
 * tab moves the pager, and both write the new code under "Pref_Display_Page". onCreateView reads
 * that code to open the same page on the next start.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

public class Fragment_Main  extends Fragment
{
    private Context mContext = null;
    private View mMainView = null;
    private ViewPager2 mViewPager = null;
    private SlidePageAdapter mPagerAdapter = null;
    private TabHost mTabHost = null;

    // リスナ
    ///////////////////////////////////////////////////////////////////////////
    private ViewPager2.OnPageChangeCallback PageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // For example, selecting page index 2 selects the third tab and stores code 3.
        @Override
        public void onPageSelected(int nPageIndex) {
            mTabHost.setCurrentTab(nPageIndex);

            super.onPageSelected(nPageIndex);

            int nPageCode = TabPositionIndexToPageCode(nPageIndex);

            SharedPreferences oPref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
            // commit writes synchronously, so the code is stored before the callback returns.
            oPref.edit().putInt("Pref_Display_Page", nPageCode).commit();

            if ((mViewPager != null) && (mTabHost != null)) {
                mViewPager.setCurrentItem(mTabHost.getCurrentTab());
            }
        }
    };

    private TabHost.OnTabChangeListener TabChangedListener = new TabHost.OnTabChangeListener() {
        // Tab ids are the tab titles set in createTabSpec, so the id is matched against the title
        // strings; any other id falls back to code 1.
        public void onTabChanged(String tabId){
            String strSpeakTimeTitle = getString(R.string.txt_Tab_Title_SpeakTime);
            String strAlarmTitle = getString(R.string.txt_Tab_Title_Alarm);
            int nPageCode = 1;
            if (tabId.equalsIgnoreCase(strSpeakTimeTitle)) {
                nPageCode = 2;
            } else if (tabId.equalsIgnoreCase(strAlarmTitle)) {
                nPageCode = 3;
            }

            SharedPreferences oPref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
            oPref.edit().putInt("Pref_Display_Page", nPageCode).commit();

            if ((mViewPager != null) && (mTabHost != null)) {
                // Re-aligns the pager with the tab index so both views show the same page.
                mViewPager.setCurrentItem(mTabHost.getCurrentTab());
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////

    // 起動時一回だけ呼び出される
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // mContext is set here because onCreateView and both listeners read preferences through
        // it, and onCreate runs before them.
        mContext = getActivity();
    }

    @Override
    public void onDestroy() {
        // Relies on onCreateView having set mViewPager, where the callback was registered.
        mViewPager.unregisterOnPageChangeCallback(PageChangeListener);

        super.onDestroy();
    }

    // Fragment作成
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        int nDisplayPage = 1;

        // 表示ページを設定値で初期化
        SharedPreferences prefs = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        // Defaults to code 1, the first page, when nothing is stored.
        nDisplayPage = prefs.getInt("Pref_Display_Page", 1);

        mMainView = inflater.inflate(R.layout.layout_fragment_pager, container, false);
        mViewPager = (ViewPager2) mMainView.findViewById(R.id.pager);
        ArrayList<Fragment> oFragmentsArray = new ArrayList<Fragment>();

        oFragmentsArray.add(new Fragment_Main_VoiceTimeSignal());
        oFragmentsArray.add(new Fragment_Main_SpeakTime());
        oFragmentsArray.add(new Fragment_Main_Alarm());

        mPagerAdapter = new SlidePageAdapter(this);
        // The order of this list defines tab indexes 0 to 2 and must match the tab order in
        // CreateVoiceTimeSignalTabs.
        mPagerAdapter.SetFragmentsArray(oFragmentsArray, null);

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.registerOnPageChangeCallback(PageChangeListener);

        int nTabPositonIndex = 0;

        // ページコード(1:時報 2:時刻読み上げ 3:アラーム)からタブ位置へ
        switch (nDisplayPage) {
            case 2:
                nTabPositonIndex = 1;
                break;
            case 3:
                nTabPositonIndex = 2;
                break;
        }

        mTabHost = (TabHost)mMainView.findViewById(android.R.id.tabhost);

        // setup() must run before any addTab call on a TabHost found by id.
        mTabHost.setup();

        CreateVoiceTimeSignalTabs(mContext, mTabHost);

        mTabHost.setOnTabChangedListener(TabChangedListener);

        // Done last, after the tabs exist and mTabHost is set, because the page callback moves the
        // tab.
        mViewPager.setCurrentItem(nTabPositonIndex);

        return mMainView;
    }

    private void CreateVoiceTimeSignalTabs(Context context, TabHost tabHost) {
        String strTitle = context.getString(R.string.txt_Tab_Title_VoiceTimeSignal);
        tabHost.addTab(createTabSpec(tabHost, strTitle));
        strTitle = context.getString(R.string.txt_Tab_Title_SpeakTime);
        tabHost.addTab(createTabSpec(tabHost, strTitle));
        strTitle = context.getString(R.string.txt_Tab_Title_Alarm);
        tabHost.addTab(createTabSpec(tabHost, strTitle));
    }

    private TabHost.TabSpec createTabSpec(TabHost tabHost, String szTabTitle) {
        Application oApplication = getActivity().getApplication();
        if (oApplication == null) {
            return null;
        }
        // Returns null when there is no Application or the tab layout cannot be inflated.
        View view = View.inflate(oApplication, R.layout.layout_tab_item, null);
        if (view == null) {
            return null;
        }

        ((TextView)view.findViewById(R.id.tab_item_text)).setText(szTabTitle);

        // The title doubles as the tab id, which TabChangedListener compares.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(szTabTitle);

        if (tabSpec != null) {
            tabSpec.setIndicator(view);
            // Every tab shares the single tabcontent view, while the page fragments live in the
            // pager.
            tabSpec.setContent(android.R.id.tabcontent);
        }

        return tabSpec;
    }

    /**
     * Maps a tab index to a page code: 0 to 1, 1 to 2, 2 to 3, and any other index to 1.
     */
    public int TabPositionIndexToPageCode(int nIndex) {
        int nCode = 1;
        switch (nIndex) {
            case 1: nCode = 2; break;
            case 2: nCode = 3; break;
        }
        return nCode;
    }
}
