/*
 * Offers two choices. The tv_dialog_fq label opens OrderManagerActivity, hands back result code 1
 * with the launching Intent, and closes. tv_dialog_again only closes, with no result set.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elsaria.mm.R;

public class DialogTaskActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_dialog_fq, tv_dialog_again;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_task);
        initView();
    }

    private void initView() {
        tv_dialog_fq = (TextView) findViewById(R.id.tv_dialog_fq);
        tv_dialog_again = (TextView) findViewById(R.id.tv_dialog_again);
        tv_dialog_fq.setOnClickListener(this);
        tv_dialog_again.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_dialog_fq:
                startActivity(new Intent(this, OrderManagerActivity.class));
                // The launching Intent itself is the result data, so the caller gets back its own
                // extras.
                setResult(1,getIntent());
                finish();
                break;
            case R.id.tv_dialog_again:
                finish();
                break;
        }
    }
}
