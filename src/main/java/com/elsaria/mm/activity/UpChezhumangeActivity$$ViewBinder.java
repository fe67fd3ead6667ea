/*
 * Looks up each of the four views that UpChezhumangeActivity uses by its id, casts it into the
 * matching field of the activity, and sets those fields back to null on unbind.
 */
package com.elsaria.mm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.elsaria.mm.R;

public class UpChezhumangeActivity$$ViewBinder<T extends UpChezhumangeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, and the quoted field name labels
    // that failure.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.iv_up_sfz1, "field 'ivUpSfz1'");
    target.ivUpSfz1 = finder.castView(view, R.id.iv_up_sfz1, "field 'ivUpSfz1'");
    view = finder.findRequiredView(source, R.id.iv_up_sfz2, "field 'ivUpSfz2'");
    target.ivUpSfz2 = finder.castView(view, R.id.iv_up_sfz2, "field 'ivUpSfz2'");
    view = finder.findRequiredView(source, R.id.btn_up_submit, "field 'btnUpSubmit'");
    target.btnUpSubmit = finder.castView(view, R.id.btn_up_submit, "field 'btnUpSubmit'");
  }

  /**
   * Nulling the fields drops the activity's view references.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.ivUpSfz1 = null;
    target.ivUpSfz2 = null;
    target.btnUpSubmit = null;
  }
}
