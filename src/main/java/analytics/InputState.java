package analytics;

public class InputState {

    public InputState() {}

    /**
     * label starts empty, while tracker, category and action stay null until assigned.
     */
    public String label = "";
    public Analytics tracker;

    public String category;
    public String action;
}
