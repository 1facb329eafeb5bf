/*
 * Shows a full-screen transparent dialog that draws a frame view around an on-screen target,
 * points an arrow at it and shows an instruction text, all placed with absolute pixel margins
 * worked out from the target's screen position. The constructor reads the dimension resources, the
 * status bar height and the screen size, then initTutorial builds the dialog once. After that,
 * showTutorial and dismissTutorial only show or dismiss it. A click on the frame calls
 * onTutorialObjectClicked and then dismisses, a touch on the background dismisses, and any
 * dismissal ends in onTutorialDismiss on the listener.
 */
package au.com.pelnovan.ui.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.TutorialListener;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DisplayManager;

public class TutorialDialog implements View.OnClickListener, DialogInterface.OnDismissListener{

	/**
	 * object is the frame view sized to the target plus margin, and arrow is placed next to it by
	 * the Position branch in initTutorial.
	 */
	private ImageView object, arrow;
	private Dialog dialog;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * statusBarHeight stays 0 when the platform has no status_bar_height dimension, so no offset
	 * is subtracted then.
	 */
	private int width, height, margin, arrowHeight, arrowWidth, statusBarHeight = 0;
	/**
	 * Target position in screen pixels as passed to the constructor, before the status bar offset
	 * is removed.
	 */
	private float top, left;
	private String message;
	private DisplayManager displayManager;
	/**
	 * screenHeight is read from DisplayManager's static metrics and is used by TOP_MIDDLE to turn
	 * top into a distance from the bottom.
	 */
	private int screenHeight, screenWidth;
	private Resources resources;
	private RobotoTextView instruction;
	private TutorialListener listener;
	
	public enum Category {
		ADD_CONTENT, DATE, TIME, TITLE, DESCRIPTION, ATTACHMENT, SAVE, DEFAULT, CURRENCY_AMOUNT, CURRENCY_COUNTRY, CURRENCY_ADD
	}
	
	/**
	 * Picks the branch in initTutorial that places the arrow and text around the frame.
	 */
	public enum Position {BOTTOM_RIGHT,TOP_RIGHT,MIDDLE,BOTTOM,BOTTOM_LEFT, TOP_MIDDLE}
	
	private int textHeight;
	
	/**
	 * top and left place the target on the screen, in pixels from its top left. context must be an
	 * Activity, or the cast for the inflater throws.
	 */
	public TutorialDialog(Context context, float top, float left, int height, int width, String message, Position pos, TutorialListener listener){
		this.top = top;
		this.left = left;
		this.height = height;
		this.width = width;
		this.message = message;
		this.context = context;
		this.listener = listener;
		displayManager = new DisplayManager(context);
		resources = context.getResources();
		layoutInflater = ((Activity)context).getLayoutInflater();
		margin = resources.getDimensionPixelSize(R.dimen.padding_tendp);
		arrowHeight = resources.getDimensionPixelSize(R.dimen.arrow_height);
		arrowWidth = resources.getDimensionPixelOffset(R.dimen.arrow_width);
		textHeight = resources.getDimensionPixelSize(R.dimen.toolbar_text_size)*2;
		// getIdentifier returns 0 when no such resource exists, so only a positive id is looked
		// up.
		int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = resources.getDimensionPixelSize(resourceId);
		}
		// DisplayManager returns its statically stored size, which is 0 unless
		// DisplayManager.initDisplayManager ran before this constructor.
		screenHeight = displayManager.getScreenHeight();
		screenWidth = displayManager.getScreenWidth();
		// Runs last because initTutorial reads every size and offset set above.
		initTutorial(pos);
	}

	private void initTutorial(Position pos) {
		dialog = new Dialog(context,R.style.TutorialAppearAnim);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // A transparent window background keeps the screen behind visible around the frame, arrow
	    // and text.
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    View content = layoutInflater.inflate(R.layout.tutorial, null,false);
	    // Touches outside do not cancel the dialog, so touch dismissal comes only from the content
	    // touch listener set below.
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setContentView(content);
	    WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
		// The window is asked to fill the screen so the margins computed from screen coordinates
		// line up with the target.
		wlmp.height = LayoutParams.MATCH_PARENT;
		wlmp.width = LayoutParams.MATCH_PARENT;
		dialog.getWindow().setGravity(Gravity.CENTER);
	    arrow = content.findViewById(R.id.arrow);
	    object = content.findViewById(R.id.element);
	    instruction = content.findViewById(R.id.text);
	    System.out.println("x: "+top+", y: "+left);
	    // The frame is margin larger than the target in each dimension and shifted back by
	    // margin/2, which leaves margin/2 of padding on every side. For example, width 100, margin
	    // 20 and left 50 give a 120 px frame starting at 40.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width + margin,height +	 margin);
	    params.leftMargin = (int) left - margin/2;
	    // top is taken from the top of the screen, so the status bar height is removed to place the
	    // frame inside the window content.
	    params.topMargin = (int) top - margin/2 - statusBarHeight; 
	    object.setLayoutParams(params);
	   
	    // Each case sets margins from the same top, left, height and margin values, and a scale of
	    // -1 mirrors the arrow drawable on that axis so one image can point different ways.
	    switch(pos){
	    case BOTTOM:
	    	// arrow params
	    	 RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowWidth,arrowHeight);
	 	    // The arrow's top is the frame's bottom edge: top - margin/2 + height + margin.
	 	    arrowParams.topMargin = (int) top + margin/2 + height - statusBarHeight;
	 	    arrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	 	    arrow.setScaleX(1.0f);
	 	    // Flipped vertically because this arrow sits below the frame, while TOP_MIDDLE keeps
	 	    // scale 1 for an arrow above it.
	 	    arrow.setScaleY(-1.0f);
	 	    arrow.setLayoutParams(arrowParams);
	    	
	 	   //text params
	 	    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    // The text starts where the arrow ends. For example, top 300, height 80, margin 20,
		    // status bar 50 and arrowHeight 40 give an arrow top of 340 and a text top of 380.
		    textParams.topMargin = (int) top - statusBarHeight + arrowHeight + height + margin/2;
		    // Side margins keep the centred text off the screen edges when it wraps.
		    textParams.leftMargin = margin;
		    textParams.rightMargin = margin;
		    textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    instruction.setLayoutParams(textParams);
	    	break;

	    case BOTTOM_RIGHT:
	    	
	    	// arrow params
	    	RelativeLayout.LayoutParams arrowParams1 = new RelativeLayout.LayoutParams(arrowWidth,arrowHeight);
	 	    // The arrow starts at the frame's right edge: left - margin/2 + width + margin.
	 	    arrowParams1.leftMargin = (int) left + margin/2 + width;
	 	    arrowParams1.topMargin = (int) top + margin/2 + height - statusBarHeight;
	 	    // Mirrored on both axes, unlike BOTTOM_LEFT, because this arrow sits on the frame's
	 	    // right side.
	 	    arrow.setScaleX(-1.0f);
	 	    arrow.setScaleY(-1.0f);
	 	    arrow.setLayoutParams(arrowParams1);
	    	
	 	   //text params
	 	    RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    // This sits margin/2 lower than the BOTTOM text, leaving a gap under the arrow.
		    textParams1.topMargin = (int) top + arrowHeight + height + margin - statusBarHeight;
		    textParams1.leftMargin = margin;
		    textParams1.rightMargin = margin;
		    textParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    instruction.setLayoutParams(textParams1);
	    	break;

	    case MIDDLE:

	    	break;

	    case TOP_RIGHT:

	    	// The leftMargin subtracts arrowWidth, so an arrow of that width ends exactly at the
	    	// frame's left edge.
	    	RelativeLayout.LayoutParams arrowParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	 	    arrowParams2.leftMargin = (int) left - margin/2 - arrowWidth;
	 	    arrowParams2.topMargin = (int) top + margin/2 + height - statusBarHeight;
	 	    arrow.setScaleX(1.0f);
	 	    arrow.setScaleY(-1.0f);
	 	    arrow.setLayoutParams(arrowParams2);
	    	
	 	   //text params
	 	    RelativeLayout.LayoutParams textParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    textParams2.topMargin = (int) top + arrowHeight + height;
		    textParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    instruction.setLayoutParams(textParams2);
	    	break;

	    case BOTTOM_LEFT:

	    	RelativeLayout.LayoutParams arrowParams3 = new RelativeLayout.LayoutParams(arrowWidth,arrowHeight);
	 	    // Placed left of the frame and level with its bottom edge, the same spot as the
	 	    // TOP_RIGHT arrow.
	 	    arrowParams3.leftMargin = (int) left - margin/2 - arrowWidth;
	 	    arrowParams3.topMargin = (int) top + margin/2 + height - statusBarHeight;
	 	    arrow.setScaleX(1.0f);
	 	    arrow.setScaleY(-1.0f);
	 	    arrow.setLayoutParams(arrowParams3);
	    	
	 	   //text params
	 	    RelativeLayout.LayoutParams textParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    textParams3.topMargin = (int) top + arrowHeight + height + margin - statusBarHeight;
		    textParams3.leftMargin = margin;
		    textParams3.rightMargin = margin;
		    textParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    instruction.setLayoutParams(textParams3);
	    	break;
	    	
	    case TOP_MIDDLE:
	    	RelativeLayout.LayoutParams arrowParams4 = new RelativeLayout.LayoutParams(arrowWidth,arrowHeight);
	    	arrowParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	arrowParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	// Anchored to the bottom, so the arrow ends margin/2 above top. For example,
	    	// screenHeight 1920, top 1500 and margin 20 give a bottom margin of 430.
	    	arrowParams4.bottomMargin = (screenHeight - (int)top)+(margin/2);
	    	arrow.setLayoutParams(arrowParams4);
	    	arrow.setScaleX(1.0f);
	    	arrow.setScaleY(1.0f);
	    	//text params
	    	RelativeLayout.LayoutParams textParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	textParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	textParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	// The text sits above the arrow: arrowHeight plus margin more than the arrow's bottom
	    	// margin, so the earlier example gives 430 + 40 + 20 = 490.
	    	textParams4.bottomMargin = (screenHeight - (int)top) +(margin/2)+ arrowHeight + margin;
	    	textParams4.leftMargin = margin;
	    	textParams4.rightMargin = margin;
	    	instruction.setLayoutParams(textParams4);
	    	break;
	    }
	    instruction.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/LOTTSERG.TTF"));
	    instruction.setText(message);
		object.setOnClickListener(this);
		dialog.setOnDismissListener(this);
		// ACTION_DOWN on the background dismisses the dialog, and returning false leaves the event
		// unconsumed.
		content.setOnTouchListener((v, event) -> {
			if(event.getAction() == MotionEvent.ACTION_DOWN)
		    		dialog.dismiss();
			return false;
		});
	}
	
	public void showTutorial(){
		// The guard keeps repeated calls from showing the dialog again while it is up.
		if(!dialog.isShowing())
			dialog.show();
	}
	
	public void dismissTutorial(){
		// Dismissing also fires onDismiss, so the listener hears onTutorialDismiss.
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Only the frame view is registered, so the check passes for it, and the listener then
		// gets onTutorialObjectClicked followed by onTutorialDismiss.
		if(v.getId()==R.id.element){
			listener.onTutorialObjectClicked();
		}
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for each dismissal, whether from a background touch, a frame click or
		// dismissTutorial.
		listener.onTutorialDismiss();
	}
}
