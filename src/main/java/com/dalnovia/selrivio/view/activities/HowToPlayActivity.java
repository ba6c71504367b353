/*
 * Runs a seven-screen tutorial on a live game board, with one screen for each value of currentStep
 * from 0 to 6. onCreate inflates the screen and posts setupBoard, which waits until the root
 * layout has a width, then builds the BoardLayout and calls showStep. showStep resets the board,
 * the score labels and the hint piece, then calls one step method. That method inflates the step's
 * layout, places sample stones and, after a post, opens a ShowcaseView highlight, sometimes
 * followed by a delayed hint animation or capture marks. The next, previous, skip and back
 * controls all change currentStep or leave, and every screen is rebuilt from scratch rather than
 * updated.
 */
package com.dalnovia.selrivio.view.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.Analytics;
import app.board.BoardLayout;
import app.board.BoardView;
import com.dalnovia.selrivio.view.util.PieceView;
import app.res.BoolIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.dalnovia.selrivio.showcase.ShowcaseConfig;
import com.dalnovia.selrivio.showcase.ShowcaseView;

public class HowToPlayActivity extends BaseGameActivity {
    /**
     * Built only in setupBoard after the root has been measured, so it is null until then; every
     * step method dereferences it and must not run earlier.
     */
    private BoardLayout boardView;
    /**
     * The highlight opened most recently; navigation dismisses it before rebuilding, because the
     * step methods open a new one without closing the old.
     */
    private ShowcaseView showcaseView;
    private ViewGroup rootLayout;
    private LinearLayout tutorialContainer;
    /**
     * The moving piece of the latest hint animation; showStep hides it and clears the reference,
     * and the animation callback checks it before touching the board.
     */
    private View hintView;
    /**
     * Index of the screen being shown, 0 to stepCount - 1; showStep dispatches on it and the
     * animation callback compares against it.
     */
    private int currentStep = 0;
    /**
     * Must match the number of branches in showStep; the next button is hidden when currentStep
     * equals stepCount - 1, which is 6.
     */
    private int stepCount = 7;
    /**
     * Re-read from each newly inflated step layout, so they always point at the buttons of the
     * screen built last.
     */
    private ImageView nextButton, prevButton;
    private TextView skipView;
    // Animate a piece from the target point to the source point, then move the board stone from target to source
    private void animateHint(final int player, final int step, final int target, final int source) {
        // The piece is created at the source point's coordinates; the animation below only offsets
        // how it is drawn.
        hintView = new PieceView(this, boardView.getStone(source).x, boardView.getStone(source).y, getResources().getDimension(BoolIds.pieceSize));
        hintView.draw(new Canvas());
        hintView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(hintView);
        // The deltas start the view displaced by target minus source and end at zero offset, its
        // real place on the source point. For example, with target x 100 and source x 300 it
        // starts drawn 200 pixels left of the source and slides right over 800 ms.
        Animation anim = new TranslateAnimation(
                boardView.getStone(target).x - boardView.getStone(source).x,
                0,
                boardView.getStone(target).y - boardView.getStone(source).y,
                0
        );
        anim.setDuration(800);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Because showStep nulls the field, a callback that ends after the user has
                // navigated usually sees null and leaves the board alone; the step check also
                // skips the update when the step passed in by the caller no longer matches
                // currentStep.
                if(hintView != null && step == currentStep) {
                    hintView.setVisibility(View.GONE);
                    try {
                        // A failed removal is reported to CrashReporter instead of thrown, so the
                        // stone swap below still runs.
                        rootLayout.removeView(hintView);
                    } catch (Exception e){CrashReporter.recordException(HowToPlayActivity.class.getSimpleName(),e);}
                    // The real board then matches where the animated piece ended: target is
                    // emptied and a new stone for player is placed on source.
                    boardView.removeStone(target);
                    boardView.placeStone(source, boardView.createStoneView(rootLayout, player));
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        hintView.startAnimation(anim);
    }
    /**
     * The hintView parameter shadows the field; callers pass the inflated step layout, which the
     * showcase shows as its hint, while target is the view being spotlighted. The offsets go to
     * ShowcaseConfig unchanged.
     */
    private void showTutorialHighlight(final View target, final View hintView, float offsetX, float offsetY) {
        final ShowcaseView.Builder builder = new ShowcaseView.Builder(this);
        showcaseView = builder
                .setTarget(target)
                .setHintTarget(hintView)
                .setConfig(new ShowcaseConfig(getResources(), offsetX, 0, offsetY))
                .build();
        showcaseView.show();
    }

    /**
     * Rebuilds the whole screen for currentStep. It first restores a default state (panels
     * visible, tutorial container emptied and hidden, no stones or hints, both scores 0, no hint
     * piece), so each step method starts from a blank board and sets only what differs. It then
     * wires the navigation controls that the step method just looked up.
     */
    private void showStep() {
        boardView.getTopPanel().setVisibility(View.VISIBLE);
        boardView.getBottomPanel().setVisibility(View.VISIBLE);
        tutorialContainer.removeAllViews();
        tutorialContainer.setVisibility(View.GONE);
        boardView.clearAllStones();
        boardView.clearHints();
        setLabelText((TextView) findViewById(DrawableIds.playerScoreText), getResources().getString(StringIds.playerLabel), 0);
        setLabelText((TextView) findViewById(DrawableIds.aiScoreText), getResources().getString(StringIds.aiLabel), 0);
        // Clearing the field makes a pending onAnimationEnd see null and skip its board update,
        // unless a newer hint has been started since.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
            hintView = null;
        }

        // A value outside 0 to 6 matches no branch and leaves the reset board with no step
        // content.
        if (currentStep == 0) {
            showIntroStep();
        } else if (currentStep == 1) {
            showSecondStep();
        }
        else if (currentStep == 2) {
            showThirdStep();
        }
        else if (currentStep == 3) {
            showFourthStep();
        }
        else if (currentStep == 4) {
            showFifthStep();
        }
        else if (currentStep == 5) {
            showSixthStep();
        }
        else if (currentStep == 6) {
            showFinalStep();
        }
        // The buttons come from the layout inflated just above, so hiding one affects only this
        // screen; the next rebuild looks up fresh buttons.
        if (nextButton != null) {
            if(currentStep==stepCount-1)
                nextButton.setVisibility(View.INVISIBLE);
            else
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bound check keeps currentStep at most stepCount - 1 even if this
                    // listener fires on the last screen.
                    if (currentStep < stepCount - 1) {
                        currentStep++;
                    }
                    // Dismissing first stops the old highlight from staying over the rebuilt
                    // screen.
                    if (showcaseView != null && showcaseView.isShowing()) {
                        showcaseView.dismiss();
                    }
                    showStep();
                }
            });
        }
        if (prevButton != null) {
            if(currentStep==0)
                prevButton.setVisibility(View.INVISIBLE);
            else
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the next button: currentStep never goes below 0.
                    if (currentStep > 0) {
                        currentStep--;
                    }
                    if (showcaseView != null && showcaseView.isShowing()) {
                        showcaseView.dismiss();
                    }
                    showStep();
                }
            });
        }
        if(skipView!=null)
        {
            // Ends the activity from any screen without passing through the remaining ones.
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the content view is inflated, so the layout is built for portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityHowToPlay);
        Analytics.logScreen("HowToPlayScreen");
        // The score labels are styled and set to 0 now so they show correctly before the deferred
        // board setup; showStep sets them again later.
        TextView highlightTextPlayer = findViewById(DrawableIds.playerScoreText);
        AppUtils.applyBoldFontToTextView(highlightTextPlayer,this);
        TextView highlightTextAi = findViewById(DrawableIds.aiScoreText);
        AppUtils.applyBoldFontToTextView(highlightTextAi,this);
        setLabelText(highlightTextPlayer, getResources().getString(StringIds.playerLabel), 0);
        setLabelText(highlightTextAi, getResources().getString(StringIds.aiLabel), 0);
        tutorialContainer = findViewById(DrawableIds.tutorialContainer);
        rootLayout = findViewById(DrawableIds.rootLayout);
        // Posting defers board setup until the root has gone through layout, because the board
        // needs measured sizes.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                setupBoard();
            }
        });
    }
    // Setup board after root layout measured
    private void setupBoard() {
        // Retries every 20 ms until the root has a nonzero width; the retries continue for as long
        // as the width stays 0.
        if (rootLayout.getWidth() > 0) {
            boardView = new BoardLayout(this, (ConstraintLayout) findViewById(DrawableIds.boardLayout));
            FrameLayout topPanel = findViewById(DrawableIds.boardContainer);
            // The BoardView is added and initBoardViews runs before the first showStep, so the
            // first screen sees an initialized board.
            topPanel.addView(new BoardView(boardView,this));
            boardView.initBoardViews();
            showStep();
        } else {
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupBoard();
                }
            }, 20);
        }
    }

    // Step 0: tutorial text shown in the container
    private void showIntroStep() {
        // Only the intro screen shows the container and adds its layout to it; the other steps
        // hand their inflated layout to the showcase instead.
        tutorialContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        View step1 = inflater.inflate(LayoutIds.howToPlayStep0, tutorialContainer, false);
        nextButton = step1.findViewById(DrawableIds.nextButton);
        prevButton = step1.findViewById(DrawableIds.prevButton);
        skipView = step1.findViewById(DrawableIds.skipText);
        // The whole skip label is underlined; the same three lines repeat in each step because
        // every step inflates its own skip view.
        SpannableString str = new SpannableString(getResources().getString(StringIds.skip));
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        skipView.setText(str);
        AppUtils.applyBoldFontToTextView(skipView,this);
        AppUtils.applyBoldFontToTextView((TextView)step1.findViewById(DrawableIds.tutorialText),this);
        tutorialContainer.addView(step1);
        tutorialContainer.bringToFront();
    }

    // Step 1: highlight a view of the screen
    private void showSecondStep() {
        LayoutInflater inflater = getLayoutInflater();
        final View step2 = inflater.inflate(LayoutIds.howToPlayStep1, tutorialContainer, false);
        nextButton = step2.findViewById(DrawableIds.nextButton);
        prevButton = step2.findViewById(DrawableIds.prevButton);
        skipView = step2.findViewById(DrawableIds.skipText);
        SpannableString str = new SpannableString(getResources().getString(StringIds.skip));
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        skipView.setText(str);
        AppUtils.applyBoldFontToTextView(skipView,this);
        AppUtils.applyBoldFontToTextView((TextView)step2.findViewById(DrawableIds.tutorialText),this);
        // Posted to the top panel so the highlight is built after pending layout, when the target
        // view has its position.
        boardView.getTopPanel().post(new Runnable() {
            @Override
            public void run() {
                showTutorialHighlight(findViewById(DrawableIds.highlightTarget), step2, 0,0);
            }
        });
    }

    // Step 2: sample position, then animate a move between points 19 and 16
    private void showThirdStep() {
        // Hides the panels that showStep made visible, leaving the board alone on screen for this
        // example.
        boardView.getTopPanel().setVisibility(View.INVISIBLE);
        boardView.getBottomPanel().setVisibility(View.INVISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        final View step3 = inflater.inflate(LayoutIds.howToPlayStep2, tutorialContainer, false);
        final int step = currentStep;
        nextButton = step3.findViewById(DrawableIds.nextButton);
        prevButton = step3.findViewById(DrawableIds.prevButton);
        skipView = step3.findViewById(DrawableIds.skipText);
        SpannableString str = new SpannableString(getResources().getString(StringIds.skip));
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        skipView.setText(str);
        AppUtils.applyBoldFontToTextView(skipView,this);
        AppUtils.applyBoldFontToTextView((TextView)step3.findViewById(DrawableIds.tutorialText),this);
        // Both scores read 8 for this example position; showStep puts them back to 0 on the next
        // rebuild.
        setLabelText((TextView) findViewById(DrawableIds.playerScoreText), getResources().getString(StringIds.playerLabel), 8);
        setLabelText((TextView) findViewById(DrawableIds.aiScoreText), getResources().getString(StringIds.aiLabel), 8);
        // Player 0 gets points 0, 15, 17 and 19 and player 1 gets 2, 8 and 12; point 16 stays
        // empty so the hint stone can end there.
        boardView.placeStone(0, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(2, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(8, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(12, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(15, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(19, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(17, boardView.createStoneView(rootLayout, 0));
        boardView.getTopPanel().post(new Runnable() {
            @Override
            public void run() {
                // The vertical offset is half the distance between points 19 and 16; for example,
                // with y values 600 and 400 it is 100, half the length of the move about to be
                // animated.
                showTutorialHighlight(boardView.getStoneView(19), step3, getResources().getDimension(BoolIds.highlightOffset), (boardView.getStone(19).y - boardView.getStone(16).y) / 2.0F);
                // The 300 ms delay lets the highlight appear before the move starts; the move runs
                // only if this screen is still shown when the delay ends.
                step3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (step == currentStep) animateHint(0, step, 19, 16);
                    }
                }, 300);
            }
        });
    }

    // Step 3: sample position, then mark point 12
    private void showFourthStep() {
        boardView.getTopPanel().setVisibility(View.INVISIBLE);
        boardView.getBottomPanel().setVisibility(View.INVISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        final View step6 = inflater.inflate(LayoutIds.howToPlayStep3, tutorialContainer, false);
        final int step = currentStep;
        nextButton = step6.findViewById(DrawableIds.nextButton);
        prevButton = step6.findViewById(DrawableIds.prevButton);
        skipView = step6.findViewById(DrawableIds.skipText);
        SpannableString str = new SpannableString(getResources().getString(StringIds.skip));
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        skipView.setText(str);
        AppUtils.applyBoldFontToTextView(skipView,this);
        AppUtils.applyBoldFontToTextView((TextView)step6.findViewById(DrawableIds.tutorialText),this);
        setLabelText((TextView) findViewById(DrawableIds.playerScoreText), getResources().getString(StringIds.playerLabel), 8);
        setLabelText((TextView) findViewById(DrawableIds.aiScoreText), getResources().getString(StringIds.aiLabel), 8);
        // Player 0 holds 10 and 15 to 17 and player 1 holds 12, 18, 19 and 20; the delayed mark
        // then goes on point 12.
        boardView.placeStone(10, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(18, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(15, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(16, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(17, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(12, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(19, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(20, boardView.createStoneView(rootLayout, 1));

        boardView.getTopPanel().post(new Runnable() {
            @Override
            public void run() {
                // The spotlight is on the stone at 16, but the vertical offset is half the
                // distance between points 17 and 12.
                showTutorialHighlight(boardView.getStoneView(16), step6, getResources().getDimension(BoolIds.highlightOffset), (boardView.getStone(17).y - boardView.getStone(12).y) / 2.0F);
                step6.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hints are cleared again right before marking, so point 12 is the only
                        // mark shown.
                        if (step != currentStep) return;
                        boardView.clearHints();
                        boardView.showCaptureHint(12);
                    }
                }, 300);
            }
        });
    }

    // Step 4: sample position, then mark points 18 to 20
    private void showFifthStep() {
        boardView.getTopPanel().setVisibility(View.INVISIBLE);
        boardView.getBottomPanel().setVisibility(View.INVISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        final View step6 = inflater.inflate(LayoutIds.howToPlayStep4, tutorialContainer, false);
        final int step = currentStep;
        nextButton = step6.findViewById(DrawableIds.nextButton);
        prevButton = step6.findViewById(DrawableIds.prevButton);
        skipView = step6.findViewById(DrawableIds.skipText);
        SpannableString str = new SpannableString(getResources().getString(StringIds.skip));
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        skipView.setText(str);
        AppUtils.applyBoldFontToTextView(skipView,this);
        AppUtils.applyBoldFontToTextView((TextView)step6.findViewById(DrawableIds.tutorialText),this);
        setLabelText((TextView) findViewById(DrawableIds.playerScoreText), getResources().getString(StringIds.playerLabel), 9);
        setLabelText((TextView) findViewById(DrawableIds.aiScoreText), getResources().getString(StringIds.aiLabel), 9);
        // Player 0 holds 15 to 17 and player 1 holds 18 to 20; the marks come after 200 ms here
        // instead of 300.
        boardView.placeStone(15, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(16, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(17, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(18, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(19, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(20, boardView.createStoneView(rootLayout, 1));
        boardView.getTopPanel().post(new Runnable() {
            @Override
            public void run() {
                showTutorialHighlight(boardView.getStoneView(19), step6, getResources().getDimension(BoolIds.highlightOffset), 0);
                step6.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // All three player 1 stones are marked; no clearing is needed first
                        // because showStep already cleared the hints for this screen.
                        if (step != currentStep) return;
                        boardView.showCaptureHint(18);
                        boardView.showCaptureHint(19);
                        boardView.showCaptureHint(20);
                    }
                }, 200);
            }
        });
    }

    // Step 5: sample position, then animate a move between points 11 and 16
    private void showSixthStep() {
        boardView.getTopPanel().setVisibility(View.INVISIBLE);
        boardView.getBottomPanel().setVisibility(View.INVISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        final View step7 = inflater.inflate(LayoutIds.howToPlayStep5, tutorialContainer, false);
        final int step = currentStep;
        nextButton = step7.findViewById(DrawableIds.nextButton);
        prevButton = step7.findViewById(DrawableIds.prevButton);
        skipView = step7.findViewById(DrawableIds.skipText);
        SpannableString str = new SpannableString(getResources().getString(StringIds.skip));
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        skipView.setText(str);
        AppUtils.applyBoldFontToTextView(skipView,this);
        AppUtils.applyBoldFontToTextView((TextView)step7.findViewById(DrawableIds.tutorialText),this);
        setLabelText((TextView) findViewById(DrawableIds.playerScoreText), getResources().getString(StringIds.playerLabel), 9);
        setLabelText((TextView) findViewById(DrawableIds.aiScoreText), getResources().getString(StringIds.aiLabel), 9);
        // Same position as the previous screen, except that player 0 has 11 instead of 16, so the
        // hint can move that stone into the empty point 16.
        boardView.placeStone(15, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(11, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(17, boardView.createStoneView(rootLayout, 0));
        boardView.placeStone(18, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(19, boardView.createStoneView(rootLayout, 1));
        boardView.placeStone(20, boardView.createStoneView(rootLayout, 1));
        boardView.getTopPanel().post(new Runnable() {
            @Override
            public void run() {
                showTutorialHighlight(boardView.getStoneView(15), step7, getResources().getDimension(BoolIds.highlightOffset), 0);
                step7.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With target 11 and source 16, the hint piece slides from point 11 to 16
                        // and the board stone then moves the same way.
                        if (step == currentStep) animateHint(0, step, 11, 16);
                    }
                }, 300);
            }
        });
    }

    // Final Step: highlight the bottom panel
    private void showFinalStep() {
        // No stones are placed on this screen; only the score labels change, to 9 and 10.
        boardView.getTopPanel().setVisibility(View.INVISIBLE);
        boardView.getBottomPanel().setVisibility(View.INVISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        final View step8 = inflater.inflate(LayoutIds.howToPlayStep6, tutorialContainer, false);
        nextButton = step8.findViewById(DrawableIds.nextButton);
        prevButton = step8.findViewById(DrawableIds.prevButton);
        // Unlike the other steps, the skip text keeps whatever the layout holds; it is not
        // replaced with an underlined string.
        skipView = step8.findViewById(DrawableIds.skipText);
        AppUtils.applyBoldFontToTextView(skipView,this);
        AppUtils.applyBoldFontToTextView((TextView) step8.findViewById(DrawableIds.tutorialText),this);
        setLabelText((TextView) findViewById(DrawableIds.playerScoreText), getResources().getString(StringIds.playerLabel), 9);
        setLabelText((TextView) findViewById(DrawableIds.aiScoreText), getResources().getString(StringIds.aiLabel), 10);
        boardView.getTopPanel().post(new Runnable() {
            @Override
            public void run() {
                showTutorialHighlight(boardView.getBottomPanel(), step8, 0,0);
            }
        });
    }

    // Shows "label score" with the score part colored
    private void setLabelText(TextView view, String label, int score) {
        // The score follows a space, and the color span starts at label.length(), so it covers the
        // space and the digits. For label "AB" and score 10, the text is "AB 10" and indices 2 to
        // 5 are colored.
        String full = label + " " + score;
        SpannableString spannable = new SpannableString(full);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge
        // of the span.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.scoreColor)), label.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
    }
    @Override
    public View getOverlayView() {
        // Supplies BaseGameActivity with this screen's overlay view; findViewById returns null if the
        // current layout lacks that id.
        return findViewById(DrawableIds.overlay);
    }
    @Override
    public void onBackPressed() {
        // On the first screen, back leaves the activity as usual; on later screens it goes back
        // one screen, like the previous button.
        if(currentStep==0)
        {
            super.onBackPressed();
            return;
        }
        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseView.dismiss();
        }
        // currentStep is at least 1 at this point, so the decrement never goes below 0.
        currentStep--;
        showStep();
    }

    @Override
    public void onDestroy() {
        // These lifecycle hooks only pass through to BaseGameActivity.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
