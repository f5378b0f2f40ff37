/*
 * Stand-in for the AppIntro library, which no registry here serves: a slide that can hold the
 * user back until its policy is respected.
 */
package com.github.paolorotolo.appintro;

public interface ISlidePolicy {
    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
