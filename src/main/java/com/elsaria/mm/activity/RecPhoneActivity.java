/*
 * Collects sender and receiver names and phone numbers, typed in or picked from the contacts app,
 * and passes them on to DialogGoActivity together with the order data this screen received. The
 * two contact links open the picker with request codes 1 and 2, and onActivityResult uses that
 * code to choose which pair of fields the picked contact fills. Confirm goes ahead only when all
 * four fields are non-empty. goDialog then forwards the incoming extras plus the four values and
 * finishes this screen.
 */
package com.elsaria.mm.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.util.ToastUtil;

public class RecPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_send_name,et_rec_name,et_send_phone,et_rec_phone;
    /**
     * Snapshots of the four fields taken when confirm is pressed; goDialog reads these rather than
     * the views.
     */
    private String name1,name2,phone1,phone2;
    /**
     * Display name of the most recently picked contact, kept between the two queries in
     * onActivityResult.
     */
    private String phoneName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rec_phone);
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_change_ck_sure = (TextView) findViewById(R.id.tv_change_ck_sure);
        TextView tv_send_txl = (TextView) findViewById(R.id.tv_send_txl);
        TextView tv_rec_txl = (TextView) findViewById(R.id.tv_rec_txl);

        et_send_name = (EditText) findViewById(R.id.et_send_name);
        et_rec_name = (EditText) findViewById(R.id.et_rec_name);
        et_send_phone = (EditText) findViewById(R.id.et_send_phone);
        et_rec_phone = (EditText) findViewById(R.id.et_rec_phone);

        iv_back.setOnClickListener(this);
        tv_change_ck_sure.setOnClickListener(this);
        tv_rec_txl.setOnClickListener(this);
        tv_send_txl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_change_ck_sure:
                name1=et_send_name.getText().toString();
                name2=et_rec_name.getText().toString();
                phone1=et_send_phone.getText().toString();
                phone2=et_rec_phone.getText().toString();
                // Only emptiness is checked, so text made only of spaces counts as filled.
                if(!TextUtils.isEmpty(name1)&&!TextUtils.isEmpty(phone1)&&!TextUtils.isEmpty(name2)&&!TextUtils.isEmpty(phone2)){
                    goDialog();
                }else {
                    new ToastUtil(RecPhoneActivity.this,"您未填写完整");
                }
                break;
            case R.id.tv_send_txl:

                // Request code 1 marks the sender side, so onActivityResult writes the picked
                // contact into the send fields.
                startActivityForResult(
                        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                        1);
                break;
            case R.id.tv_rec_txl:
                // Request code 2 marks the receiver side, so onActivityResult writes the picked
                // contact into the receive fields.
                startActivityForResult(
                        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                        2);
                break;
        }
    }

    private void goDialog() {
        Intent intent=new Intent(RecPhoneActivity.this,DialogGoActivity.class);
        intent.putExtra("name1",name1);
        intent.putExtra("phone1",phone1);
        intent.putExtra("name2",name2);
        intent.putExtra("phone2",phone2);
        // The order details from the launching screen are copied under the same keys. A missing
        // string extra is forwarded as null, and cType defaults to 0.
        intent.putExtra("pm",getIntent().getStringExtra("pm"));
        intent.putExtra("cType",getIntent().getIntExtra("cType",0));
        intent.putExtra("fromcity",getIntent().getStringExtra("fromcity"));
        intent.putExtra("formadd",getIntent().getStringExtra("formadd"));
        intent.putExtra("tocity",getIntent().getStringExtra("tocity"));
        intent.putExtra("toadd",getIntent().getStringExtra("toadd"));
        intent.putExtra("starttime",getIntent().getStringExtra("starttime"));
        intent.putExtra("uname",getIntent().getStringExtra("uname"));
        intent.putExtra("phone",getIntent().getStringExtra("phone"));
        intent.putExtra("count",getIntent().getStringExtra("count"));
        intent.putExtra("totalmoney",getIntent().getStringExtra("totalmoney"));
        intent.putExtra("istake",getIntent().getStringExtra("istake"));
        intent.putExtra("fromlon_lat",getIntent().getStringExtra("fromlon_lat"));
        intent.putExtra("tolon_lat",getIntent().getStringExtra("tolon_lat"));
        startActivity(intent);
        // Because this screen finishes here, pressing back on the next screen does not return to
        // this form.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK, so the fields are left as they
        // were.
        if (resultCode == RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            try {
                // The picked URI points at a single contact row, so its first row supplies the
                // display name and, below, the contact id.
                cursor.moveToFirst();
                phoneName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            } catch (Exception e) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            // Phone numbers are stored in a separate table keyed by contact id, and one contact
            // can have several number rows or none.
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);
            try {

                // Every number rewrites the same pair of fields, so with several numbers the last
                // row wins. With no numbers, neither the name nor the number is filled in.
                while (phone.moveToNext()) {

                    // strip the +86 / 86 country prefix, dashes and spaces
                    String phoneNumber = phone
                            .getString(phone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            .replaceAll("^(\\+86)", "").replaceAll("^(86)", "").replaceAll("-", "").replaceAll(" ", "").trim();
                    // Example of the clean-up above: "+86 138-0000-0000" loses "+86", then its
                    // dashes and spaces, giving "13800000000". The "^(86)" step no longer matches
                    // that number because it starts with a space at that point.
                    if(requestCode==1){
                        et_send_name.setText(phoneName);
                        et_send_phone.setText(phoneNumber);
                    }
                    if(requestCode==2){
                        et_rec_name.setText(phoneName);
                        et_rec_phone.setText(phoneNumber);
                    }
                }
                // Closed here on the normal path; the catch below closes it only when an exception
                // interrupted the loop.
                phone.close();

            } catch (Exception e) {
                if (phone != null && !phone.isClosed()) {
                    phone.close();
                }
            }
        }
    }
}
