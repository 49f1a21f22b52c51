/*
 * Callbacks for showing a VAST ad: shown, completed, dismissed with whether playback finished,
 * clicked with the URL and a ClickCallback, and failed to show with a ShowError, each naming its
 * VastRequest.
 */
package app.vast;

import com.explorestack.iab.vast.activity.VastActivity;

import app.errors.ShowError;
import app.iab.ClickCallback;

public interface VastActionListener {

    void onVastShown(VastActivity vastView, VastRequest vastRequest);

    void onVastComplete(VastActivity vastView, VastRequest vastRequest);

    void onVastDismiss(VastActivity vastView, VastRequest vastRequest, boolean finished);

    void onVastClick(VastActivity vastView,
                     VastRequest vastRequest,
                     ClickCallback clickCallback,
                     String url);

    void onVastShowFailed(VastRequest vastRequest, ShowError reason);
}
