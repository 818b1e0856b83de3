package judi.com.kottlinbase.model;

/**
 * Base of every list model with a selection mark. The mark is transient, so it never goes into the
 * cached JSON.
 */
public class SelectItem {
    private transient boolean selected;

    public SelectItem(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
