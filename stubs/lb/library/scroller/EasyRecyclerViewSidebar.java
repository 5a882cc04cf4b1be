// Replacement for the unserved lb.library list widgets: the vertical letter bar beside a list.
package lb.library.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the list's section letters top to bottom; touching or dragging over a letter reports it.
 */
public class EasyRecyclerViewSidebar extends View {

    public interface OnTouchSectionListener {
        void onTouchLetterSection(int sectionIndex, EasySection section);

        void onTouchImageSection(int sectionIndex, EasyImageSection section);
    }

    private final ArrayList<EasySection> sections = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxLetterHeight;
    private OnTouchSectionListener listener;

    public EasyRecyclerViewSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#007AFF"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        maxLetterHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
    }

    /**
     * One letter per section, shown as the section's toString() (AlphaBetSection gives its name).
     */
    public void setSections(Object[] sectionArray) {
        sections.clear();
        if (sectionArray != null) {
            for (int i = 0; i < sectionArray.length; i++) {
                sections.add(new EasySection(String.valueOf(sectionArray[i]), i));
            }
        }
        invalidate();
    }

    public void setOnTouchSectionListener(OnTouchSectionListener listener) {
        this.listener = listener;
    }

    private float letterHeight() {
        if (sections.isEmpty()) return 0;
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(maxLetterHeight, available / sections.size());
    }

    private float top() {
        // The letters sit as a block in the middle of the bar.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - letterHeight() * sections.size()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = letterHeight();
        paint.setTextSize(h * 0.8f);
        float y = top();
        for (EasySection section : sections) {
            y += h;
            canvas.drawText(section.letter, getWidth() / 2f, y - h * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sections.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - top()) / letterHeight());
                index = Math.max(0, Math.min(sections.size() - 1, index));
                // Only letter sections are built here, so onTouchImageSection is never called; the
                // library's bar can also hold image sections and reports touches on them through
                // that method.
                if (listener != null) listener.onTouchLetterSection(index, sections.get(index));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
