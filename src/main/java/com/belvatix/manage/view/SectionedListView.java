/*
 * Draws the current section's header pinned over the top of the scrolled rows, letting the next
 * header push it up and fade it out. Only a SectionedAdapter is accepted. onScroll records the
 * section of the first visible row and updates that header's offset. dispatchDraw then creates,
 * lays out and caches one header view per section and draws it after the list's own children.
 * onLayout supplies the padding and width that header layout and drawing rely on.
 */
package com.belvatix.manage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

public class SectionedListView extends ListView implements AbsListView.OnScrollListener {
    public SectionedListView(Context context) {
        super(context);
        init();
    }

    public SectionedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * When false, dispatchDraw skips the pinned header, and the rows scroll as usual.
     */
    boolean headerVisible = true;

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    SectionedAdapter adapter;

    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof SectionedAdapter) {
            this.adapter = (SectionedAdapter) adapter;
        } else {
            // Any other adapter, including null, is rejected before ListView sees it.
            throw new IllegalArgumentException("adapter is not SectionedAdapter :: " + adapter);
        }
        super.setAdapter(adapter);
    }

    /**
     * Header views keyed by Section; entries are only added, so each section's view is built once
     * and reused.
     */
    HashMap<Section, HeaderView> headers;

    private void init() {
        headers = new HashMap<Section, HeaderView>();
        // The list listens to its own scrolling, so onScroll runs on every scroll change.
        setOnScrollListener(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isHeaderVisible() && adapter != null && curSection != null) {
            HeaderView header = headers.get(curSection);
            if (header == null) {
                header = createHeaderView(curSection);
                headers.put(curSection, header);
                // A new header must be measured and laid out before its height can be drawn or
                // used for the push offset.
                ensureHeaderLayout(curSection);
            }
            drawHeader(canvas, header);
        }
    }

    private void drawHeader(Canvas canvas, HeaderView header) {
        View view = header.view;
        // marginTop is never positive. A negative value shifts the header up as the next section's
        // header reaches it. The canvas is restored after the header is drawn.
        int saveCount = canvas.save();
        canvas.translate(mHeaderPaddingLeft, header.marginTop + mHeaderPaddingTop);

        final RectF bounds = mBounds;
        bounds.set(0, 0, mHeaderWidth, view.getHeight());
        // Fade the header out as the next section pushes it up
        float alpha = (view.getHeight() + header.marginTop) / (float) view.getHeight();
        // With a 40px header and marginTop -10, alpha is 0.75 and the layer is drawn at 191 of
        // 255.
        canvas.saveLayerAlpha(bounds, (int) (255 * alpha), Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        view.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private int mHeaderPaddingLeft;
    private int mHeaderPaddingTop;
    private RectF mBounds = new RectF();
    int mHeaderWidth;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mHeaderPaddingLeft = this.getPaddingLeft();
        mHeaderPaddingTop = this.getPaddingTop();
        // Header width is the list's inner width: for a width of 480 and padding of 16 on each
        // side, it is 448.
        mHeaderWidth = r - l - this.mHeaderPaddingLeft - this.getPaddingRight();
    }

    private void ensureHeaderLayout(Section section) {
        HeaderView base = headers.get(section);
        View view = base.view;
        // A header already laid out is not measured again unless it requests layout.
        final boolean isLayoutRequested = view.isLayoutRequested();
        if (isLayoutRequested) {
            int widthSpec = MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.EXACTLY);
            int heightSpec;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A fixed positive height in the layout params is used exactly; otherwise the view
            // picks its own height.
            if (lp != null && lp.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, heightSpec));
            }
            view.measure(widthSpec, heightSpec);
            int height = view.getMeasuredHeight();
            if (base.rect == null) {
                base.rect = new Rect();
            }
            base.rect.left = 0;
            base.rect.top = 0;
            base.rect.right = mHeaderWidth;
            base.rect.bottom = height;
            view.layout(0, 0, mHeaderWidth, height);
            // The row under the list's top-left corner, or -1 when there is none, seeds the first
            // offset.
            int pointToPosition = pointToPosition(getPaddingLeft() + 1, 1);
            updateHeaderMargin(base, pointToPosition);
        }
    }

    private void updateHeaderMargin(HeaderView base, int firstVisibleItem) {
        if (base != null) {
            // Checks the row after the first visible one; if that row is a section header, the
            // pinned header is pushed up by how far that header overlaps it.
            int position = firstVisibleItem + 1;
            if (position >= 0) {
                Object item = adapter.getItem(position);
                if (item instanceof Section) {
                    int index = position - firstVisibleItem;
                    View nextView = getChildAt(index);
                    if (nextView != null && index > 0) {
                        // Header bottom 40 and next header top 30 give marginTop -10; a top of 50
                        // gives 10, which is clamped to 0.
                        base.marginTop = nextView.getTop() - base.rect.bottom;
                        if (base.marginTop > 0) {
                            base.marginTop = 0;
                        }
                    }
                } else {
                    // When the next row is an item, or lies past the end so getItem returns null,
                    // the header stays in its normal place.
                    base.marginTop = 0;
                }
            }

        }
    }

    private HeaderView createHeaderView(Section section) {
        HeaderView tmp = new HeaderView();
        View view = adapter.getHeaderView(section, this);
        tmp.view = view;
        tmp.section = section;
        return tmp;
    }

    class HeaderView {
        View view;

        int marginTop;

        Rect rect;

        Section section;
    }

    int curFirstPosition;

    Section curSection;

    /*
     * Tracks the section of the first visible item so the pinned header
     * follows the scroll position.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        curFirstPosition = firstVisibleItem;
        if (adapter != null) {
            Section tmp = adapter.getCurrentSection(curFirstPosition);
            // curSection becomes null when the position is past every row, and dispatchDraw then
            // draws no header.
            if (tmp == null || !tmp.equals(curSection)) {
                curSection = tmp;
            }
            // This is null for a section not yet drawn. updateHeaderMargin ignores a null header.
            HeaderView headerView = headers.get(curSection);
            updateHeaderMargin(headerView, firstVisibleItem);
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    AbsListView.OnScrollListener mOnScrollListener;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, scrollState);
        }
    }

}
