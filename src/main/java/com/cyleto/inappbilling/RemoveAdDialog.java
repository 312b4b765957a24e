/*
 * Shows a remove-ads plan picker. It fills a monthly and a yearly price row, adds one or both rows
 * to a container depending on the options passed in, and keeps one row's checkbox ticked. It
 * reports choices through a PlanSelectListener. Row clicks report the row's position (0 or 1),
 * while the confirm button reports its own resource id and then dismisses, so one listener method
 * receives both kinds of value. Prices, title and options are fixed at construction and read in
 * onCreate.
 */
package com.cyleto.inappbilling;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.removeads.billing.R;

public final class RemoveAdDialog extends Dialog {

    private Context context;

    private CharSequence[] options;

    private LinearLayout adContainer;

    private int titleRes;
    private String monthlyPrice, yearlyPrice;

    /**
     * Must be set before any row is clicked, because row clicks call it directly; only the confirm
     * button tolerates a null listener.
     */
    public PlanSelectListener listener;

    public RemoveAdDialog(Context context, CharSequence[] options,
                          int titelRes, String monthlyPrice, String yearlyPrice) {
        super(context, R.style.DialogRater);
        this.context = context;
        this.options = options;
        this.titleRes = titelRes;
        this.monthlyPrice = monthlyPrice;
        this.yearlyPrice = yearlyPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_remove_ad);
        adContainer=(LinearLayout)findViewById(R.id.ad_remove_container);
        //获取自定义对话框的视图的组件引用

        //那年+月
        View yearContainer= LayoutInflater.from(context).inflate(R.layout.dialog_adyear_container,null);
        TextView price_year=(TextView)yearContainer.findViewById(R.id.price_year);
        // A null or empty price leaves whatever text the row layout already defines.
        if(!TextUtils.isEmpty(yearlyPrice)){
            price_year.setText(yearlyPrice);
        }

        View monthContainer=LayoutInflater.from(context).inflate(R.layout.dialog_admonth_container,null);
        TextView price_month=(TextView)monthContainer.findViewById(R.id.price_month);
        if(!TextUtils.isEmpty(monthlyPrice)){
            price_month.setText(monthlyPrice);
        }
        TextView title_tv=(TextView)findViewById(R.id.title_tv);
        title_tv.setText(context.getString(titleRes));

        // With two options, the monthly row is index 0 and the yearly row is index 1, the order of
        // the options. A single option that matches neither period string adds no row at all.
        if(options.length==2){
            //如果有两个选项，那就需要加载两个来展示
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(monthContainer,layoutParams);
            LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(yearContainer,layoutParams2);
        }else if(options[0].equals(context.getString(R.string.subscription_period_yearly))){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(yearContainer,layoutParams);
        }else if(options[0].equals(context.getString(R.string.subscription_period_monthly))){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(monthContainer,layoutParams);
        }
        // Only RelativeLayout children are treated as plan rows. The first one is ticked when the
        // dialog opens and the rest are cleared, so the default tick is always on position 0.
        for(int j=0,len=adContainer.getChildCount(); j<len; j++){
            if(adContainer.getChildAt(j) instanceof RelativeLayout){
                CheckBox checkAdRemove=(CheckBox)((RelativeLayout) adContainer.getChildAt(j)).findViewById(R.id.check_year_month);
                if(j==0){
                    checkAdRemove.setChecked(true);
                }else{
                    checkAdRemove.setChecked(false);
                }
                // The index is the row's position, not its period: when only the yearly row is
                // shown, it sits at position 0 and reports 0.
                final int index=j;
                adContainer.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 updates the ticks first and then notifies; position 1
                        // notifies first and then updates them. With two rows, clicking row 1
                        // leaves row 1 ticked and row 0 cleared.
                        if(index==0){
                            for(int i=0,size=adContainer.getChildCount(); i<size; i++){
                                if(adContainer.getChildAt(i) instanceof RelativeLayout){
                                    CheckBox checkAdRemove=(CheckBox)((RelativeLayout) adContainer.getChildAt(i)).findViewById(R.id.check_year_month);
                                    if(i==0){
                                        checkAdRemove.setChecked(true);
                                    }else{
                                        checkAdRemove.setChecked(false);
                                    }
                                }
                            }
                            listener.onPlanSelected(0);
                        }else if(index==1){
                            listener.onPlanSelected(1);
                            for(int i=0,size=adContainer.getChildCount(); i<size; i++){
                                if(adContainer.getChildAt(i) instanceof RelativeLayout){
                                    CheckBox checkAdRemove=(CheckBox)((RelativeLayout) adContainer.getChildAt(i)).findViewById(R.id.check_year_month);
                                    if(i==1){
                                        checkAdRemove.setChecked(true);
                                    }else{
                                        checkAdRemove.setChecked(false);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        // Confirming passes R.id.btn_remove_ad as the option, which a listener can tell apart from
        // the row positions by comparing it with the same id. The dialog closes whether or not a
        // listener is set.
        findViewById(R.id.btn_remove_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onPlanSelected(R.id.btn_remove_ad);
                }
                dismiss();
            }
        });
    }

    /**
     * Receives either a row position (0 or 1) or the confirm button's resource id.
     */
    public interface PlanSelectListener{
        void onPlanSelected(int option);
    }
}
