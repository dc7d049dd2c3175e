/*
 * Binds the views of a StartAppViewHolder by id and clears them again. bind looks up each view in
 * source through the finder and casts it to its field's type. findRequiredView fails when an id is
 * missing, and the quoted field name goes into that error message. unbind sets the same fields
 * back to null, so the holder stops referencing the views.
 */
package com.fast.video.downloader.manager.filemanager.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.fast.video.downloader.manager.R;

public class StartFragmentAdapter$StartAppViewHolder$$ViewBinder<T extends StartFragmentAdapter.StartAppViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card, "field 'card'");
    target.card = finder.castView(view, R.id.card, "field 'card'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'dialog_title'");
    target.dialog_title = finder.castView(view, R.id.dialog_title, "field 'dialog_title'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.cta, "field 'cta'");
    target.cta = finder.castView(view, R.id.cta, "field 'cta'");
    view = finder.findRequiredView(source, R.id.install, "field 'install'");
    target.install = finder.castView(view, R.id.install, "field 'install'");
    // The ratingBar id fills the field named rating, so the id and the field name in the message
    // differ.
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'rating'");
    target.rating = finder.castView(view, R.id.ratingBar, "field 'rating'");
  }

  @Override public void unbind(T target) {
    target.card = null;
    target.icon = null;
    target.dialog_title = null;
    target.desc = null;
    target.cta = null;
    target.install = null;
    target.rating = null;
  }
}
