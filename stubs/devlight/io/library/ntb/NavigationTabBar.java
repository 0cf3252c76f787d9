// Stand-in for devlight's NavigationTabBar: a row of tabs (badge, icon, title) that marks the current one and reports taps.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationTabBar extends LinearLayout {
    private ArrayList<Model> models = new ArrayList<>();
    private OnTabBarSelectedIndexListener listener;

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(ArrayList<Model> models) {
        this.models = models;
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            final int index = i;
            Model model = models.get(i);
            // Each tab is built from child views here, while the library draws its tabs, icons and
            // badges directly on its own canvas.
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            model.badgeView = new TextView(getContext());
            model.badgeView.setText(model.badgeTitle);
            model.badgeView.setTextSize(10);
            model.badgeView.setTextColor(Color.WHITE);
            model.badgeView.setBackgroundColor(model.color);
            model.badgeView.setVisibility(model.badgeShown ? VISIBLE : INVISIBLE);
            tab.addView(model.badgeView);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(model.icon);
            tab.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(model.title);
            title.setTextSize(12);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setModelIndex(index, false);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public ArrayList<Model> getModels() {
        return models;
    }

    /** Marks the tab at index as current and reports the selection: start, then end. */
    public void setModelIndex(int index, boolean force) {
        // The force flag is ignored here, and the change shows at once; the library animates
        // between the old and new tab.
        Model selected = models.get(index);
        if (listener != null)
            listener.onStartTabSelected(selected, index);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            LinearLayout tab = (LinearLayout) getChildAt(i);
            ImageView icon = (ImageView) tab.getChildAt(1);
            icon.setImageDrawable(i == index && model.selectedIcon != null ? model.selectedIcon : model.icon);
            tab.setBackgroundColor(i == index ? model.color : Color.TRANSPARENT);
        }
        if (listener != null)
            listener.onEndTabSelected(selected, index);
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        this.listener = listener;
    }

    /** The library forwards this from a ViewPager given by setViewPager; the callers give none. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }

    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private Drawable selectedIcon;
        private String title;
        private String badgeTitle;
        private boolean badgeShown;
        private TextView badgeView;

        Model(Drawable icon, int color) {
            this.icon = icon;
            this.color = color;
        }

        /**
         * The badge simply becomes visible here, while the library shows it with an animation.
         */
        public void showBadge() {
            badgeShown = true;
            if (badgeView != null)
                badgeView.setVisibility(VISIBLE);
        }

        public void hideBadge() {
            badgeShown = false;
            if (badgeView != null)
                badgeView.setVisibility(INVISIBLE);
        }

        public static class Builder {
            private final Model model;

            public Builder(Drawable icon, int color) {
                model = new Model(icon, color);
            }

            public Builder selectedIcon(Drawable selectedIcon) {
                model.selectedIcon = selectedIcon;
                return this;
            }

            public Builder title(String title) {
                model.title = title;
                return this;
            }

            public Builder badgeTitle(String badgeTitle) {
                model.badgeTitle = badgeTitle;
                return this;
            }

            public Model build() {
                return model;
            }
        }
    }
}
