/*
 * Animates ViewPager pages with a depth effect. A page at or left of centre keeps its normal look.
 * A page coming in from the right is pinned in place, faded and scaled by how far it still is from
 * centre.
 */
package au.com.pelnovan.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change effects for a ViewPager. DEPTH: the page on the left slides as usual, the page on the
 * right waits in place beneath it, faded and shrunk, and grows into view as it is uncovered (the
 * pager draws pages in reverse order for this).
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        DEPTH
    }

    private static final float MIN_SCALE = 0.75f;

    private final TransformType transformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        this.transformType = transformType;
    }

    /**
     * @param position the page's offset from the centre, -1 (one page left) to 1 (one page right)
     */
    @Override
    public void transformPage(View page, float position) {
        if (transformType != TransformType.DEPTH) return;
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
        } else if (position <= 0f) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // Right-hand page: held in place against the slide, faded and shrunk by its distance.
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setAlpha(1f - position);
            // Shifting left by position × width cancels the pager's own scroll, so the page stays
            // put beneath the one sliding away.
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
