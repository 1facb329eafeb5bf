/*
 * Two-option toggle inflated from selectable_tags, in which exactly one option is styled as
 * active. setOptions must run before setSelection, which throws otherwise, and it resets the
 * selection to the first option. An empty second option hides that option. A tap restyles both
 * options, tints the active background with the primary theme colour, and then notifies the
 * optional SelectionListener; calling setSelection directly does not notify it.
 */
package au.com.pelnovan.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.SelectionListener;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;

/**
 * Implementation for  ThemedSelectableTag View
 */

public class ThemedSelectableTag extends FrameLayout implements View.OnClickListener{
    private Context context;
    RobotoTextView optionTxt1;
    RobotoTextView optionTxt2;
    /**
     * Both stay null until setOptions runs, and setSelection uses that as its readiness check.
     */
    String option1,option2;

    private SelectionListener listener;
    public ThemedSelectableTag(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ThemedSelectableTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ThemedSelectableTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.selectable_tags, this);
        optionTxt2 = findViewById(R.id.option_txt_2);
        optionTxt1 = findViewById(R.id.option_txt_1);
        optionTxt1.setOnClickListener(this);
        optionTxt2.setOnClickListener(this);
    }

    private Drawable selected;
    private Drawable unselected;

    /**
     * option2 must not be null, since isEmpty is called on it. The method ends by selecting the
     * first option without notifying the listener.
     */
    public void setOptions(String option1,String option2){
        this.option1 = option1;
        optionTxt1.setText(this.option1);
        if(option2.isEmpty()){
            // Stores an empty string rather than null so that setSelection's guard still passes
            // for a single-option tag.
            this.option2 = "";
            optionTxt2.setVisibility(GONE);
        }else{
            this.option2 = option2;
            optionTxt2.setText(this.option2);
            optionTxt2.setVisibility(VISIBLE);
        }
        setSelection(true);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * true means the first option is active and false means the second; it defaults to the first.
     */
    private boolean selection = true;
    public void setSelection(boolean flag){
        if(option1 == null || option2 == null){ throw new IllegalStateException("Call the set options method first");}
        selection = flag;
        if(flag){
            // The active option gets selected_bg_active with white text and the other gets
            // selected_bg with black text; the false branch mirrors this.
            optionTxt1.setBackground(context.getResources().getDrawable(R.drawable.selected_bg_active));
            optionTxt2.setBackground(context.getResources().getDrawable(R.drawable.selected_bg));
            optionTxt1.setTextColor(Color.WHITE);
            optionTxt2.setTextColor(Color.BLACK);
        }else{
            optionTxt2.setBackground(context.getResources().getDrawable(R.drawable.selected_bg_active));
            optionTxt1.setBackground(context.getResources().getDrawable(R.drawable.selected_bg));
            optionTxt2.setTextColor(Color.WHITE);
            optionTxt1.setTextColor(Color.BLACK);
        }
        updateThemeColor(flag);
    }

    private void updateThemeColor(boolean flag) {
        // With flag false, the second option's background is tinted with the primary colour.
        // getCurrent resolves a container drawable to its current drawable, which must be a
        // GradientDrawable or the cast throws ClassCastException.
        RobotoTextView targetView = flag ? optionTxt1 : optionTxt2;
        GradientDrawable gradientDrawable = (
                (GradientDrawable)targetView.getBackground().getCurrent());
        int color = ThemeSettings.getColorPrimary(getContext());
        gradientDrawable.setColor(color);
    }

    public boolean getSelection(){
        return selection;
    }

    @Override
    public void onClick(View v) {
        // The visual update happens before the optional listener call; clicks on any other id
        // match no case and change nothing.
        switch (v.getId()){
            case R.id.option_txt_1:
                setSelection(true);
                if(listener != null){listener.onSelection(true);}
                break;
            case R.id.option_txt_2:
                setSelection(false);
                if(listener != null ){listener.onSelection(false);}
                break;
        }
    }
}
