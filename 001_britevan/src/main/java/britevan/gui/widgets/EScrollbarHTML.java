/*
 * Scrollbar variant whose thumb length is scaled against absoluteMax rather than max, shown only
 * while visible is below absoluteMax.
 */
package britevan.gui.widgets;

import java.awt.Component;

public class EScrollbarHTML extends EScrollbar {
    private int absoluteMax = 0;

    public EScrollbarHTML(Component component) {
        super(component);
    }

    public boolean isScrollingNecessary() {
        return visible < absoluteMax;
    }

    public void setAbsoluteMax(int arg) {
        absoluteMax = arg;
    }

    /**
     * Redeclared because the base boundedMax is private; here it divides by absoluteMax, while the
     * base getThumbPosition still divides by max.
     */
    int getThumbSize(int height) {
        int capsHeight = thumbTop.getHeight(null) + thumbBot.getHeight(null);
        int barHeight = getScrollableHeight(height);

        return Math
            .min(Math.max(capsHeight, (visible * barHeight) / boundedMax()), barHeight);
    }

    private int boundedMax() {
        return absoluteMax > 0 ? absoluteMax : 1;
    }
}
