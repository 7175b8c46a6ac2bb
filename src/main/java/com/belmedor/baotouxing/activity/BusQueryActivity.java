/*
 * Hosts five query fragments in a ViewPager, keeping the current page and a radio group of tabs in
 * step in both directions, with an underline indicator following the pager. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, reads a "fragmenttag" extra. It either
 * passes start or end points to the transfer fragment or asks the line, station or wait fragment
 * to update. The fragments sit in static fields that the receiver reaches; each onCreate replaces
 * them. The back key must be pressed twice within three seconds to exit the app.
 */
package com.belmedor.baotouxing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.baidu.mapapi.search.MKPlanNode;
import com.google.gson.Gson;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.FragmentViewPagerAdapter;
import com.belmedor.baotouxing.base.ActivityStackControlUtil;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.fragment.AlarmFragment;
import com.belmedor.baotouxing.fragment.BusWaitFragment;
import com.belmedor.baotouxing.fragment.LineFragment;
import com.belmedor.baotouxing.fragment.StationFragment;
import com.belmedor.baotouxing.fragment.TransferFragment;
import com.belmedor.baotouxing.info.LonLatInfo;
import com.belmedor.baotouxing.info.TrafficInfo;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.CoordinateChange;
import com.belmedor.baotouxing.view.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BusQueryActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {

    private FragmentViewPagerAdapter adapter = null;
    private ViewPager mPager;// 页卡内容
    private ArrayList<Fragment> fragmentsList;
    private RadioGroup radioGroup;
    /**
     * These fields are static, so all instances of the activity share them. The receiver casts
     * them to their concrete classes, so each must hold the type assigned in onCreate.
     */
    private static Fragment busChangeFragment;
    private static Fragment lineFragment;
    private static Fragment stationFragment;
    private static Fragment busWaitFragment;
    private static Fragment alarmFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busquery);

        IntentFilter filter = new IntentFilter(Constants.updateBroadcast);
        // Paired with unregisterReceiver in onDestroy, so the receiver stays active for the whole
        // life of the activity, not just while it is visible.
        registerReceiver(receiver, filter);


        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();


        busChangeFragment = TransferFragment.newInstance("Hello busChange.");
        lineFragment = LineFragment.newInstance("Hello line.");
        stationFragment = StationFragment.newInstance("Hello station.");
        alarmFragment = AlarmFragment.newInstance("Hello alarm.");
        busWaitFragment= BusWaitFragment.newInstance("Hello busWait.");

        // The list order fixes the page indexes: 0 line, 1 station, 2 transfer, 3 alarm, 4 wait.
        // This matches radio0 to radio4 and the setCurrentItem(2) in the receiver.
        fragmentsList.add(lineFragment);
        fragmentsList.add(stationFragment);
        fragmentsList.add(busChangeFragment);
        fragmentsList.add(alarmFragment);
        fragmentsList.add(busWaitFragment);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mPager, fragmentsList);
        mPager.setAdapter(adapter);
        /**
         * 指示器
         */
        UnderlinePageIndicator mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        mIndicator.setFades(false);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new MyOnPageChangeListener());

    }


    private BroadcastReceiver receiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String fragmenttag=intent.getStringExtra("fragmenttag");
//            startorend 0:start 1:end 2:start;end (周边)
            if ("busChangeFragment".equals(fragmenttag)) {
                // A missing startorend extra reads as 0, so the point is taken as the start.
                switch (intent.getIntExtra("startorend",0)) {

                    case 0:
                        ((TransferFragment) busChangeFragment).setStart((TrafficInfo) intent.getSerializableExtra("name"));
                    break;
                    case 1:
                        ((TransferFragment)busChangeFragment).setEnd((TrafficInfo) intent.getSerializableExtra("name"));
                        break;
                    case 2:// 周边“到这去”: name 是起点、终点两个 MKPlanNode 的 JSON，以“;”相连（宽松解析的数组分隔符）；先翻到换乘页，它的视图才已创建
                        MKPlanNode[] nodes = new Gson().fromJson("[" + intent.getStringExtra("name") + "]", MKPlanNode[].class);
                        mPager.setCurrentItem(2);
                        ((TransferFragment) busChangeFragment).setStart(toTrafficInfo(nodes[0], "我的位置"));
                        ((TransferFragment) busChangeFragment).setEnd(toTrafficInfo(nodes[1], null));
                        break;

                }
            }
            else if ("busWaitFragment".equals(fragmenttag))
            {
               ((BusWaitFragment)busWaitFragment).upDate();
            }else if ("lineFragment".equals(fragmenttag))
            {
                ((LineFragment)lineFragment).upDate();
            }
            else if ("stationFragment".equals(fragmenttag))
            {
                ((StationFragment)stationFragment).upDate();
            }
        }

    };

    /** 周边的路线点(百度坐标)转为换乘起终点(WGS-84)；没有名称时用 defaultName，没有坐标时换乘用当前定位 */
    private static TrafficInfo toTrafficInfo(MKPlanNode node, String defaultName) {
        TrafficInfo info = new TrafficInfo();
        info.setName(node.name != null ? node.name : defaultName);
        if (node.pt != null) {
            LonLatInfo gps = CoordinateChange.baiduChangeGPS(node.pt);
            info.lng = gps.getLng();
            info.lat = gps.getLat();
        }
        return info;
    }


    /**
     * 指示器切换监听
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking a button fires onCheckedChanged, which moves the pager to the page already
            // shown. A button that is already checked fires nothing, so the two listeners do not
            // keep calling each other.
            switch (position) {
                case 0:
                    radioGroup.check(R.id.radio0);
                    break;
                case 1:
                    radioGroup.check(R.id.radio1);
                    break;
                case 2:
                    radioGroup.check(R.id.radio2);
                    break;
                case 3:
                    radioGroup.check(R.id.radio3);
                    break;
                case 4:
                    radioGroup.check(R.id.radio4);
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tab tap moves the pager. The resulting page change then checks the same button again,
        // which is already checked and so fires no further change.
        switch (checkedId) {
            case R.id.radio0:
                mPager.setCurrentItem(0);
                break;
            case R.id.radio1:
                mPager.setCurrentItem(1);
                break;
            case R.id.radio2:
                mPager.setCurrentItem(2);
                break;
            case R.id.radio3:
                mPager.setCurrentItem(3);
                break;
            case R.id.radio4:
                mPager.setCurrentItem(4);
                break;
        }
    }

    /**
     * Fragment适配器
     *
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * getCount and getItem read this list, which only the two-argument constructor sets.
         */
        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm,
                                      ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return this.fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragmentsList.get(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver);


    }


    //用户点击两次返回按钮退出
    boolean isWaitingExit = false;

    /**
     * The first back press shows a toast and sets isWaitingExit. A second press before the timer
     * clears the flag after 3000 ms exits the app through AppExit. The back key is consumed by
     * returning true, so super never handles it; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWaitingExit) {

                isWaitingExit = false;
                ActivityStackControlUtil.getActivityStackControlUtil().AppExit(context);
            } else {

                showShortToast("再按一次退出");
                isWaitingExit = true;
                // A new Timer is created for each first press. Its task runs on the timer's own
                // thread and only resets the flag.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        isWaitingExit = false;
                        // Its only task has run, so the timer's thread ends.
                        timer.cancel();
                    }
                }, 3000);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
