/*
 * Binds one country_list_item row. inflate builds the row detached, adds it to the parent if
 * asked, and hands it to bind. bind finds the flag image, the ping text and the country-name text
 * by ID. The row container listFlagRow is the root itself rather than a child lookup, so the same
 * RelativeLayout is exposed both as listFlagRow and through getRoot.
 */
package com.belvetec.ang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvetec.ang.R;

public final class CountryListItemBinding implements ViewBinding {
  @NonNull
  public final ImageView imgViewFlag;

  @NonNull
  public final RelativeLayout listFlagRow;

  @NonNull
  public final TextView txtPing;

  @NonNull
  public final TextView txtViewCountryName;

  @NonNull
  private final RelativeLayout rootView;

  private CountryListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgViewFlag,
      @NonNull RelativeLayout listFlagRow, @NonNull TextView txtPing,
      @NonNull TextView txtViewCountryName) {
    this.rootView = rootView;
    this.imgViewFlag = imgViewFlag;
    this.listFlagRow = listFlagRow;
    this.txtPing = txtPing;
    this.txtViewCountryName = txtViewCountryName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached and added manually only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.country_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the lookup in progress, so the exception after this block names the view that was
    // absent.
    missingId: {
      id = R.id.imgViewFlag;
      ImageView imgViewFlag = ViewBindings.findChildViewById(rootView, id);
      if (imgViewFlag == null) {
        break missingId;
      }

      // The root is the row layout, so it is cast instead of searched. A root that is not a
      // RelativeLayout throws ClassCastException here, before the last two lookups.
      RelativeLayout listFlagRow = (RelativeLayout) rootView;

      id = R.id.txtPing;
      TextView txtPing = ViewBindings.findChildViewById(rootView, id);
      if (txtPing == null) {
        break missingId;
      }

      id = R.id.txtViewCountryName;
      TextView txtViewCountryName = ViewBindings.findChildViewById(rootView, id);
      if (txtViewCountryName == null) {
        break missingId;
      }

      return new CountryListItemBinding((RelativeLayout) rootView, imgViewFlag, listFlagRow,
          txtPing, txtViewCountryName);
    }
    // Reached only by a break, with id still holding the failed lookup. The resource name goes
    // into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
