/*
 * Binds CheckActivity's three annotated view fields for ButterKnife: bind looks up each view by id
 * with findRequiredView and casts it into the matching field.
 */
package com.elsaria.mm.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaria.mm.R;

public class CheckActivity$$ViewBinder<T extends CheckActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_change_head_back, "field 'ivChangeHeadBack'");
        target.ivChangeHeadBack = finder.castView(view, R.id.iv_change_head_back, "field 'ivChangeHeadBack'");
        view = finder.findRequiredView(source, R.id.tv_head_save, "field 'tvHeadSave'");
        target.tvHeadSave = finder.castView(view, R.id.tv_head_save, "field 'tvHeadSave'");
        view = finder.findRequiredView(source, R.id.iv_change_head, "field 'ivChangeHead'");
        target.ivChangeHead = finder.castView(view, R.id.iv_change_head, "field 'ivChangeHead'");
    }

    @Override
    public void unbind(T target) {
        target.ivChangeHeadBack = null;
        target.tvHeadSave = null;
        target.ivChangeHead = null;
    }
}
