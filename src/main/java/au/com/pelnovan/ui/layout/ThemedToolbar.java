/*
 * Custom toolbar that inflates the toolbar layout and keeps references to its child views. Three
 * prepare*Theme methods recolour the icons, heading and background for a transparent, light or
 * primary look. Other methods switch between logo and heading, text menu and icon container, and
 * show or hide the home and email icons. Callers attach click listeners through setters and reach
 * the child views directly through getters.
 */
package au.com.pelnovan.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.pelnovan.R;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;

/**
 *  Implementation class for custom Toolbar .
 */
public class ThemedToolbar extends FrameLayout {ImageView toolbarNav;
    ImageView toolbarLogo;
    RobotoTextView toolbarHeading;
    ImageView toolbarReload;
    ImageView toolbarNotificationIcon;
    ImageView toolbarUnreadIndicator;
    ImageView toolbarHome;
    FrameLayout toolbarNotification;
    /**
     * toolbar is the inner frame whose background each prepare*Theme method sets.
     */
    FrameLayout toolbar,menuContainerFrame;
    LinearLayout menuIconContainer;
    RobotoTextView textMenu;
    ImageView toolbarTabEmail;
    private Context context;

    public ThemedToolbar(Context context) {
        super(context);
        this.context = context;
        // Inflation must come before init, because the findViewById lookups in init need the
        // inflated children.
        inflate(context, R.layout.toolbar, this);
        init();
    }

    public ThemedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.toolbar, this);
        init();
    }

    public ThemedToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.toolbar, this);
        init();
    }

    private void init() {
        toolbarNav = findViewById(R.id.toolbar_nav);
        toolbarLogo = findViewById(R.id.toolbar_logo);
        toolbarHeading = findViewById(R.id.toolbar_heading);
        toolbarReload = findViewById(R.id.toolbar_reload);
        toolbarNotificationIcon = findViewById(R.id.toolbar_notification_icon);
        toolbarUnreadIndicator = findViewById(R.id.toolbar_unread_indicator);
        toolbarNotification = findViewById(R.id.toolbar_notification);
        toolbarHome = findViewById(R.id.toolbar_home);
        toolbar = findViewById(R.id.toolbar);
        textMenu = findViewById(R.id.text_menu);
        menuIconContainer  = findViewById(R.id.menu_icon_container);
        menuContainerFrame  = findViewById(R.id.menu_container_frame);
        toolbarTabEmail = findViewById(R.id.toolbar_tab_email);
    }

    /**
     * true shows the email tab, and false removes it from the layout with GONE.
     */
    public void setToolbarTabEmailVisibility(boolean flag){
        if(flag){
            toolbarTabEmail.setVisibility(VISIBLE);
        }else{
            toolbarTabEmail.setVisibility(GONE);
        }
    }
    public void setToolbarTabEmailClickListener(OnClickListener listener){toolbarTabEmail.setOnClickListener(listener);}

    /**
     * Uses a white foreground on a transparent background; unlike prepareLightTheme, it leaves the
     * textMenu colour and the email tab's visibility as they were.
     */
    public void prepareTransparentTheme() {
        toolbarNav.setColorFilter(Color.WHITE);
        toolbarHeading.setTextColor(Color.WHITE);
        toolbarReload.setColorFilter(Color.WHITE);
        toolbarNotificationIcon.setColorFilter(Color.WHITE);
        toolbarHome.setColorFilter(Color.WHITE);
         // The colour filter set above stays on the ImageView, so it also tints this new home
         // image.
         toolbarHome.setImageResource(R.drawable.ic_icon_home_black);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Colours come from the toolbar_light_txt and toolbar_light_bg resources. This theme also
     * hides the email tab, so setToolbarTabEmailVisibility(true) must come after it to show the
     * tab again.
     */
    public void prepareLightTheme() {
        toolbarNav.setColorFilter(context.getResources().getColor(R.color.toolbar_light_txt));
        toolbarHeading.setTextColor(context.getResources().getColor(R.color.toolbar_light_txt));
        toolbarReload.setColorFilter( context.getResources().getColor(R.color.toolbar_light_txt));
        toolbarNotificationIcon.setColorFilter(context.getResources().getColor(R.color.toolbar_light_txt));
        toolbarHome.setColorFilter(context.getResources().getColor(R.color.toolbar_light_txt));
        toolbarHome.setImageResource(R.drawable.ic_icon_home_black);
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.toolbar_light_bg));
        textMenu.setTextColor(context.getResources().getColor(R.color.toolbar_light_txt));
        toolbarTabEmail.setVisibility(View.GONE);
    }

    /**
     * Uses a white foreground on ThemeSettings.getColor(context, 0) and leaves the email tab's
     * visibility unchanged.
     */
    public void preparePrimaryTheme(){
        toolbarNav.setColorFilter(Color.WHITE);
        toolbarHeading.setTextColor(Color.WHITE);
        toolbarReload.setColorFilter(Color.WHITE);
        toolbarNotificationIcon.setColorFilter(Color.WHITE);
        toolbarHome.setColorFilter(Color.WHITE);
        toolbarHome.setImageResource(R.drawable.ic_icon_home_black);
        toolbar.setBackgroundColor(ThemeSettings.getColor(context, 0));
        textMenu.setTextColor(Color.WHITE);
    }

    public void setNavigationClickListener(OnClickListener listener) {
        toolbarNav.setOnClickListener(listener);
    }

    /**
     * The listener goes on the notification frame rather than the icon, so a tap anywhere in that
     * frame triggers it.
     */
    public void setToolbarNotificationClickListener(OnClickListener listener) {
        toolbarNotification.setOnClickListener(listener);
    }

    /**
     * Both this listener and updateMenuIcon act on the toolbarReload image, so that one view
     * serves as the menu button.
     */
    public void setToolbarMenuClickListener(OnClickListener listener) {
        toolbarReload.setOnClickListener(listener);
    }

    public void updateMenuIcon(int iconRes) {
        toolbarReload.setImageResource(iconRes);
    }

    /**
     * The logo and the heading are shown one at a time; showLogo does the reverse.
     */
    public void showHeading() {
        toolbarLogo.setVisibility(GONE);
        toolbarHeading.setVisibility(VISIBLE);
    }

    public void showLogo() {
        toolbarLogo.setVisibility(VISIBLE);
        toolbarHeading.setVisibility(GONE);
    }

    /**
     * Both overloads switch to heading mode first, which hides the logo.
     */
    public void setHeaderText(String headerText) {
        showHeading();
        toolbarHeading.setText(headerText);
    }
    public void setHeaderText(int stringRes) {
        showHeading();

        toolbarHeading.setText(stringRes);
    }

    public void setToolbarHomeClickListener(OnClickListener listener) {
        toolbarHome.setOnClickListener(listener);
    }

    /**
     * Only the icon changes; the listener from setNavigationClickListener stays attached.
     */
    public void setNavigationMenu() {
        setNavigationIcon(R.drawable.menu_icon_01);
    }

    public void setNavigationBack() {
        setNavigationIcon(R.drawable.ic_back);
    }

    public void setNavigationIcon(int iconRes) {
        toolbarNav.setImageResource(iconRes);
    }

    public ImageView getToolbarNav() {
        return toolbarNav;
    }

    public ImageView getToolbarLogo() {
        return toolbarLogo;
    }

    public RobotoTextView getToolbarHeading() {
        return toolbarHeading;
    }

    public ImageView getToolbarReload() {
        return toolbarReload;
    }

    public ImageView getToolbarNotificationIcon() {
        return toolbarNotificationIcon;
    }

    /**
     * This class has no show or hide method for the unread indicator, so callers change it through
     * this getter.
     */
    public ImageView getToolbarUnreadIndicator() {
        return toolbarUnreadIndicator;
    }

    public FrameLayout getToolbarNotification() {
        return toolbarNotification;
    }

    public FrameLayout getToolbar() {
        return toolbar;
    }

    public void hideHomeIcon()
    {
        toolbarHome.setVisibility(GONE);
    }
    public void showHomeIcon()
    {
        toolbarHome.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the icon container's space in the layout while the text menu is shown;
     * hideTextMenu instead removes the text with GONE.
     */
    public void showTextMenu() {
        menuIconContainer.setVisibility(INVISIBLE);
        textMenu.setVisibility(VISIBLE);
    }
    public void hideTextMenu() {
        textMenu.setVisibility(GONE);
        menuIconContainer.setVisibility(VISIBLE);
    }
    public void setTextMenuClickListener(OnClickListener listener) {
        textMenu.setOnClickListener(listener);
    }
}
