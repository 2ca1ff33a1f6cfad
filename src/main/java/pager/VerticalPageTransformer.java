package pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves the pages of a vertical pager: each page is held in place horizontally and slides by its
 * height for each page of offset.
 */
public final class VerticalPageTransformer implements ViewPager.PageTransformer {

    private final int kind;

    public VerticalPageTransformer(int kind) {
        this.kind = kind;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(position * page.getHeight());
    }
}
