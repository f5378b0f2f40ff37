/*
 * Stand-in for the AppIntro library, which no registry here serves: shows the slides one at a
 * time with a Next button that turns to Done on the last one. A slide whose ISlidePolicy is not
 * respected is kept and told so. Views are made in code.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AppIntro, which swipes between slides and shows a Skip button, this stub moves on only by
 * its Next button.
 */
public abstract class AppIntro extends FragmentActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int position;
    private FrameLayout container;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new Button(this);
        nextButton.setOnClickListener(view -> next());
        root.addView(nextButton);
        setContentView(root);
    }

    public void addSlide(Fragment slide) {
        slides.add(slide);
        if (slides.size() == 1) {
            show(0);
        }
        updateButton();
    }

    private void show(int index) {
        position = index;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(index)).commit();
        updateButton();
    }

    private void updateButton() {
        nextButton.setText(position == slides.size() - 1 ? "Done" : "Next");
    }

    private void next() {
        Fragment current = slides.get(position);
        if (current instanceof ISlidePolicy && !((ISlidePolicy) current).isPolicyRespected()) {
            ((ISlidePolicy) current).onUserIllegallyRequestedNextPage();
        } else if (position < slides.size() - 1) {
            show(position + 1);
        } else {
            onDonePressed(current);
        }
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
