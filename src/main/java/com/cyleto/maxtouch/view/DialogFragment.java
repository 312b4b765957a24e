/*
 * Wraps a support DialogFragment around a pluggable DialogBuilder, which makes the Dialog and
 * handles its positive, negative and neutral button clicks. onCreate restores the builder from the
 * saved state bundle, and onCreateDialog asks it for a dialog and wires one shared click listener
 * to all three buttons. onSaveInstanceState stores the builder only if it is Parcelable.
 * onDestroyView lets the dialog clean up before the fragment's view is torn down.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

public class DialogFragment extends android.support.v4.app.DialogFragment {
  /**
   * Null means the dialog is a plain Dialog and button clicks are ignored.
   */
  protected DialogBuilder builder;
  /**
   * One listener serves all three buttons and dispatches by view id. Clicks with any other id do
   * nothing, as do all clicks while builder is null.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      if (DialogFragment.this.builder != null) {
        if (view.getId() == Dialog.ID_POSITIVE) {
        	DialogFragment.this.builder.onPositiveClick(DialogFragment.this);
        } else if (view.getId() == Dialog.ID_NEGATIVE) {
        	DialogFragment.this.builder.onNegativeClick(DialogFragment.this);
        } else if (view.getId() == Dialog.ID_NEUTRAL) {
        	DialogFragment.this.builder.onNeutralClick(DialogFragment.this);
        }
      }
    }
  };

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An already set builder wins over the saved one. The key must match the one written in
    // onSaveInstanceState().
    if (savedInstanceState != null && builder == null) {
      builder = ((DialogBuilder) savedInstanceState.getParcelable("arg_builder"));
    }
  }

  @Override
  public final android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog d;
    if (builder == null) {
      d = new Dialog(getActivity());
    } else {
      d = builder.createDialog(getActivity());
    }
    // The chain works because each setter returns the Dialog. Sharing one listener across the
    // buttons keeps the id-based routing in one place.
    d.setPositiveClickListener(clickListener).setNegativeClickListener(clickListener).setNeutralClickListener(clickListener);
    return d;
  }

  @Override
  public final void onSaveInstanceState(Bundle paramBundle) {
    super.onSaveInstanceState(paramBundle);
    // A builder that is not Parcelable is not saved, so after recreation onCreateDialog() falls back to a plain
    // Dialog.
    if (builder != null)
      if ((builder instanceof Parcelable))
        paramBundle.putParcelable("arg_builder", (Parcelable)builder);
  }

  @Override
  public final void onDestroyView() {
    android.app.Dialog localDialog = getDialog();
    // cleanUp runs before super.onDestroyView(), and only when the dialog is this package's type.
    if ((localDialog != null) && ((localDialog instanceof Dialog)))
      ((Dialog)localDialog).cleanUp();
    super.onDestroyView();
  }

  
  /**
   * Builds the dialog and receives its button clicks. An implementation that is also Parcelable is
   * kept across fragment recreation.
   */
  public static abstract interface DialogBuilder {
    public abstract void onPositiveClick(DialogFragment paramDialogFragment);

    public abstract void onNegativeClick(DialogFragment paramDialogFragment);

    public abstract void onNeutralClick(DialogFragment paramDialogFragment);

    public abstract Dialog createDialog(Context paramContext);
  }

  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
  }


  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }
}
