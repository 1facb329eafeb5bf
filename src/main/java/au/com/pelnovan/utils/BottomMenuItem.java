package au.com.pelnovan.utils;

import androidx.fragment.app.Fragment;

/**
 * A tab of the bottom panel: its icons, its label and the fragment it opens.
 */
public class BottomMenuItem {

    private int icon;
    private int selectedIcon;
    private String name;
    private Fragment fragment;

    public BottomMenuItem(int icon, int selectedIcon, String name, Fragment fragment) {
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.name = name;
        this.fragment = fragment;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public String getName() {
        return name;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
