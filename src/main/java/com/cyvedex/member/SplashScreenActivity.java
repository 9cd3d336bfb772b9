package com.cyvedex.member;

import tasks.TaskRunnable;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import appcompat.BaseActivity;

public final class SplashScreenActivity extends BaseActivity {
    /**
     * Must stay at least fadeDuration + slideDuration (1500 + 1000 = 2500 ms), so both animation
     * steps finish before the delayed task runs at 4000 ms.
     */
    public final long splashDelay = 4000;  // 4 seconds
    public final long fadeDuration = 1500; // Animation duration for fade-in
    public final long slideDuration = 1000; // Animation duration for slide

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Initialize views
        ImageView logo = findViewById(R.id.splash_logo);
        TextView title = findViewById(R.id.splash_title);
        TextView developedBy = findViewById(R.id.splash_developed_by);

        // 1. Initial State: logo and title fade in
        ObjectAnimator fadeIn1 = ObjectAnimator.ofFloat(logo, "alpha", 0f, 1f);
        ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(title, "alpha", 0f, 1f);
        AnimatorSet firstStep = new AnimatorSet();
        firstStep.playTogether(fadeIn1, fadeIn2);
        // The duration is set on the set, so it applies to both fades.
        firstStep.setDuration(fadeDuration);

        // 2. Second Step: Developed by comes from bottom with fade in
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(developedBy, "alpha", 0f, 1f);
        // Starts 100 pixels below its layout position and moves up to it.
        ObjectAnimator slideFromBottom = ObjectAnimator.ofFloat(developedBy, "translationY", 100f, 0f);
        slideUp.setDuration(slideDuration);
        slideFromBottom.setDuration(slideDuration);

        AnimatorSet secondStep = new AnimatorSet();
        secondStep.playTogether(slideUp, slideFromBottom);

        // Play animations in sequence
        AnimatorSet animations = new AnimatorSet();
        // The second step begins only after the first ends, at 1500 ms.
        animations.playSequentially(firstStep, secondStep);
        animations.start();

        // Run the delayed task once the splash delay has passed
        new Handler(Looper.getMainLooper()).postDelayed(
            new TaskRunnable(2, this),
            splashDelay
        );
    }
}
