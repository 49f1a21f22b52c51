package app.vast;

/**
 * Tracking events are used to determine when specific events occur
 * during video playback.
 */
public enum  VastTrackingEvent
{
	/**
	 * Must be triggered when the creative has been rendered on-screen.
	 * This event should only be tracked if the ad is actually displayed.
	 */
	creativeView,
	/**
	 * Must be triggered when the creative begins to play.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	start,
	/**
	 * Must be triggered when the creative has played for at least 25% of the total duration.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	firstQuartile,
	/**
	 * Must be triggered when the creative has played for at least 50% of the total duration.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	midpoint,
	/**
	 * Must be triggered when the creative has played for at least 75% of the total duration.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	thirdQuartile,
	/**
	 * Must be triggered when the creative has played to the end.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	complete,

	/**
	 * Must be triggered when the creative has muted.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	mute,
	/**
	 * Must be triggered when the creative has unmuted.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	unmute,
	/**
	 * Triggered when a creative is being skipped.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	skip,
	/**
	 * Triggered when a creative has been paused.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	pause,
	/**
	 * Triggered when a creative has been rewound.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	rewind,
	/**
	 * Triggered when a creative has resumed after being paused.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	resume,
	/**
	 * Triggered when the creative view mode changes from normal to full screen.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	fullscreen,
	/**
	 * Triggered when a creative view mode changes from normal to expanding.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	expand,
	/**
	 * Triggered when a creative view mode changes from expanding to normal.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	collapse,
	/**
	 * Triggered when a interactive creative acceptInvitation event happens.
	 */
	acceptInvitation,
	/**
	 * This event is used when a creative has collapsed and did not auto-collapse.
	 * This event should only be tracked if the ad is actually viewed.
	 */
	close
}
