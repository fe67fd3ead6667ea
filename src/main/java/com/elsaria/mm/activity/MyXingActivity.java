/*
 * Shows the user's trips in three tabs (未出行, 已完成, 已取消), each backed by a fragment in a ViewPager,
 * plus a back arrow and a link that opens FaPiaoActivity. onCreate calls findView to wire the two
 * buttons and initView to build the tabs, fragments and adapter. onResume jumps to the third tab
 * when the launching intent carries "index" equal to 1. The page listener calls onResume on the
 * third fragment whenever that page is selected, so it can refresh its contents.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.ViewPagerAdapter;
import com.elsaria.mm.fragment.CancelFragment;
import com.elsaria.mm.fragment.TravelFragment;
import com.elsaria.mm.fragment.TraveledFragment;

import java.util.ArrayList;
import java.util.List;

public class MyXingActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager vp;
    private List<Fragment> list_fragment;
    //为1时切换到“已取消”页的标记
    private int isCancle=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_xing);
        findView();
        initView();
    }

    private void initView() {
        //标签栏
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        //ViewPager
        vp = (ViewPager) findViewById(R.id.viewpagers);


        // The first tab is added as selected, so the screen opens on 未出行 unless onResume switches
        // pages.
        tabLayout.addTab(tabLayout.newTab().setText("未出行"), true);

        tabLayout.addTab(tabLayout.newTab().setText("已完成"), false);
        tabLayout.addTab(tabLayout.newTab().setText("已取消"), false);
        //三个碎片
        TraveledFragment traveledFragment = new TraveledFragment(2);
        CancelFragment cancelFragment = new CancelFragment(3);
        TravelFragment travelFragment = new TravelFragment(1);

        //标签，viewpager需要的
        List<String> list_title = new ArrayList<>();
        list_title.add("未出行");
        list_title.add("已完成");
        list_title.add("已取消");
        //将碎片添加到列表中
        list_fragment = new ArrayList<>();
        // The list position is the page index: 0 TravelFragment, 1 TraveledFragment, 2
        // CancelFragment. It must stay parallel to list_title, and index 2 is hard-coded in
        // onPageSelected and onResume.
        list_fragment.add(travelFragment);
        list_fragment.add(traveledFragment);
        list_fragment.add(cancelFragment);
        //构造适配器
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), list_fragment, list_title);

        vp.setAdapter(adapter);
        // Links tab taps and swipes, so selecting a tab moves the pager and swiping updates the
        // selected tab.
        tabLayout.setupWithViewPager(vp);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only the cancelled page is refreshed on selection; swiping to page 0 or 1 does
                // nothing here.
                if (position ==2){
                    Fragment fragment = list_fragment.get(position);
                    // A fragment not yet added loads on its own resume.
                    if (fragment.isAdded())
                        fragment.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    protected void onResume() {
        super.onResume();
        isCancle = getIntent().getIntExtra("index", 0);
        if (isCancle == 1) {
            //切换到“已取消”页
            try {
                // The pager and the tab are both set to index 2. The try block also absorbs a null
                // from getTabAt, which would throw when select is called.
                vp.setCurrentItem(2);
                TabLayout.Tab tabAt = tabLayout.getTabAt(2);
                tabAt.select();
                // Only the first resume switches tabs; later ones keep the user's choice.
                getIntent().removeExtra("index");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void findView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_fapiao = (TextView) findViewById(R.id.tv_fapiao);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_fapiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invoice link is a plain launch with no extras, and this screen stays on the
                // back stack.
                startActivity(new Intent(MyXingActivity.this, FaPiaoActivity.class));
            }
        });
    }
}
