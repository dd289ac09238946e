package tech.cytetro.kit.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.component.Drawables;
import app.component.Layouts;
import app.component.ViewIds;

/**
 * Full-screen search overlay. It plays a white flash, then shrinks the image, then animates
 * "Searching" dots, and can switch to an error message with a Back button.
 */
public class SearchingOverlayLayout extends RelativeLayout {

    Bitmap image;
    ImageView imageView;
    TextView searchingText;
    View whiteFlash;
    LinearLayout errorLayout;
    TextView errorText;
    Button backButton;
    SearchingOverlayCallback listener;
    AnimatorSet dotsAnimator;

    int dotCount = 0;
    boolean stopped = false;
    float targetY;

    public SearchingOverlayLayout(Context context) {

        super(context);
        setupViews(context);
    }

    public SearchingOverlayLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        setupViews(context);
    }

    public SearchingOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * Returns to a hidden, non-clickable state so touches reach the views below. This also
     * recycles the bitmap passed to startSearch.
     */
    public void hide() {

        // As in showError, stopped keeps the end listener from restarting the dots after cancel.
        if(dotsAnimator != null) {
            synchronized(dotsAnimator) {

                stopped = true;
                dotsAnimator.cancel();
            }
        }

        if(imageView != null)
            imageView.setImageBitmap(null);

        if(image != null)
            image.recycle();

        imageView.setVisibility(View.GONE);
        whiteFlash.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);

        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);

        active = false;
    }

    boolean active = false;

    public boolean isShowing() {

        return active;
    }

    /**
     * dotsAnimator must already exist, meaning the dots animation has started. Setting stopped
     * under the same lock keeps the end listener from restarting the animation after this cancel.
     */
    void showError(String title, String message) {

        synchronized(dotsAnimator) {

            stopped = true;
            dotsAnimator.cancel();
        }

        searchingText.setText(title);
        searchingText.setAlpha(1.0f);
        searchingText.setTypeface(null, Typeface.BOLD);

        errorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        errorLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams errorTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorTextLayoutParams.addRule(CENTER_HORIZONTAL, TRUE);
        // Puts the error block 60 px below the bottom of the title text.
        errorTextLayoutParams.topMargin = (int)(searchingText.getHeight() + searchingText.getY()) + 60;
        errorLayout.setLayoutParams(errorTextLayoutParams);
        errorLayout.setVisibility(View.VISIBLE);

        errorText.setText(message);
        errorText.setTextColor(Color.BLACK);
        errorText.setTextSize(14.0f);
        errorText.setAlpha(1.0f);
        errorText.setPadding(20, 0, 20, 0);
        errorText.setGravity(Gravity.CENTER_HORIZONTAL);

        backButton.setText("Back");
        backButton.setTextColor(Color.WHITE);
        backButton.setBackgroundResource(Drawables.btn_rounded_gradient);
        backButton.setPadding(300, 0, 300, 0);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if(listener != null)
                    listener.onBackClick();
            }
        });

        LinearLayout.LayoutParams backButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backButtonLayoutParams.topMargin = 120;
        backButton.setLayoutParams(backButtonLayoutParams);
    }

    /**
     * Flash goes from 0.5 to 1 and then from 1 to 0. The set's duration applies to each child, so
     * this takes 400 ms in total before shrinkImage runs.
     */
    void startFlashAnimation() {

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(whiteFlash, "alpha", 0.5f, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(whiteFlash, "alpha", 1.0f, 0.0f);

        animator2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                shrinkImage();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1, animator2);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    void shrinkImage() {

        // Shrinks to half size around a point at the horizontal centre and 10% from the top.
        // setFillAfter keeps the shrunken size once it ends.
        Animation rescaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.1f);
        rescaleAnimation.setFillAfter(true);
        rescaleAnimation.setDuration(300);

        rescaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                imageView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The search is reported finished only after the shrink ends, and the dots start
                // at the same moment.
                startDotsAnimation();

                if(listener != null)
                    listener.onSearchFinished();
            }
        });

        imageView.startAnimation(rescaleAnimation);
    }

    void startDotsAnimation() {

        dotCount = 0;
        stopped = false;

        // An alpha 1 to 1 animation makes the text visible and serves as a one-second timer that
        // paces the dots.
        ObjectAnimator animator = ObjectAnimator.ofFloat(searchingText, "alpha", 1.0f, 1.0f);
        dotsAnimator = new AnimatorSet();
        dotsAnimator.play(animator);
        dotsAnimator.setDuration(1000);
        dotsAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {

                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);

                // This also runs after a cancel, so the stopped flag is what keeps showError's
                // cancel final.
                synchronized(dotsAnimator) {

                    if(!stopped) {

                        dotsAnimator.start();

                        // Cycles "Searching." "Searching.." "Searching..." "Searching", one step
                        // per second.
                        if(++dotCount == 1)
                            searchingText.setText("Searching.");
                        else if(dotCount == 2)
                            searchingText.setText("Searching..");
                        else if(dotCount == 3)
                            searchingText.setText("Searching...");
                        else if(dotCount == 4) {

                            searchingText.setText("Searching");
                            dotCount = 0;
                        }
                    }
                }
            }
        });

        dotsAnimator.start();
    }

    /**
     * The overlay takes ownership of the image: the next hide or startSearch recycles it.
     */
    public void startSearch(Bitmap image, SearchingOverlayCallback listener) {

        // Clear prior state...
        hide();

        active = true;
        // Being clickable and focusable makes the overlay take touches away from the views beneath
        // it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        this.image = image;
        this.listener = listener;
        // 60% of the height. Example: 1000 px gives 600. It is 0 if called before the first
        // layout.
        targetY = getHeight() * 0.5f + (getHeight() * 0.1f);

        setBackgroundColor(Color.WHITE);
        imageView.setImageBitmap(image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setVisibility(View.VISIBLE);

        searchingText.setText("Searching");
        searchingText.setTextColor(Color.BLACK);
        searchingText.setTextSize(18.0f);
        searchingText.setAlpha(0.0f);

        RelativeLayout.LayoutParams searchingTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchingTextLayoutParams.addRule(CENTER_HORIZONTAL, TRUE);
        searchingTextLayoutParams.topMargin = (int)(targetY);
        searchingText.setLayoutParams(searchingTextLayoutParams);
        searchingText.setVisibility(View.VISIBLE);

        whiteFlash.setBackgroundColor(Color.WHITE);
        whiteFlash.setAlpha(0.0f);
        whiteFlash.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        whiteFlash.setVisibility(View.VISIBLE);

        startFlashAnimation();
    }

    void setupViews(final Context context) {

        RelativeLayout.inflate(context, Layouts.view_searching_overlay_layout, this);

        imageView = (ImageView)findViewById(ViewIds.ivImage);
        searchingText = (TextView)findViewById(ViewIds.txtSearching);
        whiteFlash = findViewById(ViewIds.vWhiteFlash);
        errorLayout = (LinearLayout)findViewById(ViewIds.llErrorLayout);
        errorText = (TextView)findViewById(ViewIds.txtError);
        backButton = (Button)findViewById(ViewIds.btnBack);
    }

    public interface SearchingOverlayCallback {

        public void onSearchFinished();
        public void onBackClick();
    }
}
