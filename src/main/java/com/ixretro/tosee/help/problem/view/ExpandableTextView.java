package com.ixretro.tosee.help.problem.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretro.tosee.R;

/**
 * Vertical container holding R.id.expandable_text and R.id.expand_collapse. Text longer than
 * maxCollapsedLines is clipped, and a tap on either child animates expand or collapse.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "ExpandableTextView";
    /* The maximum number of lines shown while collapsed */
    private int maxCollapsedLines;

    /* The animation duration */
    private int animationDuration;

    /* The alpha value when the animation starts */
    private float fadeAlpha;

    /* The drawable indicating the expanded state */
    private Drawable dropUpDrawable;

    /* The drawable indicating the collapsed state */
    private Drawable dropDownDrawable;

    /* The text view holding the content */
    protected TextView contentTextView;

    /* The button to expand/collapse */
    protected ImageButton expandCollapseButton;

    /**
     * setText sets this flag. onMeasure recounts lines only while it is true, then clears it.
     */
    private boolean needsMeasure;

    private boolean isCollapsed = true;

    private boolean isAnimating;

    private int collapsedHeight; //The pre-calculate height of the whole view while collapsed

    private int fullTextHeight; // Full height of the text

    /**
     * This is set only after a collapsed layout has run, and stays 0 before that.
     */
    private int layoutOffset; // Height of this view outside the text

    private SparseBooleanArray expandStates; // Saved expand/collapse states, keyed by position

    private int position; // Key of this view in expandStates

    private OnExpandStateChangeListener expandStateListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Make sure this view is vertical with this container
     *
     * @param orientation orientation. cannot be HORIZONTAL
     */
    @Override
    public void setOrientation(int orientation) {
        // HORIZONTAL throws. initAttributes forces VERTICAL so the text stays stacked above the
        // button while the height animates.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // The button is VISIBLE only when the text has more lines than maxCollapsedLines, so taps
        // on short text do nothing.
        if (expandCollapseButton.getVisibility() != VISIBLE) {
            return;
        }

        // The state flips before the animation starts, so the icon and the saved state show the
        // target state at once.
        isCollapsed = !isCollapsed;
        expandCollapseButton.setImageDrawable(isCollapsed ? dropDownDrawable : dropUpDrawable);

        if (expandStates != null) {
            expandStates.put(position, isCollapsed);
        }

        isAnimating = true;
        Animation animation;
        if (isCollapsed) {
            // Collapsing returns to the height measured in the collapsed onMeasure pass.
            animation =
                    new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            // Expanding adds the hidden text height. Example: view 300px, text view 240px, full
            // text 600px gives an end height of 660px.
            animation = new ExpandAnimation(this, getHeight(),
                    getHeight() + fullTextHeight - contentTextView.getHeight());
        }
        // The end frame stays applied until onAnimationEnd clears the animation.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The text starts at fadeAlpha, and applyTransformation brings it back to 1.
                setViewAlpha(contentTextView, fadeAlpha);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // applyTransformation has already written the final height into the layout params,
                // so clearing the animation keeps that size.
                clearAnimation();
                isAnimating = false;
                if (expandStateListener != null) {
                    expandStateListener.onExpandStateChanged(contentTextView, !isCollapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // This cancels any running animation, so the new one starts from the current getHeight().
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All touches to the children are swallowed while animating, so no second toggle can start
        // mid-way.
        return isAnimating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so they are looked up here and not in the
        // constructor.
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only re-measure after the text changed and while the view is not gone
        if (!needsMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        //reset state
        needsMeasure = false;
        // Hiding the button and lifting the line limit lets this first measure count every line of
        // the text.
        expandCollapseButton.setVisibility(GONE);
        contentTextView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text that fits keeps the button GONE and is shown in full.
        if (contentTextView.getLineCount() <= maxCollapsedLines) {
            return;
        }

        // save the full text height
        fullTextHeight = getFullTextHeight(contentTextView);

        // When expanded, the line limit stays lifted.
        if (isCollapsed) {
            contentTextView.setMaxLines(maxCollapsedLines);
        }
        expandCollapseButton.setVisibility(VISIBLE);

        // The second measure, with clipped text and a visible button, gives the collapsed size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isCollapsed) {
            // the offset is read once the layout has been done
            contentTextView.post(() -> saveLayoutOffset());

            // Taken from this pass, so the height is at most maxCollapsedLines lines plus the
            // button.
            collapsedHeight = getMeasuredHeight();
        }
    }

    private void saveLayoutOffset() {
        // This is the space used by the button and padding. applyTransformation subtracts it so
        // the text's max height tracks the view height.
        layoutOffset = getHeight() - contentTextView.getHeight();
    }

    public static interface OnExpandStateChangeListener {
        /**
         * Called when the expand/collapse animation has been finished
         *
         * @param textView   - TextView being expanded/collapsed
         * @param isExpanded - true if the TextView has been expanded
         */
        public void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /**
     * Listener
     */
    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.expandStateListener = listener;
    }

    /**
     * Sets the text
     *
     * @param text - The text to show for the TextView
     */
    public void setText(CharSequence text) {
        // This forces onMeasure to recount lines for the new text, and the height an expand or
        // collapse wrote into the layout params gives way to the new text's own.
        needsMeasure = true;
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        contentTextView.setText(text);
        // Null or empty text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Get the text
     *
     * @return The text
     */
    public CharSequence getText() {
        // This is null until inflation finishes, and an empty string is returned then.
        if (contentTextView == null) {
            return "";
        }
        return contentTextView.getText();
    }

    /**
     * Read the styled attributes of this view
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Defaults when an attribute is absent: 8 collapsed lines, 300 ms duration, start alpha
        // 0.7.
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);

        animationDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, 300);

        fadeAlpha = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);

        dropDownDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);

        dropUpDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
        // Missing icon attributes fall back to drop_down and drop_up.
        if (dropDownDrawable == null) {
            dropDownDrawable = getDrawableCompat(getContext(),R.drawable.drop_down);
        }

        if (dropUpDrawable == null) {
            dropUpDrawable = getDrawableCompat(getContext(),R.drawable.drop_up);
        }
        // The TypedArray must be recycled after reading.
        typedArray.recycle();


        // enforces vertical orientation
        setOrientation(LinearLayout.VERTICAL);

        // default visibility to GONE
        setVisibility(GONE);
    }

    /**
     * Find the child views and set the initial state of the button
     */
    private void initViews() {
        contentTextView = findViewById(R.id.expandable_text);
        // Both the text and the button toggle through onClick.
        contentTextView.setOnClickListener(this);
        expandCollapseButton = findViewById(R.id.expand_collapse);
        // set initial state of the button base on state of isCollapsed
        expandCollapseButton.setImageDrawable(isCollapsed ? dropDownDrawable : dropUpDrawable);
        expandCollapseButton.setOnClickListener(this);
    }

    /* Helper functions */
    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View view, float alpha) {
        // View.setAlpha needs API 11. Below that, a zero-length AlphaAnimation with fillAfter
        // holds the alpha.
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {
            final AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    /**
     * Loads a drawable, using the context's theme on systems that support it
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(Context context, int drawableId) {
        final Resources resources = context.getResources();
        // The theme-aware getDrawable exists from API 21. Older systems use the one-argument form.
        if (isLollipopOrLater()) {
            return resources.getDrawable(drawableId, context.getTheme());
        }
        return resources.getDrawable(drawableId);
    }

    /**
     * Get full TextView height
     *
     * @param tv TextView to measure
     * @return Height of TextView
     */
    private static int getFullTextHeight(TextView tv) {
        int extraPadding = tv.getCompoundPaddingTop() + tv.getCompoundPaddingBottom();
        // getLineTop(lineCount) is the bottom of the last line, so it gives the height of all
        // lines. getLayout() is non-null here because onMeasure has just measured the text.
        int lineTop = tv.getLayout().getLineTop(tv.getLineCount());
        return lineTop + extraPadding;
    }

    /**
     * Animation that controls both expansion/collapse and alpha of the TextView
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View targetView;

        public ExpandAnimation(View view, int startHeight, int endHeight) {
            this.targetView = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // This is a linear step. Start 300, end 660 at time 0.5 gives 480.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            // The text's max height follows the view height minus layoutOffset, so lines are
            // revealed or clipped as the view resizes.
            contentTextView.setMaxHeight(newHeight - layoutOffset);


            // Alpha animation
            if (Float.compare(fadeAlpha, 1.0f) != 0) {
                setViewAlpha(contentTextView, fadeAlpha + interpolatedTime * (1.0f - fadeAlpha));

            }
            // The height is written into the layout params, so the view keeps it after the
            // animation ends.
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // This tells the framework that the animation changes the view's bounds.
            return true;
        }
    }
}
