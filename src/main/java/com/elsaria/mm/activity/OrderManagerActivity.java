/*
 * Shows orders in two tabs, 未处理 and 已处理, each backed by a fragment in a ViewPager, with a back
 * arrow and a task link that opens TaskActivity with extra "flag" set to 1. initView binds the
 * views first, and onCreate then builds the tabs, fragments and adapter.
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
import com.elsaria.mm.fragment.DoFragment;
import com.elsaria.mm.fragment.DoneFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderManagerActivity extends AppCompatActivity {
    ViewPager order_vp;
    List<Fragment> list_fragment;
    List<String> list_title;
    ImageView iv_back;
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manager);
        // This must run before setAdapter below, because it assigns order_vp; without it
        // setAdapter would throw a NullPointerException.
        initView();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.order_tabs);

        // The first tab is added as selected, so the screen opens on the 未处理 page.
        tabLayout.addTab(tabLayout.newTab().setText("未处理"), true);

        tabLayout.addTab(tabLayout.newTab().setText("已处理"), false);

        // Both fragments receive this activity as well as an integer; DoFragment gets 2 and
        // DoneFragment gets 1.
        DoFragment doFragment = new DoFragment(2, OrderManagerActivity.this);
        DoneFragment doneFragment = new DoneFragment(1, OrderManagerActivity.this);

        list_title = new ArrayList<>();

        list_title.add("未处理");
        list_title.add("已处理");

        list_fragment = new ArrayList<>();
        // The list position is the page index, so DoFragment at 0 pairs with 未处理 and DoneFragment
        // at 1 pairs with 已处理; the two lists must stay parallel.
        list_fragment.add(doFragment);
        list_fragment.add(doneFragment);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), list_fragment, list_title);
        order_vp.setAdapter(adapter);
        // Links tab taps and swipes on order_vp, keeping the selected tab and the visible page in
        // step.
        tabLayout.setupWithViewPager(order_vp);
    }

    private void initView() {
        order_vp = (ViewPager) findViewById(R.id.order_vp);
        TextView tv_order_manager_task = (TextView) findViewById(R.id.tv_order_manager_task);
        tv_order_manager_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderManagerActivity.this, TaskActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
