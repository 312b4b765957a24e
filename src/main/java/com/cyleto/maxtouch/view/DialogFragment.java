package com.cyleto.maxtouch.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

/**
 * The button handling and dialog creation come from the builder. The builder survives recreation
 * only if it is Parcelable.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {
  protected DialogBuilder builder;
  /**
   * One listener serves all three buttons and dispatches by view id. With no builder, clicks do
   * nothing.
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
  public final void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    // An already set builder wins over the saved one. The key must match the one written in d().
    if (savedInstanceState != null && builder == null) {
      builder = ((DialogBuilder) savedInstanceState.getParcelable("arg_builder"));
    }
  }

  @Override
  public final android.app.Dialog b() {
    Dialog d;
    // Without a builder, a plain Dialog is made, with listeners but no builder to receive clicks.
    if (builder == null) {
      d = new Dialog(i());
    } else {
      d = builder.createDialog(i());
    }
    d.setPositiveClickListener(clickListener).setNegativeClickListener(clickListener).setNeutralClickListener(clickListener);
    return d;
  }

  @Override
  public final void d(Bundle paramBundle) {
    super.d(paramBundle);
    // A builder that is not Parcelable is not saved, so after recreation b() falls back to a plain
    // Dialog.
    if (builder != null)
      if ((builder instanceof Parcelable))
        paramBundle.putParcelable("arg_builder", (Parcelable)builder);
  }

  @Override
  public final void f() {
    android.app.Dialog localDialog = this.f_3;
    // cleanUp runs before super.f(), and only when f_3 holds this package's Dialog type.
    if ((localDialog != null) && ((localDialog instanceof Dialog)))
      ((Dialog)localDialog).cleanUp();
    super.f();
  }

  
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
