package telephony;

/**
 * Controls a progress indicator.
 */
public interface ProgressControl {
	void show();

	void hide();

	void reset();
}
