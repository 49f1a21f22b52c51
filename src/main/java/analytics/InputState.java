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

    /**
     * Where the product came from, such as "add_hint", and the item a delete reports.
     */
    public String source;
    public String item;
    public final ItemLogger logger = new ItemLogger();

    /**
     * Collects a product's name, amount and source into label, and reports each action through
     * tracker when one is set.
     */
    public class ItemLogger {

        public void setProduct(String product) {
            label = product;
        }

        public void setAmount(String amount) {
            label = label + " : " + amount;
        }

        public void setSource(String source) {
            category = source;
        }

        public void useOldColor() {
            action = "old_color";
        }

        public void logAction(String newAction) {
            action = newAction;
            if (tracker != null) {
                tracker.trackEditItem(label);
            }
        }

        public void logDelete(String deleted) {
            if (tracker != null) {
                tracker.trackDeleteItem(deleted);
            }
        }

        public void logDeletePurchased(String deleted) {
            if (tracker != null) {
                tracker.trackDeleteCrossedOffItem(deleted);
            }
        }
    }
}
