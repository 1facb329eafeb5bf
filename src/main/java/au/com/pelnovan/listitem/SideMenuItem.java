/*
 * Fixed description of one side-menu row: an icon resource id, a label and the Fragment instance
 * the row shows. All three are set only in the constructor.
 */
package au.com.pelnovan.listitem;

import androidx.fragment.app.Fragment;

/**
 * One entry of the side menu: its icon, its name and the screen it opens.
 */
public class SideMenuItem {

    private int icon;
    private String name;
    private Fragment fragment;

    /**
     * The fragment is kept as given, so picking the row always hands back that same instance.
     */
    public SideMenuItem(int icon, String name, Fragment fragment) {
        this.icon = icon;
        this.name = name;
        this.fragment = fragment;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
